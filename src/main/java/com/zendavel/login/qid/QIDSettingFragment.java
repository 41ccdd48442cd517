/*
 * Shows the settings screen's list of signed-in cloud accounts, keeps it in step with the local
 * account database, and copies a few stored preferences into global config fields.
 * initQidAccountList reads the accounts and builds one row per account. It then either updates the
 * existing rows in place or rebuilds the whole category, and starts a background task that fetches
 * icons and applies them on the UI thread. Tapping a row opens the sign-in or account-detail
 * screen. Their results come back through onActivityResult, which reloads the list or runs
 * sign-out on a worker thread that posts the refresh back to the UI thread. onCreatePreferences
 * must run before onActivityCreated, because the latter uses the activity field it stores.
 */
package com.zendavel.login.qid;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import com.zendavel.login.common.ServerControlManager;
import com.zendavel.login.common.SystemConfig;
import com.zendavel.mobile.R;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.qid.QBW_QidDetailActivity;
import com.lanmetro.common.library.database.QCL_QidInfoDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.login.QCL_CloudInfo;
import com.lanmetro.common.library.login.QCL_CloudUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.DebugToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class QIDSettingFragment extends PreferenceFragmentCompat  implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener{
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; LOGOUT_KEEP
     * belongs to the manage screen opened when a sign-out keeps the account's devices.
     */
    public final static int REQUEST_CODE_QID_LOGIN = 1;
    public final static int REQUEST_CODE_QID_LOGOUT = 2;
    public final static int REQUEST_CODE_QID_LOGOUT_KEEP = 3;

    public static final String QID = "qid";
    private VlinkController1_1 mVlinkController = null;
    private AppCompatActivity mActivity;
    private Handler mProgressHandler = null;
    private Thread mSignoutQidThread = null;
    private QBW_ServerController mServerController;
    private SharedPreferences mSharedPreferences;
    private AsyncGetQidIconTask mQidTask = null;
    /**
     * Maps account id to its row; the LinkedHashMap keeps database row order, so rows are added to
     * the category in that order. It is cleared and refilled on each initQidAccountList call and
     * handed to the icon task.
     */
    private HashMap<String, Preference> qidAccountListMap = new LinkedHashMap<>();

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        mActivity = (AppCompatActivity)getActivity();
        // Points the preference manager at the same named file that onActivityCreated opens, so
        // list preferences and the change listener read the same values.
        getPreferenceManager().setSharedPreferencesName("qsirch_preferences");
        if(mVlinkController == null){
            mVlinkController = new VlinkController1_1(mActivity);
        }
        mServerController = ServerControlManager.getInstance(mActivity);
        // Waiting-dialog handler; signoutQidAccount sends message 1 before starting its worker and
        // message 2 after the list refresh has run.
        mProgressHandler = QBU_DialogManagerV2.getWaitingDialogHandler(mActivity, "", false, null);
        // The XML must be inflated before initQidAccountList, which looks up the qid_manage
        // category in it.
        addPreferencesFromResource(R.xml.setting);
        initQidAccountList();
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First assignment of mSharedPreferences; onResume, onPause and onDetach all depend on it
        // being set here.
        mSharedPreferences = mActivity.getSharedPreferences("qsirch_preferences", Activity.MODE_PRIVATE);
        initPreferenceUI();
        if(getListView() != null) {
            getListView().setPadding(0, 0, 0, 0);
        }
    }

    @Override public void onResume() {
        super.onResume();
        DebugLog.log("[QNAP]---SettingFragment onResume()");
        mSharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override public void onPause() {
        super.onPause();
        mSharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override public void onDetach() {
        super.onDetach();
        mSharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    public void deleteCloudDeviceListFromDB(String qid){
        QCL_CloudUtil.deleteCloudDeviceListFromDB(getActivity(), qid);
    }

    public void initQidAccountList(){
        PreferenceCategory category = (PreferenceCategory) findPreference("qid_manage");
        // Opens the account database at schema version 4; the manager is closed only after the
        // cursor has been closed.
        QCL_QidInfoDatabaseManager qidInfoDBManager = new QCL_QidInfoDatabaseManager(getActivity(), "qsirch_db", null, 4);
        Cursor queryCursor = null;
        try {
            queryCursor = qidInfoDBManager.query();
            // Clearing first means accounts removed from the database drop out of the list on this
            // pass.
            qidAccountListMap.clear();
            if(queryCursor != null){
                // moveToFirst plus the count check skips empty results; the do-while then runs
                // once per row until the cursor passes the end, so two stored accounts give two
                // iterations.
                queryCursor.moveToFirst();
                if(queryCursor.getCount() > 0){
                    do {
                        Preference uiPreference = new Preference(getActivity());
                        String accountQID = queryCursor.getString(queryCursor.getColumnIndex(QID));
                        String nxID = QCL_CloudUtil.getNickInfo(getActivity(), accountQID);
                        // When there is no nickname, the raw account id is used as the row title.
                        if (nxID == null || nxID.isEmpty()){
                            nxID = accountQID;
                        }
                        uiPreference.getExtras().putString(QID, accountQID);
                        uiPreference.setTitle(nxID);
                        // Every account row shares this key; onPreferenceClick tells them apart by
                        // the id stored in the extras.
                        uiPreference.setKey("qid_account_list");
                        uiPreference.setLayoutResource(R.layout.custom_preferece_qid_account_item);
                        // This first lookup passes false as the third argument, while the
                        // background task later passes true. When it returns null, the row shows
                        // the first character of the title as its summary over a default icon, so
                        // a title "alice" gives the summary "a".
                        Drawable qidIcon = QCL_CloudUtil.getQIDIconDrawable(mActivity, accountQID, false, VlinkController1_1.useProductionSite());
                        if(qidIcon == null){
                            uiPreference.setSummary(String.valueOf(nxID.charAt(0)));
                            uiPreference.setIcon(R.drawable.qbu_qid_usericon);
                        }else{
                            uiPreference.setIcon(qidIcon);
                        }
                        // A repeated id replaces the earlier entry, so duplicate database rows
                        // produce a single list row.
                        qidAccountListMap.put(accountQID, uiPreference);

                        queryCursor.moveToNext();
                    }while (!queryCursor.isAfterLast());
                }
            }
        } catch (Exception e) {
            // Any exception while reading rows is only printed; rows collected before it are still
            // shown.
            e.printStackTrace();
        } finally {
            if (queryCursor != null) {
                queryCursor.close();
            }
        }
        qidInfoDBManager.close();
        boolean isPreferenceCountEqual = false;
        // The category holds the account rows, then the footer and the sign-in row. For example, 3
        // children mean 1 account row is expected. If the map has 1 account and its id matches
        // that row's extras, the row is updated in place. A count or id mismatch sets the flag,
        // which forces a full rebuild.
        if(category.getPreferenceCount() != 0) {
            int preferenceNum = category.getPreferenceCount() - 2;//there are one text and one button
            if(qidAccountListMap.size() == preferenceNum){
                // Pairs each existing row with the freshly built row for the same account id.
                HashMap<Preference, Preference> preferenceMap = new HashMap<>();
                for(int i = 0; i < preferenceNum; i++){
                    String accountQid = category.getPreference(i).getExtras().getString(QID);
                    if(qidAccountListMap.get(accountQid) != null) {
                        preferenceMap.put(category.getPreference(i), qidAccountListMap.get(accountQid));
                    }else{
                        isPreferenceCountEqual = true;
                        break;
                    }
                }
                // The update runs only when every existing row found a match; a break above leaves
                // this map smaller.
                if(preferenceMap.size() == preferenceNum) {
                    for (Preference oldPreference : preferenceMap.keySet()) {
                        Preference newPreference = preferenceMap.get(oldPreference);
                        // Only the title and summary are copied, so each row keeps the icon it
                        // already shows.
                        oldPreference.setTitle(newPreference.getTitle());
                        oldPreference.setSummary(newPreference.getSummary());
                        //do not update icon. It was downloaded from website
                    }
                }
            }else {
                isPreferenceCountEqual = true;
            }
        }else {
            isPreferenceCountEqual = true;
        }

        // A rebuild adds the account rows first and the footer and sign-in rows last; the
        // count-minus-two check above relies on that order.
        if(isPreferenceCountEqual){
            category.removeAll();
            for(Preference preference : qidAccountListMap.values()){
                preference.setOnPreferenceClickListener(this);
                category.addPreference(preference);
            }
            Preference customFootPref = new Preference(getActivity());
            customFootPref.setLayoutResource(R.layout.custum_preferece_screen);
            category.addPreference(customFootPref);

            Preference singinPref = new Preference(getActivity());
            singinPref.setKey("qid_signin");
            singinPref.setLayoutResource(R.layout.custum_preferece_addqid);
            singinPref.setOnPreferenceClickListener(this);
            category.addPreference(singinPref);
        }

        // A cancelled AsyncTask does not run onPostExecute, so an older run cannot set icons on
        // rows from a previous list.
        if(mQidTask != null){
            mQidTask.cancel(true);
        }
        if(qidAccountListMap.size() > 0) {
            mQidTask = new AsyncGetQidIconTask();
            mQidTask.execute(qidAccountListMap);
        }
    }

    private void initPreferenceUI(){
        DebugLog.log("[QNAP]---SettingFragment initPreferenceUI()");
        initPreferenceData();
    }

    /**
     * For each stored key whose preference is a ListPreference, sets the summary to the label of
     * the chosen entry. Keys with no matching preference yield null and fail the instanceof check.
     */
    void initPreferenceData() {
        Map<String, ?> keys = getPreferenceScreen().getSharedPreferences().getAll();
        for(Map.Entry<String, ?> entry : keys.entrySet()) {
            Preference pre = findPreference(entry.getKey());

            if(pre instanceof ListPreference) {
                ListPreference listPref = (ListPreference)pre;

                pre.setSummary(listPref.getEntry());
            }
        }
        mSharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        DebugLog.log("[QNAP]---SettingFragment onSharedPreferenceChanged() key:" + key);
        // Both flags are copied again on every change, whatever the key; absent values default to
        // true and false.
        SystemConfig.AUTO_LOGIN = mSharedPreferences.getBoolean("auto_login", true);
        SystemConfig.PIN_THE_LEFT_PANEL = mSharedPreferences.getBoolean("pin_the_left_panel", false);
        if(key.equals("local_folder_size")){
            String limitSize = mSharedPreferences.getString("local_folder_size", "524288000");
            DebugLog.log("[QNAP]---limitSize:"+limitSize);

            SystemConfig.SETTING_LOCALFOLDER_SIZE = limitSize;
            // Refreshes the shown label, since a ListPreference summary is set by hand here and
            // does not follow the value on its own.
            Preference pref = findPreference(key);

            if(pref instanceof ListPreference) {
                ListPreference listPref = (ListPreference)pref;
                pref.setSummary(listPref.getEntry());
            }
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Returning false at the end lets the framework carry on with its own click handling.
        if(preference.getKey().equals("qid_signin")){
            Intent uiIntent = new Intent();
            uiIntent.putExtra("firstlogin", false);
            uiIntent.putExtra("fromQIDSetting", true);
            uiIntent.setClass(getActivity(), QidLoginActivity.class);
            startActivityForResult(uiIntent, REQUEST_CODE_QID_LOGIN);
        }else if(preference.getKey().equals("qid_account_list")){
            // The account id stored in the row's extras is passed to the detail screen, which
            // returns it in the result.
            String accountQID = preference.getExtras().getString(QID);
                Intent intent = new Intent();
                intent.putExtra("ACCOUNT_INFO", accountQID);
                intent.setClass(mActivity, QBW_QidDetailActivity.class);
                startActivityForResult(intent, REQUEST_CODE_QID_LOGOUT);
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case REQUEST_CODE_QID_LOGIN:
                // The list is reloaded whatever the result code; only the debug toast depends on
                // success.
                initQidAccountList();
                if(resultCode == Activity.RESULT_OK){
                    DebugToast.show(mActivity, "QID Login Success!", Toast.LENGTH_LONG);
                }else {
                    DebugToast.show(mActivity, "QID Login Failed!", Toast.LENGTH_LONG);
                }
                break;
            case REQUEST_CODE_QID_LOGOUT:
                if(resultCode == Activity.RESULT_OK) {
                    // On RESULT_OK the detail screen returns the account id and whether the
                    // account's devices should be kept.
                    signoutQidAccount(data.getStringExtra("ACCOUNT_INFO"), data.getBooleanExtra("KEEP_LOGOUT_DEVICE", false));
                }
                break;
            case REQUEST_CODE_QID_LOGOUT_KEEP:
                if(resultCode == Activity.RESULT_OK) {
                    // The manage screen's OK result only needs the list reloaded.
                    initQidAccountList();
                }
                break;
        }
    }

    private void signoutQidAccount(final String qid, final boolean isKeepDevice){
        // A null or empty id does nothing. The network check comes before the dialog, so an
        // offline attempt shows only a toast.
        if(qid != null && !qid.equals("")) {
            if (!QCL_NetworkCheck.networkIsAvailable(mActivity)) {
                Toast.makeText(mActivity, R.string.str_noNetwork, Toast.LENGTH_LONG).show();
                return;
            }

            // Without a handler no worker is started, so the sign-out is skipped.
            if (mProgressHandler != null) {
                mProgressHandler.sendEmptyMessage(1);

                mSignoutQidThread = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        if (mVlinkController == null) {
                            mVlinkController = new VlinkController1_1(mActivity);
                        }
                        if (!isKeepDevice) {
                            // do signout
                            if (qid != null && !qid.isEmpty()) {
                                // The cloud info carries only the account id, with empty strings
                                // for the other two fields.
                                QCL_CloudInfo cloudInfo = new QCL_CloudInfo("", qid, "");
                                mVlinkController.signOutQid(cloudInfo, true);
                            }
                            // The order is remote sign-out, then removal of the cached device
                            // list, then removal of every server stored under this id.
                            deleteCloudDeviceListFromDB(qid);

                            mServerController.deleteServerByQid(qid);
                        } else {
                            // let the user manage the servers of this QID
                            openManageQIDScreen(qid);
                        }

                        // initQidAccountList touches preferences, so it is posted back to the UI
                        // thread; a screen left meanwhile has no list to refresh.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) initQidAccountList();
                                if(mProgressHandler != null) {
                                    mProgressHandler.sendEmptyMessage(2);
                                }
                            }
                        });
                    }
                };
                mSignoutQidThread.start();
            }
        }
    }

    private void openManageQIDScreen(String qid){
        // Sends the account's servers to the manage screen in the "data" extra; its result returns
        // under LOGOUT_KEEP.
        ArrayList<QCL_Server> serverList = mServerController.getServerList(qid);

        Intent uiIntent = new Intent(mActivity, QIDManageActivity.class);
        uiIntent.putExtra("qid", qid);
        uiIntent.putExtra("data", serverList);
        startActivityForResult(uiIntent, REQUEST_CODE_QID_LOGOUT_KEEP);
    }

    /**
     * Resets the account fields on each server stored under this id and writes each one back by
     * its unique id.
     */
    private void clearCloudDeviceBelongType(String qid){
        ArrayList<QCL_Server> serverList = mServerController.getServerList(qid);
        for (int i = 0; i < serverList.size(); i++) {
            serverList.get(i).resetQIDInfo();
            mServerController.updateServer(serverList.get(i).getUniqueID(), serverList.get(i));
        }
    }

    /**
     * Takes the id-to-row map and returns the row-to-icon map; downloads run in the background and
     * icons are applied on the UI thread.
     */
    private class AsyncGetQidIconTask extends AsyncTask<HashMap<String, Preference>, Void, HashMap<Preference, Drawable>> {

        @Override
        protected HashMap<Preference, Drawable> doInBackground(HashMap<String, Preference>... maps) {
            HashMap<Preference, Drawable> iconMap = new HashMap<>();
            final HashMap<String, Preference> infoMap  = maps[0];
            Iterator iterator = infoMap.keySet().iterator();
            while (iterator.hasNext()) {
                String accountQID = (String)iterator.next();
                Preference preference = infoMap.get(accountQID);
                // The network is checked before each account. Losing the connection ends the loop,
                // and icons already fetched are still returned.
                if(!QCL_NetworkCheck.networkIsAvailable(mActivity)){
                    break;
                }
                Drawable iconDrawable = QCL_CloudUtil.getQIDIconDrawable(mActivity, accountQID, true, VlinkController1_1.useProductionSite());
                // A null icon is left out, so that row keeps its placeholder.
                if(iconDrawable != null) {
                    iconMap.put(preference, iconDrawable);
                }
            }
            return iconMap;
        }

        @Override
        protected void onPostExecute(HashMap<Preference, Drawable> iconMap) {
            Iterator iterator = iconMap.keySet().iterator();
            while (iterator.hasNext()) {
                Preference preference = (Preference)iterator.next();
                // Clearing the summary removes the initial-letter placeholder set when no icon was
                // available.
                preference.setSummary("");
                preference.setIcon(iconMap.get(preference));
            }
        }
    }
}
