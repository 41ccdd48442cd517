/*
 * Shows a region chooser with a global and a China radio button, preselected from
 * QCL_RegionUtil.isInChina. Choosing the other button saves its region through
 * QCL_RegionUtil.setCurrentSelectRegionToDB, calls the Callback and closes the dialog. A change of
 * selection commits at once with no confirm step, and Cancel closes the dialog without saving.
 */
package com.zendavel.qsirch.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import com.zendavel.qsirch.R;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;

public class SelectRegionDialog {

    private Context context;
    private AlertDialog alertDialog;

    public SelectRegionDialog(Context context) {
        this.context = context;
    }

    public void show(final Callback callback) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        builder.setTitle(context.getString(R.string.qbu_region_setting));
        View view = inflater.inflate(R.layout.dialog_select_region, null);
        final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radio_group);

        final RadioButton globalRBtn = (RadioButton) view.findViewById(R.id.radio_global);
        // The tags hold the stored region value, 0 for global and 1 for China, and the listener
        // reads them back with an int cast.
        globalRBtn.setChecked(!QCL_RegionUtil.isInChina(context));
        globalRBtn.setTag(0);

        final RadioButton chinaRBtn = (RadioButton) view.findViewById(R.id.radio_china);
        chinaRBtn.setChecked(QCL_RegionUtil.isInChina(context));
        chinaRBtn.setTag(1);

        // Attached after the initial setChecked calls, so the preselection does not trigger a
        // save.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Clicking the already checked button fires no change, so only a switch of region
                // reaches this code.
                int selectedId = radioGroup.getCheckedRadioButtonId();
                RadioButton selectedRadioButton = radioGroup.findViewById(selectedId);
                int selectRegion = (int)selectedRadioButton.getTag();
                QCL_RegionUtil.setCurrentSelectRegionToDB(context, selectRegion);
                callback.onPositiveButtonClick();
                // alertDialog is assigned by create() before show(), so it is set whenever this
                // listener can run.
                alertDialog.dismiss();
            }
        });

        builder.setView(view);

        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog = builder.create();

        alertDialog.show();
    }

    public interface Callback {
        void onPositiveButtonClick();
    }
}
