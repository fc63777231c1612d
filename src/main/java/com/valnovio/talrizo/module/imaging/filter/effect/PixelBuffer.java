package com.valnovio.talrizo.module.imaging.filter.effect;

import android.graphics.Bitmap;

/**
 * The ARGB pixels of a bitmap, row by row, for the filters to work on; flush() writes them into a new
 * bitmap of the same size, which toBitmap() hands back.
 */
public class PixelBuffer {
    final int width;
    final int height;
    final int[] pixels;
    private Bitmap bitmap;

    public PixelBuffer(Bitmap source) {
        this(new int[source.getWidth() * source.getHeight()], source.getWidth(), source.getHeight());
        source.getPixels(pixels, 0, width, 0, 0, width, height);
    }

    PixelBuffer(int[] pixels, int width, int height) {
        this.pixels = pixels;
        this.width = width;
        this.height = height;
    }

    public void flush() {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    public Bitmap toBitmap() {
        if (bitmap == null) {
            flush();
        }
        return bitmap;
    }

    static int clamp(int c) {
        return c < 0 ? 0 : (c > 255 ? 255 : c);
    }

    static int argb(int a, int r, int g, int b) {
        return (a << 24) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
    }
}
