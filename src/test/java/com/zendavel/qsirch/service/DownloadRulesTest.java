package com.zendavel.qsirch.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.zendavel.qsirch.R;
import com.zendavel.qsirch.util.UIUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The checks a download must pass before it is queued. */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest extends DownloadTestBase {

    @Test
    public void refusedWhenStorageHasNoRoom() {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 1, 1);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UIUtils.startDownload(result("Public/docs", "report", "pdf", 100000), activity);
        assertEquals(app.getString(R.string.str_out_of_space), ShadowToast.getTextOfLatestToast());
        assertTrue(service.getDownloadList(true).isEmpty());
    }
}
