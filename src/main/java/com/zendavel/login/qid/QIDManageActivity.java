/*
 * Lists the servers it was given, with each one checked. On sign-out, a background thread does
 * three things in order: it unbinds the checked servers from the account and saves them, it
 * deletes the unchecked ones, and it signs the account out and drops its cached device list. It
 * then returns to the UI thread to finish with RESULT_OK. Row positions in the list match the
 * indices of mServerList, and signOut relies on that to pair each check mark with its server.
 */
package com.zendavel.login.qid;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zendavel.mobile.R;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.login.QCL_CloudInfo;
import com.lanmetro.common.library.login.QCL_CloudUtil;

import java.util.ArrayList;

/**
 * Signs out one cloud account (extra "qid") while keeping its NAS (extra "data": the servers bound
 * to it): the checked servers stay in the server list, no longer bound to the account; the others
 * are removed. Returns RESULT_OK once done.
 */
public class QIDManageActivity extends AppCompatActivity {
    /**
     * Replaced by the "qid" extra in onCreate, so it is null when the intent has no such extra.
     */
    private String mQid = "";
    private ArrayList<QCL_Server> mServerList;
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qid_manage);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.qid_signout);

        mQid = getIntent().getStringExtra("qid");
        // A missing extra leaves an empty list, so no rows are shown and sign-out only signs the
        // account out.
        mServerList = (ArrayList<QCL_Server>) getIntent().getSerializableExtra("data");
        if (mServerList == null) {
            mServerList = new ArrayList<>();
        }
        ArrayList<String> names = new ArrayList<>();
        for (QCL_Server server : mServerList) {
            names.add(server.getName());
        }
        mListView = findViewById(R.id.qid_manage_server_list);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        // Every row starts checked, so by default all servers are kept.
        for (int i = 0; i < names.size(); i++) {
            mListView.setItemChecked(i, true);
        }

        findViewById(R.id.qid_signout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signOut();
            }
        });
    }

    private void signOut() {
        // Check states are read into this array on the UI thread before the worker starts, and the
        // worker uses only this snapshot.
        final boolean[] keep = new boolean[mServerList.size()];
        for (int i = 0; i < keep.length; i++) {
            keep[i] = mListView.isItemChecked(i);
        }
        // Disabling the button stops a second tap from starting another worker thread.
        findViewById(R.id.qid_signout).setEnabled(false);
        new Thread() {
            @Override
            public void run() {
                QBW_ServerController serverController = new QBW_ServerController(QIDManageActivity.this);
                for (int i = 0; i < keep.length; i++) {
                    QCL_Server server = mServerList.get(i);
                    if (keep[i]) {
                        // A kept server loses its account binding and is written back under its
                        // unique ID.
                        server.resetQIDInfo();
                        serverController.updateServer(server.getUniqueID(), server);
                    } else {
                        serverController.deleteServer(server.getUniqueID());
                    }
                }
                // The account is signed out and its cached device list removed only after every
                // server has been updated or deleted.
                new VlinkController1_1(QIDManageActivity.this).signOutQid(new QCL_CloudInfo("", mQid, ""), true);
                QCL_CloudUtil.deleteCloudDeviceListFromDB(QIDManageActivity.this, mQid);
                // setResult and finish go through runOnUiThread because this code runs on the
                // worker thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        }.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
