package com.zendavel.login.qid;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_QidController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;

import java.util.ArrayList;

/**
 * The cloud accounts signed in on this device (from the drawer); tapping one opens its sign-out
 * page with the NAS bound to it.
 */
public class QIdAccountManagement extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        setContentView(list);
        ArrayList<String> qids = new QBW_QidController(this).getQidListFromDB();
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, qids));
        list.setOnItemClickListener((parent, view, position, id) -> startActivity(new Intent(this, QIDManageActivity.class)
                .putExtra("qid", qids.get(position))
                .putExtra("data", new QBW_ServerController(this).getServerList(qids.get(position)))));
    }
}
