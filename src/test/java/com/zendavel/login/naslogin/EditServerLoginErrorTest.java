package com.zendavel.login.naslogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.lanmetro.cerificate.CertificateHelper;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.glidelib.ssl.GlideOkHttpClient;
import com.zendavel.login.common.ServerControlManager;
import com.zendavel.mobile.R;
import com.zendavel.qsirch.activity.BasePageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import javax.net.ssl.SSLHandshakeException;

import standin.NasStandIn;

/** The ways a login from the server editor can go wrong, against the NAS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EditServerLoginErrorTest {

    private NasStandIn nas;
    private EditServer activity;

    @Before
    public void setUp() throws Exception {
        // The share folder lives in the system temp directory and is not deleted afterwards;
        // mkdirs leaves an existing one in place.
        File share = new File(System.getProperty("java.io.tmpdir"), "nas-share");
        share.mkdirs();
        nas = NasStandIn.start(share, 0, 0, "admin", "secret");
    }

    @After
    public void tearDown() {
        nas.stop();
    }

    /** Fills the editor as a user would (host, user, password, port, SSL) and taps Done with "login immediately". */
    private void login(String password, int port, boolean ssl) {
        // A new activity is built on each call, so one test can log in several times with fresh
        // fields. The null server and add flag true open an empty add form, as open does in
        // EditServerTest.
        activity = Robolectric.buildActivity(EditServer.class,
                EditServer.createIntent(RuntimeEnvironment.getApplication(), null, true, 0)).setup().get();
        ((EditText) activity.findViewById(R.id.server_host_edit)).setText("127.0.0.1");
        ((EditText) activity.findViewById(R.id.user_name_edit)).setText("admin");
        ((EditText) activity.findViewById(R.id.user_password_edit)).setText(password);
        ((CheckBox) activity.findViewById(R.id.safe_connection_checkbox)).setChecked(ssl);
        ((EditText) activity.findViewById(R.id.port_simple)).setText(String.valueOf(port));
        ((CheckBox) activity.findViewById(R.id.checkBox_LoginImmediately)).setChecked(true);
        // Done is reached through the options menu item, the same path a tap on the toolbar takes.
        shadowOf(activity).clickMenuItem(R.id.server_edit_done);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        boolean ok = false;
        // Runs up to 400 rounds 50 ms apart, about 20 seconds. The condition is tested before each
        // idle. If the last check was still false, the assert fails the test.
        for (int i = 0; i < 400 && !(ok = done.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(ok);
    }

    /** Waits for the next prompt of the login (a titled dialog, not a progress one) and returns it. */
    private AlertDialog prompt(AlertDialog previous) throws InterruptedException {
        waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // Three filters narrow the match: previous excludes the dialog already handled,
            // progress dialogs are skipped, and the non-empty title test rules out untitled
            // dialogs. Together they leave only the login's next question.
            return d != previous && d != null && d.isShowing() && !(d instanceof ProgressDialog)
                    && shadowOf(d).getTitle() != null && shadowOf(d).getTitle().length() > 0;
        });
        // Re-reads the latest dialog. This is the one that met the condition, provided no newer
        // dialog appeared in the meantime.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void waitForSearchPage() throws InterruptedException {
        final Intent[] next = new Intent[1];
        // The one-slot array lets the lambda keep the intent it took. getNextStartedActivity
        // removes that intent from the queue, so it cannot be fetched a second time.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(BasePageActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void wrongPasswordNoConnectionAndOldFirmware() throws Exception {
        login("wrong", nas.httpPort(), false);
        TextView passwordTitle = activity.findViewById(R.id.textView_UserPasswordElementTitle);
        // A wrong password shows up as a drawable in the right-hand slot, index 2, of the password
        // title's compound drawables.
        waitFor(() -> passwordTitle.getCompoundDrawables()[2] != null);

        int closed;
        // Binding port 0 yields a free port, and closing the socket at once leaves nothing
        // listening there. The next login therefore meets a refused connection.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        login("secret", closed, false);
        waitFor(() -> activity.getString(R.string.str_connection_failed).equals(ShadowToast.getTextOfLatestToast()));

        // Firmware 4.2.1 is below the 4.3.0 that the toast names as the lowest supported version.
        nas.firmware = "4.2.1";
        login("secret", nas.httpPort(), false);
        waitFor(() -> String.format(activity.getString(R.string.str_only_support_nas_firmware_version_and_above), "4.3.0")
                .equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void searchServiceMissingOrDisabled() throws Exception {
        // Without admin rights and with search disabled, the only prompt is the one asking the
        // user to contact an admin.
        nas.admin = false;
        nas.searchEnabled = false;
        login("secret", nas.httpPort(), false);
        AlertDialog askAdmin = prompt(null);
        assertEquals(activity.getString(R.string.np_search_service_ask_admin), shadowOf(askAdmin).getMessage().toString());
        askAdmin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        nas.admin = true;
        // As admin with search not installed, the prompt offers installing. Accepting it must
        // reach the search page and leave searchInstalled and searchEnabled both set on the NAS.
        nas.searchInstalled = false;
        login("secret", nas.httpPort(), false);
        // askAdmin is passed so the prompt already answered above is not mistaken for the new one.
        AlertDialog install = prompt(askAdmin);
        assertEquals(activity.getString(R.string.np_search_service_install), shadowOf(install).getMessage().toString());
        install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForSearchPage();
        assertTrue(nas.searchInstalled && nas.searchEnabled);
    }

    @Test
    public void forcedSslThenUntrustedCertificateIsKeptForTheServer() throws Exception {
        // Images and the search service over https take the NAS's own certificate only once the user accepted it.
        // Earlier tests of this run accepted the stand-in's certificate: start as a freshly started app does.
        for (String kept : new String[]{"sTrusted", "sAccepted"}) {
            // sTrusted and sAccepted are static maps in CertificateHelper, read with a null
            // receiver through reflection. Clearing them drops certificates accepted earlier in
            // the same JVM.
            java.lang.reflect.Field field = CertificateHelper.class.getDeclaredField(kept);
            field.setAccessible(true);
            ((java.util.Map<?, ?>) field.get(null)).clear();
        }
        okhttp3.Request https = new okhttp3.Request.Builder().url("https://127.0.0.1:" + nas.httpsPort() + "/").build();
        try {
            // Before any acceptance, the call to the NAS's HTTPS port must fail its handshake;
            // fail marks the test if the call gets through instead.
            GlideOkHttpClient.getSignedOkHttpClient(null, "").newCall(https).execute().close();
            fail("a certificate no one accepted was taken");
        } catch (SSLHandshakeException expected) {
        }
        // With forceSsl set, the plain HTTP login is expected to raise a redirect prompt first.
        // Accepting it leads to a second prompt that asks to trust the certificate for host
        // 127.0.0.1.
        nas.forceSsl = true;
        login("secret", nas.httpPort(), false);
        AlertDialog redirect = prompt(null);
        redirect.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog certificate = prompt(redirect);
        assertEquals(activity.getString(R.string.np_certificate_message, "127.0.0.1"), shadowOf(certificate).getMessage().toString());
        certificate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForSearchPage();

        // After acceptance, the saved server must be switched to SSL "1" on the HTTPS port with
        // its certificate flag set. A client built for its unique ID must then complete the
        // request that failed above.
        QCL_Server saved = ServerControlManager.getInstance(activity).getServerList().get(0);
        assertEquals("1", saved.getSSL());
        assertEquals(String.valueOf(nas.httpsPort()), saved.getPort());
        assertTrue(saved.isSslCertificatePass());
        GlideOkHttpClient.getSignedOkHttpClient(null, saved.getUniqueID()).newCall(https).execute().close();
    }

    @Test
    public void twoStepVerificationByCodeMailAndQuestion() throws Exception {
        // With two-step on, a made-up code leads to a further prompt. Its neutral button opens the
        // list of other methods, and item 0 there mails a code. Entering nas.mailedCode then
        // completes the login.
        nas.twoStep = true;
        login("secret", nas.httpPort(), false);
        AlertDialog code = prompt(null);
        ((EditText) shadowOf(code).getView()).setText("000000");
        code.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog again = prompt(code);
        again.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AlertDialog methods = prompt(again);
        shadowOf(methods).clickOnItem(0);
        AlertDialog mailed = prompt(methods);
        assertEquals(activity.getString(R.string.np_two_step_mail_sent), shadowOf(mailed).getMessage().toString());
        ((EditText) shadowOf(mailed).getView()).setText(nas.mailedCode);
        mailed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForSearchPage();

        // The second login again asks for a code. This time item 1 of the methods list brings up
        // the security question, which is answered with nas.securityAnswer.
        login("secret", nas.httpPort(), false);
        AlertDialog first = prompt(mailed);
        first.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AlertDialog other = prompt(first);
        shadowOf(other).clickOnItem(1);
        AlertDialog question = prompt(other);
        assertEquals(nas.securityQuestion, shadowOf(question).getMessage().toString());
        ((EditText) shadowOf(question).getView()).setText(nas.securityAnswer);
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForSearchPage();
    }
}
