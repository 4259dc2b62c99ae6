/*
 * Tests SlideInPanel through a small subclass that either allows or refuses showing, and that
 * records the view it is asked to prepare. The first test shows a panel in every direction into a
 * FrameLayout, advances the main looper past the hide delay, and then replays the slide animation
 * that was attached to check how far it moves. The second test checks that show returns false and
 * adds no child when the panel refuses, or when the activity or group is null.
 */
package com.Cytalix.Language.Signs.Expressions.Gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SlideInPanelTest {

    /**
     * A caller's panel.
     */
    static class Panel extends SlideInPanel {
        /**
         * A fixed answer for canShow, so each test chooses whether show may go ahead.
         */
        final boolean canShow;
        /**
         * The view handed to prepareView. The first test compares it with the child that show
         * added, which proves show prepares exactly the view it inserts.
         */
        View prepared;

        Panel(boolean canShow) {
            this.canShow = canShow;
        }

        @Override
        protected boolean canShow() {
            return canShow;
        }

        @Override
        protected int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected boolean prepareView(Activity activity, View view) {
            prepared = view;
            // Returning true lets show continue; no test here makes preparation fail.
            return true;
        }
    }

    @Test
    public void aShownPanelSlidesOutByItsHeightTwentySecondsLaterAndHides() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FrameLayout group = new FrameLayout(activity);
        // Every Direction value is run, because the expected vertical offset depends on direction:
        // UP must move by a negative amount and every other direction by a positive one.
        for (SlideInPanels.Direction direction : SlideInPanels.Direction.values()) {
            Panel panel = new Panel(true);
            assertTrue(panel.show(activity, group, direction));
            // show appends the panel as the group's last child, so the last index picks it out.
            View view = group.getChildAt(group.getChildCount() - 1);
            assertSame(panel.prepared, view);

            // At nineteen seconds the hide has not happened yet: no animation is attached and the
            // panel is still visible.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
            assertTrue(shadowOf(view).getAnimations().isEmpty());
            assertEquals(View.VISIBLE, view.getVisibility());
            // Advancing 1.5 s more, to 20.5 s in all, must have started the 500 ms slide and set
            // the view to GONE. The test pins the hide only to that window.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            Animation slide = shadowOf(view).getAnimations().get(0);
            assertEquals(500, slide.getDuration());
            assertEquals(View.GONE, view.getVisibility());

            // Replays the animation to its end for a panel 50 px high: it moves by 50 px.
            Transformation transformation = new Transformation();
            // reset and setStartTime(0) rewind the animation, so that getTransformation at 500 ms
            // reads its final state. initialize gives it a 100x50 view inside a 100x200 parent, so
            // a slide by the view's height comes to 50 px.
            slide.reset();
            slide.initialize(100, 50, 100, 200);
            slide.setStartTime(0);
            slide.getTransformation(500, transformation);
            float[] values = new float[9];
            transformation.getMatrix().getValues(values);
            // MTRANS_Y is the vertical translation: -50 for UP and 50 otherwise, within 0.01 px.
            assertEquals(direction == SlideInPanels.Direction.UP ? -50f : 50f, values[Matrix.MTRANS_Y], 0.01f);
        }
    }

    @Test
    public void nothingIsAddedWithoutAPanelToShowOrAPlaceForIt() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FrameLayout group = new FrameLayout(activity);
        // In each of the three cases show returns false before adding anything: canShow is false,
        // the activity is null, or the group is null. The group therefore stays empty.
        assertFalse(new Panel(false).show(activity, group, SlideInPanels.Direction.UP));
        assertFalse(new Panel(true).show(null, group, SlideInPanels.Direction.UP));
        assertFalse(new Panel(true).show(activity, null, SlideInPanels.Direction.UP));
        assertEquals(0, group.getChildCount());
    }
}
