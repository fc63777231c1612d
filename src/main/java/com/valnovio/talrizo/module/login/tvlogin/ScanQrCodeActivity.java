/*
 * Scans a QR code from the camera preview and passes the decoded text to ProtocolUrlHandler. The
 * camera opens only once the preview surface exists: onResume opens it directly when hasSurface is
 * set; otherwise it registers as the surface callback, and surfaceCreated opens it. onPause stops
 * the decode handler and closes the camera driver, so each resume starts scanning afresh. Decoded
 * results arrive in handleDecode, which restarts the inactivity timer, vibrates, and then either
 * closes or keeps the screen open depending on the handler's return code.
 */
package com.valnovio.talrizo.module.login.tvlogin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.util.EventLogger;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.scan.camera.CameraManager;
import com.valnovio.talrizo.scan.decoding.CaptureHandler;
import com.valnovio.talrizo.scan.InactivityTimer;
import com.valnovio.talrizo.util.ProtocolUrlHandler;
import com.valnovio.talrizo.zxing.view.ViewfinderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.Vector;

public class ScanQrCodeActivity extends BaseActivityPh implements SurfaceHolder.Callback {
    /**
     * Created in initCamera and quit and cleared in onPause, so getHandler returns null while the
     * camera is closed.
     */
    private CaptureHandler decodeHandler;
    private ViewfinderView viewfinderView;
    /**
     * True between surfaceCreated and surfaceDestroyed. Because it survives a pause, onResume can
     * open the camera directly when the surface still exists.
     */
    private boolean hasSurface;
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private boolean playBeep;
    private boolean vibrate;

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();

    }

    public Handler getHandler() {
        return decodeHandler;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public void handleDecode(Result obj, Bitmap barcode) {
        inactivityTimer.restart();
        vibrateDevice();
        // The return value selects the outcome: -1 shows an error toast and closes; any other
        // value sets RESULT_OK, and 0 also closes, while other values leave the screen open.
        int r = ProtocolUrlHandler.handerQrCodeScanResult(ScanQrCodeActivity.this, obj.getText());
        if (r == -1) {
            try {
                Toast.makeText(getContext(), "扫描出现错误", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
        } else {
            setResult(Activity.RESULT_OK);
            if (r == 0) {
                finish();
            }
        }

    }

    @Override
    protected void init(Bundle savedInstanceState) {
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_tv_by_qrcode);

        // Initialised here so that the getInstance calls in onResume and onPause have a manager to
        // return.
        CameraManager.init(getApplication());

        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

        hasSurface = false;

        inactivityTimer = new InactivityTimer(this);

    }

    public void onInfoClicked(View view) {
        EventLogger.logEvent("click_fittimetv_about");
        FlowUtil.startWebView(getContext(), "http://api.app-site.example/client/tv.html", null);
    }


    @Override
    protected void onDestroy() {
        // The timer is stopped before super.onDestroy, and the reference is cleared afterwards.
        inactivityTimer.stop();

        super.onDestroy();

        viewfinderView = null;

        inactivityTimer = null;

    }


    @Override
    protected void onPause() {
        super.onPause();
        if (decodeHandler != null) {
            // The handler is stopped and dropped before the driver closes, so the next resume
            // builds a new one against the reopened camera.
            decodeHandler.quitSynchronously();
            decodeHandler = null;
        }
        CameraManager.getInstance().closeDriver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        // Reset on every resume, so the handler built in initCamera always receives null formats
        // and character set.
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Any ringer mode other than normal, such as silent or vibrate, turns the beep off.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        prepareBeep();
        // Always re-enabled on resume, so each decode vibrates for 200 ms.
        vibrate = true;
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.getInstance().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;

        }
        // An existing handler is reused, so a repeated camera open does not start a second
        // decoder.
        if (decodeHandler == null) {
            decodeHandler = new CaptureHandler(this, decodeFormats,
                    characterSet);
        }
    }

    private void prepareBeep() {
    }

    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    private void vibrateDevice() {
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(200L);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard keeps a repeated creation callback from opening the camera twice.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so that the next onResume waits for surfaceCreated instead of opening the camera
        // on a surface that no longer exists.
        hasSurface = false;
    }


}
