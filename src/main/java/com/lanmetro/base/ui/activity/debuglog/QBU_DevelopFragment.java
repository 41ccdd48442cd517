/*
 * Builds the developer-mode screen inside the base fragment's content frame. init wires four
 * things: a logger label that counts taps, a clean-log action with a confirmation dialog, an
 * optional diagnostic-send button, and two switches whose changes all arrive in onCheckedChanged.
 * Turning the logger switch on asks for confirmation before LogReporter starts recording, and
 * setLoggerRelatedButtonColor recolors the clean and send controls to match. Turning the debug
 * switch off asks before clearing the stored debug flag and leaving the screen.
 * enableCustomerPortal has to be called before init, because init reads mEnableCustomerPortal when
 * it sets up the send button.
 */
package com.lanmetro.base.ui.activity.debuglog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.zendavel.deviceicon.imp.Setting;
import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.drawertoolbar.QBU_MainFrameWithSlideMenu;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.LogReporter;

/**
 * Registers itself as the listener on both switches, so onCheckedChanged tells them apart by view
 * ID.
 */
public class QBU_DevelopFragment extends QBU_BaseFragment implements CompoundButton.OnCheckedChangeListener {
    private TextView tvDeleteRecord;
    private Button sendBtn;
    /**
     * Callback run when the diagnostic send button is clicked; it can only be supplied through
     * enableCustomerPortal.
     */
    public interface OnCustomerPortal{
        void onStart();
    }
    private OnCustomerPortal mOnCustomerPortal;


    @Override
    protected boolean hasFragmentOptionsMenu() {

        return true;
    }

    @Override
    protected int getIdFragmentContentLayout() {

        return R.layout.qbu_layout_develop_fragment;
    }

    @Override
    public String getActionBarTitleString() {

        return getString(R.string.qbu_developer_mode);
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    /**
     * Counts taps on the logger label and is never reset, so every tap from the tenth onward
     * enables NAS icon debug mode again and shows the toast again.
     */
    protected int nClickCounter = 0;
    private boolean mEnableCustomerPortal=false;

    @Override
    protected boolean init(ViewGroup frameContent) {

        // Fills qbu_detail_logger with the application's label; the array is cast to Object[] so
        // String.format takes it as the varargs list rather than as one argument.
        String logString[] = {getString(getActivity().getApplicationContext().getApplicationInfo().labelRes)};
        String strLogger = String.format(getString(R.string.qbu_detail_logger), (Object[] )logString);
        TextView tvLogger = (TextView) frameContent.findViewById(R.id.IDTV_DETAIL_LOGGER);
        tvLogger.setText(strLogger);

        tvLogger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugLog.log("0623 nClickCounter:"+nClickCounter);
                // Pre-increment means the tenth tap (counter 9 becomes 10) is the first to pass;
                // after twelve taps debug mode has been switched on three times.
                if(++nClickCounter >= 10 ){
                    DebugLog.log("0623 enable debug mode ");
                    Setting.changeNASIconDebugMode(getActivity(),true);
                    Toast.makeText(getActivity().getApplicationContext(),"start NAS icon debug mode", Toast.LENGTH_LONG).show();
                }
            }
        });
        tvDeleteRecord = (TextView) frameContent.findViewById(R.id.IDBTN_Clean);
        tvDeleteRecord.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setMessage(getString(R.string.qbu_message_clean_logger));
                alertDialogBuilder.setPositiveButton(getString(R.string.qbu_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {

                                // After the log file is cleaned, recording that was active is
                                // stopped and started again with the same filter, so logging
                                // carries on after the clean.
                                LogReporter.cleanLoggerFile(getActivity());
                                String strLogFilter = getActivity().getString(R.string.DEBUG_LOG_FILTER);

                                if (LogReporter.getLogReorterEnabled(getActivity())) {
                                    LogReporter.sharedInstance().StopRecord();
                                    LogReporter.sharedInstance().StartRecord (getActivity().getApplicationContext(), strLogFilter);
                                }
                            }
                        });

                alertDialogBuilder.setNegativeButton(getString(R.string.qbu_no_thanks),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });

        sendBtn = (Button) frameContent.findViewById(R.id.btn_send_diagnostic_data);
        // The send button is shown and wired only when enableCustomerPortal ran before init;
        // otherwise its visibility is left as the layout sets it, though
        // setLoggerRelatedButtonColor still changes its background.
        if(mEnableCustomerPortal){
            sendBtn.setVisibility(View.VISIBLE);
            sendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnCustomerPortal!=null){
                        mOnCustomerPortal.onStart();
                    }
                }
            });
        }

        SwitchCompat swLogger = (SwitchCompat) frameContent.findViewById(R.id.switchLogger);
        final String strLogFilter = getActivity().getString(R.string.DEBUG_LOG_FILTER);
        // The listener is attached before setChecked, so if the stored logger state changes the
        // switch here, onCheckedChanged runs at once; turning it on this way opens the enable
        // dialog.
        swLogger.setOnCheckedChangeListener(this);
        swLogger.setChecked (LogReporter.isLogReorterEnabled(getActivity().getApplicationContext(), strLogFilter));

        SwitchCompat swEnableDebug = (SwitchCompat) frameContent.findViewById(R.id.switch_enable_debug);
        swEnableDebug.setOnCheckedChangeListener(this);
        // The debug switch always starts on; onCheckedChanged does nothing for the on state, so
        // only a later switch-off by the user reaches the confirmation dialog.
        swEnableDebug.setChecked(true);
        return true;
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
    protected void doConfigurationChanged(Configuration newConfig) {

    }

    @Override
    protected void deinit() {

    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {

        int viewID = buttonView.getId();

        // Only unchecking the debug switch does anything; checking it needs no action.
        if (viewID == R.id.switch_enable_debug) {
            if (!isChecked) {
                QBU_DialogManagerV2.showAlertDialog3(getActivity(), getString( R.string.qbu_developer_mode),
                        String.format(getString(R.string.qbu_warrning_close_develop_mode), getString(R.string.qbu_help_and_feedback)),
                        0, true, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Confirming clears the stored internal debug flag, closes the log
                                // report UI and turns off NAS icon debug mode. DebugLog then stays
                                // enabled only if the app is built debuggable. The screen is left
                                // by a back press in a slide-menu host, otherwise by finishing the
                                // activity.
                                getActivity().getSharedPreferences("qbu_preferences", Context.MODE_PRIVATE).edit().remove("diagnostic_log_enable_internal_debug_mode").commit();
                                LogReporter.closeLogReportUI(getActivity());
                                Setting.changeNASIconDebugMode(getActivity(), false);
                                
                                DebugLog.setEnable((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

                                if( getActivity() instanceof QBU_MainFrameWithSlideMenu ) {
                                    getActivity().onBackPressed();
                                }
                                else {
                                    if( getFragmentManager() != null ) {
                                        getActivity().finish();

                                    }
                                }
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Both declining and cancelling set the switch back on; because
                                // that is the checked state, onCheckedChanged ignores it and no
                                // dialog opens again.
                                buttonView.setChecked(true);
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {

                                buttonView.setChecked(true);
                            }
                        }, true, true);
            }
        } else if (viewID == R.id.switchLogger) {
            // Turning the logger on opens a confirmation dialog; the controls are recolored as
            // enabled right after show, before the user answers.
            if (isChecked) {
                final String strLogFilter = getActivity().getString(R.string.DEBUG_LOG_FILTER);

                AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(getActivity(),R.style.AlertDialogTheme);
                dlgAlert.setTitle(getString(R.string.qbu_diagnostic_logging));
                dlgAlert.setMessage(getString(R.string.qbu_warrning_logger));

                dlgAlert.setPositiveButton(getString(R.string.qbu_enable),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        LogReporter.setLogReorter(getActivity().getApplicationContext(), true, strLogFilter);
                        // The switch is re-synced to what LogReporter reports. If enabling did not
                        // take, setChecked(false) sends the switch through the off branch below,
                        // which disables logging and recolors the controls.
                        buttonView.setChecked (LogReporter.isLogReorterEnabled(getActivity(), strLogFilter));
                        setLoggerRelatedButtonColor(true);
                    }
                });
                dlgAlert.setNegativeButton(getString(R.string.qbu_no_thanks),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        LogReporter.setLogReorter(getActivity().getApplicationContext(), false);
                        Setting.changeNASIconDebugMode(getActivity(), false);
                        // The switch now turns off, so the off branch runs through the listener
                        // and repeats the disable calls before this method's own recolor.
                        buttonView.setChecked (LogReporter.isLogReorterEnabled(getActivity(), strLogFilter));
                        setLoggerRelatedButtonColor(false);
                    }
                });
                dlgAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                        // Same as declining but without an explicit recolor here; that is left to
                        // the off branch, which the re-sync to unchecked triggers.
                        LogReporter.setLogReorter(getActivity().getApplicationContext(), false);
                        Setting.changeNASIconDebugMode(getActivity(), false);
                        buttonView.setChecked (LogReporter.isLogReorterEnabled(getActivity(), strLogFilter));
                    }
                });
                dlgAlert.show();
                setLoggerRelatedButtonColor(true);
            } else {
                // Turning the logger off needs no confirmation: recording and NAS icon debug mode
                // are switched off at once.
                LogReporter.setLogReorter(getActivity().getApplicationContext(), false);
                Setting.changeNASIconDebugMode(getActivity(),false);
                setLoggerRelatedButtonColor(false);
            }
        }
    }

    @Override
    public boolean processBackPressed() {
        return false;
    }

    /**
     * Uses the views that init looked up, so it must run after init; it is called only from
     * onCheckedChanged and its dialog callbacks.
     */
    private void setLoggerRelatedButtonColor(boolean enable) {
        if (enable) {
            tvDeleteRecord.setTextColor(getActivity().getResources().getColor(R.color.develop_delete_record_enable));
            sendBtn.setBackgroundResource(R.drawable.developer_button_rounded_corners_enable);
        }else {
            tvDeleteRecord.setTextColor(getActivity().getResources().getColor(R.color.develop_delete_record_disable));
            sendBtn.setBackgroundResource(R.drawable.developer_button_rounded_corners_disable);
        }

    }
    /**
     * Must be called before the fragment's init runs; a later call stores the callback but the
     * send button is then never shown or wired.
     */
    public void enableCustomerPortal(OnCustomerPortal onCustomerPortal){
        mEnableCustomerPortal = true;
        mOnCustomerPortal = onCustomerPortal;
    }

}
