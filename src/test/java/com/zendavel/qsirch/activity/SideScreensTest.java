/*
 * Opens three standalone screens through open(), which builds the activity and idles the main
 * looper so posted work has run before assertions. The end-of-service notice must store its
 * don't-show flag when closed with the box ticked. The about page must show its version, open a
 * licence list whose rows load asset pages, and start the tutorial. The developer screen's logging
 * switch must enable the log filter once its confirmation dialog is accepted.
 */
package com.zendavel.qsirch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.lanmetro.base.ui.activity.eoseol.QBU_EndOfServiceFragment;
import com.lanmetro.debugtools.LogReporter;
import com.zendavel.qsirch.Choices;
import com.zendavel.qsirch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;

/** End-of-service notice, about page with its licences, developer screen. */
@RunWith(RobolectricTestRunner.class)
public class SideScreensTest {

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void endOfServiceNoticeRemembersDontShowAgain() {
        Activity eos = open(EndOfServiceActivity.class, null);
        assertEquals(eos.getString(R.string.qbu_eos_title), ((android.widget.TextView) eos.findViewById(R.id.textView_title)).getText().toString());
        // Ticking the box before Close is what stores the flag that isDontShowEos reads
        // afterwards.
        eos.findViewById(R.id.checkbox_dont_show).performClick();
        Choices.tap(eos.getWindow().getDecorView(), eos.getString(R.string.qbu_close));
        assertTrue(eos.isFinishing());
        assertTrue(QBU_EndOfServiceFragment.isDontShowEos(eos));
    }

    @Test
    public void aboutPageOpensTheLicenceTextsItNames() throws Exception {
        AboutActivity about = open(AboutActivity.class, null);
        View licences = null;
        android.widget.LinearLayout items = about.findViewById(R.id.qbu_about_items);
        for (int i = 0; i < items.getChildCount(); i++) {
            // The child whose tag equals -1006 is taken as the licences entry; if no child
            // matches, licences stays null and the click below throws.
            if (Integer.valueOf(-1006).equals(items.getChildAt(i).getTag())) licences = items.getChildAt(i);
        }
        // The first child must show the version string formatted with "1.0".
        assertEquals(about.getString(R.string.qbu_about_version, "1.0"), ((android.widget.TextView) items.getChildAt(0)).getText().toString());
        licences.performClick();
        Intent licenceIntent = shadowOf(about).getNextStartedActivity();
        LicenseDeclareActivity list = open(LicenseDeclareActivity.class, licenceIntent);
        ListView rows = list.findViewById(R.id.IDLV_SERVERS);
        assertTrue(rows.getCount() > 10);
        rows.performItemClick(rows, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        String url = shadowOf((WebView) list.findViewById(R.id.mybrowser)).getLastLoadedUrl();
        try (InputStream text = list.getAssets().open(url.replace("file:///android_asset/", ""))) {
            // read() returns -1 at end of stream, so a first byte above zero shows the asset
            // exists and isn't empty.
            assertTrue(text.read() > 0);
        }
        // The introduction entry must start the tutorial screen from the login library.
        about.findViewById(R.id.qbu_IDTV_INTRODUCTION).performClick();
        assertEquals(com.zendavel.login.naslogin.TutorialActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void developerScreenTurnsDiagnosticLoggingOn() {
        Activity developer = open(DeveloperActivity.class, null);
        assertEquals(developer.getString(R.string.qbu_diagnostic_logging), ((android.widget.TextView) developer.findViewById(R.id.switchLogger)).getText().toString());
        // Clicking the switch only opens a confirmation dialog; logging is enabled once its
        // positive button is pressed.
        developer.findViewById(R.id.switchLogger).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(LogReporter.isLogReorterEnabled(developer, developer.getString(R.string.DEBUG_LOG_FILTER)));
        assertFalse(developer.findViewById(R.id.btn_send_diagnostic_data).isShown()); // it does nothing here
    }
}
