/*
 * Listens to the fingerprint sensor only while the dialog is resumed: onResume starts a session
 * with the crypto object and stage the caller set beforehand, and onPause cancels it.
 * mCancellationSignal is shared by those two methods and the callbacks; it is non-null only while
 * a session runs, which lets the callbacks tell a session ended on purpose from one that failed.
 * The passcode button and a successful match both dismiss the dialog.
 */
package com.zendavel.qsirch.security;

import android.app.DialogFragment;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendavel.qsirch.R;
import com.zendavel.qsirch.activity.AuthenticationActivity;

/**
 * Fingerprint unlock over the passcode screen. In the FINGERPRINT stage it listens to the sensor
 * while shown and, on a recognised finger, reports to AuthenticationActivity.onAuthenticated; in
 * the NEW_FINGERPRINT_ENROLLED stage (the key was invalidated by a new enrolment) it only says
 * that the passcode is needed. "Use passcode" closes it.
 */
@SuppressWarnings("deprecation")
public class FingerprintAuthenticationDialogFragment extends DialogFragment {

    public enum Stage {
        FINGERPRINT,
        NEW_FINGERPRINT_ENROLLED
    }

    private FingerprintManager.CryptoObject mCryptoObject;
    private Stage mStage = Stage.FINGERPRINT;
    private CancellationSignal mCancellationSignal;
    private TextView mStatus;

    public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
        mCryptoObject = cryptoObject;
    }

    public void setStage(Stage stage) {
        mStage = stage;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(R.string.fingerprint_title);
        View root = inflater.inflate(R.layout.fingerprint_dialog, container, false);
        mStatus = root.findViewById(R.id.fingerprint_status);
        mStatus.setText(mStage == Stage.FINGERPRINT ? R.string.fingerprint_hint : R.string.fingerprint_new_enrolled);
        root.findViewById(R.id.fingerprint_use_passcode).setOnClickListener(v -> dismiss());
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The enrolled stage shows only its message, so no session starts and mCancellationSignal
        // stays null for onPause.
        if (mStage != Stage.FINGERPRINT) return;
        FingerprintManager manager = getActivity().getSystemService(FingerprintManager.class);
        // A fresh signal on each resume, since a cancelled signal stays cancelled and cannot serve
        // a new session.
        mCancellationSignal = new CancellationSignal();
        manager.authenticate(mCryptoObject, mCancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                // Cleared first, so the onPause that dismissing brings does not cancel a session
                // that has already ended.
                mCancellationSignal = null;
                ((AuthenticationActivity) getActivity()).onAuthenticated(true, result.getCryptoObject());
                dismissAllowingStateLoss();
            }

            @Override
            public void onAuthenticationFailed() {
                mStatus.setText(R.string.fingerprint_not_recognized);
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // A null signal means onPause cancelled on purpose, so that cancel error is not
                // shown; the mStatus check covers a view not yet made.
                if (mCancellationSignal != null && mStatus != null) {
                    mStatus.setText(errString);
                }
            }
        }, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mCancellationSignal != null) {
            // Cleared before cancel, so the error callback that cancel triggers finds it null and
            // leaves the status text as it was.
            CancellationSignal signal = mCancellationSignal;
            mCancellationSignal = null;
            signal.cancel();
        }
    }
}
