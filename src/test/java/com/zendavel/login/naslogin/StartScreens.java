/*
 * Captures images of the start screens in one test that follows SplashActivityTest's path without
 * its checks: launcher splash, region page, privacy page, the saved-server list and, when the list
 * opens one, the screen after it. save() idles the main looper, lays the window's decor view out
 * at 480 by 800 pixels and writes it as a PNG under target/screens. GraphicsMode NATIVE makes
 * Robolectric draw with native graphics, so the bitmaps hold the rendered views.
 */
package com.zendavel.login.naslogin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.zendavel.qsirch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Start runner: starts the app as a device does (the manifest's Application and launcher activity),
 * walks splash, first-run wizard (region, privacy), the saved-server list and the end-of-service
 * notice it opens, and saves a PNG of
 * each screen under target/screens/. Run: mvn -q -B test -Dtest=StartScreens
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreens {

    /**
     * Idles first so pending layout and view updates are applied before the view is drawn.
     */
    private static void save(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        // EXACTLY specs force the decor view to 480 by 800 whatever its window says; both measure
        // and layout are needed before draw gives a sized picture.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        // The bitmap matches the laid-out size, and draw renders the whole view tree into it.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and mkdirs creates any missing
        // parents.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality argument has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void walkTheStart() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent main = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(main.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(launcher, main).setup().get();
        // The splash is captured before its delay runs; after the idle it has already started its
        // next screens.
        save(splash, "1-splash");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent wizardIntent = shadowOf(splash).getNextStartedActivity();
        // The wizard's intent comes out first and the list's second, as the queue hands them out
        // in start order.
        Intent next = shadowOf(splash).getNextStartedActivity();

        Activity wizard = Robolectric.buildActivity(Class.forName(wizardIntent.getComponent().getClassName()).asSubclass(Activity.class), wizardIntent).setup().get();
        save(wizard, "2-wizard-region");
        wizard.findViewById(R.id.linearLayout_ActionBtn).performClick();
        save(wizard, "3-wizard-privacy");
        wizard.findViewById(R.id.qbu_privacy_accept).performClick();

        LoginTestBase.registerDownloadService();
        Activity list = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        save(list, "4-server-list");
        Intent notice = shadowOf(list).getNextStartedActivity();
        // getNextStartedActivity returns null when the list started nothing, and then no fifth
        // image is written.
        if (notice != null) {
            save(Robolectric.buildActivity(Class.forName(notice.getComponent().getClassName()).asSubclass(Activity.class), notice).setup().get(), "5-end-of-service");
        }
    }
}
