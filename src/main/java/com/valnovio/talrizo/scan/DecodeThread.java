/*
 * Runs a background Looper thread that owns a QrDecodeHandler built with ZXing decode hints, so
 * decoding runs off the caller's thread. The handler is created inside run, and getHandler blocks
 * on a latch until then. The thread must therefore be started before getHandler is called, or the
 * caller waits forever.
 */
package com.valnovio.talrizo.scan;

import android.os.Handler;
import android.os.Looper;

import com.valnovio.talrizo.module.login.tvlogin.ScanQrCodeActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

public final class DecodeThread extends Thread {
    private final ScanQrCodeActivity activity;
    private final Hashtable<DecodeHintType, Object> hints;
    private Handler handler;
    private final CountDownLatch handlerLatch;

    public DecodeThread(ScanQrCodeActivity activity, Vector<BarcodeFormat> vector, String characterSet, ResultPointCallback resultPointCallback) {
        this.activity = activity;
        this.handlerLatch = new CountDownLatch(1);
        this.hints = new Hashtable<>(3);
        // When no formats are given, all 1D, QR and Data Matrix formats are tried.
        if (vector == null || vector.isEmpty()) {
            vector = new Vector<>();
            vector.addAll(DecodeFormatManager.ONE_D_FORMATS);
            vector.addAll(DecodeFormatManager.QR_CODE_FORMATS);
            vector.addAll(DecodeFormatManager.DATA_MATRIX_FORMATS);
        }
        this.hints.put(DecodeHintType.POSSIBLE_FORMATS, vector);
        // Hashtable rejects null values, so the character set is added only when present;
        // resultPointCallback must be non-null for the same reason.
        if (characterSet != null) {
            this.hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        this.hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
    }

    public Handler getHandler() {
        try {
            this.handlerLatch.await();
        } catch (InterruptedException e) {
        }
        return this.handler;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        Looper.prepare();
        this.handler = new QrDecodeHandler(this.activity, this.hints);
        this.handlerLatch.countDown();
        Looper.loop();
    }
}
