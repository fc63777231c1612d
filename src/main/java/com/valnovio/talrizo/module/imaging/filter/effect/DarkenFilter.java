package com.valnovio.talrizo.module.imaging.filter.effect;

/**
 * Dims the photo: takes the amount (0-255) off each colour channel, not below 0; alpha stays.
 */
public class DarkenFilter implements ImageFilter {
    private final int amount;

    public DarkenFilter(int amount) {
        this.amount = amount;
    }

    @Override
    public PixelBuffer process(PixelBuffer buffer) {
        int[] p = buffer.pixels;
        for (int i = 0; i < p.length; i++) {
            int c = p[i];
            p[i] = PixelBuffer.argb(c >>> 24, ((c >> 16) & 0xff) - amount, ((c >> 8) & 0xff) - amount, (c & 0xff) - amount);
        }
        return buffer;
    }
}
