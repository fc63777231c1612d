/*
 * Renders a string as a square QR code bitmap using ZXing, painting each matrix module with one of
 * two ARGB colors. The two shorter overloads fill in defaults, and every call ends in the
 * five-argument version.
 */
package com.talrizo.core.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

/**
 * 二维码生成
 */
public class QrUtil {
    public static final Bitmap getQr(String content, int widthSize) {
        return getQr(content, widthSize, false);
    }

    public static final Bitmap getQr(String content, int widthSize, boolean low) {
        // Defaults to opaque black modules on opaque white.
        return getQr(content, widthSize, 0xFF000000, 0xFFFFFFFF, low);
    }

    public static final Bitmap getQr(String content, int widthSize, int color1, int color2, boolean low) {

        try {
            int width = widthSize;
            int height = widthSize;

            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // low picks level M; otherwise the denser, more damage-tolerant level H is used.
            hints.put(EncodeHintType.ERROR_CORRECTION, low ? ErrorCorrectionLevel.M : ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.MARGIN, 1);

            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // Pixels are stored row by row, so with width 200 the module at x=3, y=2 lands at
            // index 2*200+3 = 403.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = color1;
                    } else {
                        pixels[y * width + x] = color2;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (Exception e) {
            // Any encoding or bitmap error, such as empty content, returns null instead of
            // throwing.
            return null;
        }
    }
}
