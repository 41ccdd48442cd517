/*
 * onCreate reads the page type, sets the toolbar title from it, and builds an info block from the
 * stored account email plus the non-empty NAS and app extras. The send button prepends that block
 * to the typed message and passes the result, the contact id and the page type to
 * VlinkController1_1.submitRequest, then shows a toast and closes the page.
 */
package com.lanmetro.customerportallibrary.support;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lanmetro.customerportallibrary.R;
import com.lanmetro.customerportallibrary.tutkcontroller.VlinkController1_1;
import com.lanmetro.customerportallibrary.util.QCP_QIDInfoStroageUtil;

/**
 * The customer portal's feedback (page type 1) or support (2) request page for the signed-in
 * account: shows who asks and about which NAS and app (the intent's extras), takes the message and
 * sends it to the portal service with the account's contact id.
 */
public class QCP_SupportActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qcp_activity_support);
        final Intent intent = getIntent();
        // A missing type defaults to 2, so any value other than 1 gets the support title.
        final int pageType = intent.getIntExtra(QCP_DefineValue.KEY_PAGE_TYPE, 2);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Calling getSupportActionBar is non-null only because setSupportActionBar ran just above
        // with the layout's toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(pageType == 1 ? R.string.qcp_feedback : R.string.qcp_support);

        // The email comes from the portal's stored account and is "" when none is stored, so the
        // block may start with an empty line.
        StringBuilder info = new StringBuilder(QCP_QIDInfoStroageUtil.getQCPQidEmail(this));
        String[] keys = {QCP_DefineValue.KEY_NAS_DISPLAY, QCP_DefineValue.KEY_NAS_MODEL, QCP_DefineValue.KEY_FIRMWARE_VERSION,
                QCP_DefineValue.KEY_STATION_NAME, QCP_DefineValue.KEY_STATION_VERSION};
        // The extras keep this fixed order, and missing or empty ones are skipped. For example,
        // email a@b, model X and firmware 5.1 give the block "a@b\nX\n5.1".
        for (String key : keys) {
            if (!TextUtils.isEmpty(intent.getStringExtra(key))) {
                info.append('\n').append(intent.getStringExtra(key));
            }
        }
        ((TextView) findViewById(R.id.qcp_support_info)).setText(info);

        findViewById(R.id.qcp_support_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = ((EditText) findViewById(R.id.qcp_support_message)).getText().toString();
                // A message of only whitespace is ignored without any notice to the user.
                if (message.trim().isEmpty()) {
                    return;
                }
                // The info is read back from the TextView, and a blank line separates it from the
                // message.
                String request = ((TextView) findViewById(R.id.qcp_support_info)).getText() + "\n\n" + message;
                new VlinkController1_1(QCP_SupportActivity.this).submitRequest(intent.getStringExtra(QCP_DefineValue.KEY_CONTACT_ID), pageType, request);
                // The toast and finish follow the submitRequest call directly; no result is
                // checked here.
                Toast.makeText(QCP_SupportActivity.this, R.string.qcp_support_sent, Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the page, like Back.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
