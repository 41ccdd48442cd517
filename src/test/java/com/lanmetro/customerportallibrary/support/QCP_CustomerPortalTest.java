/*
 * Drives the customer portal's support request under Robolectric. The CloudAccounts registry is
 * reset before each test and one account is added. One test starts the portal from a bare
 * activity, signs in through the QID login screen and sends a message. The other writes an already
 * signed-in account into the app's QID database, opens the request from the support page's
 * feedback button and expects no sign-in step. Both tests read the text recorded in
 * CloudAccounts.SUBMITTED_REQUESTS.
 */
package com.lanmetro.customerportallibrary.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_QidController;
import com.lanmetro.customerportallibrary.R;
import com.lanmetro.customerportallibrary.qid.QCP_QidLogin;
import com.zendavel.qsirch.activity.SupportActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import standin.cloud.CloudAccounts;

/** Support / contact through the customer portal: the request goes out for the cloud account. */
@RunWith(RobolectricTestRunner.class)
public class QCP_CustomerPortalTest {
    private CloudAccounts.Account ann;

    @Before
    public void setUp() {
        // CloudAccounts is reached statically, so it is cleared before each test rather than
        // rebuilt.
        CloudAccounts.clear();
        ann = CloudAccounts.addAccount("ann@example.com", "secret", "Ann");
    }

    /**
     * Polls up to 200 times about 25 ms apart, roughly five seconds. Each round runs the main
     * looper so work posted back to it can start the next activity. Returns null if nothing was
     * started in time.
     */
    private static Intent waitForStart(Activity activity) throws InterruptedException {
        Intent intent = null;
        for (int i = 0; i < 200 && intent == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(25);
        }
        return intent;
    }

    private void sendRequest(Intent page) {
        // The page must be QCP_SupportActivity before it is built from that same intent and its
        // message filled in.
        assertEquals(QCP_SupportActivity.class.getName(), page.getComponent().getClassName());
        QCP_SupportActivity request = Robolectric.buildActivity(QCP_SupportActivity.class, page).setup().get();
        ((EditText) request.findViewById(R.id.qcp_support_message)).setText("Search finds nothing");
        request.findViewById(R.id.qcp_support_send).performClick();
    }

    @Test
    public void supportRequestAfterSigningIn() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        QCP_CustomerPortal portal = new QCP_CustomerPortal(2);
        portal.setNasModel("TS-1");
        portal.start(host);

        // With no signed-in account written to the app, start is expected to open the QID login
        // screen first.
        Intent signIn = shadowOf(host).getNextStartedActivity();
        assertEquals(QCP_QidLogin.class.getName(), signIn.getComponent().getClassName());
        QCP_QidLogin login = Robolectric.buildActivity(QCP_QidLogin.class, signIn).setup().get();
        ((EditText) login.findViewById(R.id.qid_signin_account)).setText("ann@example.com");
        ((EditText) login.findViewById(R.id.qid_signin_password)).setText("secret");
        login.findViewById(R.id.qid_signin_button).performClick();
        // The support page is looked for on the login activity, which starts it once sign-in
        // completes.
        sendRequest(waitForStart(login));

        assertEquals(1, CloudAccounts.SUBMITTED_REQUESTS.size());
        // The request text must begin with the account's contactId, then the 2 passed to the
        // portal, then the sign-in email, a newline, and the NAS model set above. For example:
        // contactId|2|<email>\nTS-1.
        assertTrue(CloudAccounts.SUBMITTED_REQUESTS.get(0), CloudAccounts.SUBMITTED_REQUESTS.get(0).startsWith(ann.contactId + "|2|ann@example.com\nTS-1"));
    }

    @Test
    public void theAppsSignedInAccountSkipsSigningIn() throws Exception {
        CloudAccounts.signIn("ann@example.com", "secret");
        // Writing the signed-in account into the QID database is what lets this path skip the
        // login screen.
        new QBW_QidController(RuntimeEnvironment.getApplication()).writeQidInfoIntoDB(ann.qid, ann.accessToken,
                ann.refreshToken, ann.displayName, new ArrayList<>(), new ArrayList<>(), ann.userId, "");
        // from the drawers' support page: Feedback
        Activity host = Robolectric.buildActivity(SupportActivity.class).setup().get();
        // Idles once so that work posted while the support page was set up runs before the click.
        shadowOf(Looper.getMainLooper()).idle();
        host.findViewById(com.zendavel.qsirch.R.id.feedback).performClick();
        sendRequest(waitForStart(host));

        // Entering through the feedback button puts 1 in the second field, against the 2 that the
        // first test's portal was built with.
        assertTrue(CloudAccounts.SUBMITTED_REQUESTS.get(0).startsWith(ann.contactId + "|1|"));
    }
}
