package com.zendavel.qsirch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zendavel.qsirch.R;
import com.zendavel.qsirch.adapters.FilterCustomPickerAdapter;
import com.zendavel.qsirch.models.CustomDate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The custom date range of the filter screen: a start and an end date, each tapped to pick it. Started with the
 * current list under "custom_date" (empty: both default to today); Apply returns the list under the same extra with
 * RESULT_OK, the back arrow returns nothing.
 */
public class FilterCustomPickerActivity extends AppCompatActivity {

    private ArrayList<CustomDate> customDateList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filters_custom_picker);
        customDateList = (ArrayList<CustomDate>) getIntent().getSerializableExtra("custom_date");
        if (customDateList == null) {
            customDateList = new ArrayList<>();
        }
        if (customDateList.size() == 0) {
            String today = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH).format(new Date());
            customDateList.add(new CustomDate(getString(R.string.start_date), today));
            customDateList.add(new CustomDate(getString(R.string.end_date), today));
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.custom_date);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black);
        toolbar.setNavigationOnClickListener(v -> finish());
        MenuItem apply = toolbar.getMenu().add(R.string.str_apply);
        apply.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        toolbar.setOnMenuItemClickListener(item -> {
            setResult(RESULT_OK, new Intent().putExtra("custom_date", customDateList));
            finish();
            return true;
        });
        ((ListView) findViewById(R.id.picker_list)).setAdapter(new FilterCustomPickerAdapter(this, customDateList));
    }
}
