/*
 * Binds a list of CustomDate rows, each showing a type label and a date, and lets the user change
 * a date by tapping its row. The tap parses the date shown in the row, opens a themed date picker
 * seeded with it and capped at the current time, and a DateListener writes the chosen date back in
 * the same yyyy/MM/dd form. The adapter stores the caller's list by reference, so the dates set
 * for positions 0 and 1 are visible to whoever holds that list.
 */
package com.zendavel.qsirch.adapters;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.TextView;

import com.zendavel.qsirch.R;
import com.zendavel.qsirch.models.CustomDate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class FilterCustomPickerAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<CustomDate> dateList;

    public FilterCustomPickerAdapter(Context context, ArrayList<CustomDate> dateList) {
        this.context = context;
        this.dateList = dateList;
    }

    @Override
    public int getCount() {
        return dateList.size();
    }

    @Override
    public Object getItem(int position) {
        return dateList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Rows are recycled: the holder is stored as the view's tag so findViewById runs only when
        // a row is first inflated.
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.filter_custom_item, null, false);

            holder.typeText = (TextView) view.findViewById(R.id.type);
            holder.valueText = (TextView) view.findViewById(R.id.value);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.typeText.setText(dateList.get(position).getType());
        holder.valueText.setText(dateList.get(position).getDate());

        // The listener is set again on every bind, so a recycled row opens the picker for its
        // current position rather than the one it was first built for.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shown value is in yyyy/MM/dd form
                String[] dateList = holder.valueText.getText().toString().split("/");

                // DatePickerDialog months are zero-based, so one is taken off the parsed month; a
                // month part of 03 becomes 2.
                DatePickerDialog datePicker = new DatePickerDialog(context, R.style.DatePickerDialogTheme,
                        new DateListener(holder.valueText, position), Integer.parseInt(dateList[0]), Integer.parseInt(dateList[1]) - 1, Integer.parseInt(dateList[2]));
                // Limits the picker to today and earlier, so a future date cannot be chosen.
                datePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePicker.show();
            }
        });
        return view;
    }

    class ViewHolder {
        TextView typeText, valueText;
    }

    private class DateListener implements DatePickerDialog.OnDateSetListener {

        /**
         * Positions 0 and 1 map to the first and second list entries; rows at any other position
         * change only their text.
         */
        final int startDate = 0, endDate = 1;

        Calendar myCalendar;
        TextView textView;
        int position;

        public DateListener(TextView textView, int position) {
            this.textView = textView;
            myCalendar = Calendar.getInstance();
            this.position = position;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            // Locale.ENGLISH keeps the digits in ASCII, so the text the next tap splits and parses
            // with Integer.parseInt keeps the format it expects.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
            textView.setText(simpleDateFormat.format(myCalendar.getTime()));

            if (position == startDate)
                dateList.get(0).setDate(simpleDateFormat.format(myCalendar.getTime()));
            else if (position == endDate)
                dateList.get(1).setDate(simpleDateFormat.format(myCalendar.getTime()));
        }

    }
}
