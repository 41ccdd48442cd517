package com.lanmetro.customerportallibrary.qid;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.lanmetro.customerportallibrary.R;
import com.lanmetro.customerportallibrary.support.QCP_DefineValue;

import standin.cloud.CloudAccounts;

/**
 * The customer portal's cloud-account sign-in (extras: the portal page extras, plus an email and
 * user id to fill in). The maker's web sign-in page is not part of this build: the page asks the
 * cloud-account stand-in for the tokens, then fetches the account's profile and opens the support
 * page through QCP_GetQidInfoTask.
 */
public class QCP_QidLogin extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qid_signin_page);
        String email = getIntent().getStringExtra(QCP_DefineValue.KEY_EMAIL);
        if (email != null) {
            ((EditText) findViewById(R.id.qid_signin_account)).setText(email);
        }
        findViewById(R.id.qid_signin_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    private void signIn() {
        String account = ((EditText) findViewById(R.id.qid_signin_account)).getText().toString().trim();
        String password = ((EditText) findViewById(R.id.qid_signin_password)).getText().toString();
        CloudAccounts.Account signedIn = CloudAccounts.signIn(account, password);
        if (signedIn == null) {
            findViewById(R.id.qid_signin_error).setVisibility(View.VISIBLE);
            return;
        }
        findViewById(R.id.qid_signin_error).setVisibility(View.GONE);
        QCP_GetQidInfoTask task = new QCP_GetQidInfoTask(this, signedIn.qid, signedIn.accessToken, signedIn.refreshToken);
        task.setLastPageIntent(getIntent());
        task.execute();
    }
}
