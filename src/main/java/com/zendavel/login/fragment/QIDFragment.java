package com.zendavel.login.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zendavel.login.qid.QidLoginActivity;
import com.zendavel.mobile.R;

import standin.cloud.CloudAccounts;

/**
 * The cloud-account sign-in page of QidLoginActivity. The maker's web sign-in page is not part of
 * this build: the page asks the cloud-account stand-in for the tokens and hands them back to the
 * activity, which then reads the account and its devices.
 */
public class QIDFragment extends Fragment {
    private QidLoginActivity mQidLoginActivity;
    private View mRootView;

    public static QIDFragment getInstance() {
        return new QIDFragment();
    }

    public void setQidLoginActivity(QidLoginActivity activity) {
        mQidLoginActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Also after the activity is made again, when the fragment comes back without the setter.
        mQidLoginActivity = (QidLoginActivity) requireActivity();
        mRootView = inflater.inflate(R.layout.qid_signin_page, container, false);
        // An assigned account (sign-in asked for one account) is filled in.
        ((EditText) mRootView.findViewById(R.id.qid_signin_account)).setText(mQidLoginActivity.getQidEmail());
        mRootView.findViewById(R.id.qid_signin_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        return mRootView;
    }

    private void signIn() {
        String account = ((EditText) mRootView.findViewById(R.id.qid_signin_account)).getText().toString().trim();
        String password = ((EditText) mRootView.findViewById(R.id.qid_signin_password)).getText().toString();
        CloudAccounts.Account signedIn = CloudAccounts.signIn(account, password);
        if (signedIn == null) {
            mRootView.findViewById(R.id.qid_signin_error).setVisibility(View.VISIBLE);
            return;
        }
        mRootView.findViewById(R.id.qid_signin_error).setVisibility(View.GONE);
        mRootView.findViewById(R.id.qid_signin_button).setEnabled(false);
        mQidLoginActivity.setAccessToken(signedIn.accessToken);
        mQidLoginActivity.setRefreshToken(signedIn.refreshToken);
        mQidLoginActivity.onWebViewFinished();
    }

    /** Shows the page again, empty, for another account. */
    public void reloadWebView() {
        if (mRootView == null) {
            return;
        }
        ((EditText) mRootView.findViewById(R.id.qid_signin_account)).setText(mQidLoginActivity.getQidEmail());
        ((EditText) mRootView.findViewById(R.id.qid_signin_password)).setText("");
        mRootView.findViewById(R.id.qid_signin_error).setVisibility(View.GONE);
        mRootView.findViewById(R.id.qid_signin_button).setEnabled(true);
    }
}
