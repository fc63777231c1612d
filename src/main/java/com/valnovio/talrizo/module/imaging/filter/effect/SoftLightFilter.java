package com.valnovio.talrizo.module.imaging.filter.effect;

/**
 * Soft light: a box-blurred copy of the photo (radius in pixels) is laid over it in soft-light blend
 * ((1 - 2b) a^2 + 2 b a, a the photo, b the blur, both 0..1), lifted towards white by lift, then mixed
 * with the blur by glow (0..1).
 */
public class SoftLightFilter implements ImageFilter {
    private final int radius;
    private final float lift;
    private final float glow;

    public SoftLightFilter(int radius, float lift, float glow) {
        this.radius = radius;
        this.lift = lift;
        this.glow = glow;
    }

    @Override
    public PixelBuffer process(PixelBuffer buffer) {
        int w = buffer.width, h = buffer.height;
        int[] p = buffer.pixels;
        int[] blur = boxBlur(boxBlur(p, w, h, 1, w), h, w, w, 1);
        for (int i = 0; i < p.length; i++) {
            int c = p[i], bl = blur[i];
            p[i] = PixelBuffer.argb(c >>> 24, blend((c >> 16) & 0xff, (bl >> 16) & 0xff),
                    blend((c >> 8) & 0xff, (bl >> 8) & 0xff), blend(c & 0xff, bl & 0xff));
        }
        return buffer;
    }

    private int blend(int photo, int blurred) {
        float a = photo / 255f, b = blurred / 255f;
        float s = (1 - 2 * b) * a * a + 2 * b * a;
        s += (1 - s) * lift;
        return Math.round((s * (1 - glow) + b * glow) * 255);
    }

    /**
     * Mean over 2 radius + 1 pixels along lines: count lines of length len; step is the distance between
     * neighbours on a line, lineStep between the starts of lines. Edges repeat the border pixel.
     */
    private int[] boxBlur(int[] src, int len, int count, int step, int lineStep) {
        int[] out = new int[src.length];
        int size = 2 * radius + 1;
        for (int line = 0; line < count; line++) {
            int start = line * lineStep;
            int r = 0, g = 0, b = 0;
            for (int k = -radius; k <= radius; k++) {
                int c = src[start + Math.min(len - 1, Math.max(0, k)) * step];
                r += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
            }
            for (int i = 0; i < len; i++) {
                out[start + i * step] = (src[start + i * step] & 0xff000000) | ((r / size) << 16) | ((g / size) << 8) | (b / size);
                int leave = src[start + Math.max(0, i - radius) * step];
                int enter = src[start + Math.min(len - 1, i + radius + 1) * step];
                r += ((enter >> 16) & 0xff) - ((leave >> 16) & 0xff);
                g += ((enter >> 8) & 0xff) - ((leave >> 8) & 0xff);
                b += (enter & 0xff) - (leave & 0xff);
            }
        }
        return out;
    }
}
