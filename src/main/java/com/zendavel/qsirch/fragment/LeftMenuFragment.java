/*
 * Builds the navigation drawer: a list of menu entries that open other screens, and a panel
 * showing each logged-in NAS with its search-index status. The IS_LOGGED_IN preference decides
 * which entries and whether the NAS panel appear; onActivityCreated forces it to false when
 * CommonResource.LOGGEDIN_QCL_SERVERS is empty. startTrackingNASStatus sets isDrawerOpen and
 * starts a Handler loop that calls getIndexing every 5 seconds until stopTrackingNASStatus clears
 * the flag. Each status reply is written into the matching shared QCL_Server and the panel is
 * redrawn through showConnectedNASList. Logout releases every session, empties the shared list,
 * clears the flag and opens ServerLogin.
 */
package com.zendavel.qsirch.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendavel.login.common.CommonResource;
import com.zendavel.login.naslogin.ServerLogin;
import com.zendavel.login.qid.QIdAccountManagement;
import com.zendavel.qsirch.R;
import com.zendavel.qsirch.activity.AboutActivity;
import com.zendavel.qsirch.activity.HistoryActivity2;
import com.zendavel.qsirch.activity.OfflineSearchActivity;
import com.zendavel.qsirch.activity.SettingsActivity;
import com.zendavel.qsirch.activity.SupportActivity;
import com.zendavel.qsirch.adapters.LeftMenuListAdapter;
import com.zendavel.qsirch.adapters.NASExpandableListAdapter;
import com.zendavel.qsirch.models.ConnectedNAS;
import com.zendavel.qsirch.models.IndexResponse;
import com.zendavel.qsirch.models.LeftMenu;
import com.zendavel.qsirch.rest.interfaces.IQsirchStation;
import com.zendavel.qsirch.rest.services.QsirchStation;
import com.zendavel.qsirch.rest.services.ServiceFactory;
import com.zendavel.qsirch.transferstatus.BackgroundTaskActivity;
import com.zendavel.qsirch.util.AppPreferences;
import com.zendavel.qsirch.util.DialogManager;
import com.lanmetro.base.ui.widget.recycleview.QBU_RecycleView;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import retrofit2.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements the recycle-view click listener so LeftMenuListAdapter can report taps back to
 * onItemClick.
 */
public class LeftMenuFragment extends BaseFragment implements QBU_RecycleView.OnItemClickListener{

    private View rootView;
    private LeftMenuListAdapter leftMenuListAdapter;
    private RecyclerView menuRecyclerView;
    private NASExpandableListAdapter nasExpandableListAdapter;
    private ExpandableListView nasExpandableListView;
    private ImageView imgLogout;
    private QsirchStation qsirchStation;

    /**
     * Static, so it is shared by every instance of this fragment; -1 means no entry is selected.
     * onItemClick ignores a tap at the stored position, and only the Search and Logout cases store
     * it.
     */
    public static int SELECTED_POSITION = -1;
    /**
     * Menu ids: showMenuList stores them in each LeftMenu, and onItemClick uses them as its case
     * labels.
     */
    final int LeftMenuHistory = 0;
    final int LeftMenuOfflineSearch = 1 ;
    final int LeftMenuBackgroundTask = 2 ;
    final int LeftMenuSetting = 3 ;
    final int LeftMenuQID = 4;
    final int LeftMenuAbout = 5 ;
    final int LeftMenuLogout = 6 ;
    final int LeftMenuSearch = 7;
    final int LeftMenuSupport = 8;

    /**
     * Created with no Looper argument, so it uses the looper of the thread that constructs the
     * fragment; the polling runnable is posted here and removed from here.
     */
    private Handler statusHandler = new Handler();
    Runnable runnable;
    /**
     * The runnable checks this before each poll, so clearing it ends the loop even if a run is
     * already queued.
     */
    private boolean isDrawerOpen;

    /**
     * Negative button of the logout confirmation: closes the dialog and changes nothing.
     */
    private DialogInterface.OnClickListener mDefaultNegativeButtonClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    /**
     * Positive button of the logout confirmation: logs out at once, with no further prompt.
     */
    private DialogInterface.OnClickListener mDefaultPositiveButtonClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            doLogout();
        }
    };

    public LeftMenuFragment()
    {
        // Polls NAS status every 5 seconds while the drawer stays open
        runnable = new Runnable() {
            @Override
            public void run() {
                // Once the flag is false, the run does not reschedule itself, so the chain ends
                // here.
                if (isDrawerOpen) {
                    getIndexing();
                    // Re-posts itself, so each run queues exactly one next run.
                    statusHandler.postDelayed(runnable, 5000);
                } else {
                    stopTrackingNASStatus();
                }
            }
        };
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Passes attachToRoot false because the fragment framework adds the returned view to the
        // container. The view is kept in rootView so that initUI and showConnectedNASList can find
        // child views later.
        rootView = inflater.inflate(R.layout.fragment_left_menu, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run first, because the steps below use nasExpandableListView, and showMenuList uses
        // imgLogout.
        initUI();
        // With no sessions left, the flag is reset, so a stale true cannot show the logged-in menu
        // over an empty NAS list.
        if(CommonResource.LOGGEDIN_QCL_SERVERS.size() == 0){
            AppPreferences.getAppPreferences(context).putBoolean(AppPreferences.IS_LOGGED_IN,false);
        }
        if (AppPreferences.getAppPreferences(context).getBoolean(AppPreferences.IS_LOGGED_IN,false)){
            nasExpandableListView.setVisibility(View.VISIBLE);
            showConnectedNASList();
        } else {
            nasExpandableListView.setVisibility(View.GONE);
        }
        showMenuList();
    }

    @Override
    void initUI() {
        qsirchStation = new QsirchStation(context);
        nasExpandableListView = rootView.findViewById(R.id.nas_list);
        menuRecyclerView = rootView.findViewById(R.id.menu_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        menuRecyclerView.setLayoutManager(layoutManager);
        View imgAppLogo = rootView.findViewById(R.id.logo_image);
        imgAppLogo.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        }));
        imgLogout = rootView.findViewById(R.id.img_logout);
        // The logout icon asks for confirmation first; doLogout runs only from the dialog's
        // positive button.
        imgLogout.setOnClickListener(new OnLogoutButtonClickListener());
    }

    private class OnLogoutButtonClickListener implements View.OnClickListener {
        public void onClick(View v) {
            showLogoutConfirmationDialog();
        }
    }

    /**
     * Adds entries in display order: Search and History only when logged in, then Offline files,
     * Background task, Settings, QID management and Support, then About only when logged in. That
     * gives 8 entries when logged in and 5 when logged out.
     */
    private void showMenuList(){
        ArrayList<LeftMenu> menuList = new ArrayList<>();
        if (AppPreferences.getAppPreferences(context).getBoolean(AppPreferences.IS_LOGGED_IN, false)) {
            LeftMenu search = new LeftMenu();
            search.setId(LeftMenuSearch);
            search.setName(getString(R.string.str_search));
            menuList.add(search);
            LeftMenu history = new LeftMenu();
            history.setId(LeftMenuHistory);
            history.setName(getString(R.string.history));
            menuList.add(history);
        }
        LeftMenu offlineSearch = new LeftMenu();
        offlineSearch.setId(LeftMenuOfflineSearch);
        offlineSearch.setName(getString(R.string.str_offline_files));
        menuList.add(offlineSearch);
        LeftMenu backgroundTask = new LeftMenu();
        backgroundTask.setId(2);
        backgroundTask.setName(getString(R.string.qbu_background_task));
        menuList.add(backgroundTask);
        LeftMenu settings = new LeftMenu();
        settings.setId(LeftMenuSetting);
        settings.setName(getString(R.string.settings));
        menuList.add(settings);
        LeftMenu qidMgmt = new LeftMenu();
        qidMgmt.setId(LeftMenuQID);
        qidMgmt.setName(getString(R.string.qid_manage));
        menuList.add(qidMgmt);
        LeftMenu support = new LeftMenu();
        support.setId(LeftMenuSupport);
        support.setName(getString(R.string.contact_support));
        menuList.add(support);

        if (AppPreferences.getAppPreferences(context).getBoolean(AppPreferences.IS_LOGGED_IN, false)){
            LeftMenu about = new LeftMenu();
            about.setId(LeftMenuAbout);
            about.setName(getString(R.string.about));
            menuList.add(about);
        }else{
            // INVISIBLE hides the logout icon but keeps its space in the layout, unlike GONE.
            imgLogout.setVisibility(View.INVISIBLE);
        }

        // A new adapter is built on every call, and this fragment receives its item clicks.
        leftMenuListAdapter = new LeftMenuListAdapter(context, menuList);
        leftMenuListAdapter.setOnItemClickListener(this);
        menuRecyclerView.setAdapter(leftMenuListAdapter);
    }

    /**
     * With exactly one session, the list is hidden and a fixed card shows that server's model
     * name, host and status. Any other count builds a single expandable group of all servers. Each
     * poll reply also calls this to refresh the display.
     */
    private void showConnectedNASList(){
        if (CommonResource.LOGGEDIN_QCL_SERVERS.size() == 1){
            nasExpandableListView.setVisibility(View.GONE);
            rootView.findViewById(R.id.single_nas_connected_layout).setVisibility(View.VISIBLE);
            TextView deviceName = rootView.findViewById(R.id.menu_name);
            deviceName.setText(CommonResource.LOGGEDIN_QCL_SERVERS.get(0).getServer().getDisplayModelName());
            TextView ip = rootView.findViewById(R.id.ip);
            ip.setText(CommonResource.LOGGEDIN_QCL_SERVERS.get(0).getServer().getHost());
            TextView status = rootView.findViewById(R.id.status);
            // A null status means no poll reply has set one yet; the else branch shows it as OK.
            if (CommonResource.LOGGEDIN_QCL_SERVERS.get(0).getServer().getStatus() != null) {
                // The status text is compared with the same localized strings that getIndexing's
                // reply handler writes. OK uses connect_nas_ok; failed and search-disabled use
                // connect_nas_failed; indexing uses connect_nas_loading; unstable, insufficient
                // storage, extractor failed and indexing paused use connect_nas_indexing. Any
                // other text, such as the oom_msg written for "pressure", keeps the view's current
                // color.
                if (CommonResource.LOGGEDIN_QCL_SERVERS.get(0).getServer().getStatus()
                        .equalsIgnoreCase(context.getString(android.R.string.ok))) {
                    status.setTextColor(context.getResources().getColor(R.color.connect_nas_ok, null));
                } else if (CommonResource.LOGGEDIN_QCL_SERVERS.get(0).getServer().getStatus()
                        .equalsIgnoreCase(context.getString(R.string.str_message_failed))) {
                    status.setTextColor(context.getResources().getColor(R.color.connect_nas_failed, null));
                } else if (CommonResource.LOGGEDIN_QCL_SERVERS.get(0).getServer().getStatus()
                        .equalsIgnoreCase(context.getString(R.string.search_function_disabled))) {
                    status.setTextColor(context.getResources().getColor(R.color.connect_nas_failed, null));
                } else if (CommonResource.LOGGEDIN_QCL_SERVERS.get(0).getServer().getStatus()
                        .equalsIgnoreCase(context.getString(R.string.str_indexing))) {
                    status.setTextColor(context.getResources().getColor(R.color.connect_nas_loading, null));
                } else if (CommonResource.LOGGEDIN_QCL_SERVERS.get(0).getServer().getStatus()
                        .equalsIgnoreCase(context.getString(R.string.unstable))) {
                    status.setTextColor(context.getResources().getColor(R.color.connect_nas_indexing, null));
                } else if (CommonResource.LOGGEDIN_QCL_SERVERS.get(0).getServer().getStatus()
                        .equalsIgnoreCase(context.getString(R.string.insufficient_storage))) {
                    status.setTextColor(context.getResources().getColor(R.color.connect_nas_indexing, null));
                } else if (CommonResource.LOGGEDIN_QCL_SERVERS.get(0).getServer().getStatus()
                        .equalsIgnoreCase(context.getString(R.string.extractor_failed))) {
                    status.setTextColor(context.getResources().getColor(R.color.connect_nas_indexing, null));
                } else if (CommonResource.LOGGEDIN_QCL_SERVERS.get(0).getServer().getStatus()
                        .equalsIgnoreCase(context.getString(R.string.indexing_paused))) {
                    status.setTextColor(context.getResources().getColor(R.color.connect_nas_indexing, null));
                }
                // The text is shown whether or not one of the cases above matched.
                status.setText(CommonResource.LOGGEDIN_QCL_SERVERS.get(0).getServer().getStatus());
            }else{
                status.setText(context.getString(android.R.string.ok));
                status.setTextColor(context.getResources().getColor(R.color.connect_nas_ok, null));
            }
        }else{
            // Reached for two or more sessions and also for zero; with zero it still builds one
            // group, labelled "…: 0/0".
            rootView.findViewById(R.id.single_nas_connected_layout).setVisibility(View.GONE);
            ArrayList<ConnectedNAS> nasList = new ArrayList<>();
            ArrayList<QCL_Server> list = new ArrayList<>();
            // Counts only servers whose status equals the OK text, so a null status is not counted
            // here, even though the single-server card shows it as OK. Example: three sessions,
            // two replying "ready" and one with no status yet, gives a label ending ": 2/3".
            int successfulConnection = 0;
            for(QCL_Session qclSession : CommonResource.LOGGEDIN_QCL_SERVERS){
                QCL_Server server = qclSession.getServer();
                list.add(server);
                if (server.getStatus() != null &&
                    server.getStatus().equalsIgnoreCase(context.getString(android.R.string.ok))){
                    successfulConnection++;
                }
            }
            ConnectedNAS connectedNAS = new ConnectedNAS();
            connectedNAS.setQcl_servers(list);
            connectedNAS.setName(getString(R.string.connect_status)+": "+ successfulConnection +"/"+
                    CommonResource.LOGGEDIN_QCL_SERVERS.size());
            nasList.add(connectedNAS);
            // The adapter, height setup and group-click listener are created only once; later
            // refreshes only replace the adapter's data list.
            if (nasExpandableListAdapter==null){
                nasExpandableListAdapter = new NASExpandableListAdapter(context, nasList);
                nasExpandableListView.setAdapter(nasExpandableListAdapter);
                nasExpandableListAdapter.notifyDataSetChanged();
                // Runs after setAdapter, so the children it sizes from already exist.
                CommonResource.setListViewHeightBasedOnChildren(nasExpandableListView);
                nasExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
                {
                    @Override
                    public boolean onGroupClick(ExpandableListView expandableListView, View view,
                                                int index, long l) {
                        // Returning false lets the list still expand or collapse the group itself
                        // after the height is recomputed for the clicked index.
                        CommonResource.setListViewHeight(nasExpandableListView, index);
                        return false;
                    }
                });
            }else{
                nasExpandableListAdapter.setNasArrayList(nasList);
            }
        }
    }
    @Override
    public void onItemClick(int position, Object selectedItemObj) {
        if(SELECTED_POSITION == position)
            return;
        switch (position){
            case LeftMenuHistory:
                showHistory();
                break;
            case LeftMenuOfflineSearch :
                showOfflineSearch();
                break;
            case LeftMenuSearch :
                SELECTED_POSITION = position;
                break;
            case LeftMenuBackgroundTask:
                showBackgroundTask();
                break;
            case LeftMenuSetting :
                showSettingsScreen();
                break;
            case LeftMenuQID :
                showQIDAccManagementScreen();
                break;
            case LeftMenuAbout :
                showAbout();
                break;
            case LeftMenuLogout :
                SELECTED_POSITION = position;
                showLogoutConfirmationDialog();
                break;
            case LeftMenuSupport:
                showSupportPage();
                break;
        }
        leftMenuListAdapter.notifyDataSetChanged();
    }
    private void showHistory()
    {
        Intent intent = new Intent(context, HistoryActivity2.class);
        // History is the only screen started for a result, with request code 101; the others are
        // started with plain startActivity.
        startActivityForResult(intent, 101);
    }
    private void showOfflineSearch() {
        Intent intent = new Intent(context, OfflineSearchActivity.class);
        startActivity(intent);
    }

    private void showBackgroundTask(){
        Intent intent = new Intent(context, BackgroundTaskActivity.class);
        startActivity(intent);
    }

    private void showQIDAccManagementScreen(){
        Intent intent = new Intent(context, QIdAccountManagement.class);
        startActivity(intent);
    }

    private void showSettingsScreen(){
        Intent intent = new Intent(context, SettingsActivity.class);
        startActivity(intent);
    }

    private void showAbout(){
        Intent intent = new Intent(context, AboutActivity.class);
        startActivity(intent);
    }

    private void showSupportPage(){
        Intent intent = new Intent(context, SupportActivity.class);
        startActivity(intent);
    }

    private void showLogoutConfirmationDialog() {
        // A fixed name is formatted into the confirm_to_logout text; no server's name is used.
        String nasName = "Qsirch User";
        String msg_logout = String.format(getResources().getString(R.string.confirm_to_logout), nasName);
        DialogManager.showAlertDialog(context, msg_logout, android.R.drawable.ic_dialog_alert, mDefaultPositiveButtonClickListener, mDefaultNegativeButtonClickListener);
    }

    /**
     * The sessions are released before the shared list is cleared, because the loop reads that
     * list. finish() casts context to Activity, so this requires the fragment's context to be an
     * Activity.
     */
    private void doLogout() {
        for (QCL_Session qclSession : CommonResource.LOGGEDIN_QCL_SERVERS) {
            // The empty controller subclass means the results of releasing sessions are ignored.
            QBW_SessionManager.getSingletonObject().releaseAllSessions(qclSession.getServer(), new QBW_CommandResultController() {
            });
        }
        CommonResource.LOGGEDIN_QCL_SERVERS.clear();
        AppPreferences.getAppPreferences(context).putBoolean(AppPreferences.IS_LOGGED_IN, false);
        Intent intent = new Intent();
        intent.putExtra("fromlogout", true);
        intent.setClass(context, ServerLogin.class);
        startActivity(intent);
        ((Activity) context).finish();
    }

    public void startTrackingNASStatus(){
        isDrawerOpen = true;
        // Polls once right away, so the first status does not wait 5 seconds; the runnable
        // continues from there.
        getIndexing();
        statusHandler.postDelayed(runnable, 5000);
    }

    /**
     * Sends one status request per logged-in session, using that session's formatted host URL and
     * its sid as auth_token. The request runs on a new thread and the reply is handled on the main
     * thread. Replies come back independently, and errors reach the empty onError, so a failed
     * server keeps its previous status.
     */
    private void getIndexing(){
        IQsirchStation station = ServiceFactory.createService(IQsirchStation.class);
        for (QCL_Session qclSession : CommonResource.LOGGEDIN_QCL_SERVERS) {
            final String url = QsirchStation.getFormattedHostUrl(qclSession) +
                    String.format("status?auth_token=%s", qclSession.getSid());

            // Catches only exceptions raised while building or subscribing the request; failures
            // of the request itself go to onError.
            try {
                station.getIndexing(url)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Response<IndexResponse>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(Response<IndexResponse> response) {
                                // A reply after the menu's view is gone has nothing to show.
                                if (getView() == null) return;
                                IndexResponse indexResponse = response.body();
                                // The reply holds no reference to its session, so the host is
                                // taken from the URL of the request that produced it.
                                String responseUrl = response.raw().request().url().url().toString();
                                URL url = null;
                                try {
                                    url = new URL(responseUrl);
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                }
                                String host = url.getHost();
                                // Match the response to its session by host and update the shown status
                                for (QCL_Session qclSession : CommonResource.LOGGEDIN_QCL_SERVERS) {
                                    // Matches the host against getLastConnectAddr; the first match
                                    // wins because of the break, and a reply matching no session
                                    // is ignored.
                                    if (qclSession.getServer().getLastConnectAddr().equalsIgnoreCase(host)) {
                                        QCL_Server server = qclSession.getServer();
                                        // Stays null when the body or its status is null. Known
                                        // statuses are mapped case-insensitively to display
                                        // strings, for example "Busy" becomes
                                        // insufficient_storage; an unknown status is kept as the
                                        // raw text.
                                        String stat = null;
                                        if (indexResponse != null && indexResponse.getStatus()!=null) {
                                            stat = indexResponse.getStatus();
                                            if (indexResponse.getStatus().equalsIgnoreCase("ready")) {
                                                stat = getString(android.R.string.ok);
                                            } else if (indexResponse.getStatus().equalsIgnoreCase("failed")) {
                                                stat = getString(R.string.str_message_failed);
                                            } else if (indexResponse.getStatus().equalsIgnoreCase("indexing")) {
                                                stat = getString(R.string.str_indexing);
                                            }else if(indexResponse.getStatus().equalsIgnoreCase("pressure")){
                                                stat = getString(R.string.oom_msg);
                                            }else if(indexResponse.getStatus().equalsIgnoreCase("Unstable")){
                                                stat = getString(R.string.unstable);
                                            }else if(indexResponse.getStatus().equalsIgnoreCase("Busy")){
                                                stat = getString(R.string.insufficient_storage);
                                            }else if(indexResponse.getStatus().equalsIgnoreCase("No Extractor")){
                                                stat = getString(R.string.extractor_failed);
                                            }else if(indexResponse.getStatus().equalsIgnoreCase("Indexing paused")) {
                                                stat = getString(R.string.indexing_paused);
                                            }
                                        }
                                        // A null written here makes the single-server card show
                                        // OK, while the multi-server count leaves this server out.
                                        server.setStatus(stat);
                                        qclSession.setServer(server);
                                        showConnectedNASList();
                                        break;
                                    }
                                }
                            }
                        });
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void stopTrackingNASStatus(){
        // Clears the flag and removes any queued run, so polling stops whether or not a run is
        // pending.
        isDrawerOpen = false;
        if (statusHandler != null)
            statusHandler.removeCallbacks(runnable);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the polling when the views are destroyed.
        stopTrackingNASStatus();
    }
}
