package com.valnovio.talrizo.module.imaging.filter.effect;

/**
 * Black and white: every pixel takes its luma (0.299 R + 0.587 G + 0.114 B) in all three channels.
 */
public class GrayscaleFilter implements ImageFilter {
    @Override
    public PixelBuffer process(PixelBuffer buffer) {
        int[] p = buffer.pixels;
        for (int i = 0; i < p.length; i++) {
            int c = p[i];
            int y = (299 * ((c >> 16) & 0xff) + 587 * ((c >> 8) & 0xff) + 114 * (c & 0xff) + 500) / 1000;
            p[i] = PixelBuffer.argb(c >>> 24, y, y, y);
        }
        return buffer;
    }
}
