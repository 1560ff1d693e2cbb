/*
 * Checks one full marquee pass of ScrollTextView in a 200 px wide view. restart() puts the text
 * just past the right edge at scrollX -200. 5 s of looper time leaves it partway across, and 10 s
 * brings it to the text's own width, where it has left on the left; the next computeScroll starts
 * again at -200. computeScroll is called by hand after each step because no frames are drawn.
 */
package com.bribetia.withsound2021.simplemetaldetector;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScrollTextViewTest {
    @Test
    public void theAddressScrollsInFromTheRightAcrossAndStartsAgain() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Built in code with no attributes and never attached; layout() sets its 200 px width
        // directly.
        ScrollTextView address = new ScrollTextView(activity, null);
        address.setText("1 Loopback Road, Localhost Town, Nowhere Land");
        address.layout(0, 0, 200, 40);
        Rect text = new Rect();
        // The text's pixel width is how far the scroll must reach for the text to be wholly off
        // the left edge.
        address.getPaint().getTextBounds(address.getText().toString(), 0, address.length(), text);

        address.restart();
        address.computeScroll();
        assertEquals(View.VISIBLE, address.getVisibility());
        assertEquals(-200, address.getScrollX()); // just past the right edge

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        address.computeScroll();
        assertTrue(address.getScrollX() > -200 && address.getScrollX() < text.width());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        address.computeScroll();
        assertEquals(text.width(), address.getScrollX()); // the text has left on the left
        address.computeScroll();
        assertEquals(-200, address.getScrollX()); // and comes in again from the right
    }
}
