package com.valnovio.talrizo.module.imaging.filter.effect;

/**
 * Works on the chroma of the photo (full-range YCbCr, BT.601; Cb and Cr from -0.5 to 0.5): the given
 * range of each chroma channel is stretched to the whole -0.5..0.5, so a narrow range gives stronger
 * colours. One range is used for both Cb and Cr, two are Cb's and Cr's. Luma stays.
 */
public class YCbCrFilter implements ImageFilter {
    public static class ChannelRange {
        final float min;
        final float max;

        public ChannelRange(float min, float max) {
            this.min = min;
            this.max = max;
        }

        float stretch(float c) {
            float s = (c - min) / (max - min) - 0.5f;
            return s < -0.5f ? -0.5f : (s > 0.5f ? 0.5f : s);
        }
    }

    private final ChannelRange cb;
    private final ChannelRange cr;

    public YCbCrFilter(ChannelRange... ranges) {
        this.cb = ranges[0];
        this.cr = ranges.length > 1 ? ranges[1] : ranges[0];
    }

    @Override
    public PixelBuffer process(PixelBuffer buffer) {
        int[] p = buffer.pixels;
        for (int i = 0; i < p.length; i++) {
            int c = p[i];
            float r = ((c >> 16) & 0xff) / 255f, g = ((c >> 8) & 0xff) / 255f, b = (c & 0xff) / 255f;
            float y = 0.299f * r + 0.587f * g + 0.114f * b;
            float u = cb.stretch(0.564f * (b - y));
            float v = cr.stretch(0.713f * (r - y));
            p[i] = PixelBuffer.argb(c >>> 24, Math.round((y + 1.403f * v) * 255),
                    Math.round((y - 0.344f * u - 0.714f * v) * 255), Math.round((y + 1.773f * u) * 255));
        }
        return buffer;
    }
}
