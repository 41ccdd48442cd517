/*
 * Shows one license text in a WebView inside a fragment, with a waiting dialog while the page
 * loads. The page URL and the action-bar title are set through setContent and setTitle, which must
 * be called before init runs, because init loads the URL only once and getActionBarTitleString
 * reads the title back. CustomWebClient drives the waiting dialog through showLoadingCursor: a
 * page start shows it, and a page finish or a load error hides it. If back is pressed while the
 * dialog is up, LoadingHandlerKeyBackListener passes the back press to the activity and dismisses
 * the dialog.
 */
package com.lanmetro.base.ui.activity.license;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;

public class QBU_LicenseContent extends QBU_BaseFragment {
    /**
     * Defaults to a bundled asset page, so a fragment shown without a setContent call still loads
     * something.
     */
    private String displayLicense = "file:///android_asset/apache_v2.txt";
    private String displayTitle = "";
    private WebView myBrowser;
    private CustomWebClient customWebClient = null;
    /**
     * Created in init; if init throws before that point it stays null, and showLoadingCursor then
     * does nothing.
     */
    protected Handler mProgressHandler;

    public QBU_LicenseContent() {
        super();
    }

    public void setContent(String url){
        this.displayLicense = url;
    }

    public void setTitle(String resourceName){
        this.displayTitle = resourceName;
    }

    @Override
    public boolean processBackPressed() {
        return false;
    }

    @Override
    protected void deinit() {

    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_license_content;
    }

    @Override
    protected boolean init(ViewGroup contentView) {
        // Any exception is printed and init still returns true, even if the page never started
        // loading.
        try {
            myBrowser = (WebView) contentView.findViewById(R.id.mybrowser);
            mProgressHandler = QBU_DialogManagerV2.getWaitingDialogHandler(getActivity(), "", false, new LoadingHandlerKeyBackListener());
            myBrowser.setVerticalScrollBarEnabled(true);
            myBrowser.setHorizontalScrollBarEnabled(true);
            customWebClient = new CustomWebClient();
            myBrowser.setWebViewClient(customWebClient);
            // Loads the URL held at this moment; a later setContent call does not reload the page.
            myBrowser.loadUrl(displayLicense);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public class LoadingHandlerKeyBackListener implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (QBU_LicenseContent.this.getActivity() != null) {
                    QBU_LicenseContent.this.getActivity().onBackPressed();
                }
                dialog.dismiss();
            }
            // Returns false, so the key event is not reported as consumed, even after back has
            // been handled.
            return false;
        }
    }

    /**
     * sendEmptyMessage only queues the message, so the dialog changes when the handler's looper
     * processes it, not during this call.
     */
    private void showLoadingCursor(boolean show){
        if(mProgressHandler!=null){
            // message 1 shows the waiting dialog, message 2 hides it
            if(show) {
                mProgressHandler.sendEmptyMessage(1);
            }else{
                mProgressHandler.sendEmptyMessage(2);
            }
        }
    }

    private class CustomWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showLoadingCursor(true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            showLoadingCursor(false);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Hiding on error as well as on finish keeps the dialog from staying up after a failed
            // load.
            super.onReceivedError(view, request, error);
            showLoadingCursor(false);
        }
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {

    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    @Override
    public String getActionBarTitleString() {
        // Empty until setTitle is called.
        return displayTitle;
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }
}
