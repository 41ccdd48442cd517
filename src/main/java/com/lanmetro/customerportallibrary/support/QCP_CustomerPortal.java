/*
 * Starts the customer portal flow for a device and chooses which QID account to use. Callers fill
 * in device and app details with the setters, then call start. If storage already holds a user id
 * and both tokens, a QCP_GetQidInfoTask runs at once. Otherwise the rows in the QID database
 * decide the route: several go to a bottom-sheet chooser, one is started directly, and none opens
 * QCP_QidLogin. Each route builds its intent with createIntentWithData when it starts, so the
 * setters must be called before start, or at least before a chooser row is tapped.
 */
package com.lanmetro.customerportallibrary.support;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lanmetro.common.library.database.QCL_QidInfoDatabaseManager;
import com.lanmetro.common.library.database.QCL_SQLiteDatabaseManager;
import com.lanmetro.common.library.login.QCL_CloudUtil;
import com.lanmetro.customerportallibrary.R;
import com.lanmetro.customerportallibrary.qid.QCP_GetQidInfoTask;
import com.lanmetro.customerportallibrary.qid.QCP_QidLogin;
import com.lanmetro.customerportallibrary.util.QCP_QIDInfoStroageUtil;

import java.io.File;
import java.util.ArrayList;

public class QCP_CustomerPortal {
    private int mPageType;
    /**
     * These fields default to empty strings, so createIntentWithData leaves out any value no
     * setter filled in; a value set to null is skipped the same way.
     */
    private String mFirmware = "";
    private String mNasModel = "";
    private String mNasDisplay = "";
    private String mStationName = "";
    private String mStationVersion = "";
    private String mSigninUrlSite = "";


    /**
     * The page type goes into every intent the portal builds, even when no other field is set.
     */
    public QCP_CustomerPortal(int pageType) {
        mPageType = pageType;
    }

    public void setFirmware(String version) {
        mFirmware = version;
    }

    public void setNasModel(String model) {
        mNasModel = model;
    }

    public void setNasDisplay(String display) {
        mNasDisplay = display;
    }

    public void setStationName(String name) {
        mStationName = name;
    }

    public void setStationVersion(String version) {
        mStationVersion = version;
    }

    public void setSigninUrlSite(String signinUrlSite) {
        mSigninUrlSite = signinUrlSite;
    }

    public void start(Context context) {
        if(context == null) {
            return;
        }

        String qidUserID = QCP_QIDInfoStroageUtil.getQCPUserId(context);
        String accessToken = QCP_QIDInfoStroageUtil.getQCPAccessToken(context);
        String refreshToken = QCP_QIDInfoStroageUtil.getQCPRefreshToken(context);

        // All three stored values must be non-empty to skip the database; the stored user id is
        // passed to the task as its qid.
        if(!qidUserID.isEmpty() && !accessToken.isEmpty() && !refreshToken.isEmpty()) {
            QCP_GetQidInfoTask task = new QCP_GetQidInfoTask(context, qidUserID, accessToken, refreshToken);
            Intent intent = createIntentWithData();
            task.setLastPageIntent(intent);
            task.setCustomerPortal(this);
            task.execute();
        } else {
            String dbName = QCL_SQLiteDatabaseManager.getDefaultDatabaseName(context);
            int dbVersion = QCL_SQLiteDatabaseManager.getDefaultDatabaseVersion(context);

            Cursor cursor = null;
            try {
                QCL_QidInfoDatabaseManager databaseManager = new QCL_QidInfoDatabaseManager(context, dbName, null, dbVersion);
                cursor = databaseManager.query();
                if(cursor != null) {
                    // The cursor moves to the first row before counting, so the single-account
                    // path reads that row directly.
                    cursor.moveToFirst();

                    int count = cursor.getCount();
                    if(count > 1) {
                        // The chooser copies each row into a ContentValues while it builds the
                        // sheet, so closing the cursor in the finally block doesn't affect its
                        // click handlers.
                        showChoiceQidDialog(context, cursor);
                    } else if(count == 1) {
                        ContentValues accountValue = getQidInfo(cursor);
                        startGetQidInfoTask(context, accountValue);
                    } else {
                        // With no saved account, the login screen opens with the same extras; this
                        // inner try logs a failed launch on its own.
                        try {
                            Intent loginIntent = createIntentWithData();
                            loginIntent.setClass(context, QCP_QidLogin.class);
                            context.startActivity(loginIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                // A database or cursor failure is only logged, so start then ends without opening
                // any screen.
                e.printStackTrace();
            } finally {
                if(cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    protected void showChoiceQidDialog(Context context, Cursor cursor) {
        if(context == null || cursor == null) {
            return;
        }
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View rootView = vi.inflate(R.layout.qcp_choice_qid_dialog, null);
        LinearLayout qidAccountInfoLayout = rootView.findViewById(R.id.manage_qid);
        cursor.moveToFirst();
        // Walks the rows from the first one. Rows that getQidInfo can't read are skipped, and the
        // loop stops once moveToNext fails.
        do {
            ContentValues retValue = getQidInfo(cursor);
            if(retValue != null) {
                View accountView = View.inflate(context, R.layout.qcp_custom_setting_qid_account_item, null);
                TextView qidAccountInfo = (TextView) accountView.findViewById(R.id.qid_account_info);
                TextView nickText = (TextView) accountView.findViewById(R.id.short_nickname);
                ImageView accoutIcon = (ImageView) accountView.findViewById(R.id.accout_img);
                ImageView accoutIconBG = (ImageView) accountView.findViewById(R.id.accout_img_transparent);
                LinearLayout itemLayout = (LinearLayout) accountView.findViewById(R.id.qid_account_area);

                String qidName = retValue.getAsString("qid");
                String displayName = getNickInfo(retValue);
                StringBuffer stringBuffer = new StringBuffer(displayName);

                if (qidAccountInfo != null) {
                    qidAccountInfo.setText(displayName);
                }
                if(nickText != null) {
                    // The initial is the first character of the label, e.g. "Alice" shows "A"; it
                    // stays visible only when no icon file exists.
                    nickText.setText(String.valueOf(stringBuffer.charAt(0)));
                }

                if (accoutIcon != null) {
                    File iconFile = QCL_CloudUtil.getQIDIconPath(context, qidName);
                    // With a saved icon, the image replaces the initial and the transparent
                    // overlay is shown; without one, the overlay is hidden.
                    if (iconFile != null && iconFile.exists()) {
                        accoutIcon.setImageBitmap(BitmapFactory.decodeFile(iconFile.getAbsolutePath()));
                        if (nickText != null) {
                            nickText.setVisibility(View.GONE);
                        }

                        if (accoutIconBG != null) {
                            accoutIconBG.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (accoutIconBG != null) {
                            accoutIconBG.setVisibility(View.GONE);
                        }
                    }
                }

                if (itemLayout != null) {
                    // The row's account values ride in the view tag, so the click handler needs no
                    // cursor. It starts the task with the view's context and then closes the
                    // sheet.
                    itemLayout.setTag(retValue);
                    itemLayout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (v != null && v.getTag() instanceof ContentValues) {
                                ContentValues value = (ContentValues) v.getTag();
                                startGetQidInfoTask(v.getContext(), value);
                            }

                            if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                                bottomSheetDialog.dismiss();
                            }
                        }
                    });
                }

                qidAccountInfoLayout.addView(accountView);
            }
        } while (cursor.moveToNext() && !cursor.isAfterLast());

        bottomSheetDialog.setContentView(rootView);

        // setContentView wraps rootView in the sheet's container, so getParent yields the view
        // BottomSheetBehavior needs only after that call.
        final BottomSheetBehavior behavior = BottomSheetBehavior.from((View) rootView.getParent());
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                // rootView has its measured height only once the sheet is shown, so the peek
                // height is set here to the full content height.
                behavior.setPeekHeight(rootView.getHeight());
            }
        });

        bottomSheetDialog.show();
    }

    /**
     * Follows the same steps as start's stored-token path, but takes the qid and tokens from a
     * database row. A missing or empty access token makes the task open the login screen.
     */
    protected void startGetQidInfoTask(Context context, ContentValues accountValue) {
        String qid = accountValue.getAsString("qid");
        String accessToken = accountValue.getAsString("access_token");
        String refreshToken = accountValue.getAsString("refresh_token");
        QCP_GetQidInfoTask task = new QCP_GetQidInfoTask(context, qid, accessToken, refreshToken);
        Intent intent = createIntentWithData();
        task.setLastPageIntent(intent);
        task.setCustomerPortal(this);
        task.execute();
    }

    /**
     * Copies the token and identity columns of the current row into a ContentValues under the same
     * keys. A null or closed cursor, or any exception while reading, gives null.
     */
    protected ContentValues getQidInfo(Cursor cursor) {
        ContentValues retValue = new ContentValues();
        try {
            if(cursor != null && !cursor.isClosed()) {
                int tokenIndex = cursor.getColumnIndex("access_token");
                int refreshIndex = cursor.getColumnIndex("refresh_token");
                String accessToken = cursor.getString(tokenIndex);
                String refreshToken = cursor.getString(refreshIndex);
                int qidIndex = cursor.getColumnIndex("qid");
                String qid = cursor.getString(qidIndex);
                int emailIndex = cursor.getColumnIndex("qid_email");
                String email = cursor.getString(emailIndex);
                int phoneIndex = cursor.getColumnIndex("qid_phone");
                String phone = cursor.getString(phoneIndex);
                int displayNameIndex = cursor.getColumnIndex("qid_display_name");
                String displayName = cursor.getString(displayNameIndex);
                int qidUserIdIndex = cursor.getColumnIndex("qid_user_id");
                String qidUserId = cursor.getString(qidUserIdIndex);
                retValue.put("access_token", accessToken);
                retValue.put("refresh_token", refreshToken);
                retValue.put("qid", qid);
                retValue.put("qid_email", email);
                retValue.put("qid_phone", phone);
                retValue.put("qid_display_name", displayName);
                retValue.put("qid_user_id", qidUserId);

                return retValue;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Label order: display name, first entry of the email list, first entry of the phone list,
     * then the qid, then an empty string. QCL_CloudUtil turns the stored email and phone strings
     * into lists; an exception there skips straight to the qid.
     */
    protected String getNickInfo(ContentValues contentValues) {
        if(contentValues == null) {
            return "";
        }
        try {
            String nickInfo = contentValues.getAsString("qid_display_name");
            if(nickInfo != null && !nickInfo.isEmpty()) {
                return nickInfo;
            }

            ArrayList<String> emailAddressList = QCL_CloudUtil.converStringToDataArrayList(contentValues.getAsString("qid_email"));
            if(emailAddressList != null && emailAddressList.size() > 0) {
                return emailAddressList.get(0);
            }

            ArrayList<String> phoneList = QCL_CloudUtil.converStringToDataArrayList(contentValues.getAsString("qid_phone"));
            if(phoneList != null && phoneList.size() > 0) {
                return phoneList.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String qid = contentValues.getAsString("qid");
        if(qid != null) {
            return qid;
        }
        return "";
    }

    /**
     * Builds a new intent holding the page type and each non-empty device field. The task copies
     * it into the support or login intent, so these extras reach whichever screen opens.
     */
    private Intent createIntentWithData() {
        Intent intent = new Intent();
        intent.putExtra(QCP_DefineValue.KEY_PAGE_TYPE, mPageType);

        if(mFirmware != null && !mFirmware.isEmpty()) {
            intent.putExtra(QCP_DefineValue.KEY_FIRMWARE_VERSION, mFirmware);
        }
        if(mNasModel != null && !mNasModel.isEmpty()) {
            intent.putExtra(QCP_DefineValue.KEY_NAS_MODEL, mNasModel);
        }
        if(mNasDisplay != null && !mNasDisplay.isEmpty()) {
            intent.putExtra(QCP_DefineValue.KEY_NAS_DISPLAY, mNasDisplay);
        }
        if(mStationName != null && !mStationName.isEmpty()) {
            intent.putExtra(QCP_DefineValue.KEY_STATION_NAME, mStationName);
        }
        if(mStationVersion != null && !mStationVersion.isEmpty()) {
            intent.putExtra(QCP_DefineValue.KEY_STATION_VERSION, mStationVersion);
        }

        if(mSigninUrlSite != null && !mSigninUrlSite.isEmpty()) {
            intent.putExtra(QCP_DefineValue.KEY_QID_SIGNIN_URL_SITE, mSigninUrlSite);
        }

        return intent;
    }
}
