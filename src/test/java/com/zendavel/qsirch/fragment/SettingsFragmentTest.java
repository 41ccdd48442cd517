/*
 * Opens the settings screen and checks what its preferences show and what their dialogs and
 * activity results change in storage, the history database, saved preferences and the account and
 * server tables. Each test builds the activity through open, which waits for background work with
 * idle. Dialogs are answered with clickLatestDialog, and activity results are passed back by hand
 * through the shadow activity. The history table and app preferences outlive each test, so tests
 * that rely on them reset them first.
 */
package com.zendavel.qsirch.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceCategory;
import androidx.preference.ListPreference;
import androidx.preference.SwitchPreferenceCompat;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_QidController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.qid.QBW_QidDetailActivity;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.login.common.SystemConfig;
import com.zendavel.login.qid.QIDManageActivity;
import com.zendavel.qsirch.R;
import com.zendavel.qsirch.activity.RegionSettingActivity;
import com.zendavel.qsirch.activity.SettingsActivity;
import com.zendavel.qsirch.database.QsirchDBHelper;
import com.zendavel.qsirch.util.AppPreferences;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import standin.cloud.CloudAccounts;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private SettingsActivity activity;

    private SettingsFragment open() {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_main_container);
    }

    /**
     * The loop runs up to twenty rounds, each draining the main looper and then sleeping 20 ms so
     * that background threads can post back, which gives about 400 ms in total. An interrupt stops
     * the wait early.
     */
    private static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        }
    }

    /**
     * The latest dialog may be either an AppCompat or a platform AlertDialog. Both are handled,
     * and the looper is drained afterwards so the button's effects can finish.
     */
    private static void clickLatestDialog(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        idle();
    }

    @Test
    public void settingsShowTheStoredValuesAndClearTheCache() throws Exception {
        // The file is placed in the cache before the screen opens, so clearing the cache is
        // expected to delete it.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "thumb.jpg");
        new FileOutputStream(cached).close();
        SettingsFragment fragment = open();
        assertEquals(activity.getString(R.string.qbu_region_global), fragment.findPreference("region").getSummary());
        assertEquals(SystemConfig.getDownloadPath(activity), fragment.findPreference("local_folder_path").getSummary());
        fragment.findPreference("cacheSetting").performClick();
        idle();
        assertFalse(cached.exists());
    }

    @Test
    public void historyOffAsksAndClearsOnlyOnOk() {
        SettingsFragment fragment = open();
        ContentValues row = new ContentValues();
        row.put("query", "invoice");
        // the helper's database stays open across tests: start from an empty history
        QsirchDBHelper.getDatabase(activity).delete("history", null, null);
        QsirchDBHelper.getDatabase(activity).insert("history", null, row);
        SwitchPreferenceCompat history = fragment.findPreference("historySetting");
        history.performClick(); // off on a fresh install: on

        // Unchecking history brings up a confirmation. Cancel leaves the switch on and keeps the
        // row, while OK empties the table.
        history.setChecked(false);
        clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(history.isChecked());
        assertEquals(1, count());

        history.setChecked(false);
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, count());
    }

    private int count() {
        // Counts the rows of the history table directly in the helper's database.
        android.database.Cursor c = QsirchDBHelper.getDatabase(activity).rawQuery("SELECT COUNT(*) FROM history", null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void sizeLimitOverTheFolderIsResetToTheLimitChosenBefore() throws Exception {
        // The stored limit is 1073741824 bytes, which is 1024³ (1 GiB). It is the value expected
        // back after the new choice is refused.
        AppPreferences.getAppPreferences(RuntimeEnvironment.getApplication()).putString("local_folder_size", "1073741824");
        SettingsFragment fragment = open();
        File folder = new File(SystemConfig.getDownloadPath(activity));
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "report.pdf"))) {
            out.write(new byte[10000]);
        }
        // StatFs for the folder reports 100 blocks with one free and one available, so the volume
        // appears almost full.
        ShadowStatFs.registerStats(folder, 100, 1, 1);
        ListPreference limit = fragment.findPreference("local_folder_size");

        // Choosing entry 3 shows a dialog, and after OK the limit goes back to the earlier 1 GiB
        // value.
        limit.setValueIndex(3);
        idle();
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1073741824", limit.getValue());
    }

    @Test
    public void regionResultLeavesTheAppLockAlone() {
        SettingsFragment fragment = open();
        fragment.findPreference("region").performClick();
        ShadowActivity.IntentForResult region = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RegionSettingActivity.class.getName(), region.intent.getComponent().getClassName());
        // The region screen returns OK with no data, and the app lock flag must stay false.
        shadowOf(activity).receiveResult(region.intent, Activity.RESULT_OK, null);
        assertFalse(AppPreferences.getAppPreferences(activity).getBoolean("isLocked", false));
    }

    @Test
    public void accountRowSignsOutRemovingOrKeepingItsNas() {
        // The account registry is reset, and one account is added, signed in and written to the
        // QID table.
        CloudAccounts.clear();
        CloudAccounts.Account ann = CloudAccounts.addAccount("ann@example.com", "secret", "Ann");
        CloudAccounts.signIn("ann@example.com", "secret");
        new QBW_QidController(RuntimeEnvironment.getApplication()).writeQidInfoIntoDB(ann.qid, ann.accessToken,
                ann.refreshToken, ann.displayName, new ArrayList<>(), new ArrayList<>(), ann.userId, "");
        QBW_ServerController servers = new QBW_ServerController(RuntimeEnvironment.getApplication());
        // Three servers are created: two under ann's QID and one under bob's.
        for (String qid : new String[] {ann.qid, ann.qid, "bob@example.com"}) {
            QCL_Server server = new QCL_Server();
            server.setName(qid);
            server.setHost("127.0.0.1");
            server.setQid(qid);
            servers.newServer(server);
        }
        SettingsFragment fragment = open();
        PreferenceCategory group = fragment.findPreference("qid_manage");
        assertEquals(3, group.getPreferenceCount());

        // keeping: the manage screen opens with the account's two NAS
        group.getPreference(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(QBW_QidDetailActivity.class.getName(), detail.getComponent().getClassName());
        // When sign-out keeps the device, the account's NAS manage screen opens and receives ann's
        // two servers.
        shadowOf(activity).receiveResult(detail, Activity.RESULT_OK,
                new Intent().putExtra("ACCOUNT_INFO", ann.qid).putExtra("KEEP_LOGOUT_DEVICE", true));
        idle();
        Intent manage = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(QIDManageActivity.class.getName(), manage.getComponent().getClassName());
        assertEquals(2, ((ArrayList<?>) manage.getSerializableExtra("data")).size());
        shadowOf(activity).receiveResult(manage, Activity.RESULT_CANCELED, null);

        // removing: signed out, the account and its NAS are gone, another account's NAS stays
        group.getPreference(0).performClick();
        detail = shadowOf(activity).getNextStartedActivityForResult().intent;
        // When sign-out does not keep the device, the account is signed out and its servers are
        // deleted.
        shadowOf(activity).receiveResult(detail, Activity.RESULT_OK,
                new Intent().putExtra("ACCOUNT_INFO", ann.qid).putExtra("KEEP_LOGOUT_DEVICE", false));
        // Removal finishes in the background, so this polls up to 20 idle rounds until the group
        // shrinks to two.
        for (int i = 0; i < 20 && group.getPreferenceCount() > 2; i++) {
            idle();
        }
        assertFalse(ann.signedIn);
        assertEquals(1, servers.getServerList().size());
        assertEquals("bob@example.com", servers.getServerList().get(0).getQid());
        assertEquals(2, group.getPreferenceCount());
    }
}
