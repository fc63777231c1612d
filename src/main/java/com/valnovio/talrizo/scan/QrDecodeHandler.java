/*
 * Runs on the decode thread and turns camera frames into ZXing results for ScanQrCodeActivity. A
 * decode message carries the frame bytes in obj, with the width in arg1 and the height in arg2.
 * The frame is rotated and decoded, and the outcome goes back to the activity's handler:
 * decode_succeeded with the result and a bitmap, or decode_failed. A quit message stops this
 * thread's Looper.
 */
package com.valnovio.talrizo.scan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.valnovio.talrizo.R;
import com.valnovio.talrizo.scan.camera.CameraManager;
import com.valnovio.talrizo.scan.camera.PlanarLuminanceSource;
import com.valnovio.talrizo.module.login.tvlogin.ScanQrCodeActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;

final class QrDecodeHandler extends Handler {

    private static final String TAG = QrDecodeHandler.class.getSimpleName();

    private final ScanQrCodeActivity activity;
    private final MultiFormatReader reader;

    QrDecodeHandler(ScanQrCodeActivity activity, Hashtable<DecodeHintType, Object> hints) {
        reader = new MultiFormatReader();
        reader.setHints(hints);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        int i = message.what;
        if (i == com.valnovio.talrizo.R.id.decode) {
            decode((byte[]) message.obj, message.arg1, message.arg2);
        } else if (i == com.valnovio.talrizo.R.id.quit) {
            Looper.myLooper().quit();
        }
    }

    private void decode(byte[] data, int width, int height) {
        Result result;
        long startTime = System.currentTimeMillis();

        // Rotate the frame by 90 degrees clockwise
        byte[] rotatedData = new byte[data.length];
        // Only the first width*height bytes are moved; pixel (x, y) goes to row x, column
        // height-1-y of an image height pixels wide. With width 4 and height 3, (0,0) lands at
        // index 2 and (3,2) at index 9.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotatedData[((((x * height) + height) - y) - 1)] = data[(x + (y * width))];
            }
        }
        // Width and height are swapped because the rotated image is height pixels wide.
        PlanarLuminanceSource source = CameraManager.getInstance().buildLuminanceSource(rotatedData, height, width);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            result = this.reader.decodeWithState(binaryBitmap);
        } catch (ReaderException e) {
            result = null;
        } finally {
            // Resetting in finally clears the reader's state after every frame, whether or not a
            // code was found.
            this.reader.reset();
        }
        if (result != null) {
            long endTime = System.currentTimeMillis();
            Log.d(TAG, "Found barcode (" + (endTime - startTime) + " ms):\n" + result.toString());
            Message message = Message.obtain(this.activity.getHandler(), com.valnovio.talrizo.R.id.decode_succeeded, result);
            Bundle bundle = new Bundle();
            bundle.putParcelable("barcode_bitmap", source.toBitmap());
            message.setData(bundle);
            message.sendToTarget();
            // The return keeps a success from also sending decode_failed.
            return;
        }
        Message.obtain(this.activity.getHandler(), com.valnovio.talrizo.R.id.decode_failed).sendToTarget();
    }
}
