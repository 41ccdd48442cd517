/*
 * Full-screen list of text options with an up button. Tapping one closes the screen and reports
 * the chosen title to a static listener. Callers pass titles and listener through the static
 * startActivity overload, which stores them in class fields that initView reads. onDestroy
 * restores the two sample titles only when the screen is actually finishing.
 */
package com.zendavel.medialibrary.utility;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

public class MoreActivity extends AppCompatActivity {

    ListView mListView;
    /**
     * Shared by every instance and read when the list is built, so whatever a caller stored last
     * is what appears.
     */
    static String[] items = {"Sample Option 1", "Sample Option 2"};
    static OnMenuItemClickListener menuItemClickListener;

    /**
     * Opens the screen with whatever items and listener the static fields hold at that moment.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context,MoreActivity.class);

        context.startActivity(intent);
    }

    /**
     * Titles and listener travel through static fields, not the Intent, so the last caller wins
     * until onDestroy resets them as the screen finishes.
     */
    public static void startActivity(Context context, String[] items, OnMenuItemClickListener menuItemClickListener) {
        Intent intent = new Intent(context,MoreActivity.class);

        MoreActivity.items = items;
        MoreActivity.menuItemClickListener = menuItemClickListener;

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button acts, but every other item is also reported as handled by returning
        // true.
        switch(item.getItemId()){
            case android.R.id.home:
                ActivityCompat.finishAfterTransition(this);
                return true;
        }
        return true;
    }

    /**
     * Builds the list in code rather than from a layout; the theme must supply a support action
     * bar for the three calls below.
     */
    public void initView(){
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("More");

        mListView = new ListView(this);

        ArrayAdapter<String> mArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                items);

        mListView.setAdapter(mArrayAdapter);
        mListView.setOnItemClickListener(new ListItemClickListener());

        setContentView(mListView);
    }

    private class ListItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> av, View v, int position, long id) {
            // finish only schedules closing, so items can still be read on the next line.
            MoreActivity.this.finish();

            final String listItem = ((String) items[position]);

            // The listener runs 100 ms later on this thread's looper, and only if one is still set
            // when the Runnable fires.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (menuItemClickListener != null) {
                        menuItemClickListener.itemClicked(listItem);
                    }
                }
            }, 100);

            // Matches exact titles only; custom titles fall through to default and show no toast.
            switch (listItem){
                case "Sample Option 1":{
                    Toast.makeText(MoreActivity.this,
                            listItem + " Clicked", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
                case "Sample Option 2":{
                    Toast.makeText(MoreActivity.this,
                            listItem + " Clicked", Toast.LENGTH_SHORT)
                            .show();
                }
                break;

                default:{}
                break;
            }

        }
    }

    /**
     * Receives the text of the tapped row.
     */
    public interface OnMenuItemClickListener {
        public void itemClicked(String title);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Restore defaults once the screen is left, so a later plain startActivity does not reuse
        // another caller's items or listener; a rotation keeps them.
        if (isFinishing()) {
            items = new String[] {"Sample Option 1", "Sample Option 2"};
            menuItemClickListener = null;
        }
    }
}
