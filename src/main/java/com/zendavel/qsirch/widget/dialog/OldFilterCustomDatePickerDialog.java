/*
 * A DialogFragment that lets the user pick a from date, a to date or both through read-only fields
 * that open DatePickerDialogs, then turns them into a range filter string reported to the host
 * activity through OnCompleteListener. onAttach requires the activity to implement that listener,
 * and onCreate stores the context the date pickers use. onCreateDialog inflates the layout, wires
 * the fields in initUI, and replaces the button handlers in onShow, so the dialog closes only
 * through explicit dismiss() calls.
 */
package com.zendavel.qsirch.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.zendavel.qsirch.R;
import com.zendavel.qsirch.widget.dialog.interfaces.OnCompleteListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class OldFilterCustomDatePickerDialog extends DialogFragment {

    private Context context;
    private OnCompleteListener mListener;
    private View rootView;
    /**
     * Used only for the day each picker opens on; it is read and never changed, so the pickers
     * always open on that day, not on a date already chosen.
     */
    final Calendar currentCalendar = Calendar.getInstance();
    private EditText fromEditText;
    private EditText toEditText;
    /**
     * Stays null until a Set click finds at least one field with text.
     */
    private String filterString;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept for the DatePickerDialogs opened from initUI's touch listeners.
        context = getActivity();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Fails at attach time with a clearer message if the host activity does not implement
            // OnCompleteListener.
            mListener = (OnCompleteListener) activity;
        }
        catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnCompleteListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        rootView = getActivity().getLayoutInflater().inflate(R.layout.filter_custom_date_dialog,null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(rootView);
        builder.setCancelable(false);
        builder.setTitle(R.string.str_filter_custom_date_picker);
        // No listeners here; the real handlers are set in onShow, because AlertDialog's own button
        // handling dismisses the dialog after every click.
        builder.setPositiveButton(getString(R.string.str_set), null);
        builder.setNegativeButton(getString(R.string.cancel), null);
        final AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);

        // Must follow the inflate above, since initUI looks up its views in rootView.
        initUI();

        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The dialog's buttons are only available once it is shown, so they are fetched in
                // onShow.
                Button posBtn = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                posBtn.setText(getString(R.string.str_set));
                //Override default dialog behavior
                posBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both fields filled with A and B give "A..B"; only from gives ">A"; only
                        // to gives "<B". If both are empty, filterString keeps its previous value,
                        // null at first, and that value is passed to the listener.
                        if(TextUtils.isEmpty(fromEditText.getText().toString()) == false && TextUtils.isEmpty(toEditText.getText().toString()) == false){
                            filterString = fromEditText.getText().toString() +".."+ toEditText.getText().toString();
                        }else {
                            if(TextUtils.isEmpty(fromEditText.getText().toString()) == false){
                                filterString = ">"+ fromEditText.getText().toString();
                            }else if(TextUtils.isEmpty(toEditText.getText().toString()) == false){
                                filterString = "<"+ toEditText.getText().toString();
                            }
                        }

                        if (mListener != null) {
                            mListener.onComplete(filterString);
                        }
                        // Needed because the replaced click listener no longer closes the dialog
                        // by itself.
                        dismiss();
                    }
                });

                Button negBtn = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
                negBtn.setText(getString(R.string.cancel));

                negBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });
            }
        });

        return alert;
    }

    private void initUI(){

        fromEditText = rootView.findViewById(R.id.from_date);
        toEditText = rootView.findViewById(R.id.to_date);

        // A null key listener blocks typing, so the fields only get values from the date picker.
        fromEditText.setKeyListener(null);
        toEditText.setKeyListener(null);

        fromEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Opening only on ACTION_DOWN means one touch opens one picker; returning false
                // leaves the event to the EditText's normal handling.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    new DatePickerDialog(context, new DateListener(fromEditText), currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH), currentCalendar.get(Calendar.DAY_OF_MONTH)).show();
                }
                return false;
            }
        });

        toEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    new DatePickerDialog(context, new DateListener(toEditText), currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH), currentCalendar.get(Calendar.DAY_OF_MONTH)).show();
                }
                return false;
            }
        });
    }

    /**
     * Each field gets its own listener bound to that EditText, with its own calendar, so from and
     * to picks don't overwrite each other.
     */
    private class DateListener implements DatePickerDialog.OnDateSetListener {
        Calendar myCalendar;
        EditText etEvent;

        public DateListener(EditText etEvent){
            this.etEvent = etEvent;
            myCalendar = Calendar.getInstance();
        }

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            // Written as yyyy-MM-dd in an English locale so digits don't depend on the device
            // locale; monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            etEvent.setText(sdf.format(myCalendar.getTime()));
        }
    };
}
