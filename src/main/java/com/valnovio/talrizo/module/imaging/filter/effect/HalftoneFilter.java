package com.valnovio.talrizo.module.imaging.filter.effect;

/**
 * Halftone dots: the photo is cut into square cells (about a hundredth of its short side, at least 4
 * pixels); each cell becomes a dot of its mean colour on white, the darker the cell the bigger the dot
 * (a black cell is covered whole).
 */
public class HalftoneFilter implements ImageFilter {
    public enum Mode {DOTS}

    private final Mode mode;

    public HalftoneFilter(Mode mode) {
        this.mode = mode;
    }

    @Override
    public PixelBuffer process(PixelBuffer buffer) {
        int w = buffer.width, h = buffer.height;
        int[] p = buffer.pixels;
        int cell = Math.max(4, Math.min(w, h) / 100);
        for (int top = 0; top < h; top += cell) {
            for (int left = 0; left < w; left += cell) {
                int bottom = Math.min(h, top + cell), right = Math.min(w, left + cell);
                long r = 0, g = 0, b = 0;
                int n = (bottom - top) * (right - left);
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        int c = p[y * w + x];
                        r += (c >> 16) & 0xff;
                        g += (c >> 8) & 0xff;
                        b += c & 0xff;
                    }
                }
                r /= n;
                g /= n;
                b /= n;
                double darkness = 1 - (0.299 * r + 0.587 * g + 0.114 * b) / 255;
                double radius = cell * Math.sqrt(0.5 * darkness);
                double cx = left + cell / 2.0, cy = top + cell / 2.0;
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        double dx = x + 0.5 - cx, dy = y + 0.5 - cy;
                        int a = p[y * w + x] >>> 24;
                        boolean inDot = dx * dx + dy * dy <= radius * radius;
                        p[y * w + x] = inDot ? PixelBuffer.argb(a, (int) r, (int) g, (int) b) : PixelBuffer.argb(a, 255, 255, 255);
                    }
                }
            }
        }
        return buffer;
    }
}
