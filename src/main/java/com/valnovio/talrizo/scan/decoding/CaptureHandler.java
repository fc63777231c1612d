/*
 * Ties the scan screen, the camera singleton and a DecodeThread together through messages. The
 * constructor starts the thread and the preview and requests the first frame. Each decode_failed
 * reply requests another frame while decoding is true, and decode_succeeded stops the loop and
 * passes the result on. quitSynchronously ends the loop, stops the camera and tells the thread to
 * quit.
 */
package com.valnovio.talrizo.scan.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.login.tvlogin.ScanQrCodeActivity;
import com.valnovio.talrizo.scan.DecodeThread;
import com.valnovio.talrizo.scan.camera.CameraManager;

import java.util.Vector;

/**
 * Runs the scan on the UI thread's side: starts the preview and the decode thread, feeds it
 * frames until one decodes, then hands the result to the screen.
 */
public final class CaptureHandler extends Handler {

    private final ScanQrCodeActivity activity;
    private final DecodeThread decodeThread;
    /**
     * Gates new frame requests; once it is false, a late decode_failed no longer asks for a frame.
     */
    private boolean decoding;

    public CaptureHandler(final ScanQrCodeActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        this.activity = activity;
        decodeThread = new DecodeThread(activity, decodeFormats, characterSet, new ResultPointCallback() {
            @Override
            public void foundPossibleResultPoint(ResultPoint point) {
                // the viewfinder marks no points
            }
        });
        // The thread is started before its handler is read for the first frame request.
        decodeThread.start();
        decoding = true;
        CameraManager.getInstance().startPreview();
        CameraManager.getInstance().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
        activity.drawViewfinder();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.decode_succeeded) {
            decoding = false;
            // The decoded image travels in the message bundle under "barcode_bitmap" and may be
            // absent, giving null.
            Bitmap barcode = message.getData() == null ? null : (Bitmap) message.getData().getParcelable("barcode_bitmap");
            activity.handleDecode((Result) message.obj, barcode);
        } else if (message.what == R.id.decode_failed && decoding) {
            CameraManager.getInstance().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
        }
    }

    public void quitSynchronously() {
        decoding = false;
        CameraManager.getInstance().stopPreview();
        Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
        try {
            // Waits at most 500 ms for the thread to end, then drops any results already queued so
            // none reaches the screen after quitting.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
        }
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }
}
