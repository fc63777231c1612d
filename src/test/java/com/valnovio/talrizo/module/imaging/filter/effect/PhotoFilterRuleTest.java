/*
 * Applies two picture filters to small in-memory pixel buffers of ARGB ints and checks the pixels
 * that come out.
 */
package com.valnovio.talrizo.module.imaging.filter.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Pixel rules of the picture editor's filters (J31), on a buffer of plain ARGB values. */
public class PhotoFilterRuleTest {

    @Test
    public void dimTakesTheAmountOffEachChannelDownToBlackAndKeepsAlpha() {
        PixelBuffer buffer = new PixelBuffer(new int[]{0x80FF6420}, 1, 1);
        new DarkenFilter(50).process(buffer);
        // 0x80FF6420 minus 50 per channel: FF (255) becomes CD (205), 64 (100) becomes 32 (50), 20
        // (32) is held at 00, and alpha 80 stays.
        assertEquals(0x80CD3200, buffer.pixels[0]);
    }

    @Test
    public void vividChromaStretchesColoursButLeavesGreysGrey() {
        int muted = 0xFF907060;
        PixelBuffer buffer = new PixelBuffer(new int[]{muted, 0xFF808080}, 2, 1);
        new YCbCrFilter(new YCbCrFilter.ChannelRange(-0.3f, 0.3f)).process(buffer);
        int out = buffer.pixels[0];
        // The muted pixel's red minus blue is 0x90 - 0x60 = 48, and the filtered pixel's spread
        // must be larger.
        int spreadBefore = ((muted >> 16) & 0xff) - (muted & 0xff);
        assertTrue(((out >> 16) & 0xff) - (out & 0xff) > spreadBefore);
        // A grey has equal channels and no chroma to stretch, so it must come out unchanged.
        assertEquals(0xFF808080, buffer.pixels[1]);
    }
}
