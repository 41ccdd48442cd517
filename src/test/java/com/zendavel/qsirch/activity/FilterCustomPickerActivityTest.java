/*
 * Drives the filter screen's custom picker under Robolectric. One test opens the date picker from
 * the list's first row, sets a start date and confirms with the toolbar's first menu item. It then
 * reads the two-entry "custom_date" list from the result intent. The other test shows the custom
 * size dialog on its own and captures the CustomSize that its positive button hands to the
 * listener. Both tests idle the main looper after a button click, so that posted work has run
 * before anything is asserted.
 */
package com.zendavel.qsirch.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.zendavel.qsirch.R;
import com.zendavel.qsirch.models.CustomDate;
import com.zendavel.qsirch.models.CustomSize;
import com.zendavel.qsirch.widget.dialog.FilterCustomSizeDialog;
import com.zendavel.qsirch.widget.dialog.interfaces.OnCustomSizeDialogListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/** The filter screen's custom date range picker and custom size dialog. */
// AppInstance (the manifest's application) does not compile yet: a plain Application until it does.
@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class FilterCustomPickerActivityTest {

    @Test
    public void pickedStartDateIsReturnedWithTodayAsEnd() {
        // The activity starts with an empty "custom_date" list, so neither end of the range is
        // preset.
        Intent start = new Intent().putExtra("custom_date", new ArrayList<CustomDate>());
        FilterCustomPickerActivity activity = Robolectric.buildActivity(FilterCustomPickerActivity.class, start).setup().get();
        ListView list = activity.findViewById(R.id.picker_list);
        // Clicking the adapter's first row opens the start-date picker, which then becomes the
        // latest dialog.
        list.getAdapter().getView(0, null, list).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument of updateDate is zero-based, so (2024, 2, 5) is 5 March 2024 and
        // comes back as "2024/03/05".
        picker.updateDate(2024, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Performing the toolbar's first menu item is what sets the result and its intent, which
        // are read next.
        toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(0).getItemId(), 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<CustomDate> dates = (ArrayList<CustomDate>) shadowOf(activity).getResultIntent().getSerializableExtra("custom_date");
        assertEquals("2024/03/05", dates.get(0).getDate());
        // No end date was picked, so the second entry must be today's date, formatted with the
        // same yyyy/MM/dd pattern in an English locale.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH).format(new Date()), dates.get(1).getDate());
    }

    @Test
    public void customSizeDialogHandsBackComparisonNumberAndUnit() {
        Activity activity = Robolectric.buildActivity(FilterCustomPickerActivity.class).setup().get();
        // A one-element array lets the anonymous listener store the picked value, because a local
        // variable captured by an inner class must be effectively final.
        CustomSize[] picked = new CustomSize[1];
        new FilterCustomSizeDialog(activity, null).show(new OnCustomSizeDialogListener() {
            @Override
            public void onPositiveButtonClick(CustomSize customSize) {
                picked[0] = customSize;
            }

            @Override
            public void onNegativeButtonButtonClick() {
            }
        });
        // The dialog is filled below: the compare spinner is set to position 1, the number to "10"
        // and the unit spinner to position 1.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.size_compare)).setSelection(1);
        ((EditText) dialog.findViewById(R.id.size_number)).setText("10");
        ((Spinner) dialog.findViewById(R.id.size_unit)).setSelection(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The three parts are joined and expected to read "<10MB", so position 1 of the compare
        // spinner yields "<" and position 1 of the unit spinner yields "MB".
        assertEquals("<10MB", picked[0].getCompare() + picked[0].getNumber() + picked[0].getBytes());
    }
}
