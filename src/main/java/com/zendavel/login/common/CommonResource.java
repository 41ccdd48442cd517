/*
 * Static helpers and process-wide state shared by the login and browsing screens: lists of
 * logged-in sessions, the selected session, and one lazily created transfer HTTP server.
 * showConfirmDialog runs on the UI thread and shows a three-button dialog. Keep starts a worker
 * thread that runs updateServerDomainInfoToDB to merge new domain data into the stored server
 * record. Logout calls doLogout, which releases every logged-in session and restarts ServerLogin.
 * Connection code first builds a QtsHttpServerInfo from a QCL_Server with
 * generateQtsHttpServerInfo, then passes it to generateQtsHttpServer to get a configured client.
 */
package com.zendavel.login.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.TransferHttpServer.Service.TransferHttpServer;
import com.zendavel.login.naslogin.ServerLogin;
import com.zendavel.login.util.Constants;
import com.zendavel.mobile.R;
import com.zendavel.qdk.qtshttp.QtsHttpServer;
import com.zendavel.qdk.qtshttp.QtsHttpServerInfo;
import com.zendavel.qsirch.activity.BasePageActivity;
import com.zendavel.qsirch.util.AppPreferences;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogDef;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_QidController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_DomainIPList;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

public class CommonResource {
    /**
     * Actions set on ServerLogin intents: this one by the cloud-link button, the next by doLogout,
     * and the third by the QID sign-in button.
     */
    public static final String ACTION_TRY_TUTK = "connecttutk";
    public static final String ACTION_LOGOUT = "logout";
    public static final String ACTION_QID_LOGIN = "qidlogin";

    /**
     * Plain ArrayLists shared by every caller in the process; doLogout iterates
     * LOGGEDIN_QCL_SERVERS and then clears it.
     */
    public static ArrayList<QCL_Session> LOGGEDIN_QCL_SERVERS = new ArrayList<QCL_Session>();
    public static ArrayList<QCL_Session> FILTER_QCL_SERVERS = new ArrayList<QCL_Session>();
    public static int CURRENT_HIGHLIGHT_SELECT_MENU=0;

    public static final int SHARE_VIDEOS_MODE = 0;
    public static QCL_Session selectedSession = null;

    private static LinkedList<String> currentFolderPath = null;


    /**
     * Resolves the configured download path and creates it if it is missing. Returns true only if
     * the folder exists afterwards; otherwise shows a toast when isMsg is set and returns false.
     * Any exception is printed and also yields false.
     */
    public static  boolean checkDownloadFolderAvailable(Context context,boolean isMsg){
        try {
            String downloadPath= SystemConfig.getDownloadPath(context);
            QCL_File fd = new QCL_File(context,downloadPath);
            if(!fd.exists())
                fd.mkdirs();
            // The result of mkdirs is not checked, so existence is tested again here and decides
            // the outcome.
            if(fd.exists()){
                return true;
            }else{
                if(isMsg)
                    Toast.makeText(context,context.getString(R.string.str_no_available_storage),Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
    /**
     * The dialog cannot be cancelled by back or by an outside touch; only the OK button dismisses
     * it.
     */
    public static void showMessageAlarm(final Context context, String title, String message){
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(context.getResources().getString(R.string.str_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
    }
    /**
     * The stored flag is copied into Constants, then true is written both to preferences and to
     * the constant. After any call the flag is therefore true, whatever was stored before.
     */
    public static void initServerLogin(Context context){
            Constants.HAS_SERVERLOGIN_PAGE = context.getSharedPreferences("qsirch_preferences", Context.MODE_PRIVATE).getBoolean("serverlogin_page",false);
            context.getSharedPreferences("qsirch_preferences", Context.MODE_PRIVATE).edit().putBoolean("serverlogin_page",true).commit();
            Constants.HAS_SERVERLOGIN_PAGE = true;
    }
    /**
     * Runnable run on a new thread by the dialog's Keep button. It copies a freshly fetched
     * QCL_DomainIPList into server and saves it under serverID through the server controller.
     */
    public static class updateServerDomainInfoToDB implements Runnable {
        Context context;
        QCL_Server server;
        String serverID;
        QCL_Session session;
        QCL_DomainIPList domains;
        QCL_Server selServer;

        /**
         * server is the record that gets updated and saved. selServer supplies the vlink id and
         * mapped port and is dereferenced without a check, so it must be non-null; domains must be
         * non-null too. session may be null.
         */
        public updateServerDomainInfoToDB(Context context, QCL_Server server, QCL_Server selServer, QCL_Session session, String serverID, QCL_DomainIPList domains) {
            this.context = context;
            this.server = server;
            this.serverID = serverID;
            this.session = session;
            this.domains = domains;
            this.selServer = selServer;
        }

        @Override
        public void run() {
            final QBW_ServerController controller = ServerControlManager.getInstance(context);
            // With no controller or no server, run does nothing at all.
            if (controller != null && server != null) {
                // LAN IPs replace the stored ones only when at least one is present; otherwise the
                // existing local IPs stay.
                if(domains.getLanIPs().size() >0) {
                    server.setLocalIP(domains.getLanIPsHashMap());
                }

                ArrayList<String> ddnsList = domains.getDdnsList();
                ArrayList<String> _ddnsList = new ArrayList<>();
                // Drops any port suffix by keeping the text before the first colon, e.g.
                // "myhost:8080" becomes "myhost"; entries without a colon are kept as they are.
                for(String ddns: ddnsList) {
                    if (ddns.contains(":")){
                        _ddnsList.add(ddns.split(":")[0]);
                    }else {
                        _ddnsList.add(ddns);
                    }
                }
                // Unlike the other fields, the DDNS list is always replaced, even by an empty
                // list.
                server.setDdnsList(_ddnsList);

                if (domains.getMyCloudNas().length() > 0) {
                    server.setMycloudnas(domains.getMyCloudNas());
                }
                if (domains.getExtIP().length() > 0) {
                    server.setExternalIP(domains.getExtIP());
                }

                // Each port string is parsed with Integer.parseInt only when it is non-empty.
                // Non-numeric text throws NumberFormatException out of run, and the thread then
                // ends before updateServer.
                if(domains.getInnerPort().length() > 0){
                    server.setInternalHttpPort(Integer.parseInt(domains.getInnerPort()));
                }
                if(domains.getInnerPortSsl().length() > 0){
                    server.setInternalHttpsPort(Integer.parseInt(domains.getInnerPortSsl()));
                }
                if(domains.getExternalPort().length() > 0){
                    server.setExternalHttpPort(Integer.parseInt(domains.getExternalPort()));
                }
                if(domains.getExternalPortSsl().length() > 0){
                    server.setExternalHttpsPort(Integer.parseInt(domains.getExternalPortSsl()));
                }
                if(session != null){
                    server.setPassword(session.getPassword());
                }
                // Marks the record as resolved and confirmed, and takes the vlink id and mapped
                // port from selServer.
                server.setUnknownDomainIP(false);

                server.setVlinkId(selServer.getVlinkId());
                server.setMappedLocalPort(selServer.getMappedLocalPort());
                server.setSameNasConfirmSuccess(true);

                DebugLog.log("[QNAP]---updateServerDomainInfoToDB() updateServer DB");
                // First save, under the caller's serverID. When the cloud device list is
                // non-empty, the record may be merged with a matching cloud device and saved a
                // second time under its own unique ID, which can differ from serverID.
                controller.updateServer(serverID,server);

                ///get similar cloud device from check myqnapcloud newwork
                QBW_QidController qdc = QidControllerManager.getInstance(context);
                if(qdc.getCloudDeviceListCount() != 0) {
                    //myqnapcloud
                    server = qdc.updateSimilarCloudDeviceToServer(server);
                    String id = server.getUniqueID();
                    controller.updateServer(id, server);
                }
            }
        }
    }

    /**
     * Builds and shows the confirm dialog. context must be an Activity, because it is cast both to
     * post to the UI thread and later in doLogout. Exceptions thrown while posting, such as a
     * failed cast, are caught and logged.
     */
    public static void showConfirmDialog(final Context context, final String title, final String message, final QCL_Server updateServer, final QCL_Server oldServer, final QCL_Session updateSession, final String updateServerID, final QCL_DomainIPList newDomains, final QBW_CommandResultController comminucateController) {
        try {
            final QBW_ServerController controller = ServerControlManager.getInstance(context);
            if (controller != null && context != null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Context appContext = context.getApplicationContext();
                        if(appContext != null) {
                            final View view = View.inflate(context, R.layout.qbu_widget_login_error_dialog, null);
                            ((TextView) view.findViewById(R.id.textView_error_info)).setText(title);
                            ((TextView) view.findViewById(R.id.textView_error_info)).setText(message);
                            Button useTUTKbtn = (Button) view.findViewById(R.id.button_UseOtherConnection);

                            DebugLog.log((new StringBuilder()).append("[QNAP]---(0819)showConfirmDialog() cloud vlink status: ").append(comminucateController.getCloudWithVlinkStatus()).toString());

                            // The alternate-connection button is shown only when the server's
                            // vlink host name passes the cloud-host check. A non-empty vlink id
                            // gives a cloud-link retry with ACTION_TRY_TUTK. An empty device id
                            // gives QID sign-in, with the server passed as the "targetServer"
                            // parcelable. Otherwise the button is hidden.
                            if(QCL_QNAPCommonResource.checkIsMyQNAPcloud(QCL_QNAPCommonResource.getVlinkHostName(updateServer))) {
                                if (!updateServer.getVlinkId().isEmpty()) {
                                    useTUTKbtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            QBU_DialogMgr.getInstance().closeDialog();
                                            Intent intent = ServerLogin.createIntent(context);
                                            intent.setAction(CommonResource.ACTION_TRY_TUTK);
                                            context.startActivity(intent);
                                        }
                                    });
                                    useTUTKbtn.setText(R.string.use_cloudlink_to_connect);
                                } else if (updateServer.getDeviceId().isEmpty()) {
                                    useTUTKbtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            QBU_DialogMgr.getInstance().closeDialog();
                                            Intent intent = ServerLogin.createIntent(context);
                                            intent.setAction(CommonResource.ACTION_QID_LOGIN);
                                            Bundle bundle = new Bundle();
                                            bundle.putParcelable("targetServer", updateServer);
                                            intent.putExtras(bundle);
                                            context.startActivity(intent);
                                        }
                                    });
                                    useTUTKbtn.setText(R.string.qid_signin);
                                } else {
                                    useTUTKbtn.setVisibility(View.GONE);
                                }
                            } else  {
                                useTUTKbtn.setVisibility(View.GONE);
                            }

                            Button saveBtn = (Button) view.findViewById(R.id.button_Modify);
                            saveBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    QBU_DialogMgr.getInstance().closeDialog();
                                    // The domain update is handed to a new thread so that the
                                    // controller's database writes stay off the UI thread.
                                    Thread autoLoginThread = new Thread(new updateServerDomainInfoToDB(context, updateServer, oldServer, updateSession, updateServerID, newDomains));
                                    autoLoginThread.start();
                                }
                            });
                            saveBtn.setText(R.string.keep);
                            Button logoutBtn = (Button) view.findViewById(R.id.button_Save_anyway);
                            logoutBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    QBU_DialogMgr.getInstance().closeDialog();
                                    doLogout(context);
                                }
                            });
                            logoutBtn.setText(R.string.logout);
                            AlertDialog.Builder alertDialogUpdateServer = new AlertDialog.Builder(appContext);
                            alertDialogUpdateServer.setTitle(title);
                            alertDialogUpdateServer.setCancelable(false);

                            try {
                                Context diaContext = context;
                                // If the activity is already finishing, the dialog is hosted on
                                // the context of BasePageActivity's fragment instead.
                                if (((Activity) context).isFinishing()) {
                                    diaContext = BasePageActivity.getFragment().getContext();
                                }
                                // Display failures are only printed, so the user may see no
                                // dialog.
                                QBU_DialogMgr.getInstance().createDialog(diaContext,QBU_DialogDef.MessageDialog).setCustomView(view).setCancelable(false).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

      private static QtsSystemAPI mOtsSystemAPI = null;

    /**
     * Order: delete the auto-login table, release the sessions of each logged-in server, clear the
     * list, set IS_LOGGED_IN to false, start ServerLogin with ACTION_LOGOUT and autologin false,
     * and finish the activity. context must be an Activity for the final cast.
     */
    private static void doLogout(Context context) {
        QBW_ServerController controller = ServerControlManager.getInstance(context);
        controller.deleteAutoLoginTableFromDB();
        for (QCL_Session session : LOGGEDIN_QCL_SERVERS) {
            // An empty callback controller is passed, so the release results are not acted on.
            QBW_SessionManager.getSingletonObject().releaseAllSessions(session.getServer(), new QBW_CommandResultController() {
            });
        }
        LOGGEDIN_QCL_SERVERS.clear();
        AppPreferences pref = AppPreferences.getAppPreferences(context);
        pref.putBoolean(AppPreferences.IS_LOGGED_IN, false);

        Intent it = ServerLogin.createIntent(context);
        it.setAction(CommonResource.ACTION_LOGOUT);
        it.putExtra("autologin", false);
        context.startActivity(it);
        ((Activity) context).finish();
    }

    /**
     * Content URIs get the DISPLAY_NAME column of the first row. File URIs get their last path
     * segment. Other schemes get "unknown_" plus the last segment plus a timestamp. A content URI
     * with no row, or with no name column, keeps "unknown".
     */
    public static String getFileNameByUri(Uri uri, ContentResolver cr) {
        String fileName = "unknown";
        String scheme = uri.getScheme().toString();
        if (scheme.compareTo("content") == 0) {
            Cursor cursor = cr.query(uri, null, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    int column_index = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                    if (column_index >= 0 && cursor.getString(column_index) != null) {
                        fileName = Uri.parse(cursor.getString(column_index)).getLastPathSegment().toString();
                        fileName = cursor.getString(column_index);
                    }
                }
            } finally {
                cursor.close();
            }
        } else if (scheme.compareTo("file") == 0) {
            fileName = uri.getLastPathSegment().toString();
        } else {
            Date curDate = new Date(System.currentTimeMillis());
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
            // Slashes and colons in the timestamp become dashes, so segment "42" yields
            // "unknown_42_" followed by the yyyy-MM-dd HH-mm-ss form; the space stays.
            String dateString = formatter.format(curDate).replace("/", "-").replace(":", "-");
            fileName = "unknown" + "_" + uri.getLastPathSegment().toString() + "_" + dateString;
        }

        return fileName;
    }

    public static QtsSystemAPI getOtsSystemAPI() {
        return mOtsSystemAPI;
    }

    public static void setOtsSystemAPI(QtsSystemAPI mOtsSystemAPI) {
        CommonResource.mOtsSystemAPI = mOtsSystemAPI;
    }

    /**
     * Returns the path up to and including its last slash, e.g. "/a/b/c.txt" gives "/a/b/". When
     * the slash is at index 0, as in "/c.txt", or there is no slash, the input is returned
     * unchanged.
     */
    public static String getFolderPath(String filePath) {
        String ret = filePath;
        int pos = filePath.lastIndexOf("/");
        if (pos > 0) {
            ret = filePath.substring(0, pos + 1);
        }
        return ret;
    }

    //http transfer server
    private static TransferHttpServer mTransferHttpServer = null;

    /**
     * True only when an instance exists and reports that it is listening.
     */
    public static boolean isTransferHttpServerStarted() {
        return mTransferHttpServer != null && mTransferHttpServer.isHttpServerListening();
    }

    /**
     * When enabled, the server is created lazily and started with serverUrl; if the start fails
     * the instance is dropped, so the next call creates a new one. When disabled, any running
     * instance is stopped and cleared, and the call always returns true.
     */
    public static boolean startTransferHttpServer(Context context, boolean enabled, String serverUrl) {
        if (enabled) {
            if (mTransferHttpServer == null) {
                mTransferHttpServer = new TransferHttpServer(context);
            }
            if (mTransferHttpServer.startHttpServer(serverUrl)) {
                return true;
            } else {
                mTransferHttpServer = null;
                return false;
            }
        } else {
            if (mTransferHttpServer != null) {
                mTransferHttpServer.stopHttpServer();
            }
            mTransferHttpServer = null;
            return true;
        }
    }

    /**
     * A null serverUrl is returned as is, and the transfer server is not started. Otherwise the
     * server is started with streamUrl, and serverUrl is mapped through getTransferUrl. The method
     * falls back to serverUrl if the start failed or the mapping returned null.
     */
    public static String getUrlFromTransferHttpServer(Context context, String serverUrl, String streamUrl) {
        String ret = serverUrl;
        if (ret != null) {
            //start the transfer http server
            CommonResource.startTransferHttpServer(context, true, streamUrl);
            if (mTransferHttpServer != null) {
                String url = mTransferHttpServer.getTransferUrl(ret);
                if (url != null) {
                    ret = url;
                }
            }
        }
        return ret;
    }

    /**
     * Always returns true; it does no work.
     */
    public static boolean init() {
        return true;
    }

    /**
     * One-time reset on TAS devices. The first call, while the "reset_tas_folder_size" marker is
     * 0, sets the marker to 1 and "local_folder_size" to "0". Later calls, and calls on other
     * devices, change nothing.
     */
    public static void resetTASDownloadFolderSize(Activity activity) {
        if (QCL_BoxServerUtil.isTASDevice()) {
            SharedPreferences appPerf = activity.getSharedPreferences("qsirch_preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = appPerf.edit();
            int hasReset = appPerf.getInt("reset_tas_folder_size", 0);
            if (hasReset == 0) {
                // Each commit is a separate synchronous write, and the marker is written before
                // the value.
                editor.putInt("reset_tas_folder_size", 1).commit();
                editor.putString("local_folder_size", "0").commit();
            }
        }
    }

    /**
     * Same one-time pattern as the folder-size reset, using the "reset_tas_auto_login" marker to
     * turn off "auto_login".
     */
    public static void resetTASAutoLogin(Activity activity) {
        if (QCL_BoxServerUtil.isTASDevice()) {
            SharedPreferences appPerf = activity.getSharedPreferences("qsirch_preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = appPerf.edit();
            int hasReset = appPerf.getInt("reset_tas_auto_login", 0);
            if (hasReset == 0) {
                editor.putInt("reset_tas_auto_login", 1).commit();
                editor.putBoolean("auto_login", false).commit();
            }
        }
    }

    // using when use ScrollView in expandablelistView
    public static void setListViewHeight(ExpandableListView listView, int group) {
        // The group argument is the group about to be toggled, so the height is computed for the
        // state after that toggle. Every group header is measured at the list's exact width.
        // Children are added only for groups that will be expanded once the toggle is done.
        ExpandableListAdapter listAdapter = (ExpandableListAdapter) listView.getExpandableListAdapter();
        int totalHeight = 0;
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);
        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            View groupItem = listAdapter.getGroupView(i, false, null, listView);
            if (i == 0) {
                groupItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            groupItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

            totalHeight += groupItem.getMeasuredHeight();

            // Counts the children of a group that is expanded and not being toggled, or collapsed
            // and being toggled. For example, passing an expanded group 2 leaves its children out.
            if (((listView.isGroupExpanded(i)) && (i != group)) || ((!listView.isGroupExpanded(i)) && (i == group))) {
                for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                    View listItem = listAdapter.getChildView(i, j, false, null, listView);
                    listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

                    totalHeight += listItem.getMeasuredHeight();

                }
            }
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Only the n-1 dividers between the n group headers are added; dividers between children
        // are not. A result below 10 px becomes 200.
        int height = totalHeight + (listView.getDividerHeight() * (listAdapter.getGroupCount() - 1));
        if (height < 10)
            height = 200;
        params.height = height;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Sets the list's height to the sum of its rows plus the dividers between them, so it can sit
     * inside a scrolling parent. A missing adapter leaves the height unchanged; unlike the
     * expandable version, there is no minimum height.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        // Here the width spec is UNSPECIFIED, whereas setListViewHeight measures at an EXACTLY
        // width.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);

        View listItem = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row is passed back as convertView, so the adapter may reuse one view
            // for measuring every row.
            listItem = listAdapter.getView(i, listItem, listView);

            if (i == 0) {
                listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Convenience overload with an empty referring domain and invalid HTTP parameters disallowed.
     */
    public static QtsHttpServerInfo generateQtsHttpServerInfo(String connectIP, QCL_Server server) {
        return generateQtsHttpServerInfo(connectIP, "", false, server);
    }

    /**
     * Resolves the host name to an IP and copies the credentials and SSL flags from server.
     * Remember is set only when getDoRememberPassword is "1", and the qtoken only when it is
     * non-empty. An exception before construction returns null; one after construction returns the
     * info without those extras.
     */
    public static QtsHttpServerInfo generateQtsHttpServerInfo(String connectIP, String referringDomain, boolean allowInvalidHttpParam, QCL_Server server) {
        QtsHttpServerInfo httpInfo = null;
        try {
            String ip = QCL_BoxServerUtil.transferHostNameToIP(connectIP);
            String userName = server.getUsername();
            String password = server.getPassword();
            boolean ssl = server.isSSL();
            String serverID = server.getUniqueID();
            boolean sslPass = server.isSslCertificatePass();
            httpInfo = new QtsHttpServerInfo(ip, userName, password, ssl, referringDomain, serverID, sslPass, allowInvalidHttpParam);
            if (server.getDoRememberPassword().equals("1")) {
                httpInfo.setRemember(true);
            }
            if (!TextUtils.isEmpty(server.getQtoken())) {
                httpInfo.setQtoken(server.getQtoken());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return httpInfo;
    }

    /**
     * server.isSSL decides whether connectPort sets the SSL port or the plain port. A non-numeric
     * connectPort, or any other exception, is printed and gives null.
     */
    public static QtsHttpServer generateQtsHttpServer(Context context, QtsHttpServerInfo httpInfo, QCL_Server server, String connectServer, String connectPort, VlinkController1_1 vlinkCtrl) {

        QtsHttpServer http = new QtsHttpServer(httpInfo, context);
        try {
            if (server.isSSL()) {
                http.setSystemSSLPortNum(Integer.valueOf(connectPort));
            } else {
                http.setSystemPortNum(Integer.valueOf(connectPort));
            }

            String xForwardIP = "";
            // For a loopback connection through a vlink controller that has connection info, the
            // client's public IP is sent as the forwarded IP; otherwise an empty string is sent.
            if (connectServer.equalsIgnoreCase("127.0.0.1") && vlinkCtrl != null && vlinkCtrl.getCloudDeviceConnectionInfo() != null) {
                xForwardIP = vlinkCtrl.getCloudDeviceConnectionInfo().getClientPublicIp();
            }

            http.setXForwardIp(xForwardIP);
            // The timeout is 30 000 ms, raised to 120 000 ms for the loopback address 127.0.0.1.
            int timeOut = 30 * 1000;
            if (connectServer.equals("127.0.0.1")) {
                timeOut = timeOut * 4;
            }

            http.setTimeout(timeOut);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return http;
    }
}
