package com.talrizo.core.util;

import android.content.Context;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;
import com.alibaba.sdk.android.oss.util.OSSToolKit;
import com.talrizo.core.app.App;

/**
 * Uploads local photos to the OSS bucket, and maps between local file names and bucket-prefixed
 * server names.
 */
public class PhotoUploadUtil {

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
}
