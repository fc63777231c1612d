/*
 * Applies filters by name to a small solid-blue bitmap. It checks a known grey result for the
 * black-and-white filter, and checks that an unknown name returns the input unchanged.
 */
package com.valnovio.talrizo.module.pic.filter.handle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J31: a filter of the filter bar applied to a photo's bitmap. */
@RunWith(RobolectricTestRunner.class)
public class FilterEffectTest {

    @Test
    public void blackAndWhiteMakesANewGreyBitmapAndAnUnknownNameKeepsThePhoto() {
        Bitmap photo = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF0000FF);

        Bitmap grey = new FilterEffect("黑白", -1).filter(RuntimeEnvironment.getApplication(), photo);
        assertEquals(3, grey.getWidth());
        assertEquals(0xFF1D1D1D, grey.getPixel(2, 1)); // 0.114 * 255 = 29
        // The source pixel is still blue, so the filter drew into a new bitmap.
        assertEquals(0xFF0000FF, photo.getPixel(2, 1));

        // assertSame requires the very same instance back, not a copy.
        assertSame(photo, new FilterEffect("Sharp", -1).filter(RuntimeEnvironment.getApplication(), photo));
    }
}
