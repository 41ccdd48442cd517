/*
 * Inflates the size dialog layout and prefills its comparison spinner, number field and unit
 * spinner from the CustomSize given to the constructor. It then turns each button tap into exactly
 * one listener call. The result goes only through the listener, and nothing is written back to the
 * stored customSize. Back and outside taps do not close the dialog, so the user leaves it through
 * Apply or Cancel.
 */
package com.zendavel.qsirch.widget.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.zendavel.qsirch.R;
import com.zendavel.qsirch.models.CustomSize;
import com.zendavel.qsirch.widget.dialog.interfaces.OnCustomSizeDialogListener;

import java.util.Arrays;

/**
 * Asks for a custom size filter: a comparison (">" or "<"), a number and a unit (KB, MB, GB), starting from the given
 * size (or empty). Apply with a number hands the listener the new CustomSize; Cancel calls its negative callback.
 */
public class FilterCustomSizeDialog {

    private Context context;
    private CustomSize customSize;

    public FilterCustomSizeDialog(Context context, CustomSize customSize) {
        this.context = context;
        this.customSize = customSize;
    }

    public void show(final OnCustomSizeDialogListener listener) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.filter_custom_size_dialog, null);
        final Spinner compare = rootView.findViewById(R.id.size_compare);
        final EditText number = rootView.findViewById(R.id.size_number);
        final Spinner unit = rootView.findViewById(R.id.size_unit);
        if (customSize != null) {
            // The stored compare text must equal an entry of R.array.custom_size_compare exactly;
            // a text missing from that array makes indexOf return -1.
            compare.setSelection(Arrays.asList(context.getResources().getStringArray(R.array.custom_size_compare)).indexOf(customSize.getCompare()));
            number.setText(customSize.getNumber());
            // The unit is held in the bytes field and matched the same way, against
            // R.array.custom_size_unit.
            unit.setSelection(Arrays.asList(context.getResources().getStringArray(R.array.custom_size_unit)).indexOf(customSize.getBytes()));
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.custom_size)
                .setView(rootView)
                .setCancelable(false)
                .setPositiveButton(R.string.str_apply, (dialog, which) -> {
                    // A blank or spaces-only number counts as Cancel, so onPositiveButtonClick
                    // never receives an empty number.
                    if (number.getText().toString().trim().isEmpty()) {
                        listener.onNegativeButtonButtonClick();
                        return;
                    }
                    // A new CustomSize is built here, which leaves the one passed to the
                    // constructor untouched.
                    CustomSize size = new CustomSize();
                    size.setCompare(compare.getSelectedItem().toString());
                    size.setNumber(number.getText().toString().trim());
                    size.setBytes(unit.getSelectedItem().toString());
                    listener.onPositiveButtonClick(size);
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> listener.onNegativeButtonButtonClick())
                .show();
    }
}
