/*
 * Runs under Robolectric so that Glide can load a drawable without a device. One test checks that
 * loading into a ClearingTarget puts Glide's request into the RequestHolder the target was given.
 * The other checks that getSize reports Integer.MIN_VALUE for both sides before throwing
 * IllegalArgumentException.
 */
package com.Cytalix.Language.Signs.Expressions.Gesture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.SizeReadyCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClearingTargetTest {

    @Test
    public void keepsGlidesRequestInItsHolder() {
        RequestHolder holder = new RequestHolder();
        ClearingTarget<GlideDrawable> target = new ClearingTarget<>(holder);
        // override(24, 24) fixes the size, so the request does not ask the throwing getSize for
        // one.
        Glide.with(RuntimeEnvironment.getApplication()).load(android.R.drawable.ic_menu_rotate).override(24, 24).into(target);
        assertNotNull(holder.getRequest());
        assertSame(holder.getRequest(), target.getRequest());
    }

    @Test
    public void getSizeReportsOriginalSizeThenThrows() {
        final int[] size = new int[2];
        try {
            new ClearingTarget<GlideDrawable>(new RequestHolder()).getSize(new SizeReadyCallback() {
                @Override
                public void onSizeReady(int width, int height) {
                    size[0] = width;
                    size[1] = height;
                }
            });
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // Integer.MIN_VALUE is Glide's original-size marker, and these values show that the
        // callback ran before the exception.
        assertArrayEquals(new int[]{Integer.MIN_VALUE, Integer.MIN_VALUE}, size);
    }
}
