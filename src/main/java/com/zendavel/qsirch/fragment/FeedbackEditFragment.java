/*
 * Lets the user type a problem report or a suggestion and hands it to a mail app through an
 * ACTION_SEND chooser. init reads the app label and focuses the text box with the keyboard forced
 * open. The options menu handler builds the message from getEmailTitle, getEmailData, the typed
 * text and getEmail, and in report mode adds the zipped log from getEmailAttachment.
 * mIsGotoFeedback picks report or suggestion mode for the title, the body header and the
 * attachment. The two chooser flags are set before the chooser starts and advanced in onStop, so
 * onResume pops the back stack once the user comes back from the chooser.
 */
package com.zendavel.qsirch.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zendavel.qsirch.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.LogReporter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FeedbackEditFragment extends QBU_BaseFragment {
    private String mAppName = null;
    protected EditText mEditText = null;
    /**
     * True selects report mode (report-issue title, request for details, log attachment) and false
     * selects suggestion mode; set it through setIsGoToFeedback before the title or message is
     * built.
     */
    private boolean mIsGotoFeedback = true;
    private Activity mFragActivity = null;
    /**
     * Set when the chooser is launched. If the fragment stops while it is still set, onStop marks
     * mChooserStarted, and the next onResume clears both flags and pops the back stack.
     */
    private boolean mHookChooserResult = false;
    private boolean mChooserStarted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }//onCreate

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1000 matches the chooser launch in onOptionsItemSelected; a result clears the hook
        // only after onStop has recorded that the chooser took over.
        if(requestCode == 1000){
            if(mChooserStarted) {
                mHookChooserResult = false;
            }
        }
    }//onActivityResult

    @Override
    protected boolean init(ViewGroup container) {
        // The title, menu handler, keyboard helper and message builders all read mFragActivity, so
        // they depend on init having run first.
        mFragActivity = getActivity();
        Context context = mFragActivity.getApplicationContext();
        ApplicationInfo info = context.getApplicationInfo();
        int appInfo = info.labelRes;
        // The app name comes from the manifest label resource and appears in both the subject and
        // the version line of the body.
        mAppName = getString(appInfo);
        try{
            setActionBarDisplayHomeAsUpEnabled(true);
            mEditText = (EditText) mFragActivity.findViewById(R.id.editText);
            mEditText.requestFocus();

            InputMethodManager imm = (InputMethodManager) mFragActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Forces the soft keyboard open so the user can type at once; a failure here is only
            // logged and init still returns true.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }catch(Exception e){
            DebugLog.log(e);
        }

        return true;
    }

    public void setIsGoToFeedback(boolean isGoToFeedback){
        mIsGotoFeedback = isGoToFeedback;
    }
    /**
     * Picks the report-issue or suggestions title from the current mode; it reads mFragActivity,
     * which init sets.
     */
    @Override
    public String getActionBarTitleString() {
        return mFragActivity.getString(mIsGotoFeedback?R.string.qbu_reportissue:R.string.qbu_suggestions);
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    public boolean processBackPressed() {
        dismissKeyboard();
        return false;
    }
    @Override
    public void onPause() {
        dismissKeyboard();
        super.onPause();
    }//onPause

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the hook means a later stop that has nothing to do with the chooser no longer
        // marks it as started.
        if(mHookChooserResult){
            mHookChooserResult = false;
        }
        // True only if onStop ran while the chooser was hooked, that is, the user is returning
        // from the chooser; the fragment manager's back stack is then popped.
        if(mChooserStarted) {
            mChooserStarted = false;
            getFragmentManager().popBackStack();
        }
    }//onResume

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_user_feedback_edit_base_activity;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Reached when the chooser covers the screen enough to stop this fragment; the flag tells
        // onResume to act.
        if(mHookChooserResult){
            mChooserStarted = true;
        }
    }
    @Override
    protected void doConfigurationChanged(Configuration newBuilderConfig) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try{
            dismissKeyboard();
            // The Home item only gets the keyboard dismissal done above, and every other item id
            // is treated as send; both paths return true.
            switch(item.getItemId()){
                case android.R.id.home:
                    break;
                default:
                    final String strText;
                    if (null != mEditText){
                        strText = String.valueOf(mEditText.getText());
                    }else{
                        strText = "";
                    }
                    Log.i("Sendmail","Text:" + strText);
                    // String.valueOf never yields null here, so this really tests for an empty
                    // box. Whitespace-only text passes and is sent, while empty text shows a
                    // dialog and returns without launching anything.
                    if(strText == null || strText.isEmpty()){
                        AlertDialog.Builder builder = new AlertDialog.Builder(mFragActivity);
                        builder.setCancelable(true);
                        builder.setMessage(R.string.qbu_you_have_not_provided_any_information_regarding);
                        builder.setPositiveButton(R.string.qbu_ok, null);
                        builder.show();
                        return true;
                    }
                    final Uri fileUri;
                    // Only report mode attaches the zipped log; a null from getEmailAttachment
                    // means the message is sent without an attachment.
                    if(mIsGotoFeedback) {
                        fileUri = getEmailAttachment();
                    }else{
                        fileUri = null;
                    }
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getEmailTitle());
                    // The body is the device and version block from getEmailData, a newline, then
                    // the user's text.
                    sendIntent.putExtra(Intent.EXTRA_TEXT,  getEmailData() + "\n"+ strText);

                    sendIntent.putExtra(Intent.EXTRA_EMAIL, getEmail());
                    sendIntent.setType("message/rfc822");
                    // With an attachment the type changes from message/rfc822 to text/plain, and
                    // read permission on the URI is granted to the receiving app.
                    if (fileUri != null) {
                        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                        Log.i("Sendmail","Log File:" + fileUri.toString());
                    }

                    // Arms the hook and resets the started flag before launching, so a flag left
                    // over from an earlier send cannot pop the screen.
                    mHookChooserResult = true;
                    mChooserStarted = false;
                    if (mFragActivity.getCurrentFocus() != null){
                        QCL_ScreenUtil.hideSoftInput(mFragActivity, mFragActivity.getCurrentFocus().getWindowToken());
                    }
                    // Started from the activity with code 1000, the code onActivityResult checks,
                    // and with no chooser title.
                    mFragActivity.startActivityForResult(Intent.createChooser(sendIntent, null), 1000);
                    break;
            }
        }catch(Exception e){
            // Any failure while building or launching is printed and logged, and the item is still
            // reported as handled.
            e.printStackTrace();
            DebugLog.log(e);
        }

        return true;
    }//onOptionsItemSelected

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try{
            inflater.inflate(R.menu.qbu_feedback_option_actions, menu);
        }catch(Exception e){
            DebugLog.log(e);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Exceptions are printed and ignored, for example when the text box was not found in init.
     */
    private void dismissKeyboard(){
        try{
            InputMethodManager imm = (InputMethodManager) mFragActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void deinit() {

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

    /**
     * In report mode this starts with a request for details framed by blank lines, then adds
     * "[Name Version: x]", "[Device Information: maker model]" and "[Android version: x]" lines.
     * If the package lookup throws, nothing has been appended and an empty string is returned.
     */
    protected String getEmailData() {
        String strData = "";
        try {
            PackageInfo pInfo = mFragActivity.getPackageManager().getPackageInfo(mFragActivity.getPackageName(), 0);
            if(mIsGotoFeedback){
                strData += "\n"+ mFragActivity.getString(R.string.qbu_str_please_provide_detail_information) + "\n\n";
            }
            strData += "[" + mAppName + " Version: " + pInfo.versionName + "]\n";
            strData += "[Device Information: " + Build.MANUFACTURER + " " + Build.MODEL + "]\n";
            strData += "[Android version: " + Build.VERSION.RELEASE + "]\n";
        }
        catch (PackageManager.NameNotFoundException er) {
            DebugLog.log(er);
        }
        catch (Exception er) {
            DebugLog.log(er);
        }

        return strData;
    }

    /**
     * The subject is the app name, " issue report - ", the mode word, then a bracketed yyyy/MM/dd
     * HH:mm:ss timestamp with no space before it. The English locale keeps the digits in a fixed
     * form, and suggestion mode still says "issue report".
     */
    protected String getEmailTitle() {
        SimpleDateFormat sdf = new SimpleDateFormat("[yyyy/MM/dd HH:mm:ss]", Locale.ENGLISH);
        String sDate = sdf.format(new Date());
        return mAppName + " issue report - " + (mIsGotoFeedback?"Feedback":"Suggestions") + sDate;
    }

    /**
     * Returns null when there is no activity yet or zipping the log fails, so the caller sends
     * without an attachment.
     */
    protected Uri getEmailAttachment() {
        if(mFragActivity == null) return null;
        try {
            Uri fileUri = LogReporter.zipLogger(mFragActivity);
            return fileUri;
        }
        catch (Exception er) {
            DebugLog.log(er);
            return null;
        }
    }

    /**
     * EXTRA_EMAIL takes an array of recipients; like the other protected builders, this can be
     * overridden.
     */
    protected String [] getEmail() {
        return  new String[]{"mobile@vendor.example"};
    }
}
