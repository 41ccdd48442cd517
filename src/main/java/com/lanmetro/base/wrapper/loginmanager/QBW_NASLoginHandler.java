/*
 * A login runs as start, then login on a worker thread, then handleResult on the main thread.
 * handleResult either finishes or opens a prompt whose choice starts the next background step,
 * which loops back through handleResult until finish reports to the listener. The steps share
 * per-attempt fields: the listener, the auth info, the controller that carries error codes and
 * inputs, the progress dialog and the code field. start replaces these fields, so a handler runs
 * one login at a time. Prompts are AlertDialogs on the Builder's context, which must be an
 * Activity.
 */
package com.lanmetro.base.wrapper.loginmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import com.lanmetro.base.wrapper.R;
import com.lanmetro.base.wrapper.loginmanager.cloud.QBW_CloudLinkInfoManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_AuthInfo;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_VlinkInfoConfiguration;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.zendavel.tutkcontroller.VlinkController1_1;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * Runs one NAS login through the app's QBW_AuthenticationAPI on a worker thread and owns the prompts the login
 * can need on the way: accept an untrusted certificate (kept for that server), switch to SSL when the NAS forces
 * it, 2-step verification (code, code by mail, security question), and install or enable the search service.
 * The end is reported on the main thread with QBW_LoginStatusListener.loginFinished: the error code as result
 * (0 with a session that has a sid on success), 52 when the user cancelled a prompt, 54 for a wrong user name
 * or password.
 */
public class QBW_NASLoginHandler {

    /**
     * Type ids for loginTwoStepVerification, matching the interface's 0 and 1.
     */
    private static final int VERIFY_BY_ANSWER = 0;
    private static final int VERIFY_BY_CODE = 1;

    /** Started without the user (auto-login): no progress dialog. */
    public boolean isautologin = false;

    private final Activity mActivity;
    private final QBW_AuthenticationAPI mAuthAPI;
    private final int mLaunchBehavior;
    private final boolean mSupportRedirect;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Replaced by each start, so error codes and the cancel flag do not carry over from an earlier
     * attempt.
     */
    private QBW_CommandResultController mController = new QBW_CommandResultController();
    private QBW_LoginStatusListener mListener;
    private QBW_AuthInfo mAuthInfo;
    private ProgressDialog mProgressDialog;
    /**
     * Set when the code prompt opens, and cleared when a code is verified or 2-step is cancelled.
     */
    private EditText mCodeEdit;

    private QBW_NASLoginHandler(Builder builder) {
        // The cast throws ClassCastException if the Builder was given a non-Activity context.
        mActivity = (Activity) builder.context;
        mAuthAPI = builder.authAPI;
        mLaunchBehavior = builder.launchBehavior;
        mSupportRedirect = builder.supportRedirect;
    }

    public static class Builder {
        private final Context context;
        private QBW_AuthenticationAPI authAPI;
        private int launchBehavior;
        private boolean supportRedirect;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setQBW_AuthenticationAPI(QBW_AuthenticationAPI api) {
            authAPI = api;
            return this;
        }

        /** How the login was launched: 1 from a server list, 2 from the server editor. */
        public Builder setLaunchBehavior(int behavior) {
            launchBehavior = behavior;
            return this;
        }

        /** Whether a NAS that forces SSL may be followed to its https port (after asking). */
        public Builder setSupportRedirect(boolean support) {
            supportRedirect = support;
            return this;
        }

        public QBW_NASLoginHandler create() {
            return new QBW_NASLoginHandler(this);
        }
    }

    public void NASLoginWithUDP(QBW_LoginStatusListener listener, QCL_Server server, QCL_IPInfoItem ipInfoItem) {
        NASLoginWithUDP(listener, server, ipInfoItem, false);
    }

    /**
     * Logs in at the given address, or (an item without address) at the server's host and, with
     * autoTryNextMethod, then at each of its other known addresses until one answers.
     */
    public void NASLoginWithUDP(QBW_LoginStatusListener listener, QCL_Server server, QCL_IPInfoItem ipInfoItem, boolean autoTryNextMethod) {
        ArrayList<QCL_IPInfoItem> items = new ArrayList<>();
        // An item with a non-empty address is used as it is. Otherwise the host alone becomes the
        // item, or with autoTryNextMethod every known address does. For example, a host plus one
        // local IP and one DDNS name gives three items in that order.
        if (ipInfoItem != null && ipInfoItem.getAddress() != null && !ipInfoItem.getAddress().isEmpty()) {
            items.add(ipInfoItem);
        } else {
            for (String address : autoTryNextMethod ? addresses(server) : java.util.Collections.singletonList(server.getHost()))
                items.add(new QCL_IPInfoItem(address, "0", 0));
        }
        start(listener, new QBW_AuthInfo(server, items, listener, null, autoTryNextMethod));
    }

    /** Logs in through the cloud link tunnel of the server (when the cloud service knows the device). */
    public void NASLoginWithTUTK(final QBW_LoginStatusListener listener, final QCL_Server server, QCL_IPInfoItem ipInfoItem) {
        mController = new QBW_CommandResultController();
        VlinkController1_1 vlink = QBW_CloudLinkInfoManager.getInstance().getVlinkInfo(new QBW_VlinkInfoConfiguration.Builder()
                .setServer(server).setLoginStatusListener(listener).setContext(mActivity).build(), mController, false);
        // With no tunnel found, the login ends at once with code 2 and an empty session, without a
        // progress dialog or a background step. mListener is set here because start, which
        // normally sets it, is skipped.
        if (vlink == null) {
            mListener = listener;
            mController.setErrorCode(2);
            finish(mController.getErrorCode(), new QCL_Session(), server);
            return;
        }
        ArrayList<QCL_IPInfoItem> items = new ArrayList<>();
        // The single item carries a fixed label and 5 as its third value, where address items
        // carry 0. The tunnel controller travels in the auth info.
        items.add(new QCL_IPInfoItem("my_qnap_cloud_link", "0", 5));
        start(listener, new QBW_AuthInfo(server, items, listener, vlink, false));
    }

    /** Lets the user pick one of the server's addresses, then logs in there. */
    public void showSelectConnectDlg(final QBW_LoginStatusListener listener, final QCL_Server server) {
        // addresses() has already removed duplicates and blanks, so each choice is distinct.
        final String[] addresses = addresses(server).toArray(new String[0]);
        new AlertDialog.Builder(mActivity).setTitle(R.string.np_select_connection)
                .setItems(addresses, (d, which) -> {
                    QCL_IPInfoItem item = new QCL_IPInfoItem(addresses[which], "0", 0);
                    // Passed with autoTryNextMethod false, so only the chosen item is used.
                    item.setOneTry(true);
                    NASLoginWithUDP(listener, server, item, false);
                })
                .setNegativeButton(R.string.cancel, null).show();
    }

    public void cancel() {
        // Only sets the flag on the current controller. handleResult then drops the attempt's
        // result, so no loginFinished follows for it.
        mController.cancel();
    }

    public void disableProgressDialog() {
        if (mProgressDialog != null) mProgressDialog.dismiss();
        mProgressDialog = null;
    }

    public int getErrorCode() {
        return mController.getErrorCode();
    }

    /** Fills the 2-step verification code field (e.g. from the clipboard) while it shows. */
    public void setSecurtiyCode(String code) {
        if (mCodeEdit != null) mCodeEdit.setText(code);
    }

    /**
     * Order of preference: host, local IPs, DDNS names, external IP, getMycloudnas. The
     * LinkedHashSet keeps the first occurrence, so an address listed twice appears once, at its
     * earliest place.
     */
    private static ArrayList<String> addresses(QCL_Server server) {
        LinkedHashSet<String> all = new LinkedHashSet<>();
        all.add(server.getHost());
        all.addAll(server.getLocalIP().keySet());
        all.addAll(server.getDdnsList());
        all.add(server.getExternalIP());
        all.add(server.getMycloudnas());
        // Blank and null entries are removed after collecting, so a missing external IP adds
        // nothing.
        all.remove("");
        all.remove(null);
        return new ArrayList<>(all);
    }

    /**
     * The fields are set before login() because the worker and handleResult read them.
     */
    private void start(QBW_LoginStatusListener listener, QBW_AuthInfo authInfo) {
        mListener = listener;
        mAuthInfo = authInfo;
        mController = new QBW_CommandResultController();
        // Auto-login skips the progress dialog, and an existing dialog is reused rather than
        // stacked.
        if (!isautologin && mProgressDialog == null)
            mProgressDialog = ProgressDialog.show(mActivity, null, mActivity.getString(R.string.np_logging_in), true);
        // The start notice names only the first item. An empty item list sends no notice.
        if (authInfo.getIPInfoList().size() > 0)
            listener.notifyOnNasLoginStart(authInfo.getServer(), authInfo.getIPInfoList().get(0));
        login();
    }

    private void login() {
        // Cleared before every attempt, including retries after a prompt.
        mAuthInfo.getServer().cleanAlreadyConnectList();
        runInBackground(() -> {
            // With no network the attempt returns code 1 and an empty session. 1 has no case in
            // handleResult, so it becomes the result.
            if (!QCL_NetworkCheck.networkIsAvailable(mActivity)) {
                mController.setErrorCode(1);
                return new QCL_Session();
            }
            return mAuthAPI.login(mAuthInfo, mController);
        });
    }

    private interface Step {
        QCL_Session run();
    }

    /**
     * The step runs on a new thread and its result is posted to mMainHandler, so handleResult and
     * every dialog it opens run on the UI thread.
     */
    private void runInBackground(final Step step) {
        new Thread(() -> {
            final QCL_Session session = step.run();
            mMainHandler.post(() -> handleResult(session));
        }).start();
    }

    /**
     * A session with a non-empty sid counts as success whatever the error code. Otherwise the
     * controller's code picks a prompt, and any code without a case, or whose case breaks, goes to
     * finish as the result.
     */
    private void handleResult(QCL_Session session) {
        final QCL_Server server = mAuthInfo.getServer();
        // A cancelled attempt is dropped here, even one that succeeded.
        if (mController.isCancelled()) return;
        if (session != null && session.getSid() != null && !session.getSid().isEmpty()) {
            finish(0, session, server);
            return;
        }
        switch (mController.getErrorCode()) {
            case 41: // certificate not trusted
                // Once the certificate has been accepted, a second 41 ends the login with 41
                // instead of asking again.
                if (server.isSslCertificatePass()) break;
                ask(R.string.np_certificate_title, mActivity.getString(R.string.np_certificate_message, server.getHost()), R.string.np_continue, () -> {
                    // Stored on the server object, so later logins with this same object skip the
                    // prompt.
                    server.setSslCertificatePass(true);
                    login();
                });
                return;
            case 129: // the NAS forces SSL
                if (!mSupportRedirect) break;
                ask(R.string.np_force_ssl_title, mActivity.getString(R.string.np_force_ssl_message, mController.getRedirectPort()), R.string.np_continue, () -> {
                    // SSL is switched on and the listener is told before the port changes, so
                    // updateServerAsForceSSL still sees the old port.
                    server.setSSL("1");
                    mListener.updateServerAsForceSSL(server);
                    server.setPort(mController.getRedirectPort());
                    login();
                });
                return;
            case 49: // 2-step verification
                showTwoStepCode(mActivity.getString(R.string.np_two_step_message));
                return;
            case 256: // wrong user name or password
                // The listener gets 54 as the result while the controller's code becomes 3, so
                // getErrorCode then reads 3.
                mController.setErrorCode(3);
                finish(54, session, server);
                return;
            case 35: // search service not installed (administrator)
                ask(R.string.np_search_service_title, mActivity.getString(R.string.np_search_service_install), R.string.np_install,
                        () -> stationThenLogin(true));
                return;
            case 32: // search service disabled (administrator)
                ask(R.string.np_search_service_title, mActivity.getString(R.string.np_search_service_enable), R.string.qbu_enable,
                        () -> stationThenLogin(false));
                return;
            case 33: // not installed or disabled, and the user may not change it
            case 87: // being installed
                // Both codes get an information prompt with only OK, which ends the login with 52.
                ask(R.string.np_search_service_title, mActivity.getString(mController.getErrorCode() == 33
                        ? R.string.np_search_service_ask_admin : R.string.np_search_service_installing), 0, null);
                return;
        }
        // Reached by a break or an unlisted code. For example, no network gives result 1.
        finish(mController.getErrorCode(), session, server);
    }

    private void stationThenLogin(final boolean install) {
        runInBackground(() -> {
            boolean done = install ? mAuthAPI.installStation(null, "", mController, mMainHandler)
                    : mAuthAPI.enableStation(null, mController, mMainHandler);
            // On failure an empty session goes to handleResult, which handles the controller's
            // code like any login error, including opening another prompt.
            if (!done) return new QCL_Session();
            mAuthInfo.getServer().cleanAlreadyConnectList();
            return mAuthAPI.login(mAuthInfo, mController);
        });
    }

    /** A prompt with a positive action (none: only OK); its cancel ends the login with 52. */
    private void ask(int title, String message, int positive, final Runnable action) {
        // The progress dialog is closed before the prompt so the two don't overlap, and it is not
        // reopened when the user continues.
        disableProgressDialog();
        final QCL_Server server = mAuthInfo.getServer();
        // Not cancelable, so back cannot dismiss the prompt and the user must pick a button.
        AlertDialog.Builder b = new AlertDialog.Builder(mActivity).setTitle(title).setMessage(message).setCancelable(false);
        if (action == null) {
            b.setPositiveButton(R.string.ok, (d, w) -> finish(52, new QCL_Session(), server));
        } else {
            b.setPositiveButton(positive, (d, w) -> action.run());
            b.setNegativeButton(R.string.cancel, (d, w) -> finish(52, new QCL_Session(), server));
        }
        b.show();
    }

    private void showTwoStepCode(String message) {
        disableProgressDialog();
        mListener.notifyTwoStepVerification(true);
        mCodeEdit = new EditText(mActivity);
        mCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        mCodeEdit.setHint(R.string.np_two_step_code_hint);
        // Captured locally, so the click reads this prompt's field even after mCodeEdit is
        // replaced or cleared.
        final EditText edit = mCodeEdit;
        new AlertDialog.Builder(mActivity).setTitle(R.string.np_two_step_title).setMessage(message).setView(edit).setCancelable(false)
                .setPositiveButton(R.string.np_verify, (d, w) -> {
                    // The code travels through the controller rather than as an argument. verify
                    // then starts the background check.
                    mController.setSecurityCode(edit.getText().toString());
                    verify(VERIFY_BY_CODE);
                })
                .setNeutralButton(R.string.np_two_step_other, (d, w) -> showOtherMethods())
                .setNegativeButton(R.string.cancel, (d, w) -> endTwoStep())
                .show();
    }

    private void showOtherMethods() {
        final QCL_Server server = mAuthInfo.getServer();
        String[] methods = {mActivity.getString(R.string.np_two_step_by_mail), mActivity.getString(R.string.np_two_step_by_question)};
        new AlertDialog.Builder(mActivity).setTitle(R.string.np_two_step_title).setCancelable(false)
                .setItems(methods, (d, which) -> {
                    if (which == 0) {
                        new Thread(() -> {
                            // Mail sending runs on its own thread. Whatever the result, the code
                            // prompt opens again with a message chosen by it.
                            final int sent = mAuthAPI.sendSecurityCodeByMail(server, mController);
                            mMainHandler.post(() -> showTwoStepCode(mActivity.getString(sent == 1 ? R.string.np_two_step_mail_sent
                                    : sent == -1 ? R.string.np_two_step_mail_disabled : R.string.np_two_step_mail_failed)));
                        }).start();
                    } else {
                        new Thread(() -> {
                            final String question = mAuthAPI.getSecurityQuestion(server, mController);
                            mMainHandler.post(() -> showQuestion(question));
                        }).start();
                    }
                })
                .setNegativeButton(R.string.cancel, (d, w) -> endTwoStep())
                .show();
    }

    private void showQuestion(String question) {
        // A fresh field that mCodeEdit does not point to, so setSecurtiyCode cannot fill the
        // answer.
        final EditText edit = new EditText(mActivity);
        new AlertDialog.Builder(mActivity).setTitle(R.string.np_two_step_title).setMessage(question).setView(edit).setCancelable(false)
                .setPositiveButton(R.string.np_verify, (d, w) -> {
                    mController.setSecurityAnswer(edit.getText().toString());
                    verify(VERIFY_BY_ANSWER);
                })
                .setNegativeButton(R.string.cancel, (d, w) -> endTwoStep())
                .show();
    }

    private void verify(final int type) {
        mCodeEdit = null;
        mListener.notifyTwoStepVerification(false);
        // Reset so that a stale 49 from the first login does not count as the verification's
        // outcome.
        mController.setErrorCode(0);
        runInBackground(() -> {
            QCL_Session session = mAuthAPI.loginTwoStepVerification(mAuthInfo, mController, type);
            // An empty sid with no error set becomes 49, which sends handleResult back to the code
            // prompt rather than finishing with 0.
            if ((session.getSid() == null || session.getSid().isEmpty()) && mController.getErrorCode() == 0)
                mController.setErrorCode(49);
            return session;
        });
    }

    /**
     * Every Cancel in the 2-step prompts ends here: the field is cleared, the notice withdrawn,
     * and the login ends with 52.
     */
    private void endTwoStep() {
        mCodeEdit = null;
        mListener.notifyTwoStepVerification(false);
        finish(52, new QCL_Session(), mAuthInfo.getServer());
    }

    private void finish(int result, QCL_Session session, QCL_Server server) {
        disableProgressDialog();
        // A null session becomes empty, and the server is attached when the session has none, so
        // the listener never receives null.
        if (session == null) session = new QCL_Session();
        if (session.getServer() == null) session.setServer(server);
        // A logged-in session is what later acquireSession calls (downloads, keep-alive) hand out.
        if (session.getSid() != null && !session.getSid().isEmpty())
            QBW_SessionManager.getSingletonObject().addSession(session);
        // The end notice is skipped while no auth info has been set yet, as in a first cloud
        // failure.
        if (mAuthInfo != null && mAuthInfo.getIPInfoList().size() > 0)
            mListener.notifyOnNasLoginEnd(server, mAuthInfo.getIPInfoList().get(0));
        mListener.loginFinished(result, session, mController);
    }
}
