/*
 * Stores, reads, measures and deletes media files in a media folder under the app's internal files
 * directory. Most name-based methods resolve their file through getMediaFolder, which creates the
 * folder on first use, so returned paths point into an existing directory; deleteMediaFiles
 * instead does nothing when the folder is missing. Byte and bitmap I/O is delegated to FileUtil
 * and BitmapUtils, and several methods turn failures into null or zero results.
 */
package com.talrizo.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.List;

public final class MediaFileUtil {
    private MediaFileUtil() {
    }

    public static void deleteMediaFile(Context context, String mediaFileName) {
        try {
            File mediaFile = getMediaFile(context, mediaFileName);
            if (mediaFile != null && mediaFile.exists()) {
                mediaFile.delete();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Keeps only the listed names: each file whose name is not in mediaFileNames is deleted, so an
     * empty list clears the folder while a null list deletes nothing. Names match exactly and
     * case-sensitively.
     */
    public static void deleteMediaFiles(Context context, List<String> mediaFileNames) {
        File[] files = new File(context.getFilesDir(), "media").listFiles();
        if (files != null) {
            for (int i = files.length - 1; i >= 0; i--) {
                boolean inMediaFiles = false;
                if (mediaFileNames != null) {
                    String fileName = files[i].getName();
                    for (String mediaFileName : mediaFileNames) {
                        if (fileName.equals(mediaFileName)) {
                            inMediaFiles = true;
                        }
                    }
                    if (!inMediaFiles) {
                        files[i].delete();
                    }
                }
            }
        }
    }

    public static final String getFixedLocalImageName(String imageUrl) {
        return PhotoUtil.getFixedLocalImageName(imageUrl);
    }

    public static String getMediaDirPath(Context context) {
        return getMediaFolder(context).getAbsolutePath();
    }

    /**
     * A null name gives null, which the exists checks treat as absent; storePng and the Bitmap
     * store dereference the result, so they need a non-null name.
     */
    private static File getMediaFile(Context context, String mediaFileName) {
        if (mediaFileName == null) {
            return null;
        }
        return new File(getMediaFolder(context), mediaFileName);
    }

    public static String getMediaFilePath(Context context, String fileName) {
        return getMediaDirPath(context) + File.separator + fileName;
    }

    private static final File getMediaFolder(Context context) {
        File dir = new File(context.getFilesDir(), "media");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static boolean isMediaFileExists(Context context, String mediaFileName) {
        File mediaFile = getMediaFile(context, mediaFileName);
        return mediaFile != null && mediaFile.exists();
    }

    /**
     * Catching Throwable also turns an OutOfMemoryError while decoding into a null result, as with
     * undecodable data, for which decodeByteArray returns null.
     */
    public static Bitmap loadBitmap(Context context, String mediaFileName) {
        try {
            byte[] data = loadBytes(context, mediaFileName);
            if (data != null) {
                return BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        } catch (Throwable th) {
        }
        return null;
    }

    public static int[] loadBitmapSize(Context context, String mediaFileName) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Only the header is read, so no pixels are allocated; an undecodable file leaves
            // outWidth and outHeight at -1 rather than reaching the 0, 0 catch result.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(getMediaFilePath(context, mediaFileName), opts);
            return new int[]{opts.outWidth, opts.outHeight};
        } catch (Exception e) {
            return new int[]{0, 0};
        }
    }

    public static byte[] loadBytes(Context context, String mediaFileName) {
        return FileUtil.load(getMediaFile(context, mediaFileName));
    }

    public static void store(Context context, String mediaFileName, byte[] data) {
        FileUtil.save(getMediaFile(context, mediaFileName), data);
    }

    public static int[] storeBitmapFileToLocalMediaCache(Context context, String localImagePath, String imageName) {
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Example: a 1080 x 1920 screen gives 1920 x 1.5 = 2880, cut to 1024; a 320 x 480
            // screen gives 720 and keeps it.
            int size = Math.max(dm.widthPixels, dm.heightPixels);
            double d = (double) size;
            int maxWH = (int) (d * 1.5d);
            if (maxWH > 1024) {
                maxWH = 1024;
            }
            // whs is passed to scaleBitmapFile and returned as is; any exception returns a new
            // zero pair instead.
            int[] whs = new int[2];
            BitmapUtils.scaleBitmapFile(localImagePath, getMediaFilePath(context, imageName), maxWH, 0, whs);
            return whs;
        } catch (Exception e) {
            return new int[2];
        }
    }

    public static void storePng(Context context, String mediaFileName, Bitmap bitmap) {
        BitmapUtils.storeBitmapToFile(bitmap, getMediaFile(context, mediaFileName).getAbsolutePath(), Bitmap.CompressFormat.PNG, 100);
    }

    public static void store(Context context, String mediaFileName, Bitmap bitmap) {
        BitmapUtils.storeBitmapToFile(bitmap, getMediaFile(context, mediaFileName).getAbsolutePath(), Bitmap.CompressFormat.JPEG, 100);
    }
}
