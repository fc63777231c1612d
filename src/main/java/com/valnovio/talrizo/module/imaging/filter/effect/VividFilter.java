package com.valnovio.talrizo.module.imaging.filter.effect;

/**
 * Vivid colours: each channel is pushed away from the pixel's luma (saturation x1.4), then away from
 * mid grey (contrast x1.15).
 */
public class VividFilter implements ImageFilter {
    private static final float SATURATION = 1.4f;
    private static final float CONTRAST = 1.15f;

    @Override
    public PixelBuffer process(PixelBuffer buffer) {
        int[] p = buffer.pixels;
        for (int i = 0; i < p.length; i++) {
            int c = p[i];
            int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
            float y = 0.299f * r + 0.587f * g + 0.114f * b;
            p[i] = PixelBuffer.argb(c >>> 24, vivid(r, y), vivid(g, y), vivid(b, y));
        }
        return buffer;
    }

    private static int vivid(int c, float y) {
        float s = y + (c - y) * SATURATION;
        return Math.round((s - 128) * CONTRAST + 128);
    }
}
