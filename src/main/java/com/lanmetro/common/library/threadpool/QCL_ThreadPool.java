package com.lanmetro.common.library.threadpool;

import android.os.Handler;
import android.os.Message;

import com.lanmetro.common.library.thread.QCL_EasyHandlerThread;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Executor that keeps every tracked task in mExecList, sorted by priority, and refills the work
 * queue from that list so the queue's FIFO order becomes priority order. A task stays in mExecList
 * while it runs and leaves only in afterExecute or when it is cancelled or removed.
 */
public class QCL_ThreadPool extends ThreadPoolExecutor {
    /**
     * Lower values run earlier: ComparePriority puts PRIORITY_FIRST (-1) ahead of PRIORITY_NORMAL
     * (0).
     */
    public static final int PRIORITY_NORMAL =  0; //NORM
    public static final int PRIORITY_FIRST  = -1; //FIRST

    /** Delay to Shutdown the worker thread, unit: minutes */
    private static final int SHUTDOWN_NOW_DELAY = 3;

    /**
     * CopyOnWriteArrayList iterators work on a snapshot, so the loops below may remove entries
     * while iterating.
     */
    private CopyOnWriteArrayList<PriorityFuture> mExecList = new CopyOnWriteArrayList<>();  //Ordered by Priority
    private Runnable mCurrentRunnable = null;
    private BlockingQueue<Runnable> mWorkQueue = null;
    private boolean mSelfShutdownAfterTasksCompleted = false;
    private String mPoolName = null;
    /**
     * Guards compound operations on mExecList (search then remove, clear then refill); single
     * calls on the list need no lock.
     */
    private Object mExecListObj = new Object();

    //Delay to shutdown the worker thread
    private QCL_EasyHandlerThread mDelayShutdownThread = null;

    /**
     * interrupt(true) marks a job as cancelled by the pool, and interrupt(false) clears the mark
     * before each run.
     */
    public interface JobCallable extends Callable<Long> {
        void interrupt(boolean isCanceled);
    }

    /**
     * To create a new instance of ThreadPool, parameters will be default value
     * <br> - corePoolSize = 1
     * <br> - maxPoolSize = MAX_INT
     * <br> - idleKeepTime = 0 sec
     * <br> - workerQueue = LinkedBlockingQueue
     * <br> - reject = Do nothing
     *
     * @param poolName The name of this thread pool
     * @param selfShutdownAfterTasksCompleted true: shutdown the worker thread if tasks completed
     *
     * @see QCL_ThreadPool#QCL_ThreadPool(String, boolean, int, int, long, TimeUnit, BlockingQueue)
     * @see #shutdownNow()
     */
    public QCL_ThreadPool(String poolName, boolean selfShutdownAfterTasksCompleted) {
        // With an unbounded queue, ThreadPoolExecutor never grows past the core size, so one
        // worker runs tasks one at a time and maxPoolSize has no effect. The empty rejection
        // handler drops tasks submitted after shutdown without an exception.
        super(1, Integer.MAX_VALUE, 0L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new RejectedExecutionHandler() { public void rejectedExecution(Runnable runnable, ThreadPoolExecutor pool) {} });

        // Kept so the queue can be cleared and refilled in priority order.
        mWorkQueue = this.getQueue();
        mPoolName = poolName;
        mSelfShutdownAfterTasksCompleted = selfShutdownAfterTasksCompleted;
        if (selfShutdownAfterTasksCompleted) {
            // mHandlerCallback is declared further down, but instance field initializers run
            // before this constructor body, so it is already set here. mDelayShutdownThread exists
            // only when self shutdown is on, and afterExecute uses it only under that flag.
            mDelayShutdownThread = new QCL_EasyHandlerThread("qPool-"+poolName+"-SDThread", Thread.NORM_PRIORITY, 30000, mHandlerCallback);
        }
    }

    /**
     * To create a new instance of ThreadPool
     *
     * @param poolName the name of this thread pool
     * @param selfShutdownAfterTasksCompleted true: shutdown the worker thread if tasks completed
     * @param corePoolSize the number of threads to keep in the pool, even if they are idle,
     *                     unless {@link #allowCoreThreadTimeOut(boolean)} is set
     * @param maxPoolSize the maximum number of threads to allow in the pool
     * @param idleKeepTime when the number of threads is greater than the core, this is the maximum time
     *                     that excess idle threads will wait for new tasks before terminating
     * @param timeUnit the time unit for the idleKeepTime argument
     * @param workQueue the queue to use for holding tasks before they are executed.  This queue will
     *                  hold only the {@code Runnable} task submitted by the exec method.
     *
     * @see #shutdownNow()
     */
    public QCL_ThreadPool(String poolName, boolean selfShutdownAfterTasksCompleted,
                          int corePoolSize, int maxPoolSize, long idleKeepTime, TimeUnit timeUnit,
                          BlockingQueue<Runnable> workQueue) {
        // If workQueue is bounded, maxPoolSize applies and extra tasks are silently dropped by the
        // empty rejection handler.
        super(corePoolSize, maxPoolSize, idleKeepTime, timeUnit, workQueue,
                new RejectedExecutionHandler() { public void rejectedExecution(Runnable runnable, ThreadPoolExecutor pool) {} });

        mWorkQueue = workQueue;
        mPoolName = poolName;
        mSelfShutdownAfterTasksCompleted = selfShutdownAfterTasksCompleted;
        if (selfShutdownAfterTasksCompleted) {
            mDelayShutdownThread = new QCL_EasyHandlerThread("DelayShutdownThread", Thread.NORM_PRIORITY, 30000, mHandlerCallback);
        }
    }

    /**
     * Every task must come from SubmitJob. PriorityFuture casts the callable to TaskJob, and
     * beforeExecute and the lookups cast the runnable back to PriorityFuture.
     */
    @Override
    protected final <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
        RunnableFuture<T> ret = super.newTaskFor(callable);
        PriorityFuture newTask = new PriorityFuture<T>(ret, callable);
        // skip add duplicate item to list
        for (PriorityFuture obj : mExecList) {
            // Only the first future per pId is tracked. A later one with the same pId is still
            // returned and queued by submit, but it is not added to mExecList.
            if (obj != null) {
                if (obj.getpId() == newTask.pId) return newTask;  //return, do nothing
            }
        }

        synchronized (mExecListObj) {
            mExecList.add(newTask);
        }
        return newTask;
    }

    /**
     * Only one job holds PRIORITY_FIRST at a time: the matching job is raised, and any other FIRST
     * entry drops to NORMAL. The demotion changes only the future, not its TaskJob.
     */
    private void changePriorityById(int pId, int priority) {
        synchronized (mExecListObj) {
            for (PriorityFuture obj : mExecList) {
                if (obj != null) {
                    if (obj.pId == pId) {   //find id, change the priority to Highest and move to first place
                        ((TaskJob)obj.mCallable).setPriority(priority);
                        obj.setPriority(priority);
                        obj.setInsetTime(System.currentTimeMillis()); //set the current time as insert
                        DebugLog.log("change priority, id:" + obj.pId + ", pri:" + obj.priority);
                    }
                    else {  //reset priority to default
                        if (priority == PRIORITY_FIRST && obj.getPriority() == PRIORITY_FIRST)
                            obj.setPriority(PRIORITY_NORMAL);
                    }
                }
            }
            sortByPriority();
            if (mCurrentRunnable != null && ((PriorityFuture)mCurrentRunnable).getpId() == pId) return; //requested job is already running, keep it running
        }
        // Cancels the running job with resubmit, so it goes back to the queue at normal priority
        // and the new first job runs next.
        skipCurrentThread(true);    //force to cancel current thread
    }

    private void changePriorityByGroupId(int gId, int priority) {
        synchronized (mExecListObj) {
            for (PriorityFuture obj : mExecList) {
                if (obj != null) {
                    if (obj.gId == gId) {   //find id, change the priority to Highest and move to first place
                        ((TaskJob)obj.mCallable).setPriority(priority);
                        obj.setPriority(priority);
                        obj.setInsetTime(System.currentTimeMillis()); //set the current time as insert
                        DebugLog.log("change Group priority, id:" + obj.pId + ", pri:" + obj.priority);
                    }
                    else {  //reset priority to default
                        if (priority == PRIORITY_FIRST && obj.getPriority() == PRIORITY_FIRST)
                            obj.setPriority(PRIORITY_NORMAL);
                    }
                }
            }
            sortByPriority();
            // The running task is still in mExecList, so a size of 1 means nothing else is waiting
            // and the current job is left running.
            if (mExecList != null && mExecList.size() <= 1) return; //no other task waiting, keep the current thread running
        }
        skipCurrentThread(true);    //force to cancel current thread
    }

    /**
     * Set first priority on a job
     * @param pId Job Id
     */
    public void setPriorityFirstById(int pId) {
        //In order to change the current running thread, put priority to highest and force to interrupt (look changePriorityById)
        changePriorityById(pId, PRIORITY_FIRST);
    }

    /**
     * Set first priority on a job
     * @param gId Group Job Id
     */
    public void setPriorityFirstByGroupId(int gId) {
        //In order to change the current running thread, put priority to highest and force to interrupt (look changePriorityById)
        changePriorityByGroupId(gId, PRIORITY_FIRST);
    }

    /**
     * Collections.sort is stable, so jobs of equal priority keep their current order. The insert
     * time is not part of the comparison.
     */
    private void sortByPriority() {
        ArrayList<PriorityFuture> newExecList = new ArrayList<>(mExecList);
        Collections.sort(newExecList, new ComparePriority());
        synchronized (mExecListObj) {
            mExecList.clear();
            mExecList.addAll(newExecList);
        }
        //shallow copy of new orders work queue
        newExecList.clear();
        // The refill includes the running future because it is still listed. A finished or
        // cancelled FutureTask does nothing when run again.
        mWorkQueue.clear();
        mWorkQueue.addAll(mExecList);
    }

    /**
     * get thread pool executing and waiting list count
     */
    public int getExecutingSize() {
        // Counts the running task as well as the waiting ones.
        synchronized (mExecListObj) {
            return mExecList.size();
        }
    }

    // Callback before a task runs
    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        // This is the PriorityFuture returned by newTaskFor. It is never reset to null, so after a
        // task ends it still points at that task.
        mCurrentRunnable = r;

        // Remove the pending message of delay shutdown
        if (mDelayShutdownThread != null) {
            // Message 0 is the only message used: the delayed self shutdown.
            mDelayShutdownThread.useHandler().removeMessages(0);
        }
    }

    //Callback when task end
    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);

        // Clears a copy of this future that a queue rebuild may have put back while it was
        // running.
        mWorkQueue.remove(r);

        synchronized (mExecListObj) {
            mExecList.remove(r);
            //after task completed, auto terminate self
            if (mSelfShutdownAfterTasksCompleted) {
                try {
                    Handler handler = mDelayShutdownThread.useHandler();
                    handler.removeMessages(0);
                    // Shutdown is scheduled only when nothing is queued. For example, with
                    // SHUTDOWN_NOW_DELAY = 3 the delay is 1000 * 60 * 3 = 180000 ms. Any task that
                    // starts in the meantime cancels it in beforeExecute.
                    if (mWorkQueue.size() == 0) {
                        handler.sendEmptyMessageDelayed(0, 1000 * 60 * SHUTDOWN_NOW_DELAY);
                    }
                }
                catch (Exception e) {
                    DebugLog.log(e);
                    // If the handler cannot be used, the pool shuts down at once instead of after
                    // the delay.
                    if (mWorkQueue.size() == 0) shutdownNow();  //force to terminates itself
                }
            }
        }
    }

    /**
     * shutdown all thread pool work queue
     */
    @Override
    public List<Runnable> shutdownNow() {
        // shutdown first stops new tasks from being accepted. super.shutdownNow then interrupts
        // the workers and drains the queue into the returned list.
        super.shutdown();

        List<Runnable> pending = super.shutdownNow();

        if (mExecList != null) {
            synchronized (mExecListObj) {
                for (PriorityFuture obj : mExecList) {
                    // cancel(true) also removes the entry from mExecList; the loop runs over a
                    // snapshot, so this is allowed.
                    obj.cancel(true);
                }
                mExecList.clear();
                if (mCurrentRunnable != null) {
                    ((PriorityFuture)mCurrentRunnable).cancel(true);
                }
            }
        }

        mWorkQueue.clear();

        DebugLog.log("180930 - ThreadPool was shutdown, name:" + Thread.currentThread().getName());

        return pending;
    }

    /**
     * Tell thread of pId is running or waiting
     * @param pId job name
     * @return true if the job was found
     */
    public boolean hasThreadByName(String pId) {
        // Ids made from names are String.hashCode values, matching SubmitJob(String, ...). Two
        // names with equal hash codes share one id.
        return hasThreadById(pId.hashCode());
    }

    public boolean hasThreadById(long pId) {
        if (mExecList != null) {
            synchronized (mExecListObj) {
                // isDone is checked because mCurrentRunnable still points at the last task after
                // it has finished.
                if (mCurrentRunnable != null && ((PriorityFuture)mCurrentRunnable).getpId() == pId && !((PriorityFuture)mCurrentRunnable).isDone()) {
                    return true;        //current thread is running
                }
                for (PriorityFuture obj : mExecList) {
                    if (obj != null && obj.getpId() == pId) {
                        return true;    //thread was running, can be shutdown
                    }
                }
            }
        }
        return false;
    }

    /**
     * Shutdown signed thread
     * @param pId  job name
     * @return true if the job was cancelled or removed
     */
    public boolean shutdownNowByName(String pId) {
        return shutdownNowById(pId.hashCode());
    }

    public boolean shutdownNowById(long pId) {
        boolean success = false;
        if (mExecList != null) {
            synchronized (mExecListObj) {
                // A running job is interrupted and dropped from mExecList; a waiting one is
                // removed from the list and the queue.
                if (mCurrentRunnable != null && ((PriorityFuture)mCurrentRunnable).getpId() == pId && !((PriorityFuture)mCurrentRunnable).isDone()) {
                    ((PriorityFuture)mCurrentRunnable).cancel(true);
                    success = true;
                }
                else {
                    success = removeJobById(pId);
                }
            }
        }
        if (success) {
            DebugLog.log("Thread was shutdown, name:" + Thread.currentThread().getName() + ", pId:" + pId);
        }
        return success;
    }

    /**
     * Shutdown signed group thread
     * @param gId  group id
     */
    public void shutdownNowByGroupId(long gId) {
        boolean success = false;
        if (mExecList != null) {
            synchronized (mExecListObj) {
                if (mCurrentRunnable != null && ((PriorityFuture)mCurrentRunnable).getgId() == gId) {
                    ((PriorityFuture)mCurrentRunnable).cancel(true);
                    success = true;
                }
                else {
                    // Only the first waiting job of the group is removed per call.
                    success = removeJobByGroupId(gId);
                }
            }
        }
        if (success) {
            DebugLog.log("Thread was shutdown, name:" + Thread.currentThread().getName() + ", gId:" + gId);
        }
    }

    /**
     * skip to run current thread
     *
     * NOTE: ThreadPool auto runs next thread in list, if current thread has been cancel success
     */
    public void skipCurrentThread(boolean isInterruptCancel) {
        synchronized (mExecListObj) {
            if (mCurrentRunnable != null && !((PriorityFuture)mCurrentRunnable).isDone()) {
                PriorityFuture futureRunnable = (PriorityFuture)mCurrentRunnable;
                // The flag is passed as needResubmit. With true, the job is submitted again and
                // runs later; with false, it is dropped.
                futureRunnable.cancel(true, isInterruptCancel);
                DebugLog.log("--skipCurrentThread, id:" + futureRunnable.pId);
            }
        }
    }

    private void removeItemFromExecListById(long pId) {
        synchronized (mExecListObj) {
            for (PriorityFuture obj : mExecList) {
                if (obj != null && obj.getpId() == pId) {
                    mExecList.remove(obj);
                    break;
                }
            }
        }
    }

    /**
     * removeJobById
     *
     * @param pId unique taskId
     * @return find out the value to be removed
     */
    public boolean removeJobById(long pId) {
        // After a removal the queue is rebuilt from mExecList, so the removed future is no longer
        // queued and never runs.
        boolean resetQueue = false;
        synchronized (mExecListObj) {
            for (PriorityFuture obj : mExecList) {
                if (obj != null && obj.getpId() == pId) {
                    mExecList.remove(obj);
                    resetQueue = true;
                    break;
                }
            }

            if (resetQueue) {
                mWorkQueue.clear();
                mWorkQueue.addAll(mExecList);
                return true;
            }
            else {
                return false;
            }
        }
    }

    /**
     * removeJobByGroupId
     *
     * @param gId group id
     * @return find out the value to be removed
     */
    public boolean removeJobByGroupId(long gId) {
        boolean resetQueue = false;
        synchronized (mExecListObj) {
            for (PriorityFuture obj : mExecList) {
                if (obj != null && obj.getgId() == gId) {
                    mExecList.remove(obj);
                    resetQueue = true;
                    break;
                }
            }

            if (resetQueue) {
                mWorkQueue.clear();
                mWorkQueue.addAll(mExecList);
                return true;
            }
            else {
                return false;
            }
        }
    }

    /**
     * SubmitJob background job
     *
     * @param pId id
     * @param gId taskgroupid
     * @param callable job work load
     */
    public void SubmitJob(String pId, int gId, JobCallable callable) {
        SubmitJob(pId.hashCode(), gId, callable);
    }

    /**
     * SubmitJob background job
     *
     * @param pId id
     * @param gId taskgroupid
     * @param callable job work load
     */
    public void SubmitJob(long pId, int gId, JobCallable callable) {
        // A null callable or a shut-down pool makes the call return without scheduling anything.
        if (callable == null) return;

        if (this.isShutdown()) {
            DebugLog.log("NOTE!! Thread pool is isShutdown, please create a new instance of ThreadPool");
            return;
        }

        TaskJob newTask = new TaskJob(pId, gId, PRIORITY_NORMAL, callable);
        DebugLog.log("Scheduling: id:"+pId+", groupId:"+gId+", pri:"+PRIORITY_NORMAL);
        this.submit(newTask);
        this.prestartCoreThread();  //prestart worker thread to pull up, for faster response
    }

    /**
     * Wraps the FutureTask from super.newTaskFor. pId, gId and priority are copied from the
     * TaskJob when the wrapper is created, and later changes to the future do not reach the
     * TaskJob.
     */
    private class PriorityFuture<T> implements RunnableFuture<T> {
        private RunnableFuture<T> src;
        private Callable<T> mCallable;
        private int priority = PRIORITY_NORMAL;
        private long pId = 0;
        private int gId = 0;
        private long insetTime = 0;

        public PriorityFuture(RunnableFuture<T> other, Callable<T> callable) {
            TaskJob items = (TaskJob) callable;
            this.src = other;
            this.mCallable = callable;
            this.pId = items.getId();
            this.gId = items.getgId();
            this.priority = items.getPriority();

            this.insetTime = System.currentTimeMillis();
        }

        public int getPriority() {
            return priority;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        public int getgId() {
            return gId;
        }

        public void setgId(int gId) {
            this.gId = gId;
        }

        public long getpId() {
            return pId;
        }

        public long getInsetTime() {
            return insetTime;
        }

        public void setInsetTime(long insetTime) {
            this.insetTime = insetTime;
        }

        @Override
        public boolean  cancel(boolean mayInterruptIfRunning) {
            return cancel(mayInterruptIfRunning, false);
        }

        /**
         * Removing the entry from mExecList before submit matters: otherwise newTaskFor would find
         * the old pId and would not track the resubmitted future. A source future that is already
         * cancelled is not submitted again.
         */
        public boolean  cancel(boolean mayInterruptIfRunning, boolean needResubmit) {
            if (mayInterruptIfRunning) {
                removeItemFromExecListById(this.pId);   //Remove thread from working list
                if (!src.isCancelled()) {   //skip re-insert the job already been cancelled
                    ((TaskJob)mCallable).setPriority(PRIORITY_NORMAL);
                    if (needResubmit) submit(mCallable);   //re-submit the job back to thread pool
                    // Interrupting the worker may end the running job; setInterruptCancel then
                    // sets the job's cancel flag, and the next run clears it.
                    src.cancel(true);   //if the task had not canceled and not started before, in case of interruption, the task will remain in the work queue
                    ((TaskJob)mCallable).setInterruptCancel();  //active the flag of interrupt cancel to sign the task has been interrupted
                    return true;
                }
            }
            return src.cancel(mayInterruptIfRunning);
        }

        @Override
        public boolean isCancelled() {
            return src.isCancelled();
        }

        @Override
        public boolean isDone() {
            return src.isDone();
        }

        @Override
        public T get() throws InterruptedException, ExecutionException {
            return src.get();
        }

        @Override
        public T get(long timeout, TimeUnit unit)
                throws InterruptedException, ExecutionException, TimeoutException {
            return src.get(timeout, unit);
        }

        @Override
        public void run() {
            this.src.run();
        }
    }

    private class TaskJob implements Callable<Long> {
        private JobCallable mCallable = null;
        private int priority = PRIORITY_NORMAL;
        private long pId = 0;
        private int gId = 0;

        public TaskJob(long pId, int priority, JobCallable callable) {
            this.pId = pId;
            this.gId = 0;
            this.priority = priority;
            this.mCallable = callable;
        }

        public TaskJob(long pId, int gId, int priority, JobCallable callable) {
            this.pId = pId;
            this.gId = gId;
            this.priority = priority;
            this.mCallable = callable;
        }

        @Override
        public Long call() throws Exception {
            // Must come first so a job resubmitted after a skip starts without the cancel flag.
            resetInterruptCancel();     //reset interruptCancel to running status

            // The JobCallable must be a QCL_Job, or this cast throws ClassCastException.
            if (mCallable != null)
                ((QCL_Job)mCallable).onThreadStart(pId, gId, priority);   //notify the job it is starting

            if (mPoolName != null) Thread.currentThread().setName("qPool-"+mPoolName);  //Renamed thread name by mPoolName
            // The running task is still in mExecList, so a size of 1 or less means no other task
            // is waiting.
            if (mExecList != null && mExecList.size() <= 1) {
                ((QCL_Job)mCallable).setLastTask(true); //sign if in the last task
            }

            return (mCallable == null ? null : mCallable.call());
        }

        public long getId() {
            return pId;
        }

        public int getPriority() {
            return priority;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        public int getgId() {
            return gId;
        }

        public void setgId(int gId) {
            this.gId = gId;
        }

        public void setInterruptCancel() {
            if (mCallable != null) mCallable.interrupt(true);   //Mark an interrupt cancel
        }

        public void resetInterruptCancel() {
            if (mCallable != null) mCallable.interrupt(false);  //Reset cancel flag to running status
        }
    }

    /**
     * Orders by priority value only, lowest first; null entries sort before all others.
     */
    private static class ComparePriority implements Comparator<Runnable> {
        @Override
        public int compare(Runnable r1, Runnable r2)
        {
            if (r1 == null && r2 == null) return 0;
            if (r1 == null) return -1;
            if (r2 == null) return 1;

            int pri1 = ((PriorityFuture)r1).getPriority();
            int pri2 = ((PriorityFuture)r2).getPriority();

            if (pri1 > pri2) {
                return 1;
            }
            else if (pri1 == pri2) {
                return 0;
            }
            else {
                return -1;
            }
        }
    }

    /**
     * interrupt(boolean) only sets isCanceled and does not interrupt any thread. Jobs must check
     * isCanceled themselves to stop after a skip or a shutdown.
     */
    public static abstract class QCL_Job extends Thread implements JobCallable {
        protected boolean isCanceled = false;
        private boolean isLastTask = false;
        public abstract void onThreadStart(long pId, int gId, int priority);
        public void interrupt(boolean isCancel) { isCanceled = isCancel; }
        public boolean isLastTask() {
            return isLastTask;
        }
        public void setLastTask(boolean lastTask) {
            isLastTask = lastTask;
        }
    }

    //Handler delay thread to terminates itself
    private final Handler.Callback mHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            shutdownNow();      //Terminates itself
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    };
}
