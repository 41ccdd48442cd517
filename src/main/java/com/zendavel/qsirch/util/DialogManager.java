/*
 * Static helpers that build and show AlertDialogs on the UI thread of the Activity passed as
 * context, plus one helper that hides the soft keyboard. The multi-item dialog is kept in a static
 * field, so each new call first cancels the one shown before and the cancel button can reach the
 * current one; the yes/no and single-button alerts are local and never tracked. Every show method
 * casts context to Activity, posts its work with runOnUiThread and logs any exception it catches
 * through DebugLog instead of rethrowing it.
 */
package com.zendavel.qsirch.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.zendavel.qsirch.R;
import com.lanmetro.base.ui.widget.dialog.QBU_CustomizedSimpleAdapter;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

public class DialogManager {

    /**
     * Map keys each HashMap item must use; the adapter in showMultiItemDialog binds them to the
     * master and slave text views of each row.
     */
    public static final String LISTVIEW_ITEM_MASTER_INFO = "item_master_info";
    public static final String LISTVIEW_ITEM_SLAVE_INFO = "item_slave_info";
    public static final int WAITING_DIALOG_SHOW = 1;
    public static final int WAITING_DIALOG_DISMISS = 2;
    public static String mFileName;
    private static ProgressDialog mWaitingDialog;
    /**
     * The one multi-item dialog currently tracked; replaced on every showMultiItemDialog call and
     * read by its cancel button.
     */
    private static AlertDialog alertDialog = null;


    /**
     * Shorthand with no icons: passes a null iconList down to the next overload.
     */
    public static void showMultiItemDialog(Context context, String title, final ArrayList<HashMap<String, Object>> arrayItemList, boolean rememberSettingShow, boolean isRememberSetting, final CompoundButton.OnCheckedChangeListener rememberSetting, final View.OnClickListener cancelBtnClicked, final View.OnClickListener listViewItemSelected) {
        showMultiItemDialog(context, title, arrayItemList, null, rememberSettingShow, isRememberSetting, rememberSetting, cancelBtnClicked, listViewItemSelected);
    }

    /**
     * Shorthand that always shows the cancel button by passing true for its visibility.
     */
    public static void showMultiItemDialog(Context context, String title, final ArrayList<HashMap<String, Object>> arrayItemList, final ArrayList<Integer> iconList, boolean rememberSettingShow, boolean isRememberSetting, final CompoundButton.OnCheckedChangeListener rememberSetting, final View.OnClickListener cancelBtnClicked, final View.OnClickListener listViewItemSelected) {
        showMultiItemDialog(context, title, arrayItemList, iconList, rememberSettingShow, isRememberSetting, rememberSetting, cancelBtnClicked, true, listViewItemSelected);

    }

    public static void showMultiItemDialog(final Context context, final String title, final ArrayList<HashMap<String, Object>> arrayItemList, final ArrayList<Integer> iconList, final boolean rememberSettingShow, final boolean isRememberSetting, final CompoundButton.OnCheckedChangeListener rememberSetting, final View.OnClickListener cancelBtnClicked, final boolean cancleBtnVisibility, final View.OnClickListener listViewItemSelected) {
        try {
            // Runs before the null check, so even a call with a null context closes the previous
            // multi-item dialog.
            if (alertDialog != null) {
                alertDialog.cancel();
            }
            // A context that is not an Activity makes the cast below throw ClassCastException,
            // which the catch at the end logs, so no dialog appears.
            if (context == null) return;

            ((Activity) (context)).runOnUiThread(new Runnable() {
                public void run() {
                    View alertDialogView = null;

                    if (context.getApplicationContext() != null) {
                        alertDialogView = View.inflate(context, R.layout.qbu_multi_item_dialog, null);
                        ListView listView = (ListView) alertDialogView.findViewById(R.id.listView_Items);

                        CheckBox rememberCheckBox = (CheckBox) alertDialogView.findViewById(R.id.checkBox_RememberSetting);
                        // The initial state is set before the listener is attached, so the
                        // caller's rememberSetting callback is not fired for the starting value,
                        // only for user changes.
                        rememberCheckBox.setChecked(isRememberSetting);
                        rememberCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                                if (rememberSetting != null) rememberSetting.onCheckedChanged(view, isChecked);
                            }
                        });

                        // The remember row is hidden with GONE, not INVISIBLE, so it takes no
                        // space when rememberSettingShow is false.
                        if (rememberSettingShow) {
                            ((RelativeLayout) alertDialogView.findViewById(R.id.relativeLayout_RememberSetting)).setVisibility(View.VISIBLE);
                            rememberCheckBox.setFocusable(true);
                            rememberCheckBox.requestFocus();
                        } else {
                            ((RelativeLayout) alertDialogView.findViewById(R.id.relativeLayout_RememberSetting)).setVisibility(View.GONE);
                        }

                        Button cancelBtn = (Button) alertDialogView.findViewById(R.id.button_Cancel);

                        // Hiding the button leaves its click listener in place; it just cannot be
                        // reached.
                        if (!cancleBtnVisibility) {
                            cancelBtn.setVisibility(View.GONE);
                        }
                        cancelBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Dismisses whatever dialog the static field holds when clicked,
                                // which is this one unless a later call has already replaced it.
                                alertDialog.dismiss();
                                if (cancelBtnClicked != null) cancelBtnClicked.onClick(view);
                            }
                        });
                        cancelBtn.setFocusable(true);
                        // Up-focus from the cancel button goes to the checkbox only when that row
                        // is visible; otherwise default focus search applies.
                        if (rememberSettingShow) {
                            cancelBtn.setNextFocusUpId(R.id.checkBox_RememberSetting);
                        }

                        // Each HashMap row fills a two-line item: LISTVIEW_ITEM_MASTER_INFO goes
                        // to the master text view and LISTVIEW_ITEM_SLAVE_INFO to the slave one,
                        // with iconList (possibly null) passed along.
                        QBU_CustomizedSimpleAdapter adapter = new QBU_CustomizedSimpleAdapter(context,
                                                                                              arrayItemList,
                                                                                              iconList,
                                                                                              R.layout.qbu_two_line_info_item,
                                                                                              new String[]{LISTVIEW_ITEM_MASTER_INFO, LISTVIEW_ITEM_SLAVE_INFO},
                                                                                              new int[]{R.id.textView_MasterDescriptor, R.id.textView_SlaveDescriptor}
                        );
                        // Item taps are delivered through the adapter's click listener; no
                        // OnItemClickListener is set on the ListView itself.
                        adapter.setClickListener(listViewItemSelected);
                        listView.setAdapter(adapter);

                        // On selection changes (such as key navigation) focus moves from the old
                        // child to the newly selected row. For a list of 3 items, position 2 is
                        // the last, and when the remember row is shown its down-focus target is
                        // set to the checkbox so navigation can leave the list.
                        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                                if (parent.getFocusedChild() != null) {
                                    parent.getFocusedChild().setFocusable(false);
                                }
                                if(view != null) {
                                    view.setFocusable(true);
                                    view.requestFocus();
                                }

                                if (position == (arrayItemList.size()-1)) {
                                    if(rememberSettingShow && view != null) {
                                        view.setNextFocusDownId(R.id.checkBox_RememberSetting);
                                    }
                                }

                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                        // Rows may take focus themselves, which the selection handler above relies
                        // on; CHOICE_MODE_NONE keeps rows from holding a checked state.
                        listView.setItemsCanFocus(true);
                        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                        listView.setFocusable(true);
                        listView.requestFocus();
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        // A null or empty title leaves the dialog without a title bar text.
                        if (null != title && !title.equals("")) {
                            builder.setTitle(title);
                        }
                        // Not cancelable, so the back key does not close it; the cancel button or
                        // a later call to this method closes it.
                        builder.setCancelable(false);
                        // Checked again inside run() because another call may have stored a dialog
                        // between the check at the top and the moment this Runnable runs.
                        if (alertDialog != null) {
                            alertDialog.cancel();
                        }
                        // Stored in the static field so both the cancel button and the next call
                        // to this method can close it.
                        alertDialog = builder.setView(alertDialogView).create();
                        alertDialog.show();
                    }
                }
            });
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }


    /**
     * Show alert dialog
     *
     * @param context Current activity context
     * @param title   The alert dialog title
     * @param icon    The icon resource ID
     * @param okClick The ok button clicked event
     * @param cancelClick The cancel button clicked event
     */
    public static void showAlertDialog(final Context context, final String title, final int icon,
                                       final DialogInterface.OnClickListener okClick, final DialogInterface.OnClickListener cancelClick) {
        // The null check sits outside the try, so a null context returns quietly; a non-Activity
        // context is caught and logged instead.
        if (context == null) return;
        try {
            ((Activity)context).runOnUiThread(new Runnable() {
                public void run() {
                    Context applicationContext = context.getApplicationContext();

                    if (null != applicationContext) {
                        // Unlike the message overload below, this one uses
                        // R.style.AlertDialogTheme for the builder.
                        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
                        builder.setCancelable(false);
                        builder.setTitle(title);
                        builder.setIcon(icon);
                        // Each button dismisses the dialog before calling the caller's listener,
                        // so that listener runs with the dialog already closing; both listeners
                        // may be null.
                        builder.setPositiveButton(applicationContext.getResources().getString(R.string.qbu_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                if (okClick != null) okClick.onClick(dialogInterface, i);
                            }
                        });
                        builder.setNegativeButton(applicationContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                if (cancelClick != null) cancelClick.onClick(dialogInterface, i);
                            }
                        });
                        // A local variable that shadows the static field, so these alerts are not
                        // cancelled by showMultiItemDialog and are not tracked anywhere.
                        AlertDialog alertDialog = builder.create();
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.show();
                    }
                }
            });
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Show alert dialog
     *
     * @param context   Current activity context
     * @param title     The alert dialog title
     * @param message   The message you plan to show in the dialog
     * @param icon      The icon resource ID
     * @param okClick   The ok button clicked event
     * @param cancelClick  The cancel button clicked event
     */
    public static void showAlertDialog(final Context context, final String title, final String message, final int icon,
                                       final DialogInterface.OnClickListener okClick, final DialogInterface.OnClickListener cancelClick) {
        // Same flow as the overload above but with a message line and the default builder theme.
        if (context == null) return;
        try {
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    Context applicationContext = context.getApplicationContext();

                    if (null != applicationContext) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setCancelable(false);
                        builder.setTitle(title);
                        builder.setMessage(message);
                        builder.setIcon(icon);
                        builder.setPositiveButton(applicationContext.getResources().getString(R.string.qbu_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                if (okClick != null) okClick.onClick(dialogInterface, i);
                            }
                        });
                        builder.setNegativeButton(applicationContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                if (cancelClick != null) cancelClick.onClick(dialogInterface, i);
                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.show();
                    }
                }
            });
        } catch (Exception e) {
            DebugLog.log(e);
        }

    }

    /**
     * Hide virtual keyboard
     *
     * @param context Current activity context
     * @param view    The current input box view
     */
    public static void hideKeyboard(Context context, View view) {
        // context and view must be non-null; flag 0 asks for no special hide behavior, and nothing
        // happens if the service is unavailable.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * OK-only variant: an icon of -1 means no icon is set, and with no negative button and
     * setCancelable(false), OK is the only way to close it.
     */
    public static void showAlertDialogWithSingleButton(final Context context, final String title, final int icon, final DialogInterface.OnClickListener okClick) {
        if (context == null) return;
        try {
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    Context applicationContext = context.getApplicationContext();

                    if (null != applicationContext) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setCancelable(false);
                        builder.setTitle(title);
                        if (icon != -1) {
                            builder.setIcon(icon);
                        }
                        builder.setPositiveButton(applicationContext.getResources().getString(R.string.qbu_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                if (okClick != null) okClick.onClick(dialogInterface, i);
                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.show();
                    }
                }
            });
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }


}
