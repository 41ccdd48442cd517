/*
 * Checks that DetailPageActivity shows a search result handed over through the static setSearch
 * plus intent extras, then asks the server for the thumbnail. An 800x600 JPEG is written in a
 * temporary folder and served by NasStandIn. The Search is built from JSON with Gson, and a bare
 * session carrying the server's sid is attached to it. The page's detail rows are read back by
 * index, and the request log is polled until the thumbnail GET appears.
 */
package com.zendavel.qsirch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.zendavel.qsirch.R;
import com.zendavel.qsirch.models.Search;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import standin.FileStationApi;
import standin.NasStandIn;

/** The detail page of a found file, as the info sheet starts it (setSearch and its extras). */
@RunWith(RobolectricTestRunner.class)
public class DetailPageActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private NasStandIn nas;

    @After
    public void stop() {
        if (nas != null) nas.stop();
    }

    @Test
    public void showsTheResultAndLoadsItsThumbnailFromTheNas() throws Exception {
        File dir = new File(tmp.getRoot(), "Public/Photos");
        dir.mkdirs();
        // ImageIO writes a valid JPEG, so the served file is a real image.
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", new File(dir, "cat.jpg"));
        nas = NasStandIn.start(tmp.getRoot(), 0, 0, "admin", "pw");
        String sid = nas.newSid();
        // Gson reads leniently here, so unquoted keys and single quotes parse. The metadata has
        // one known key, duration, and one unknown key.
        Search search = new Gson().fromJson("{name:'cat',extension:'jpg',path:'/Public/Photos',size:2048,"
                + "modified:'2026/12/01 10:00:00',actions:{thumbnail:'" + FileStationApi.thumbnailAction("/Public/Photos/cat.jpg")
                + "'},metadata:{all:[{key:'duration',value:'12'},{key:'no such key',value:'x'}]}}", Search.class);
        QCL_Server server = new QCL_Server();
        server.setDisplayModelName("NAS-StandIn");
        QCL_Session session = new QCL_Session();
        session.setServer(server);
        session.setSid(sid);
        search.setQclSession(session);

        // Must run before the activity is built, since the result reaches the page through this
        // static call and not through the intent.
        DetailPageActivity.setSearch(search);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailPageActivity.class)
                .putExtra("thumbnailUrl", "http://127.0.0.1:" + nas.httpPort()).putExtra("authToken", "&auth_token=" + sid)
                .putExtra("isSingleNAS", true);
        DetailPageActivity page = Robolectric.buildActivity(DetailPageActivity.class, intent).setup().get();

        assertEquals("cat.jpg", ((TextView) page.findViewById(R.id.more_details_filename)).getText().toString());
        List<String> values = new ArrayList<>();
        LinearLayout items = page.findViewById(R.id.more_details_items_layout);
        for (int i = 0; i < items.getChildCount(); i++)
            values.add(((TextView) items.getChildAt(i).findViewById(R.id.more_details_value)).getText().toString());
        // Row 0 joins the model name to the path, row 2 is the modified time and row 3 the
        // duration; the unknown metadata key adds no row, leaving four.
        assertEquals("NAS-StandIn/Public/Photos", values.get(0));
        assertEquals("2026/12/01 10:00:00", values.get(2));
        assertEquals("12", values.get(3));
        assertEquals(4, values.size());

        String expected = "GET " + FileStationApi.thumbnailAction("/Public/Photos/cat.jpg") + "&auth_token=" + sid;
        // Up to 100 rounds of 50 ms, about 5 s, running main-looper callbacks each round until the
        // exact GET line is logged.
        for (int i = 0; i < 100 && !nas.requests.contains(expected); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(nas.requests.toString(), nas.requests.contains(expected));
    }
}
