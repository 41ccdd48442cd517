package com.zendavel.qsirch;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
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
