package com.talrizo.core.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talrizo.core.business.Callback2;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.thread.MainThreadUtil;

/**
 * Saves an image file (e.g. a cached download) to the camera folder through PhotoUtil.
 */
public class ImageSaver {

    /** Tells the result with a toast on the activity in front. */
    public static final Callback2<Boolean> DEFAULT_CALLBACK = new Callback2<Boolean>() {
        @Override
        public void callback(Boolean saved) {
            Activity activity = com.talrizo.core.app.App.currentApp().getCurrentActivity();
            if (activity != null) {
                ViewUtil.showToast(activity, saved != null && saved ? "图片保存成功" : "图片保存失败");
            }
        }
    };

    public static void save(Activity activity, final String path, final Callback2<Boolean> callback) {
        BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = path != null ? BitmapFactory.decodeFile(path) : null;
                final boolean saved = PhotoUtil.downloadPhotoToDCIM(bitmap);
                if (callback != null) {
                    MainThreadUtil.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.callback(saved);
                        }
                    });
                }
            }
        });
    }
}
