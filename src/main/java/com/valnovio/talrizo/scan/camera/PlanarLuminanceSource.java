/*
 * Gives ZXing the brightness of a preview frame by reading the first width*height bytes of data as
 * a row-major grey image; getRow, getMatrix and toBitmap all index the buffer that way.
 */
package com.valnovio.talrizo.scan.camera;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * The luminance (Y plane: the first width*height bytes) of a camera preview frame, whole frame.
 */
public class PlanarLuminanceSource extends LuminanceSource {

    private final byte[] data;

    public PlanarLuminanceSource(byte[] data, int width, int height) {
        super(width, height);
        this.data = data;
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        int width = getWidth();
        if (row == null || row.length < width) {
            row = new byte[width];
        }
        // Row y starts at y*width; for example, width 640 and y 2 copy bytes 1280 to 1919.
        System.arraycopy(data, y * width, row, 0, width);
        return row;
    }

    @Override
    public byte[] getMatrix() {
        int size = getWidth() * getHeight();
        // A buffer exactly width*height long is returned as is; a longer one, such as a frame with
        // colour data after the Y plane, is trimmed into a copy.
        if (data.length == size) {
            return data;
        }
        byte[] matrix = new byte[size];
        System.arraycopy(data, 0, matrix, 0, size);
        return matrix;
    }

    /** The frame in grey. */
    public Bitmap toBitmap() {
        int width = getWidth();
        int height = getHeight();
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int grey = data[i] & 0xff;
            // Copies the byte into red, green and blue, so 0x80 becomes 0xff808080.
            pixels[i] = 0xff000000 | (grey * 0x00010101);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
