/*
 * Shows a fixed-size dialog listing a start and end custom date and hands that list back through
 * OnCustomDateFinishListener.onApply when Apply is pressed. The caller's list is held by
 * reference; initUI seeds it with two today-dated entries when it is empty and gives it to the
 * adapter, and the same list object is what onApply receives. The context must be an Activity,
 * since show casts it to get the inflater.
 */
package com.zendavel.qsirch.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.zendavel.qsirch.R;
import com.zendavel.qsirch.adapters.FilterCustomPickerAdapter;
import com.zendavel.qsirch.models.CustomDate;
import com.zendavel.qsirch.util.SimpleUtils;
import com.zendavel.qsirch.widget.dialog.interfaces.OnCustomDateFinishListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class FilterCustomPickerDialog {

    private Context context;
    private AlertDialog alertDialog;
    private Toolbar toolbar;
    private ListView pickerList;
    private FilterCustomPickerAdapter adapter;
    /**
     * Shared with the caller and the adapter; entries added by initUI go into the caller's own
     * list.
     */
    private ArrayList<CustomDate> customDateList;

    public FilterCustomPickerDialog(Context context, ArrayList<CustomDate> customDateList) {
        this.context = context;
        this.customDateList = customDateList;
    }

    public void show(final OnCustomDateFinishListener listener) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        // The cast requires an Activity; any other Context throws ClassCastException here.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();

        View rootView = inflater.inflate(R.layout.activity_filters_custom_picker, null);

        // Runs before create() so the toolbar and list are wired first; its back-arrow listener
        // reads alertDialog, which is assigned by create() below, so it is set before any tap can
        // arrive.
        initUI(rootView);

        dialog.setView(rootView);
        dialog.setPositiveButton(context.getString(R.string.str_apply), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Passes the held list itself, including any entries seeded by initUI.
                listener.onApply(FilterCustomPickerDialog.this.customDateList);
            }
        });
        alertDialog = dialog.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        // The 450 by 510 dp size is converted to pixels for the current screen and applied to the
        // window after show().
        int dimensionWidth = (int)SimpleUtils.convertDpToPixel(450, context);
        int dimensionHeight = (int)SimpleUtils.convertDpToPixel(510, context);

        alertDialog.getWindow().setLayout(dimensionWidth, dimensionHeight);
    }

    private void initUI(View rootView) {
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(context.getResources().getColor(R.color.white));
        toolbar.setTitleTextColor(context.getResources().getColor(R.color.black));
        toolbar.setTitle(context.getString(R.string.custom_date));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without calling onApply, so the listener receives nothing on back.
                alertDialog.dismiss();
            }
        });

        pickerList = rootView.findViewById(R.id.picker_list);

        // An empty list gets two entries, start then end, both set to today's date as yyyy/MM/dd.
        // Because they go into the caller's list, a later dialog built with that list skips this
        // step and shows the stored dates.
        if(customDateList.size() == 0){
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
            CustomDate startDate = new CustomDate(context.getString(R.string.start_date), sdf.format(new Date()));
            CustomDate endDate = new CustomDate(context.getString(R.string.end_date), sdf.format(new Date()));
            customDateList.add(0,startDate);
            customDateList.add(1,endDate);
        }

        adapter = new FilterCustomPickerAdapter(context, customDateList);
        pickerList.setAdapter(adapter);
    }

}
