package com.zendavel.qsirch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.zendavel.qsirch.Choices;
import com.zendavel.qsirch.R;
import com.zendavel.qsirch.models.ShareItem;
import com.zendavel.qsirch.widget.TransferItem;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.NasStandIn;
import standin.ShareApi;

/** A share link for files found on one or two NAS, with its options, sent as "link only". */
@RunWith(RobolectricTestRunner.class)
public class ShareLinkActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Every started server is listed here, so stop() can shut each one down even after a failed
     * test.
     */
    private final List<NasStandIn> nases = new ArrayList<>();

    @After
    public void stop() {
        for (NasStandIn nas : nases) nas.stop();
    }

    /**
     * Points a session at the server's HTTP port on the loopback address, with a fresh sid issued
     * by that server.
     */
    private QCL_Session session(NasStandIn nas) {
        QCL_Server server = new QCL_Server();
        server.setDisplayModelName(nas.modelName);
        server.setHost("127.0.0.1");
        server.setLastConnectAddr("127.0.0.1");
        server.setLastConnectPort(String.valueOf(nas.httpPort()));
        QCL_Session session = new QCL_Session();
        session.setServer(server);
        session.setSid(nas.newSid());
        return session;
    }

    private NasStandIn nas(String... files) throws Exception {
        File root = tmp.newFolder();
        for (String f : files) {
            new File(root, "Public").mkdirs();
            // Each file's content is "bytes of " plus its name, so a downloaded link can be
            // matched to its file.
            Files.write(new File(root, "Public/" + f).toPath(), ("bytes of " + f).getBytes(StandardCharsets.UTF_8));
        }
        NasStandIn nas = NasStandIn.start(root, 0, 0, "admin", "pw");
        nases.add(nas);
        return nas;
    }

    private static TransferItem item(QCL_Session session, String file) {
        TransferItem item = new TransferItem();
        item.setQclSession(session);
        // Splits at the last dot, so "report.pdf" gives filename "report" and extension "pdf"; a
        // name without a dot makes lastIndexOf return -1, and substring then throws.
        item.setFilename(file.substring(0, file.lastIndexOf('.')));
        item.setExtention(file.substring(file.lastIndexOf('.') + 1));
        item.setOriginalPath("/Public/" + file);
        return item;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times, 50 ms apart (about 10 seconds), idling the main looper each round
        // so posted callbacks run; the final assert fails the test if the condition never held.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private ShareLinkActivity open(TransferItem... items) throws InterruptedException {
        // The static item list must be set before the activity is built, because the page reads it
        // when it starts.
        ShareItem.setItemList(new ArrayList<>(Arrays.asList(items)));
        ActivityController<ShareLinkActivity> c = Robolectric.buildActivity(ShareLinkActivity.class).setup();
        ShareLinkActivity page = c.get();
        LinearLayout rows = page.findViewById(R.id.include_domain_setting);
        // The page adds one domain row per distinct server, and it is ready once all of them are
        // there.
        await(() -> rows.getChildCount() == nasesIn(items));
        return page;
    }

    private static int nasesIn(TransferItem[] items) {
        // Items built from the same session share one QCL_Server object, so a.txt and b.txt on one
        // NAS count as a single server.
        return (int) Arrays.stream(items).map(i -> i.getQclSession().getServer()).distinct().count();
    }

    /** "Link only": the links of every address kind open the copy screen. */
    private Intent linkOnly(ShareLinkActivity page) throws InterruptedException {
        Choices.tap(page.getWindow().getDecorView(), page.getString(R.string.str_word_share));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.send_link_only).performClick();
        // The copy screen is started for a result, so the code waits for the started-for-result
        // intent rather than a plain start.
        await(() -> shadowOf(page).peekNextStartedActivityForResult() != null);
        return shadowOf(page).getNextStartedActivityForResult().intent;
    }

    @Test
    public void linkOnlyOpensTheCopyScreenAndTheLinkFetchesTheFile() throws Exception {
        NasStandIn nas = nas("report.pdf");
        ShareLinkActivity page = open(item(session(nas), "report.pdf"));
        Intent copy = linkOnly(page);

        assertEquals(SelectCopyLinkActivity.class.getName(), copy.getComponent().getClassName());
        List<String> lan = copy.getStringArrayListExtra("LanUrlList");
        // A single file on a single NAS gives exactly one LAN link, and fetching that link returns
        // the bytes nas() wrote.
        assertEquals(1, lan.size());
        try (InputStream in = new URL(lan.get(0)).openStream()) {
            assertEquals("bytes of report.pdf", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        SelectCopyLinkActivity copyPage = Robolectric.buildActivity(SelectCopyLinkActivity.class, copy).setup().get();
        copyPage.findViewById(R.id.copyAllButton).performClick();
        // Copy all puts each link on the clipboard followed by " \n".
        assertEquals(lan.get(0) + " \n", copyPage.getSystemService(android.content.ClipboardManager.class).getText().toString());
    }

    @Test
    public void aNasThatStopsAnsweringEndsTheShareInsteadOfWaiting() throws Exception {
        NasStandIn nas = nas("report.pdf");
        ShareLinkActivity page = open(item(session(nas), "report.pdf"));
        // The server is stopped after the page has loaded, so the share request gets no answer,
        // and the page must finish rather than wait.
        nas.stop();
        Choices.tap(page.getWindow().getDecorView(), page.getString(R.string.str_word_share));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.send_link_only).performClick();
        await(page::isFinishing);
    }

    @Test
    public void linksPerHostKindUseTheExternalOrInternalPort() throws Exception {
        NasStandIn nas = nas("a.txt");
        // The answers the share API gives for the NAS's addresses are set before the page asks for
        // them.
        ShareApi api = ShareApi.of(nas);
        api.cloudName = "mynas.cloud.example";
        api.ddns = "home.ddns.example";
        api.externalIp = "203.0.113.7";
        api.extPort = "18080";
        api.port = "8080";
        ShareLinkActivity page = open(item(session(nas), "a.txt"));
        Intent copy = linkOnly(page);

        // Every link ends in share.cgi with the ssid that the server issued most recently.
        String path = "/share.cgi?ssid=" + api.lastSsid;
        assertEquals(Arrays.asList("http://mynas.cloud.example:18080" + path, "http://home.ddns.example:18080" + path,
                "http://203.0.113.7:18080" + path), copy.getStringArrayListExtra("WanUrlList"));
        assertEquals(Arrays.asList("myQNAPcloud", "ddns", "wan ip"), copy.getStringArrayListExtra("WanUrlListType"));
        assertEquals(Arrays.asList("http://127.0.0.1:8080" + path), copy.getStringArrayListExtra("LanUrlList"));
    }

    @Test
    public void filesOnTwoNasAreSharedPerNas() throws Exception {
        NasStandIn one = nas("a.txt", "b.txt"), two = nas("c.txt");
        QCL_Session s1 = session(one), s2 = session(two);
        // The items from the two NAS are interleaved, and the page must group them so that NAS one
        // gets a single form listing both files with file_total 2.
        ShareLinkActivity page = open(item(s1, "a.txt"), item(s2, "c.txt"), item(s1, "b.txt"));
        Intent copy = linkOnly(page);

        assertEquals(Arrays.asList("/Public/a.txt", "/Public/b.txt"), ShareApi.of(one).shareForms.get(0).get("file_name"));
        assertEquals(Arrays.asList("2"), ShareApi.of(one).shareForms.get(0).get("file_total"));
        assertEquals(Arrays.asList("/Public/c.txt"), ShareApi.of(two).shareForms.get(0).get("file_name"));
        // One LAN link per NAS, since each NAS produced its own share.
        assertEquals(2, copy.getStringArrayListExtra("LanUrlList").size());
    }

    @Test
    public void expiryOptionsAndAPastTimeIsRefused() throws Exception {
        NasStandIn nas = nas("a.txt");
        ShareLinkActivity page = open(item(session(nas), "a.txt"));

        page.findViewById(R.id.include_expiration_setting).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.expire_in)).setChecked(true);
        // With "expire in" chosen and both fields left at 0 days and 0 hours, confirming is
        // refused and the dialog stays open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue("0 days 0 hours is refused", dialog.isShowing());

        ((RadioButton) dialog.findViewById(R.id.valid_until)).setChecked(true);
        TimePicker time = dialog.findViewById(R.id.timePicker);
        Calendar past = Calendar.getInstance();
        past.add(Calendar.MINUTE, -5);
        time.setHour(past.get(Calendar.HOUR_OF_DAY));
        time.setMinute(past.get(Calendar.MINUTE));
        // Advances the looper by two seconds of time, so that delayed posts from the time change
        // run before the button's state is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertFalse("a time already past cannot be confirmed", dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());

        ((RadioButton) dialog.findViewById(R.id.always_valid)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        linkOnly(page);
        // With "always valid" chosen, the share form sent to the NAS carries "forever" as
        // valid_duration.
        assertEquals(Arrays.asList("forever"), ShareApi.of(nas).shareForms.get(0).get("valid_duration"));
    }
}
