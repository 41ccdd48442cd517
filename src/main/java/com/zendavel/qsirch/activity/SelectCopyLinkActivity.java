/*
 * Shows a screen that lists internet (WAN) and LAN links passed in through the launching Intent.
 * In copy mode each link has a button that copies it to the clipboard, and a copy-all button joins
 * every link. In open mode each link's button launches a viewer and the copy-all button is hidden.
 * createIntent packs the two URL lists, a per-WAN-URL label list, the title and the isCopy flag.
 * onCreate reads them back and inflates a section header plus one row per URL into a single
 * LinearLayout. Toolbar home and back both finish with RESULT_CANCELED.
 */
package com.zendavel.qsirch.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.zendavel.login.activity.BaseActivity;
import com.zendavel.qsirch.R;
import com.zendavel.qsirch.util.UIUtils;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class SelectCopyLinkActivity extends BaseActivity {
    protected Toolbar mToolbar;
    private ClipboardManager mClipBoard;
    LayoutInflater mInflater;
    ArrayList<String> mWanUrlList = new ArrayList<>();
    ArrayList<String> mWanUrlListType = new ArrayList<>();
    ArrayList<String> mLanUrlList = new ArrayList<>();
    private ActionBar actionBar;
    private LinearLayout mLinearLayoutCopyLinkContent;

    /**
     * The extra keys written here must match the ones onCreate reads back. wanUrlListType is read
     * by index alongside wanUrlList, so entry i is the label shown beside WAN URL i in copy mode.
     */
    public static Intent createIntent(Context context, ArrayList<String> wanUrlList, ArrayList<String> lanUrlList,
                                      String title, boolean isCopy, ArrayList<String> wanUrlListType) {
        Intent intent = new Intent();
        intent.setClass(context, SelectCopyLinkActivity.class);
        intent.putStringArrayListExtra("WanUrlList", wanUrlList);
        intent.putStringArrayListExtra("WanUrlListType", wanUrlListType);
        intent.putStringArrayListExtra("LanUrlList", lanUrlList);
        intent.putExtra("title", title);
        intent.putExtra("isCopy", isCopy);
        return intent;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hd_activity_select_copy_link);
        // The layout's share view is not used on this screen, so it is hidden before anything else
        // is set up.
        findViewById(R.id.share).setVisibility(View.GONE);
        // initToolbar must run before setToolbarPadding and before the title code below, because
        // both use mToolbar, which only initToolbar assigns.
        initToolbar();
        setToolbarPadding(mToolbar);
        UIUtils.adjustUI(findViewById(R.id.main_container));

        // Any exception while building rows is logged through DebugLog and swallowed, so the
        // screen keeps whatever rows were added before the failure.
        try {
            mInflater = LayoutInflater.from(this);
            mClipBoard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            mLinearLayoutCopyLinkContent = (LinearLayout) findViewById(R.id.linearLayout_CopyLinkContent);
            // Without the container nothing is listed, and the copy-all button never gets a
            // listener because that code comes later in this block.
            if (mLinearLayoutCopyLinkContent == null) {
                return;
            }
            Intent intent = getIntent();
            if (intent != null) {
                // The lists are cleared and then replaced by the Intent's lists, which may be null
                // when an extra is absent; the size checks below guard against that.
                mWanUrlList.clear();
                mLanUrlList.clear();
                mWanUrlList = intent.getStringArrayListExtra("WanUrlList");
                mWanUrlListType = intent.getStringArrayListExtra("WanUrlListType");
                mLanUrlList = intent.getStringArrayListExtra("LanUrlList");
                String title = intent.getExtras().getString("title");
                // A missing or empty title keeps the default toolbar text set in initToolbar.
                if (title != null && !title.isEmpty()) {
                    setTitle(title);
                    ((TextView) mToolbar.findViewById(R.id.toolbal_title_textView)).setText(title);
                }
                // A missing isCopy extra reads as false, which selects open-link mode.
                boolean isCopy = intent.getExtras().getBoolean("isCopy");

                // The WAN section, header first and then its rows, is built only when at least one
                // WAN URL exists, so an empty list adds no header.
                if (mWanUrlList != null && mWanUrlList.size() > 0) {
                    View link_internet_title = mInflater.inflate(R.layout.hd_component_copy_link_internet_title, null);
                    if (isCopy == false) {
                        TextView description = (TextView) link_internet_title.findViewById(R.id.description);
                        description.setText(getString(R.string.str_open_link_internet_description));
                    }
                    mLinearLayoutCopyLinkContent.addView(link_internet_title);

                    // An index loop is used because the label comes from mWanUrlListType at the
                    // same index; for example, i = 1 pairs the second URL with the second label.
                    for (int i = 0; i < mWanUrlList.size(); i++) {
                        final String url = mWanUrlList.get(i);
                        if (isCopy == true) {
                            View copy_link = mInflater.inflate(R.layout.hd_component_copy_link, null);
                            TextView share_domain = (TextView) copy_link.findViewById(R.id.share_domain);
                            share_domain.setText(mWanUrlListType.get(i));
                            TextView share_link = (TextView) copy_link.findViewById(R.id.share_link);
                            share_link.setText(url);
                            // Each row's button copies only that row's URL, which the lambda
                            // captured as the final local url.
                            copy_link.findViewById(R.id.copyButton).setOnClickListener(v -> {
                                mClipBoard.setText(url);
                                Toast.makeText(SelectCopyLinkActivity.this, R.string.copy_clipboard, Toast.LENGTH_SHORT).show();
                            });
                            mLinearLayoutCopyLinkContent.addView(copy_link);
                        } else {
                            View link_internet = mInflater.inflate(R.layout.hd_component_copy_link, null);
                            TextView share_link = (TextView) link_internet.findViewById(R.id.share_link);
                            share_link.setText(url);
                            link_internet.findViewById(R.id.copyButton).setOnClickListener(v -> {
                                // Opens the URL with whatever app handles ACTION_VIEW. finish()
                                // then closes this picker, so pressing back from the viewer does
                                // not return here.
                                startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));
                                finish();
                            });
                            mLinearLayoutCopyLinkContent.addView(link_internet);
                        }
                    }
                }
                // LAN rows are added after all WAN rows, so the list always shows WAN links first
                // and then LAN links.
                if (mLanUrlList != null && mLanUrlList.size() > 0) {
                    View link_lan_title = mInflater.inflate(R.layout.hd_component_copy_link_lan_title, null);
                    if (isCopy == false) {
                        TextView description = (TextView) link_lan_title.findViewById(R.id.description);
                        description.setText(getString(R.string.str_open_link_lan_description));
                    }
                    mLinearLayoutCopyLinkContent.addView(link_lan_title);
                    for (final String url : mLanUrlList) {
                        if (isCopy == true) {
                            View copy_link = mInflater.inflate(R.layout.hd_component_copy_link, null);
                            TextView share_network_name = (TextView) copy_link.findViewById(R.id.share_domain);
                            // LAN rows have no label list, so every LAN row shows the same fixed
                            // label.
                            share_network_name.setText("Lan IP");
                            TextView share_link = (TextView) copy_link.findViewById(R.id.share_link);
                            share_link.setText(url);
                            copy_link.findViewById(R.id.copyButton).setOnClickListener(v -> {
                                mClipBoard.setText(url);
                                Toast.makeText(SelectCopyLinkActivity.this, R.string.copy_clipboard, Toast.LENGTH_SHORT).show();
                            });
                            mLinearLayoutCopyLinkContent.addView(copy_link);
                        } else {
                            View link_lan_url = mInflater.inflate(R.layout.hd_component_copy_link, null);
                            TextView share_link = (TextView) link_lan_url.findViewById(R.id.share_link);
                            share_link.setText(url);
                            link_lan_url.findViewById(R.id.copyButton).setOnClickListener(v -> {
                                startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));
                                finish();
                            });
                            mLinearLayoutCopyLinkContent.addView(link_lan_url);
                        }
                    }
                }
                TextView copyAllButton = (TextView) findViewById(R.id.copyAllButton);
                if (isCopy == true) {
                    if (copyAllButton != null) {
                        copyAllButton.setOnClickListener(v -> {
                            // The string is built at click time from the fields, WAN first and
                            // then LAN, with each URL followed by a space and a newline; for
                            // example, WAN ["a","b"] and LAN ["c"] give "a \nb \nc \n".
                            String saveStr = "";
                            for (String iter : mWanUrlList) {
                                saveStr = saveStr + iter + " \n";
                            }
                            if (mLanUrlList != null) {
                                for (String iter : mLanUrlList) {
                                    saveStr = saveStr + iter + " \n";
                                }
                            }
                            mClipBoard.setText(saveStr);
                            Toast.makeText(SelectCopyLinkActivity.this, R.string.copy_clipboard, Toast.LENGTH_SHORT).show();
                        });
                    }
                } else if (copyAllButton != null) {
                    // In open mode there is nothing to copy, so the button is removed from the
                    // layout.
                    copyAllButton.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    @Override
    protected void initToolbar() {
        mToolbar = findViewById(R.id.share_toolbar);
        TextView toolbarTitle = mToolbar.findViewById(R.id.toolbal_title_textView);
        // Default title, replaced in onCreate when the Intent carries a non-empty title.
        toolbarTitle.setText(getString(R.string.create_only));
        setSupportActionBar(mToolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The built-in ActionBar title is turned off because the toolbar's own TextView shows
            // the title. The up arrow is enabled, and its taps arrive in onOptionsItemSelected as
            // android.R.id.home.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow goes through onBackPressed, so both ways out set the same result.
        if(id == android.R.id.home){
            onBackPressed();
            return true;
        }else{
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            // Tells the caller that the screen was left without a result.
            setResult(Activity.RESULT_CANCELED);
            finish();
        } catch (NullPointerException e) {
            finish();
        }
    }
}
