/*
 * Walks the app's start as a device runs it. launch() finds the manifest's launcher activity, runs
 * two seconds of looper time, takes the two activities it started (the wizard and the screen
 * beneath it) and builds the wizard. serverList() builds ServerLogin from that second intent. Two
 * tests accept or refuse privacy and continue to the list. The third turns on diagnostic logging
 * before the splash, so the splash stops at a dialog instead.
 */
package com.zendavel.login.naslogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import com.lanmetro.common.library.startupwizard.QCL_PrivacyUtil;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;
import com.lanmetro.debugtools.LogReporter;
import com.zendavel.qsirch.R;
import com.zendavel.qsirch.activity.EndOfServiceActivity;
import com.zendavel.qsirch.activity.StartupWizardActivity;
import com.zendavel.qsirch.application.AppInstance;
import com.zendavel.qsirch.transferstatus.BackgroundTaskActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The app's start as a device runs it: launcher splash, first-run wizard, saved-server list. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** Starts the manifest's launcher activity and returns the wizard it opens on top of the list. */
    static ActivityController<? extends Activity> launch(Intent[] next) throws Exception {
        // The launcher is resolved through the package manager's launch intent rather than named,
        // so the test follows whatever activity the manifest declares.
        Context ctx = RuntimeEnvironment.getApplication();
        Intent main = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        // The class is loaded by name through reflection, so the cast to an Activity subclass is
        // unchecked.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(main.getComponent().getClassName());
        ActivityController<? extends Activity> splash = Robolectric.buildActivity(launcher, main).setup();
        // Advances the main looper two seconds so the splash's delayed step runs and it finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.get().isFinishing());
        // getNextStartedActivity removes each intent as it returns it, so the order matters: the
        // first is the wizard, the second is the screen it opens over, handed back to the caller
        // through next[0].
        Intent wizard = shadowOf(splash.get()).getNextStartedActivity();
        next[0] = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(StartupWizardActivity.class.getName(), wizard.getComponent().getClassName());
        return Robolectric.buildActivity(StartupWizardActivity.class, wizard).setup();
    }

    /**
     * Checks that the intent targets ServerLogin and registers the download service before
     * building it, then idles so the list's posted work settles before callers inspect it.
     */
    static Activity serverList(Intent intent) {
        assertEquals(ServerLogin.class.getName(), intent.getComponent().getClassName());
        LoginTestBase.registerDownloadService();
        Activity list = Robolectric.buildActivity(ServerLogin.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    @Test
    public void launcherLeadsThroughRegionAndPrivacyToTheServerList() throws Exception {
        Intent[] next = new Intent[1];
        Activity wizard = launch(next).get();
        Context ctx = wizard.getApplicationContext();
        assertTrue(wizard.findViewById(R.id.qbu_region_global) != null);
        // Picks the China region, then the action button moves to the privacy page; the idle lets
        // that page come up before accept is clicked.
        wizard.findViewById(R.id.qbu_region_china).performClick();
        wizard.findViewById(R.id.linearLayout_ActionBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        wizard.findViewById(R.id.qbu_privacy_accept).performClick();
        assertTrue(wizard.isFinishing());
        assertTrue(QCL_RegionUtil.isInChina(ctx));
        assertFalse(QCL_PrivacyUtil.isAmyPrivacyFirstLaunch(ctx, 2L));
        // The accept choice is published on mUserAcceptLiveData, read here as TRUE.
        assertEquals(Boolean.TRUE, AppInstance.getInstance().mUserAcceptLiveData.getValue());

        Activity list = serverList(next[0]);
        // No servers are saved in a fresh run, so the list is empty, and opening it starts
        // EndOfServiceActivity.
        assertEquals(0, ((ListView) list.findViewById(R.id.realServerListView)).getCount());
        Intent eos = shadowOf(list).getNextStartedActivity();
        assertEquals(EndOfServiceActivity.class.getName(), eos.getComponent().getClassName());
        // the list's drawer opens the transfer screen before any login or download
        ((ExpandableListView) list.findViewById(R.id.exp_lv_drawer_main)).performItemClick(null, 2, 0);
        // Building BackgroundTaskActivity from the drawer's intent passes as long as setup() does
        // not throw.
        Robolectric.buildActivity(BackgroundTaskActivity.class, shadowOf(list).getNextStartedActivity()).setup();
    }

    @Test
    public void refusingPrivacyStillReachesTheServerListAndIsNotAskedAgain() throws Exception {
        Intent[] next = new Intent[1];
        Activity wizard = launch(next).get();
        // No region is picked here; the default region goes straight to the privacy page.
        wizard.findViewById(R.id.linearLayout_ActionBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        wizard.findViewById(R.id.qbu_privacy_refuse).performClick();
        assertTrue(wizard.isFinishing());
        // Refusing leaves FALSE in mUserAcceptLiveData, yet the server list below is still reached
        // and shown.
        assertEquals(Boolean.FALSE, AppInstance.getInstance().mUserAcceptLiveData.getValue());
        assertTrue(serverList(next[0]).findViewById(R.id.realServerListView).isShown());

        // A second launch still opens the wizard, but it finishes at once, so the privacy question
        // is not asked again.
        Activity again = launch(next).get();
        assertTrue(again.isFinishing());
    }

    @Test
    public void splashOffersToTurnOffDiagnosticLoggingBeforeGoingOn() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Enables the log reporter with the app's own filter string before the splash starts,
        // which makes the splash stop at a dialog.
        String filter = ctx.getString(R.string.DEBUG_LOG_FILTER);
        LogReporter.setLogReorter(ctx, true, filter);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After the same two seconds that finish a normal splash, this one is still open, waiting
        // on the dialog.
        assertFalse(splash.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button turns the logging off, and only then does the splash finish.
        assertFalse(LogReporter.isLogReorterEnabled(ctx, filter));
        assertTrue(splash.isFinishing());
    }
}
