/*
 * Shows the completed transfer tasks of a BackgroundTaskActivity. getInstance hands out one shared
 * instance, and the host must call setContext before the fragment resumes because onResume casts
 * mContext. Each resume builds a TransferListItemAdapter from the download service's list and
 * starts its progress updates, and onPause stops them. The host sets list visibility, the
 * empty-state layout and the total through the setters.
 */
package com.zendavel.qsirch.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zendavel.qsirch.R;
import com.zendavel.qsirch.transferstatus.BackgroundTaskActivity;
import com.zendavel.qsirch.transferstatus.TransferListItemAdapter;
import com.lanmetro.debugtools.DebugLog;

public class CompleteBackgroundTaskFragment extends Fragment {
    /**
     * Shared across calls. getInstance returns the same object each time and replaces its
     * arguments with an empty bundle.
     */
    private static CompleteBackgroundTaskFragment fragment = null;
    private BackgroundTaskActivity mBackgroundTaskActivity;
    private TextView mTextViewTotal = null;
    private ListView mListView = null;
    private LinearLayout noTaskLayout = null;
    /**
     * fragmentContext comes from the inflated view, while mContext is the host passed to
     * setContext.
     */
    private Context fragmentContext;
    private TransferListItemAdapter mAdapter = null;
    private Context mContext;

    public static CompleteBackgroundTaskFragment getInstance() {
        Bundle bundle = new Bundle();
        if (fragment == null) {
            fragment = new CompleteBackgroundTaskFragment();
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setContext(BackgroundTaskActivity Context) {
        mContext = Context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_backgroundtask_incomplete, container, false);
        fragmentContext = view.getContext();
        mListView = (ListView) view.findViewById(R.id.listView_commonlist);
        mTextViewTotal = (TextView) view.findViewById(R.id.textView_Total);
        noTaskLayout = (LinearLayout) view.findViewById(R.id.no_task_found_layout);

        return view;
    }

    public Context getFragmentContext() {
        return fragmentContext;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the adapter's progress updates while the fragment isn't in the foreground.
        if (mAdapter != null)
            mAdapter.stopUpdateProgress();
    }

    @Override
    public void onResume() {
        DebugLog.log("[QNAP]---onResume() called");
        // The adapter is rebuilt on every resume from the current host. Without a service or a list view,
        // no adapter is attached, but the completed-task dot is still cleared.
        if (((BackgroundTaskActivity) mContext).getDownloadService() != null && mListView != null) {
            if (mAdapter != null) {
                // The old adapter's updates are stopped before it is replaced, so only one adapter
                // keeps updating.
                mAdapter.stopUpdateProgress();
            }
            // The list and the values true and 2 come straight from the host's download service
            // and selected server.
            mAdapter = new TransferListItemAdapter(mContext, ((BackgroundTaskActivity) mContext).getDownloadService().getDownloadList(true), 2,((BackgroundTaskActivity)mContext).getSelServer());
            mAdapter.startUpdateProgress(true);
            mListView.setAdapter(mAdapter);
            mListView.setFastScrollEnabled(true);
        }
        ((BackgroundTaskActivity)mContext).showCompleteNotifyDot(false);
        super.onResume();
    }

    public void setNoTaskLayoutVisible(int value){
        // Like the two setters after it, this needs onCreateView to have run, because the views
        // are null before then and after onDestroy.
        noTaskLayout.setVisibility(value);
    }

    public void setListViewVisible(int value){
        mListView.setVisibility(value);
    }

    public void setTotalCompleteTask(int size){
        // Example: a size of 5 gives the completed-tasks label followed by ":5".
        mTextViewTotal.setText(mContext.getResources().getString(R.string.str_completed_tasks) + ":" + String.valueOf(size));
    }

    public TransferListItemAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops every reference, including the host. The shared instance then needs setContext
        // again before it resumes.
        mAdapter = null;
        mListView = null;
        mTextViewTotal = null;
        noTaskLayout = null;
        fragmentContext = null;
        mContext = null;
    }
}
