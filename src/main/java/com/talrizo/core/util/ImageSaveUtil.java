package com.talrizo.core.util;

import com.talrizo.core.app.ControllerHost;

/**
 * Saves an image at a URL to the pictures folder through PhotoUtil.downloadPhotoToDCIM.
 */
public class ImageSaveUtil {

    /** Plain save with the usual result toasts. */
    public static final int DEFAULT_OPTION = 0;

    public static void save(ControllerHost host, String url, int option) {
        PhotoUtil.downloadPhotoToDCIM(host, url);
    }
}
