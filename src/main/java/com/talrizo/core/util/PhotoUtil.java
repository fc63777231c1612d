package com.talrizo.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.LruCache;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;
import com.alibaba.sdk.android.oss.util.OSSToolKit;
import com.talrizo.core.app.App;
import com.talrizo.core.app.ControllerHost;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.data.ImageLocal;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.thread.MainThreadUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.UUID;

/**
 * Uploads local photos to the OSS bucket, and maps between local file names and bucket-prefixed
 * server names. Also builds image URLs on the image host, fetches images into the local media
 * cache and keeps decoded ones in memory.
 */
public class PhotoUtil {

    static String ak = "YOUR_ACCESS_KEY_ID";
    static String sk = "YOUR_ACCESS_KEY_SECRET";
    static String hi = "oss-cn-qingdao.aliyuncs.com"; // 青岛

    public static final String BUCKET_NAME = "ft-user";

    static {

        // Runs on first use of the class and needs App.currentApp() to be ready by then. It sets
        // the host, the public-read ACL and the token signer as defaults for every OSS call.
        OSSService ossService = OSSServiceProvider.getService();
        ossService.setGlobalDefaultHostId(hi);
        ossService.setGlobalDefaultACL(AccessControlList.PUBLIC_READ);
        ossService.setGlobalDefaultTokenGenerator(new TokenGenerator() {
            @Override
            public String generateToken(String httpMethod, String md5, String type, String date,
                                        String ossHeaders, String resource) {
                // Method, MD5, content type and date are each followed by a newline. ossHeaders
                // and resource are appended directly, with nothing between them.
                String content = httpMethod + "\n" + md5 + "\n" + type + "\n" + date + "\n"
                        + ossHeaders + resource;

                return OSSToolKit.generateToken(ak, sk, content);
            }
        });
        ossService.setApplicationContext(App.currentApp().getApplicationContext());
    }

    /**
     * Blocks until the upload ends. The content type is always "image/jpg". Any exception gives
     * false instead of propagating.
     */
    public static final boolean uploadPhoto(String serverImage, String localFile){
        try {
            OSSBucket bucket = OSSServiceProvider.getService().getOssBucket(BUCKET_NAME);
            OSSData data = OSSServiceProvider.getService().getOssData(bucket, serverImage);
            data.setData(FileUtil.load(localFile), "image/jpg");
            data.upload();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * For example, "a.jpg" becomes "ft-user/a.jpg".
     */
    public static final String getFixedServerImageName(String localImageName){

        return BUCKET_NAME+"/"+localImageName;
    }

    public static final String getFixedLocalImageName(String serverImageName){
        if(serverImageName!=null && !serverImageName.startsWith("http://")){
            String[] params = serverImageName.split("/");
            if(params.length==2) serverImageName = params[1];
        }
        return serverImageName;
    }

    /**
     * The input is a comma-separated list. Empty entries and names with no local media file are
     * skipped. Returns false at the first failed upload. A null input returns true.
     */
    public static boolean uploadPhotos(Context context, String imagesString){
        if(imagesString!=null) {
            String[] serverImages = imagesString.split(",");
            if(serverImages!=null){
                for(String serverImage:serverImages){
                    if(serverImage!=null && serverImage.length()>0){
                        String localImageName = getFixedLocalImageName(serverImage);
                        if(LocalMediaFileUtil.isMediaFileExists(context, localImageName)){
                            if(!uploadPhoto(localImageName, LocalMediaFileUtil.getMediaFilePath(context, localImageName))) return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /** Decoded images by name, dropped on clearPhotoMemory. */
    private static final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static String generateImageName() {
        return UUID.randomUUID().toString() + ".jpg";
    }

    /** An image kept on our own bucket ("ft-user/..."), not a third party's address. */
    public static boolean isFtImage(String image) {
        return image != null && image.startsWith(BUCKET_NAME + "/");
    }

    /**
     * The address of an image: full URLs stay as they are, server names are put on the image host
     * with the size type (if any) after "@". Null or blank gives null.
     */
    public static String getUrl(String image, String sizeType) {
        if (image == null || image.trim().length() == 0) return null;
        if (image.startsWith("http://") || image.startsWith("https://") || image.startsWith("file:")) return image;
        String host = SystemConfigManager.getInstance().getImgHost();
        String url = (host.startsWith("http") ? host : "http://" + host) + "/" + image;
        return sizeType != null && sizeType.length() > 0 ? url + "@" + sizeType : url;
    }

    /**
     * Blocks: the image from memory, else from the local media cache, else from the network (then
     * kept in the local media cache). Null when it can't be had.
     */
    public static Bitmap loadPhoto(Context context, String image) {
        if (image == null || image.trim().length() == 0) return null;
        Bitmap b = memory.get(image);
        if (b != null) return b;
        String localName = getFixedLocalImageName(image);
        if (image.startsWith("http")) localName = Integer.toHexString(image.hashCode()) + ".img";
        if (MediaFileUtil.isMediaFileExists(context, localName)) {
            b = MediaFileUtil.loadBitmap(context, localName);
        } else {
            byte[] data = fetch(getUrl(image, ""));
            if (data != null) {
                b = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (b != null) MediaFileUtil.store(context, localName, data);
            }
        }
        if (b != null) memory.put(image, b);
        return b;
    }

    private static byte[] fetch(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != 200) return null;
            InputStream in = conn.getInputStream();
            try {
                return HttpUtil.readAll(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /** Loads the image off the main thread; the callback gets it (or null) on the main thread. */
    public static void downloadPhoto(final Context context, final String image, final Callback2<Bitmap> callback) {
        BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
            @Override
            public void run() {
                final Bitmap b = loadPhoto(context, image);
                if (callback != null) {
                    MainThreadUtil.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.callback(b);
                        }
                    });
                }
            }
        });
    }

    /** Fetches the image into the local caches ahead of use. */
    public static void downloadPhoto(Context context, String image) {
        downloadPhoto(context, image, null);
    }

    public static void clearPhotoMemory(Context context) {
        memory.evictAll();
    }

    /** Saves the bitmap as a JPEG in the camera folder (DCIM/TalriZo); false when it can't be written. */
    public static boolean downloadPhotoToDCIM(Bitmap bitmap) {
        if (bitmap == null) return false;
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "TalriZo");
        if (!dir.exists() && !dir.mkdirs()) return false;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, System.currentTimeMillis() + ".jpg"));
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (out != null) out.close();
            } catch (Exception e) {
            }
        }
    }

    /** Saves the image at url to the pictures folder, asking for the storage permission first; toasts tell the result. */
    public static void downloadPhotoToDCIM(ControllerHost host, String url) {
        PhotoDownloadUtil.downloadPhoto(host, url, PhotoDownloadUtil.listenerCommon);
    }

    /** Saves the bitmap to the camera folder once storage may be written; the callback gets the result on the main thread. */
    public static void downloadPhotoToDCIM(ControllerHost host, final Bitmap bitmap, final Callback2<Boolean> callback) {
        PermissionUtil.checkPermissionStoreage(host, new Runnable() {
            @Override
            public void run() {
                final boolean saved = downloadPhotoToDCIM(bitmap);
                if (callback != null) {
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.callback(saved);
                        }
                    });
                }
            }
        }, callback == null ? null : new Runnable() {
            @Override
            public void run() {
                callback.callback(false);
            }
        });
    }

    /** The edited file if there is one, else the source, else the local media copy of its name. */
    public static boolean uploadPhotos(Context context, ImageLocal image) {
        if (image == null) return true;
        String path = image.getEffectPath() != null && new File(image.getEffectPath()).exists() ? image.getEffectPath()
                : (image.getSrcPath() != null && new File(image.getSrcPath()).exists() ? image.getSrcPath()
                : MediaFileUtil.getMediaFilePath(context, image.getName()));
        return uploadPhoto(getFixedLocalImageName(image.getName()), path);
    }

    public static boolean uploadPhotos(Context context, ImageLocal[] images) {
        if (images != null) {
            for (ImageLocal image : images) {
                if (!uploadPhotos(context, image)) return false;
            }
        }
        return true;
    }

    public static boolean uploadPhotos(Context context, List<String> images) {
        if (images != null) {
            for (String image : images) {
                if (!uploadPhotos(context, image)) return false;
            }
        }
        return true;
    }
}
