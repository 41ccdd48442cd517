package com.zendavel.qsirch;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/** Finds a choice the way a user does: by the word shown on it. */
public final class Choices {
    private Choices() {
    }

    /** The view under root reading that word, shown and drawn with room for its text. */
    public static TextView shown(View root, String word) {
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            TextView text = (TextView) v;
            if (word.contentEquals(text.getText()) && text.isShown()) {
                assertTrue(word + " has no room", text.getHeight() >= text.getLineHeight() && text.getWidth() > 0);
                return text;
            }
        }
        fail("no shown choice reading " + word);
        return null;
    }

    /** The shown icon control whose word (its content description) is that, with room for the word beside its icon. */
    public static View control(View root, String word) {
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, word, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        for (View v : found) {
            if (word.contentEquals(v.getContentDescription()) && v.isShown()) {
                assertTrue(word + " has no room", v.getWidth() >= v.getPaddingLeft() + v.getPaddingRight() && v.getHeight() > 0);
                return v;
            }
        }
        fail("no shown control reading " + word);
        return null;
    }

    /** Taps where the control's word is drawn; whatever view takes a touch there gets it. */
    public static void tap(View root, String word) {
        View control = control(root, word);
        int[] at = new int[2];
        control.getLocationInWindow(at);
        float x = at[0] + control.getWidth() - control.getPaddingRight() / 2f, y = at[1] + control.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        control.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        control.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The visible menu item with that title. */
    public static MenuItem item(Menu menu, String word) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && word.contentEquals(item.getTitle())) return item;
        }
        fail("no menu item titled " + word);
        return null;
    }
}
