/*
 * Shows one cloud account's name, account id, email and phone, read from the account table, and
 * hands the user's sign-out choice back to the activity that started it. onCreate takes the qid
 * from the intent, fills the screen through showAccount, then wires the sign-out button. The
 * button only packs the qid and the keep-devices checkbox into the result and finishes; no account
 * data is changed here.
 */
package com.lanmetro.base.wrapper.qid;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lanmetro.base.wrapper.R;
import com.lanmetro.common.library.database.QCL_QidInfoDatabaseManager;

/**
 * Details of one signed-in cloud account (extra ACCOUNT_INFO: its qid) with a sign-out button.
 * Signing out returns RESULT_OK with ACCOUNT_INFO and KEEP_LOGOUT_DEVICE (keep the account's NAS in
 * the server list); the caller does the sign-out.
 */
public class QBW_QidDetailActivity extends AppCompatActivity {
    private String mQid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qbw_activity_qid_detail);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.qid_account_detail);

        // Must be read before showAccount, which matches table rows against this value.
        mQid = getIntent().getStringExtra("ACCOUNT_INFO");
        showAccount();

        findViewById(R.id.qid_signout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("ACCOUNT_INFO", mQid);
                // The checkbox is read at the moment of the tap, so the result carries its final
                // state.
                data.putExtra("KEEP_LOGOUT_DEVICE", ((CheckBox) findViewById(R.id.qid_keep_devices)).isChecked());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private void showAccount() {
        String name = mQid;
        String email = "";
        String phone = "";
        // The helper opens the database file "qsirch_db" at version 4. The finally block closes
        // both the cursor and the helper, even when the query throws.
        QCL_QidInfoDatabaseManager manager = new QCL_QidInfoDatabaseManager(this, "qsirch_db", null, 4);
        Cursor cursor = null;
        try {
            cursor = manager.query();
            // Every row is scanned without stopping at a match, so when a qid appears twice, the
            // last matching row's values win. With no match, the name falls back to the qid, and
            // email and phone stay empty.
            while (cursor.moveToNext()) {
                if (mQid.equals(cursor.getString(cursor.getColumnIndex("qid")))) {
                    String displayName = cursor.getString(cursor.getColumnIndex("qid_display_name"));
                    // A missing or empty display name keeps the qid as the shown name.
                    if (displayName != null && !displayName.isEmpty()) {
                        name = displayName;
                    }
                    email = cursor.getString(cursor.getColumnIndex("qid_email"));
                    phone = cursor.getString(cursor.getColumnIndex("qid_phone"));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            manager.close();
        }
        ((TextView) findViewById(R.id.qid_detail_name)).setText(name);
        ((TextView) findViewById(R.id.qid_detail_account)).setText(mQid);
        ((TextView) findViewById(R.id.qid_detail_email)).setText(email);
        ((TextView) findViewById(R.id.qid_detail_phone)).setText(phone);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow finishes without calling setResult, so the caller receives
        // RESULT_CANCELED and no sign-out happens.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
