/*
 * Runs a four-digit passcode keypad that either creates a passcode (enter it, then enter it again
 * to confirm) or unlocks by checking the entry against the stored one. Digit presses go from
 * onClick to appendPasscode, which fills passcodeStr and, in create mode, then confirmPasscodeStr;
 * updatePasscodeUI fills one dot per digit. A confirmed new passcode is encrypted with
 * SecurityUtil and saved under "passcode" in AppPreferences. A correct unlock finishes or moves on
 * as finishMode says. showDefaultMsg and showErrorMsg keep showCorrectImage current, and
 * populateViewForOrientation reads it to restore the screen after re-inflating on a configuration
 * change.
 */
package com.zendavel.qsirch.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendavel.login.naslogin.ServerLogin;
import com.zendavel.qsirch.R;
import com.zendavel.qsirch.activity.AuthenticationActivity;
import com.zendavel.qsirch.activity.BasePageActivity;
import com.zendavel.qsirch.security.SecurityUtil;
import com.zendavel.qsirch.util.AppPreferences;
import com.lanmetro.common.library.datastruct.QCL_Server;

public class AuthenticationFragment extends BasePageFragment implements View.OnClickListener{
    /**
     * After this many wrong lock-mode entries, showErrorMsg resets the counter and asks the host
     * activity to check a fingerprint.
     */
    private static final int ERROR_LIMIT = 10;
    /**
     * Both saveEncodePasscode and getDecodePasscode use this key, so changing it stops lock mode
     * from matching a passcode saved earlier.
     */
    private static final String KEY = "YOUR_PASSCODE_KEY";

    /**
     * Read from the arguments. appendPasscode only acts on CREATE_MODE or LOCK_MODE, so with any
     * other value digit presses do nothing.
     */
    private int mode = 0;
    /**
     * Chooses what a correct lock-mode entry does. A value matching none of the four branches
     * leaves the screen open with all four dots filled.
     */
    private int finishMode = 0;
    private boolean autoLogin = true;
    private String shortcutPage = "";
    private QCL_Server selServer = null;
    /**
     * passcodeStr holds the first entry of up to four digits. confirmPasscodeStr only fills in
     * create mode, once passcodeStr has four digits.
     */
    private String passcodeStr = "";
    private String confirmPasscodeStr = "";
    private View baseView;
    private Button passcode0, passcode1, passcode2, passcode3;
    private Button number0, number1, number2, number3, number4, number5, number6, number7, number8, number9;
    private TextView cancelBtn;
    private ImageView backspaceBtn;
    private ImageView Qrobot;
    private TextView title;
    private ColorStateList defaultTitleColor;
    private TextView description;
    /**
     * Set only when a create-mode confirmation matches. onDestroy reads it.
     */
    private boolean setDone = false;
    private int errorCount = 0;
    /**
     * True after showDefaultMsg and false after showErrorMsg, so it tracks which message is on
     * screen.
     */
    protected boolean showCorrectImage = true;
    /**
     * Only the delayed finish of a create-mode cancel uses this handler.
     */
    private Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept across view recreation, so the arguments are read and views bound only
        // once. Later calls return the same view with its digit state.
        if (baseView == null) {
            baseView = inflater.inflate(R.layout.fragment_authentication, null, false);

            // The host must supply these arguments. "server" is cast to QCL_Server and is only
            // passed on to ServerLogin.
            mode = getArguments().getInt(AuthenticationActivity.MODE);
            finishMode = getArguments().getInt(AuthenticationActivity.FINISH_MODE);
            selServer = (QCL_Server) getArguments().get("server");
            autoLogin = getArguments().getBoolean("autologin");
            shortcutPage = getArguments().getString("shortcuts_page");
            initUI();
        }
        return baseView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unless a passcode was created and saved, the host activity's result is set to canceled
        // here.
        if (!setDone) {
            getActivity().setResult(Activity.RESULT_CANCELED);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Inflates the layout again into the existing root view, which is baseView, so the layout
        // for the new orientation is used. The passcode fields keep their values.
        ViewGroup root = (ViewGroup) getView();
        populateViewForOrientation(LayoutInflater.from(getActivity()), root);
    }

    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup root) {
        // Captured first because showDefaultMsg below resets showCorrectImage to true.
        boolean wasCorrect = showCorrectImage;
        root.removeAllViewsInLayout();
        inflater.inflate(R.layout.fragment_authentication, root);
        // The old view references are detached, so every view and listener must be bound again.
        initUI();
        showDefaultMsg();
        // Repaints the dots, since the new layout starts with all four in the default look.
        updateDot();
        if (wasCorrect) {
            showDefaultMsg();
            // Example: in create mode with passcodeStr "1234" and nothing confirmed yet, the
            // prompt goes back to asking for confirmation.
            if (mode == AuthenticationActivity.CREATE_MODE && passcodeStr.length() == 4) {
                description.setText(getString(R.string.confirm_passcode));
            }
        }else{
            // Showing the message again is not a new failed attempt.
            if (mode == AuthenticationActivity.LOCK_MODE)
                errorCount--;
            // In create mode this only restores the mismatch text. In lock mode it also counts
            // again, which the decrement above offsets.
            showErrorMsg();
        }
    }

    /**
     * Repaints only a string holding 1 to 3 digits. At 0 or 4 digits the dots keep the default
     * look of the fresh layout, which matches the cleared dots shown while a confirmation starts.
     */
    private void updateDot() {
        String tempString;
        if (passcodeStr.length() > 0 && passcodeStr.length() < 4) {
            tempString = passcodeStr.substring(0, passcodeStr.length());
            passcodeStr = tempString;
            updatePasscodeUI(passcodeStr.length());
        } else if (confirmPasscodeStr.length() > 0 && confirmPasscodeStr.length() < 4) {
            tempString = confirmPasscodeStr.substring(0, confirmPasscodeStr.length());
            confirmPasscodeStr = tempString;
            updatePasscodeUI(confirmPasscodeStr.length());
        }
    }

    private void initUI() {
        // Every lookup goes through baseView, which is also the root that
        // populateViewForOrientation re-inflates into.
        passcode0 = (Button) baseView.findViewById(R.id.passcode_0);
        passcode1 = (Button) baseView.findViewById(R.id.passcode_1);
        passcode2 = (Button) baseView.findViewById(R.id.passcode_2);
        passcode3 = (Button) baseView.findViewById(R.id.passcode_3);

        number0 = (Button) baseView.findViewById(R.id.number_0);
        number1 = (Button) baseView.findViewById(R.id.number_1);
        number2 = (Button) baseView.findViewById(R.id.number_2);
        number3 = (Button) baseView.findViewById(R.id.number_3);
        number4 = (Button) baseView.findViewById(R.id.number_4);
        number5 = (Button) baseView.findViewById(R.id.number_5);
        number6 = (Button) baseView.findViewById(R.id.number_6);
        number7 = (Button) baseView.findViewById(R.id.number_7);
        number8 = (Button) baseView.findViewById(R.id.number_8);
        number9 = (Button) baseView.findViewById(R.id.number_9);

        cancelBtn = (TextView) baseView.findViewById(R.id.btn_cancel);
        backspaceBtn = (ImageView) baseView.findViewById(R.id.btn_backspace);

        title = (TextView) baseView.findViewById(R.id.passcode_title);
        // Kept so showDefaultMsg can undo the error color that showErrorMsg sets.
        defaultTitleColor = title.getTextColors();
        description = (TextView) baseView.findViewById(R.id.passcode_description);
        Qrobot = (ImageView)baseView.findViewById(R.id.Qrobot);

        number0.setOnClickListener(this);
        number1.setOnClickListener(this);
        number2.setOnClickListener(this);
        number3.setOnClickListener(this);
        number4.setOnClickListener(this);
        number5.setOnClickListener(this);
        number6.setOnClickListener(this);
        number7.setOnClickListener(this);
        number8.setOnClickListener(this);
        number9.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        backspaceBtn.setOnClickListener(this);

        showDefaultMsg();

        // In lock mode the cancel button is hidden and disabled, so it can't dismiss the screen.
        if (mode == AuthenticationActivity.LOCK_MODE) {
            cancelBtn.setVisibility(View.INVISIBLE);
            cancelBtn.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.number_0:
                appendPasscode("0");
                break;
            case R.id.number_1:
                appendPasscode("1");
                break;
            case R.id.number_2:
                appendPasscode("2");
                break;
            case R.id.number_3:
                appendPasscode("3");
                break;
            case R.id.number_4:
                appendPasscode("4");
                break;
            case R.id.number_5:
                appendPasscode("5");
                break;
            case R.id.number_6:
                appendPasscode("6");
                break;
            case R.id.number_7:
                appendPasscode("7");
                break;
            case R.id.number_8:
                appendPasscode("8");
                break;
            case R.id.number_9:
                appendPasscode("9");
                break;
            case R.id.btn_backspace:
                String tempString;
                // Only a string with 1 to 3 digits can lose a digit, so a completed first entry
                // can't be edited. Example: passcodeStr "1234" with confirmPasscodeStr "56"
                // becomes "5", with one dot filled.
                if (passcodeStr.length() > 0 && passcodeStr.length() < 4) {
                    tempString = passcodeStr.substring(0, passcodeStr.length() - 1);
                    passcodeStr = tempString;
                    updatePasscodeUI(passcodeStr.length());
                } else if (confirmPasscodeStr.length() > 0 && confirmPasscodeStr.length() < 4) {
                    tempString = confirmPasscodeStr.substring(0, confirmPasscodeStr.length() - 1);
                    confirmPasscodeStr = tempString;
                    updatePasscodeUI(confirmPasscodeStr.length());
                }
                break;
            case R.id.btn_cancel:
                if (mode == AuthenticationActivity.CREATE_MODE) {
                    // In create mode the screen closes as canceled 200 ms after the press.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getActivity().setResult(Activity.RESULT_CANCELED);
                            getActivity().finish();
                        }
                    }, 200);
                } else if (mode == AuthenticationActivity.LOCK_MODE) {
                    // Closes this activity and the activities below it in the task that share its
                    // affinity.
                    getActivity().finishAffinity();
                }
                break;
        }
    }

    private void appendPasscode(String num) {
        if (mode == AuthenticationActivity.CREATE_MODE) {
            // The first entry takes digits until it has four. Each later digit goes to the
            // confirmation.
            if (passcodeStr.length() != 4) {
                passcodeStr = passcodeStr + num;
                showDefaultMsg();
                updatePasscodeUI(passcodeStr.length());
                if (passcodeStr.length() == 4) {
                    // Clears the dots so the confirmation starts from empty.
                    setPasscodeBackgroundDefault(passcode0, passcode1, passcode2, passcode3);
                    description.setText(getString(R.string.confirm_passcode));
                }
            } else {
                confirmPasscodeStr = confirmPasscodeStr + num;
                updatePasscodeUI(confirmPasscodeStr.length());
                if (confirmPasscodeStr.length() == 4) {
                    // If the two entries match, the passcode is saved and the screen finishes with
                    // RESULT_OK. If not, both are cleared and entry starts over from the first
                    // passcode.
                    if (passcodeStr.equals(confirmPasscodeStr)) {
                        setDone = true;

                        saveEncodePasscode();

                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    } else {
                        setPasscodeBackgroundDefault(passcode0, passcode1, passcode2, passcode3);
                        passcodeStr = "";
                        confirmPasscodeStr = "";
                        showErrorMsg();
                    }
                }
            }
        } else if (mode == AuthenticationActivity.LOCK_MODE) {
            // Once four digits are in, further presses are ignored. Only a failed match resets the
            // string.
            if (passcodeStr.length() != 4) {
                passcodeStr = passcodeStr + num;
                showDefaultMsg();
                updatePasscodeUI(passcodeStr.length());
                if (passcodeStr.length() == 4) {
                    // Compares the entry with the decrypted stored passcode.
                    if (getDecodePasscode().equals(passcodeStr)) {
                        if (finishMode == AuthenticationActivity.TO_LOGIN) {
                            // Passes the server, the auto-login flag and the shortcut page on to
                            // ServerLogin.
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), ServerLogin.class);
                            intent.putExtra("server", selServer);
                            intent.putExtra("autologin", autoLogin);
                            intent.putExtra("shortcuts_page", shortcutPage);
                            startActivity(intent);
                            getActivity().finish();
                        } else if (finishMode == AuthenticationActivity.TO_SETTING) {
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        } else if(finishMode == AuthenticationActivity.TO_CLOSE){
                            getActivity().finish();
                        }else if(finishMode == AuthenticationActivity.TO_START_BY_SHORTCUTS){
                            Intent intent = new Intent();
                            intent.putExtra("shortcuts_page", shortcutPage);
                            intent.setClass(getActivity(), BasePageActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    } else {
                        // A wrong entry clears the dots and digits and shows the error, which also
                        // counts the failure.
                        setPasscodeBackgroundDefault(passcode0, passcode1, passcode2, passcode3);
                        passcodeStr = "";
                        confirmPasscodeStr = "";
                        showErrorMsg();
                    }
                }
            }
        }
    }

    private void saveEncodePasscode() {
        // Encrypts the four-digit string with KEY before storing it under "passcode".
        String encodedPasscode = SecurityUtil.encrypt(KEY, passcodeStr);
        AppPreferences prefs = AppPreferences.getAppPreferences(getActivity());
        prefs.putString("passcode", encodedPasscode);
    }

    private String getDecodePasscode() {
        AppPreferences prefs = AppPreferences.getAppPreferences(getActivity());
        // If nothing is stored, the empty default is what gets decrypted.
        String decodedPasscode = prefs.getString("passcode", "");
        decodedPasscode = SecurityUtil.decrypt(KEY, decodedPasscode);
        return decodedPasscode;
    }

    private void updatePasscodeUI(int length) {
        // Resets all four dots, then fills the first `length` of them. A length of 0, or any value
        // outside 1 to 4, leaves them all empty.
        setPasscodeBackgroundDefault(passcode0, passcode1, passcode2, passcode3);
        switch (length) {
            case 1:
                setPasscodeBackgroundClicked(passcode0);
                break;
            case 2:
                setPasscodeBackgroundClicked(passcode0, passcode1);
                break;
            case 3:
                setPasscodeBackgroundClicked(passcode0, passcode1, passcode2);
                break;
            case 4:
                setPasscodeBackgroundClicked(passcode0, passcode1, passcode2, passcode3);
                break;
        }
    }

    private void setPasscodeBackgroundClicked(Button... buttons) {
        for (Button button : buttons) {
            button.setBackgroundResource(R.drawable.passcode_round_button_clicked);
        }
    }

    private void setPasscodeBackgroundDefault(Button... buttons) {
        for (Button button : buttons) {
            button.setBackgroundResource(R.drawable.passcode_round_button);
        }
    }

    private void showDefaultMsg() {
        // Restores the normal image and title color. The texts depend on the mode.
        showCorrectImage = true;
        Qrobot.setImageResource(R.drawable.img_passcode_normal);
        title.setTextColor(defaultTitleColor);
        if (mode == AuthenticationActivity.CREATE_MODE) {
            title.setText(getString(R.string.create_passcode));
            description.setText(getString(R.string.enter_your_passcode));
        } else {
            title.setText(getString(R.string.enter_passcode));
            description.setText(getString(R.string.enter_passcode_for_qsirch));
        }
    }

    private void showErrorMsg() {
        showCorrectImage = false;
        Qrobot.setImageResource(R.drawable.img_passcode_error);
        title.setText(getString(R.string.invalid_passcode));
        title.setTextColor(getResources().getColor(R.color.incorrect_passcode_color));
        if (mode == AuthenticationActivity.CREATE_MODE) {
            description.setText(getString(R.string.cannot_match_passcode));
        } else if (mode == AuthenticationActivity.LOCK_MODE) {
            description.setText(getString(R.string.try_again_passcode));
            // Example: on the tenth wrong entry, errorCount reaches ERROR_LIMIT, resets to 0, the
            // default message returns and checkFingerprint is called. The cast requires the host
            // to be an AuthenticationActivity.
            errorCount++;
            if (errorCount == ERROR_LIMIT) {
                errorCount = 0;
                showDefaultMsg();
                ((AuthenticationActivity) getActivity()).checkFingerprint();
            }
        }
    }
}
