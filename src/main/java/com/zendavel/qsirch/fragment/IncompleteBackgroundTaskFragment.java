/*
 * Lists unfinished transfers inside the background-task screen. The host BackgroundTaskActivity
 * passes itself through setContext. onResume takes the download service, its download list and the
 * selected server from the host to build a TransferListItemAdapter once, restarts progress updates
 * on each resume and stops them on pause. The host drives the empty-state layout, list visibility
 * and total count through the public setters, which need the views made in onCreateView.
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
import com.zendavel.qsirch.service.DownloadService;
import com.zendavel.qsirch.transferstatus.BackgroundTaskActivity;
import com.zendavel.qsirch.transferstatus.TransferListItemAdapter;
import com.lanmetro.debugtools.DebugLog;

public class IncompleteBackgroundTaskFragment extends Fragment {

    private Context mContext;
    private ListView mListView = null;
    private TextView mTextViewTotal = null;
    private DownloadService mService = null;
    private TransferListItemAdapter mAdapter;
    private Context fragmentContext;
    private LinearLayout noTaskLayout;
    /**
     * A single shared instance until it is destroyed. Each getInstance call reuses it and replaces
     * its arguments with an empty Bundle.
     */
    private static IncompleteBackgroundTaskFragment fragment;

    public static IncompleteBackgroundTaskFragment getInstance() {
        Bundle args = new Bundle();
        if (fragment == null) {
            fragment = new IncompleteBackgroundTaskFragment();
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must be called before onResume, which casts mContext to BackgroundTaskActivity; it is also
     * the context for the adapter and the total text.
     */
    public void setContext(BackgroundTaskActivity mContext) {
        this.mContext = mContext;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The identity check stops an older instance's destruction from clearing a newer shared
        // one.
        if (fragment == this) {
            fragment = null;
        }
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
        if (mAdapter != null) {
            mAdapter.stopUpdateProgress();
        }
    }

    @Override
    public void onResume() {
        DebugLog.log("[QNAP]---onResume() called");
        // The adapter is set up only when the service exists and the view has been created;
        // otherwise the list stays empty until a later resume finds the service. The host's
        // incomplete-task dot is cleared on every resume either way.
        if (((BackgroundTaskActivity)mContext).getDownloadService() != null && mListView != null) {
                if( mAdapter == null) {
                    // Built once and kept across resumes; getDownloadList gets false and the
                    // adapter mode is 2, both passed as they are.
                    mAdapter = new TransferListItemAdapter(mContext, ((BackgroundTaskActivity)mContext).getDownloadService().getDownloadList(false), 2, ((BackgroundTaskActivity)mContext).getSelServer());
                }
                // Paired with stopUpdateProgress in onPause, so progress refreshes only while the
                // fragment is resumed.
                mAdapter.startUpdateProgress(false);
                mListView.setAdapter(mAdapter);
                //For List View fast scroller
                mListView.setFastScrollEnabled(true);

        }
        ((BackgroundTaskActivity)mContext).showIncompleteNotifyDot(false);
        super.onResume();
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE; call it only after
     * onCreateView has found the layout.
     */
    public void setNoTaskLayoutVisible(int visible){
        noTaskLayout.setVisibility(visible);
    }

    public void setListViewVisible(int visible){
        mListView.setVisibility(visible);
    }

    public void setTotalCompleteTask(int total){
        // The text is the localized incomplete-tasks label, a colon and the count, so a total of 3
        // gives "label:3".
        mTextViewTotal.setText(mContext.getResources().getString(R.string.str_incomplete_tasks) + ":" + String.valueOf(total));
    }

    /**
     * Null until the first onResume that finds the download service.
     */
    public TransferListItemAdapter getAdapter(){
        return mAdapter;
    }

}
