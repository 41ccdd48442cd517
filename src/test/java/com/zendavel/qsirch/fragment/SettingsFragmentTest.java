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
import androidx.preference.ListPreference;
import androidx.preference.SwitchPreferenceCompat;

import com.zendavel.login.common.SystemConfig;
import com.zendavel.qsirch.R;
import com.zendavel.qsirch.activity.RegionSettingActivity;
import com.zendavel.qsirch.activity.SettingsActivity;
import com.zendavel.qsirch.database.QsirchDBHelper;
import com.zendavel.qsirch.util.AppPreferences;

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

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private SettingsActivity activity;

    private SettingsFragment open() {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_main_container);
    }

    private static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        }
    }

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
        QsirchDBHelper.getDatabase(activity).insert("history", null, row);
        SwitchPreferenceCompat history = fragment.findPreference("historySetting");

        history.setChecked(false);
        clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(history.isChecked());
        assertEquals(1, count());

        history.setChecked(false);
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, count());
    }

    private int count() {
        android.database.Cursor c = QsirchDBHelper.getDatabase(activity).rawQuery("SELECT COUNT(*) FROM history", null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void sizeLimitOverTheFolderIsResetToTheLimitChosenBefore() throws Exception {
        AppPreferences.getAppPreferences(RuntimeEnvironment.getApplication()).putString("local_folder_size", "1073741824");
        SettingsFragment fragment = open();
        File folder = new File(SystemConfig.getDownloadPath(activity));
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "report.pdf"))) {
            out.write(new byte[10000]);
        }
        ShadowStatFs.registerStats(folder, 100, 1, 1);
        ListPreference limit = fragment.findPreference("local_folder_size");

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
        shadowOf(activity).receiveResult(region.intent, Activity.RESULT_OK, null);
        assertFalse(AppPreferences.getAppPreferences(activity).getBoolean("isLocked", false));
    }
}
