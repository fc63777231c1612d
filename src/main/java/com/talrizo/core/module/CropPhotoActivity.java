package com.talrizo.core.module;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops the image in the intent's data to aspectX:aspectY around its centre, scales it to
 * outputX x outputY and writes it as a JPEG to EXTRA_OUTPUT (AppHelper.startCropPhoto). The result
 * is RESULT_OK with the output uri, or RESULT_CANCELED when the image can't be read or written.
 */
public class CropPhotoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri target = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        boolean done = false;
        try {
            done = crop(intent.getData(), target, intent.getIntExtra("aspectX", 1), intent.getIntExtra("aspectY", 1),
                    intent.getIntExtra("outputX", 0), intent.getIntExtra("outputY", 0));
        } catch (Exception e) {
            done = false;
        }
        setResult(done ? RESULT_OK : RESULT_CANCELED, done ? new Intent().setData(target) : null);
        finish();
    }

    private boolean crop(Uri source, Uri target, int aspectX, int aspectY, int outputX, int outputY) throws Exception {
        if (source == null || target == null || aspectX <= 0 || aspectY <= 0) {
            return false;
        }
        Bitmap bitmap;
        InputStream in = getContentResolver().openInputStream(source);
        try {
            bitmap = BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
        if (bitmap == null) {
            return false;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // the largest centred part with the asked aspect
        int cw = w;
        int ch = (int) ((long) w * aspectY / aspectX);
        if (ch > h) {
            ch = h;
            cw = (int) ((long) h * aspectX / aspectY);
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, Math.max(1, cw), Math.max(1, ch));
        if (outputX > 0 && outputY > 0) {
            cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
        }
        OutputStream out = getContentResolver().openOutputStream(target);
        try {
            return cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
    }
}
