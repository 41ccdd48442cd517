/*
 * Checks a QID account's tokens and the network off the UI thread, then asks VlinkController1_1 to
 * fetch the account's profile. On success it saves the profile and tokens with
 * QCP_QIDInfoStroageUtil and opens QCP_SupportActivity. On failure it shows an alert on the UI
 * thread, or opens the QCP_QidLogin screen when the access token is missing. Callers set the
 * template intent with setLastPageIntent before execute, because its extras are copied into
 * whichever screen opens. The waiting dialog shown in onPreExecute stays up until onPostExecute.
 */
package com.lanmetro.customerportallibrary.qid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.lanmetro.common.library.login.QCL_CloudUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.customerportallibrary.R;
import com.lanmetro.customerportallibrary.support.QCP_CustomerPortal;
import com.lanmetro.customerportallibrary.support.QCP_DefineValue;
import com.lanmetro.customerportallibrary.support.QCP_SupportActivity;
import com.lanmetro.customerportallibrary.tutkcontroller.VlinkController1_1;
import com.lanmetro.customerportallibrary.util.QCP_DialogManager;
import com.lanmetro.customerportallibrary.util.QCP_QIDInfoStroageUtil;

public class QCP_GetQidInfoTask extends AsyncTask<Void, Void, Integer> {
    private Context mContext;
    private String mQid;
    private String mAccessToken;
    private String mRefreshToken;
    private Dialog mWaitingDialog;
    private QCP_CustomerPortal mCustomerPortal;
    /**
     * Created in doInBackground and read in onPostExecute. It stays null when the task returns
     * before the fetch, which is why onPostExecute checks it before use.
     */
    private VlinkController1_1 mVlinkController;
    /**
     * Template whose extras are copied into the support or login intent; when it is null, an empty
     * intent is used instead.
     */
    private Intent mLastPageIntent;

    public QCP_GetQidInfoTask(Context context, String qid, String accessToken, String refreshToken) {
        mContext = context;
        mQid = qid;
        mAccessToken = accessToken;
        mRefreshToken = refreshToken;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mWaitingDialog =  QCP_DialogManager.showTransparentDialog(mContext, false, true, "", null);
    }

    // Result codes: 0 success, 1 error, 2 missing token, 3 no network
    @Override
    protected Integer doInBackground(Void... voids) {
        // The token check runs before the network check, so an offline device with no access token
        // still goes to the login screen, not to the no-network alert.
        if(mAccessToken == null || mAccessToken.isEmpty()) {
            return 2;
        }
        try {

            if(!QCL_NetworkCheck.isNetworkAvailable(mContext)) {
                return 3;
            }

            mVlinkController = new VlinkController1_1(mContext);
            int result = mVlinkController.fetchQidMeInfo(mQid, mAccessToken, mRefreshToken);
            // Profile and tokens are saved only on success, so a failed fetch leaves the stored
            // account as it was; the user info is written before the tokens.
            if(result == 0) {
                // Write QID info
                QCP_QIDInfoStroageUtil.setQCPQIDUserInfo(mContext, mQid, mVlinkController.getQIDEmail(),
                        mVlinkController.getQIDPhone(), mVlinkController.getQIDDisplayName(),
                        mVlinkController.getQIDLastName(), mVlinkController.getQIDSite());

                // Write token
                QCP_QIDInfoStroageUtil.setQCPQIDTokenInfo(mContext, mAccessToken, mRefreshToken);
            }

            // The fetch's code is returned unchanged. onPostExecute treats any value other than 0,
            // 2 and 3 as a server failure, and a fetch that returns 2 or 3 is handled like the
            // token or network case.
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when the network check, the fetch or a storage write throws.
        return 1;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // Dismissed before any branch, so no outcome leaves the waiting dialog on screen.
        if(mWaitingDialog != null) {
            mWaitingDialog.dismiss();
        }

        if(result == 0 && mVlinkController != null) {
            Intent intent;
            // Copying gives the new screen the portal's extras, such as page type and firmware,
            // without changing the template the caller holds.
            if(mLastPageIntent == null) {
                intent = new Intent();
            } else {
                intent = new Intent(mLastPageIntent);
            }
            intent.setClass(mContext, QCP_SupportActivity.class);
            String contactId = mVlinkController.getContactId();
            // The contact id extra is added only when the controller reports a non-empty one.
            if (null != contactId && !contactId.isEmpty()) {
                intent.putExtra(QCP_DefineValue.KEY_CONTACT_ID, contactId);
            }
            mContext.startActivity(intent);
        } else {
            // Result 3 gives the no-network alert, 2 opens the login screen, and any other
            // non-zero code gives the server-error alert; a 0 with no controller shows nothing.
            if(result == 3) {
                showNoNetworkAlarm(mContext);
            } else {
                if(result == 2) {
                    showTokenExpireDialog(mContext);
                } else if(result != 0) {
                    showGetCloudServerFailedDlg(mContext);
                }
            }
        }
    }

    public void setLastPageIntent(Intent intent) {
        mLastPageIntent = intent;
    }

    public void setCustomerPortal(QCP_CustomerPortal customerPortal) {
        mCustomerPortal = customerPortal;
    }

    /**
     * Builds the server-error alert inside a Runnable so it runs on the main thread. An Activity
     * context runs it through runOnUiThread; any other context posts it to the application's main
     * looper.
     */
    private void showGetCloudServerFailedDlg(Context context){
        if(context != null) {
            try {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog alertDlg = new AlertDialog.Builder(context)
                                .setTitle(R.string.qid_signin_failed_server_error)
                                .setMessage(R.string.qid_signin_failed_server_error_message)
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                        // Touches outside the alert don't close it; the button does.
                        alertDlg.setCanceledOnTouchOutside(false);
                        alertDlg.show();
                    }
                };

                if(context instanceof Activity) {
                    ((Activity)context).runOnUiThread(runnable);
                } else {
                    Context appContext = context.getApplicationContext();
                    Handler handler = new Handler(appContext.getMainLooper());
                    handler.post(runnable);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same main-thread dispatch as the server-error alert, with the no-network title and
     * message and a yes button.
     */
    private void showNoNetworkAlarm(Context context) {
        if(context != null) {
            try {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog alertDlg = new AlertDialog.Builder(context)
                                .setTitle(R.string.qid_signin_failed_no_network)
                                .setMessage(R.string.qid_signin_failed_no_network_message)
                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                        alertDlg.setCanceledOnTouchOutside(false);
                        alertDlg.show();
                    }
                };

                if(context instanceof Activity) {
                    ((Activity)context).runOnUiThread(runnable);
                } else {
                    Context appContext = context.getApplicationContext();
                    Handler handler = new Handler(appContext.getMainLooper());
                    handler.post(runnable);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the login screen, not a dialog, prefilled with the stored email, user id and sign-in
     * site; a null context does nothing.
     */
    private void showTokenExpireDialog(Context context) {
        if(context != null) {
            try {
                String qidEmail;
                // When storage has no email for the account, the email is looked up through
                // QCL_CloudUtil using the task's qid.
                if(QCP_QIDInfoStroageUtil.getQCPQidEmail(context).isEmpty()) {
                    qidEmail = QCL_CloudUtil.getEmailInfo(context, mQid);
                } else {
                    qidEmail = QCP_QIDInfoStroageUtil.getQCPQidEmail(context);
                }
                String qidUserId = QCP_QIDInfoStroageUtil.getQCPUserId(context);
                String qidSigninUrlSite = QCP_QIDInfoStroageUtil.getQCPSigninUrlSite(context);
                startSignInQidActivity(qidEmail, qidUserId, qidSigninUrlSite);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks a label for the account in this order: stored display name, stored email, stored
     * phone, then the qid itself if it contains '@'. Otherwise it returns an empty string, as it
     * also does for a null context or any exception.
     */
    private String getNickInfo(Context context) {
        if(context == null) {
            return "";
        }
        try {
            String displayName = QCP_QIDInfoStroageUtil.getQCPDisplayName(context);
            if(displayName != null && !displayName.isEmpty()) {
                return displayName;
            }
            String qidEmail = QCP_QIDInfoStroageUtil.getQCPQidEmail(context);
            if(qidEmail != null && !qidEmail.isEmpty()) {
                return qidEmail;
            }
            String qidPhone = QCP_QIDInfoStroageUtil.getQCPPhone(context);
            if(qidPhone != null && !qidPhone.isEmpty()) {
                return qidPhone;
            }
            if(mQid.contains("@")) {
                return mQid;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Opens QCP_QidLogin from mContext with the template's extras. Each argument becomes an extra
     * only when non-empty, so blank values reach the login screen as absent keys.
     */
    private void startSignInQidActivity(String mail, String userId, String qidSigninUrlSite) {
        Intent intent;
        if(mLastPageIntent == null) {
            intent = new Intent();
        } else {
            intent = new Intent(mLastPageIntent);
        }
        intent.setClass(mContext, QCP_QidLogin.class);
        if(mail != null && !mail.isEmpty()) {
            intent.putExtra(QCP_DefineValue.KEY_EMAIL, mail);
        }
        if(userId != null && !userId.isEmpty()) {
            intent.putExtra(QCP_DefineValue.KEY_QIDUser_ID, userId);
        }
        if(!TextUtils.isEmpty(qidSigninUrlSite)) {
            intent.putExtra(QCP_DefineValue.KEY_QID_SIGNIN_URL_SITE, qidSigninUrlSite);
        }
        mContext.startActivity(intent);
    }
}
