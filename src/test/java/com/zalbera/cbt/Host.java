/*
 * Test helpers shared by the Robolectric tests: until pumps the main looper and polls a condition,
 * and texts collects the visible text of a view tree.
 */
package com.zalbera.cbt;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests do in the host's place: let the main looper run until background work arrives,
 * and read the texts a window shows.
 */
public class Host {
    public static void until(BooleanSupplier done) {
        // Background threads get up to 15 seconds; each pass idles the looper first so results
        // they posted land before the check.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void texts(View view, List<String> into) {
        // A hidden view skips its whole subtree, and empty texts are left out, so e.g. a gone
        // button adds nothing.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            into.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), into);
    }
}
