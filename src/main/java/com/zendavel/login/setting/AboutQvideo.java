/*
 * Shows an about screen with the app version and build date, plus four text rows that each open
 * another screen when tapped. onCreate sets the layout, toolbar and title, then initLayout
 * attaches one shared click listener to every row, and that listener picks the target activity by
 * view id. The options menu adds a feedback item that builds a mail intent carrying app, device
 * and Android version details and hands it to a chooser. The home button closes the screen.
 */
package com.zendavel.login.setting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.zendavel.login.activity.BaseActivity;
import com.zendavel.login.naslogin.TutorialActivity;
import com.zendavel.mobile.R;
import com.zendavel.qsirch.util.UIUtils;
import com.lanmetro.debugtools.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AboutQvideo extends BaseActivity
{
    /**
     * Intent action set on the tutorial launch from the introduction row, so the tutorial screen
     * can be started with a known action.
     */
    public static final String ACTION_ABOUT_PAGE = "aboutpage";
    private TextView mTextViewIntroduction;
    private TextView mTextViewRequirements;
    private TextView mTextViewDisclaimer;
    private TextView mTextViewAboutQnap;
    
    /**
     * One listener serves all four rows; it branches on the clicked view id, and an id that
     * matches no case does nothing.
     */
    private View.OnClickListener infoClickEvent = new View.OnClickListener()
    {       
        @Override
        public void onClick(View v)
        {
        	DebugLog.log("[QNAP]---infoClickEvent, v.getId(): " + v.getId());
            switch(v.getId())
            {
	            case R.id.introductionText:
                {
                	Intent instructionIntent = new Intent();
                	instructionIntent.setAction(ACTION_ABOUT_PAGE);
                    instructionIntent.setClass(AboutQvideo.this, TutorialActivity.class);
                    startActivity(instructionIntent);          	
                }
                	break;
	            case R.id.requirementText:
                	Intent RequirementsintentRequirements = new Intent();
                	RequirementsintentRequirements.setClass(AboutQvideo.this, RequirementsActivity.class);
                    startActivity(RequirementsintentRequirements);                    	            	
                break;
    	        case R.id.disclaimerText:
                	Intent DisclaimerintentDisclaimer = new Intent();
                	DisclaimerintentDisclaimer.setClass(AboutQvideo.this, DisclaimerActivity.class);
                    startActivity(DisclaimerintentDisclaimer);                    	
    	        	break;
    	        case R.id.aboutqnapText:
                	Intent AboutqnapintentAboutqnap = new Intent();
                	AboutqnapintentAboutqnap.setClass(AboutQvideo.this, AboutQnapActivity.class);
                    startActivity(AboutqnapintentAboutqnap);                    	         	            	
                break;
            }
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);  
        // The layout must be set first, because initLayout looks up the rows by id and calls
        // setOnClickListener on them directly, which would fail on null views.
        setContentView(R.layout.hd_activity_about_qsirch);
        initToolbar();
        setToolbarTitle(getString(R.string.aboutTitle));
        initLayout(); 
        UIUtils.adjustUI(findViewById(R.id.main_container));
        try{
            // Flags 0 asks only for basic package info, which is enough for the version name. If
            // the lookup fails, the trace is printed and the version view keeps its layout text.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        	String versionText = getResources().getString(R.string.aboutVersion) + packageInfo.versionName;
        	TextView textviewVersion = (TextView) findViewById(R.id.versionText);
        	// The shown text is the aboutVersion string, the package version name, a dot, then the
        	// build_date string.
        	textviewVersion.setText(versionText + "." +  getResources().getString(R.string.build_date));
        }catch (PackageManager.NameNotFoundException e) {
           e.printStackTrace();
        }
    }

    
    /**
     * Every row id must exist in the layout, since a missing one gives a null view and a crash
     * when its listener is set.
     */
    private void initLayout()
    {
        mTextViewIntroduction = (TextView) findViewById(R.id.introductionText);
        mTextViewIntroduction.setOnClickListener(infoClickEvent);
        mTextViewRequirements = (TextView) findViewById(R.id.requirementText);
        mTextViewRequirements.setOnClickListener(infoClickEvent);
        mTextViewDisclaimer = (TextView) findViewById(R.id.disclaimerText);
        mTextViewDisclaimer.setOnClickListener(infoClickEvent);
        mTextViewAboutQnap = (TextView) findViewById(R.id.aboutqnapText);
        mTextViewAboutQnap.setOnClickListener(infoClickEvent);
    }
    
    /**
     * The lifecycle overrides only defer to the superclass.
     */
    @Override
    protected void onResume()
    {
        super.onResume();        
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * The up arrow finishes the activity and the feedback item starts the mail, both reporting the
     * event as handled; any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
            case R.id.feedback:
                sendFeedbackMail();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Inflates the about menu, whose feedback item is handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.about_page_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Builds a send intent to the fixed support address, with a subject stamped with the current
     * time and a body listing the version name, maker, model and Android release, one per
     * bracketed line.
     */
    public void sendFeedbackMail()
    { 
        PackageInfo packageInfo;
        try{
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            Log.i("Status", "Send Email");
            String[] tos = {"support@company.example"};

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            // Locale.ENGLISH keeps the timestamp in Latin digits whatever the device language is.
            java.text.DateFormat dateFormat = new java.text.SimpleDateFormat("[yyyy/MM/dd HH:mm:ss]", Locale.ENGLISH);
            Date date = new Date();        
            String subject = "SplashActivity issue report " + dateFormat.format(date);
            String body = "[SplashActivity Version: " + packageInfo.versionName + "]\n";
            body += "[Device Information: " + Build.MANUFACTURER + " " + Build.MODEL + "]\n";
            body += "[Android version: " + Build.VERSION.RELEASE + "]\n";

            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, body);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, tos);
            // The message/rfc822 type limits the chooser to apps that handle mail.
            emailIntent.setType("message/rfc822");

            // A null title gives the system's default chooser title, and the user picks the mail
            // app each time.
            startActivity(Intent.createChooser(emailIntent, null));
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
    }
}
