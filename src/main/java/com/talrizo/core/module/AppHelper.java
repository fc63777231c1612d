/*
 * Static helpers for app-wide housekeeping and for launching system intents. There are two cleanup
 * paths. clearResource walks the app's internal and external data trees and FileUtil2's file dir,
 * then releases a set of manager singletons. clearCache deletes only inside the cache dirs, plus
 * four external-storage folders and a list of named key files. logoutNotRoboot runs both, in that
 * order, resets and stores the user, and brackets the work with a precheck and a logout
 * notification. The other methods build intents for SMS, camera capture, cropping, album picking,
 * sharing, installing, browsing and the store listing, and calculateCacheSize adds up on a
 * background queue most of what clearCache deletes.
 */
package com.talrizo.core.module;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.talrizo.core.R;
import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.ControllerHost;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.business.PersistentCache;
import com.talrizo.core.business.SimpleCache;
import com.talrizo.core.business.billing.PaymentManager;
import com.talrizo.core.business.changes.ChangesManager;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.group.GroupManager;
import com.talrizo.core.business.infos.InfoManager;
import com.talrizo.core.business.message.MessageManager;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.business.movement.MovementManager;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.business.shop.ShopCacheManager;
import com.talrizo.core.business.syllabus.SyllabusManager;
import com.talrizo.core.business.train.TrainManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.business.video.VideoManager;
import com.talrizo.core.model.server.ChangeServerActivity;
import com.talrizo.core.network.action.CacheManager;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.DeviceNetworkUtils;
import com.talrizo.core.util.FileUtil;
import com.talrizo.core.util.FileUtil2;
import com.talrizo.core.util.PermissionUtil;
import com.talrizo.core.util.PhotoUtil;
import com.talrizo.core.util.ViewUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

/**
 * Holds only static members; the one mutable field is the public static active flag, which this
 * class writes only in onAppDeactive.
 */
public class AppHelper {

    /**
     * Recursion starts at the parent of each cache dir, so the whole app data tree is visited, not
     * just cache; deleteAllFiles still keeps .so files and anything inside shared_prefs. Manager
     * release runs after the file pass whether or not that pass threw.
     */
    public static void clearResource(final Context context) {
        try {
            // getExternalCacheDir gives null when shared storage is unavailable, so both dirs are
            // checked before getParentFile is called on them.
            if (context.getCacheDir() != null) {
                deleteAllFiles(context.getCacheDir().getParentFile());
            }
            if (context.getExternalCacheDir() != null) {
                deleteAllFiles(context.getExternalCacheDir().getParentFile());
            }
            deleteAllFiles(FileUtil2.getFileDir(context));
        }catch (Exception e){

        }
        
        // Reached even when file deletion threw, because the try above swallows every exception;
        // UserManager gets clearCaches rather than a release call.
        SimpleCache.getInstance().clear();
        ContextManager.getInstance().release();
        ProgramManager.getInstance().release();
        InfoManager.getInstance().release();
        FeedManager.getInstance().release();
        MessageManager.getInstance().release();
        GroupManager.getInstance().release();
        PaymentManager.getInstance().release();
        UserManager.getInstance().clearCaches();
        ShopCacheManager.getInstance().release();
        SyllabusManager.getInstance().release();
        ChangesManager.getInstance().release();
        MovementManager.getInstance().release();
        TrainManager.getInstance().release();
    }

    /**
     * Depth-first delete that removes files but never a directory, so the folder skeleton stays
     * behind. A null root does nothing. Example: for data/ holding cache/a.txt, lib/x.so and
     * shared_prefs/p.xml, only a.txt goes; lib and shared_prefs are entered, but x.so fails the
     * .so test and p.xml fails the shared_prefs path test.
     */
    public static void deleteAllFiles(File root) {
        if (root != null) {
            if (root.isDirectory()) {
                File[] files = root.listFiles(new FilenameFilter() {

                    @Override
                    public boolean accept(File dir, String name) {
                        if (name == null) {
                            return true;
                        }
                        // Entries ending in ".so" are skipped, and so is any entry whose directory
                        // path, with a trailing slash, contains "/shared_prefs/". A null name is
                        // kept, so it still gets visited.
                        return !name.endsWith(".so") && !(dir.getPath() + "/").contains("/shared_prefs/");
                    }
                });
                // listFiles gives null when the directory can't be read, which is treated as
                // having no children.
                if (files != null) {
                    for (File f : files) {
                        deleteAllFiles(f);
                    }
                }
            } else {
                // The boolean result of delete is dropped, so a file that can't be removed is left
                // in place without notice.
                try {
                    root.delete();
                }catch (Exception e){

                }

            }
        }
    }

    /**
     * Activities are finished through AppManager first, then the app is launched again by its own
     * package name.
     */
    public static void restart(final Context context) {
        AppManager.getInstance().finishActivities();
        AppUtil.startApp(context, context.getPackageName());
    }

    public static void startCurrentActivity(final Context context) {
        AppUtil.startCurrentActivity(context);
    }

    /**
     * Order matters here: listeners get the precheck before anything is wiped, the fake user is
     * set and stored only after both clears, and NOTIFICATION_LOGOUT fires last. Unlike restart,
     * no activity is finished or relaunched.
     */
    public static void logoutNotRoboot(final Context context) {
        NotificationCenter.getInstance().notify("NOTIFICATION_LOGOUT_PRECHECK", null);
        clearResource(context);
        clearCache(context);
        ContextManager.getInstance().resetToFakeUser();
        ContextManager.getInstance().store(context);
        NotificationCenter.getInstance().notify("NOTIFICATION_LOGOUT", null);
    }

    /**
     * The SMS intent is only built inside the Runnable handed to PermissionUtil, so it is sent
     * when, and only if, that helper runs it.
     */
    public static void sendSms(final ControllerHost controller, final String phone, final String body) {


        PermissionUtil.checkPermissionSendSMS(controller, new Runnable() {
            @Override
            public void run() {
                // smsto: plus the number addresses a messaging app to that recipient, and sms_body
                // prefills the text; a null phone turns into the text "null" through string
                // concatenation.
                Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+phone));
                i.putExtra("sms_body", body);
                controller.startActivity(i);
            }
        }, null);



    }

    /**
     * Applies to the transition just started or finished, so it must follow startActivity or
     * finish on the same activity.
     */
    public static final void setNextActivityAnimationFadeIn(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Shows a toast and returns when external storage isn't mounted. Otherwise in-memory caches
     * are trimmed before the camera opens. Any failure while building or starting the intent is
     * swallowed, so no activity starts and the caller gets no result for REQUEST_CODE.
     */
    public static void startCameraCapture(final ControllerHost controller, final int REQUEST_CODE,
                                          final boolean first, final Uri imgFileUri) {
        if (!DeviceNetworkUtils.isExternalStorageMounted()) {
            ViewUtil.showToast(controller.getContext(), R.string.sdcard_not_exist);
            return;
        }

        clearMomemry(AppManager.getInstance().getAppContext());

        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 指定存储路径，这样就可以保存原图了
            if (Build.VERSION.SDK_INT < 24) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imgFileUri);
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtil.getFileUriFixed(controller.getContext(), imgFileUri));
            }
            if (first) {
                intent.putExtra("android.intent.extras.CAMERA_FACING", 1);// 前置摄像头
            }

            // Only a read grant is added for the URI carried in the intent.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            controller.startActivityForResult(intent, REQUEST_CODE);
        } catch (Exception e) {
        }
    }

    @Deprecated
    public static void onAppActive(final Context context) {

    }

    /**
     * Its only effect is clearing the shared static active flag.
     */
    @Deprecated
    public static void onAppDeactive(final Context context) {
        active = false;
    }

    /**
     * No NEW_TASK flag is added here, unlike the Application-context case in startUrlInBrowser.
     */
    public static void startChangeServer(Context context) {
        Intent i = new Intent(context, ChangeServerActivity.class);
        context.startActivity(i);
    }

    /**
     * A component is targeted only when both pkg and cls are non-null; otherwise the system picks
     * a handler. Subject and text are each added only when non-blank.
     */
    public static Intent getAndroidShareIntent(String pkg, String cls, String title, String desc, String picFilePath) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        if (pkg != null && cls != null) {
            sendIntent.setClassName(pkg, cls);
        }

        if (picFilePath == null || picFilePath.trim().length() == 0) {
            sendIntent.setType("text/plain");
        } else {
            final File file = new File(picFilePath);
            // A path to a missing file skips this block, so the intent has no type and no stream.
            if (file.exists()) {
                // 有图片的情况下,强制指定类型为image/*
                sendIntent.setType("image/*");
                if (Build.VERSION.SDK_INT < 24) {
                    sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                } else {
                    sendIntent.putExtra(Intent.EXTRA_STREAM, FileUtil.getFileUri(AppManager.getInstance().getAppContext(), file));
                }
            }
        }

        if (title != null && title.trim().length() > 0) {
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        }

        if (desc != null && desc.trim().length() > 0) {
            sendIntent.putExtra(Intent.EXTRA_TEXT, desc);
        }

        // setFlags replaces rather than adds flags, so the read grant is the only flag on the
        // returned intent.
        sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return sendIntent;
    }

    /**
     * Resolves the same intent startAndroidShare would send; an empty result, such as pkg and cls
     * naming an app that isn't installed, or any exception gives false.
     */
    public static boolean allowAndroidShare(final Context context, String pkg, String cls, String title, String desc, String picFilePath) {
        try {
            Intent intent = getAndroidShareIntent(pkg, cls, title, desc, picFilePath);
            List<?> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
            return resInfo.size() > 0;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Returns with a toast when Environment.isExternalStorageEmulated is false. The intent is
     * built inside the storage-permission Runnable, so the picture file's existence is checked
     * when that Runnable runs, not when this method is called.
     */
    public static void startAndroidShare(final ControllerHost host, final String pkg, final String cls, final String title, final String desc, final String picFilePath) {
        if (!Environment.isExternalStorageEmulated()) {
            ViewUtil.showToast(host.getContext(), "未安装SD卡");
            return;
        }

        PermissionUtil.checkPermissionStoreage(host, new Runnable() {
            @Override
            public void run() {
                Intent sendIntent = getAndroidShareIntent(pkg, cls, title, desc, picFilePath);
                host.startActivity(sendIntent);
            }
        }, null);
    }

    /**
     * Stops with a toast when external storage isn't mounted. It opens the app's own
     * CropPhotoActivity and passes the ratio and size as the aspectX, aspectY, outputX and outputY
     * extras, e.g. 1, 1, 300, 300. Only the source URI is rewritten for API 24+; targetUri goes in
     * EXTRA_OUTPUT as given.
     */
    public static void startCropPhoto(ControllerHost controller, int REQUEST_CODE,
                                      Uri imgFileUri, Uri targetUri, int xAsp, int yAsp, int outputX, int outputY) {
        if (!DeviceNetworkUtils.isExternalStorageMounted()) {
            ViewUtil.showToast(controller.getContext(), R.string.sdcard_not_exist);
            return;
        }

        clearMomemry(AppManager.getInstance().getAppContext());

        try {
            Uri fromUri = imgFileUri;
            if (Build.VERSION.SDK_INT >= 24) {
                fromUri = FileUtil.getFileUriFixed(controller.getContext(), imgFileUri);
            }
            Intent intent = new Intent(controller.getContext(), CropPhotoActivity.class);
            intent.setDataAndType(fromUri, "image/*");
            intent.putExtra("crop", true);
            intent.putExtra("scale", true);
            intent.putExtra("scaleUpIfNeeded", true);
            intent.putExtra("aspectX", xAsp);
            intent.putExtra("aspectY", yAsp);
            intent.putExtra("outputX", outputX);
            intent.putExtra("outputY", outputY);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, targetUri);
            intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Exceptions here are swallowed, so a failed start leaves no result for REQUEST_CODE.
            controller.startActivityForResult(intent, REQUEST_CODE);
        } catch (Exception e) {
        }
    }

    /**
     * Points the picker at the internal media images collection; a failure to start is swallowed.
     */
    public static void startPickAlbum(Activity c, int REQUEST_PICK_CODE) {
        clearMomemry(AppManager.getInstance().getAppContext());

        try {
            Uri uri = Uri.parse("content://media/internal/images/media");
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(uri, "image/*");
            c.startActivityForResult(intent, REQUEST_PICK_CODE);
        } catch (Exception e) {

        }

    }

    /**
     * Fragment version of the Activity overload above, so the result goes to the fragment's
     * onActivityResult.
     */
    public static void startPickAlbum(Fragment c, int REQUEST_PICK_CODE) {
        clearMomemry(AppManager.getInstance().getAppContext());

        try {
            Uri uri = Uri.parse("content://media/internal/images/media");
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(uri, "image/*");
            c.startActivityForResult(intent, REQUEST_PICK_CODE);
        } catch (Exception e) {

        }
    }

    /**
     * Hands a downloaded apk to the system installer (the upgrade download's last step).
     */
    public static final void startLaunchInstall(final Context appContext, File appFile) {
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        // appContext need not be an Activity.
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT < 24) {
            installIntent.setDataAndType(Uri.fromFile(appFile), "application/vnd.android.package-archive");
        } else {
            installIntent.setDataAndType(FileUtil.getFileUri(appContext, appFile), "application/vnd.android.package-archive");
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // Nothing is caught here, so a failure to resolve or start an installer reaches the
        // caller.
        appContext.startActivity(installIntent);
    }

    /**
     * Catches Throwable, so a null URL or no activity that can view it ends quietly, with nothing
     * opened.
     */
    public static final void startUrlInBrowser(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // 非Activity的Context启动需要新任务
            if (context instanceof Application) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } catch (Throwable e) {

        }
    }

    /**
     * Trims in-memory caches only and removes no files; called before every camera, crop and album
     * launch and inside clearCache.
     */
    public static void clearMomemry(Context context) {
        CacheManager.getInstance().trimCache();
        PhotoUtil.clearPhotoMemory(context);
    }

    /**
     * Uses the application context so the app-level cache dirs are targeted whatever context is
     * passed in. This is narrower than clearResource: cache dirs, the shared TalriZo folders,
     * named key files and some managers.
     */
    public static void clearCache(Context context) {
        // Reassigned so every call below, FileUtil.deleteFile included, gets the application
        // context.
        context = context.getApplicationContext();

        // Unlike clearResource, this deletes only inside the cache dirs, not from their parents. A
        // null external cache dir is fine because deleteAllFiles ignores null.
        deleteAllFiles(context.getCacheDir());
        deleteAllFiles(context.getExternalCacheDir());

        clearMomemry(context);

        // These four folders under the shared-storage root are the same four that
        // calculateCacheSize measures.
        deleteAllFiles(new File(Environment.getExternalStorageDirectory(), "TalriZo/storage"));
        deleteAllFiles(new File(Environment.getExternalStorageDirectory(), "TalriZo/webCache"));
        deleteAllFiles(new File(Environment.getExternalStorageDirectory(), "TalriZo/download"));
        deleteAllFiles(new File(Environment.getExternalStorageDirectory(), "TalriZo/cache"));

        // Each name is handed to FileUtil.deleteFile together with the application context.
        FileUtil.deleteFile(context, "KEY_FILE_VIDEOS_3", "KEY_FILE_INFO_FAVS_2", "KEY_FILE_INFO_FAVS_ADDED", "KEY_FILE_INFO_FAVS_REMOVED", "KEY_FILE_PRAISE_INFO", "KEY_FILE_INFOS",
                "KEY_FILE_RECOMMENDS2", "KEY_FILE_ENCOURAGE", "KEY_FILE_RECOMMEND_USERS", "KEY_FILE_INFO_FEED", "KEY_FILE_INFO_HOT_KEYS", "KEY_FILE_FEED", "KEY_FILE_FEED_CONTENT_TITLE",
                "KEY_FILE_FEED_HOT_KEYS", "KEY_FILE_FEED_TAG_USER", "KEY_FILE_FEED_HOT_KEYS", "KEY_FILE_GROUP_USER_JOIN", "KEY_FILE_GROUPS", "KEY_FILE_GROUPS_HOT", "KEY_FILE_GROUP_USERS",
                "KEY_FILE_GROUP_TOPIC_CACHE", "KEY_FILE_TOPIC_HOT", "KEY_FILE_ALL_PARTAKE_TOPICS", "KEY_FILE_TIPS_TOPICS");

        FileUtil.deleteFile(context, "KEY_FILE_NEW_CONTACT_USERS");
        FileUtil.deleteFile(context, "KEY_FILE_ALL_CONTACT_USERS");
        FileUtil.deleteFile(context, "KEY_FILE_FOLLOWS");

        FileUtil.deleteFile(context, "KEY_FILE_MESSAGE_ALL", "KEY_FILE_MESSAGE_AT_AND_COMMENT", "KEY_FILE_MESSAGE_AT_AND_COMMENT_NEW", "KEY_FILE_MESSAGE_PRAISE_AND_THANK",
                "KEY_FILE_MESSAGE_PRAISE_AND_THANK_NEW", "KEY_FILE_MESSAGE_NOTIFICATION", "KEY_FILE_MESSAGE_NOTIFICATION_NEW");

        // 消息相关的
        FileUtil.deleteFile(context, "KEY_FILE_MESSAGE_ALL2", "KEY_FILE_MESSAGE_AT2", "KEY_FILE_MESSAGE_AT_NEW2", "KEY_FILE_MESSAGE_PRAISE_AND_THANK2", "KEY_FILE_MESSAGE_PRAISE_AND_THANK_NEW2",
                "KEY_FILE_MESSAGE_SYSTEM2", "KEY_FILE_MESSAGE_SYSTEM_NEW2");

        FileUtil.deleteFile(context, "KEY_FILE_REWARD_ITEMS");
        FileUtil.deleteFile(context, "KEY_FILE_MOVEMENTS_RECOMMEND_TRAINS");
        // The only key deleted here that calculateCacheSize doesn't measure.
        FileUtil.deleteFile(context, "KEY_FILE_DOWNLOAD_INFO_IMAGE");

        FileUtil.deleteFile(context, "KEY_FILE_SYLLABUS_TEMPLATES_ALL_IDS");
        FileUtil.deleteFile(context, "KEY_FILE_SYLLABUS_TEMPLATES_NEW_IDS");

        FileUtil.deleteFile(context, "KEY_FILE_TRAIN_RECOMMEND_NEW_IDS");
        FileUtil.deleteFile(context, "KEY_FILE_HIDDEN_RECOMMENDS_MAIN");
        FileUtil.deleteFile(context, "KEY_FILE_HIDDEN_RECOMMENDS_TRAIN");

        FileUtil.deleteFile(context, "KEY_FILE_ALL_MEDAlS");
        FileUtil.deleteFile(context, "KEY_FILE_MY_MEDAlS");

        // The disk cache is destroyed and then released. MessageManager only has its new flags
        // cleared, not a release, and PersistentCache.save runs last, after every other step here.
        CacheManager.getInstance().destroyCache();
        CacheManager.getInstance().releaseCache();
        VideoManager.getInstance().release();
        InfoManager.getInstance().release();
        FeedManager.getInstance().release();
        GroupManager.getInstance().release();
        MessageManager.getInstance().clearNewFlags();
        PersistentCache.getInstance().save();

    }

    /**
     * Public and static, so it is shared process-wide and any code can read or change it.
     */
    public static boolean active;

    public static boolean marketExist(Context context) {
        boolean ret;
        try {
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
            if (list == null || list.size() <= 0) {
                ret = false;
            } else {
                ret = true;
            }
        } catch (Exception err) {
            ret = false;
        }
        return ret;
    }

    /**
     * Uses the same URI as marketExist. If no store app is present, startActivity throws, the
     * catch hides it, and nothing opens, so checking marketExist first lets callers offer
     * something else.
     */
    public static void viewAppInAppStore(Context context) {
        try {
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception err) {
        }

    }

    /**
     * Returns at once for a null callback. Otherwise all measuring runs as one task on
     * BackgroundExecutor's multi-thread queue, and the callback gets the total on whichever thread
     * runs that task.
     */
    public static void calculateCacheSize(final Context context, final Callback2<Long> callback) {
        if (callback == null) {
            return;
        }

        BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {

            @Override
            public void run() {

                long v = 0;

                // The PersistentCache file's absolute path is passed along with the storage folder
                // being measured.
                v += FileUtil.getFileSize(new File(Environment.getExternalStorageDirectory(), "TalriZo/storage"), PersistentCache.getInstance().getFile().getAbsolutePath());
                v += FileUtil.getFileSize(new File(Environment.getExternalStorageDirectory(), "TalriZo/webCache"));
                v += FileUtil.getFileSize(new File(Environment.getExternalStorageDirectory(), "TalriZo/download"));
                v += FileUtil.getFileSize(new File(Environment.getExternalStorageDirectory(), "TalriZo/cache"));

                // The two extra arguments are absolute paths of folders inside the internal cache
                // dir, passed with the root the same way.
                v += FileUtil.getFileSize(context.getCacheDir(),
                        new File(context.getCacheDir(), "org.chromium.android_webview").getAbsolutePath(),
                        new File(context.getCacheDir(), "com.android.opengl.shaders.cache").getAbsolutePath());
                v += FileUtil.getFileSize(context.getExternalCacheDir(), new File(context.getExternalCacheDir(), "TalriZo/cache").getAbsolutePath());

                // Each key file is measured by name alone, with no context argument, unlike
                // FileUtil.deleteFile in clearCache.
                v += FileUtil.getFileSize("KEY_FILE_VIDEOS_3");
                v += FileUtil.getFileSize("KEY_FILE_INFO_FAVS_2");
                v += FileUtil.getFileSize("KEY_FILE_INFO_FAVS_ADDED");
                v += FileUtil.getFileSize("KEY_FILE_INFO_FAVS_REMOVED");
                v += FileUtil.getFileSize("KEY_FILE_PRAISE_INFO");
                v += FileUtil.getFileSize("KEY_FILE_INFOS");
                v += FileUtil.getFileSize("KEY_FILE_RECOMMENDS2");
                v += FileUtil.getFileSize("KEY_FILE_ENCOURAGE");
                v += FileUtil.getFileSize("KEY_FILE_RECOMMEND_USERS");
                v += FileUtil.getFileSize("KEY_FILE_INFO_FEED");
                v += FileUtil.getFileSize("KEY_FILE_INFO_HOT_KEYS");
                v += FileUtil.getFileSize("KEY_FILE_FEED");
                v += FileUtil.getFileSize("KEY_FILE_FEED_CONTENT_TITLE");
                v += FileUtil.getFileSize("KEY_FILE_FEED_HOT_KEYS");
                v += FileUtil.getFileSize("KEY_FILE_FEED_TAG_USER");
                v += FileUtil.getFileSize("KEY_FILE_FEED_HOT_KEYS");
                v += FileUtil.getFileSize("KEY_FILE_GROUP_USER_JOIN");
                v += FileUtil.getFileSize("KEY_FILE_GROUPS");
                v += FileUtil.getFileSize("KEY_FILE_GROUPS_HOT");
                v += FileUtil.getFileSize("KEY_FILE_GROUP_USERS");
                v += FileUtil.getFileSize("KEY_FILE_GROUP_TOPIC_CACHE");
                v += FileUtil.getFileSize("KEY_FILE_TOPIC_HOT");
                v += FileUtil.getFileSize("KEY_FILE_ALL_PARTAKE_TOPICS");
                v += FileUtil.getFileSize("KEY_FILE_TIPS_TOPICS");
                v += FileUtil.getFileSize("KEY_FILE_NEW_CONTACT_USERS");
                v += FileUtil.getFileSize("KEY_FILE_ALL_CONTACT_USERS");
                v += FileUtil.getFileSize("KEY_FILE_FOLLOWS");
                v += FileUtil.getFileSize("KEY_FILE_MESSAGE_ALL");
                v += FileUtil.getFileSize("KEY_FILE_MESSAGE_AT_AND_COMMENT");
                v += FileUtil.getFileSize("KEY_FILE_MESSAGE_AT_AND_COMMENT_NEW");
                v += FileUtil.getFileSize("KEY_FILE_MESSAGE_PRAISE_AND_THANK");
                v += FileUtil.getFileSize("KEY_FILE_MESSAGE_PRAISE_AND_THANK_NEW");
                v += FileUtil.getFileSize("KEY_FILE_MESSAGE_NOTIFICATION");
                v += FileUtil.getFileSize("KEY_FILE_MESSAGE_NOTIFICATION_NEW");

                v += FileUtil.getFileSize("KEY_FILE_MESSAGE_ALL2");
                v += FileUtil.getFileSize("KEY_FILE_MESSAGE_AT2");
                v += FileUtil.getFileSize("KEY_FILE_MESSAGE_AT_NEW2");
                v += FileUtil.getFileSize("KEY_FILE_MESSAGE_PRAISE_AND_THANK2");
                v += FileUtil.getFileSize("KEY_FILE_MESSAGE_PRAISE_AND_THANK_NEW2");
                v += FileUtil.getFileSize("KEY_FILE_MESSAGE_SYSTEM2");
                v += FileUtil.getFileSize("KEY_FILE_MESSAGE_SYSTEM_NEW2");

                v += FileUtil.getFileSize("KEY_FILE_REWARD_ITEMS");
                v += FileUtil.getFileSize("KEY_FILE_MOVEMENTS_RECOMMEND_TRAINS");
                v += FileUtil.getFileSize("KEY_FILE_SYLLABUS_TEMPLATES_ALL_IDS");
                v += FileUtil.getFileSize("KEY_FILE_SYLLABUS_TEMPLATES_NEW_IDS");
                v += FileUtil.getFileSize("KEY_FILE_TRAIN_RECOMMEND_NEW_IDS");
                v += FileUtil.getFileSize("KEY_FILE_HIDDEN_RECOMMENDS_MAIN");
                v += FileUtil.getFileSize("KEY_FILE_HIDDEN_RECOMMENDS_TRAIN");
                v += FileUtil.getFileSize("KEY_FILE_ALL_MEDAlS");
                v += FileUtil.getFileSize("KEY_FILE_MY_MEDAlS");

                // Called once, with the final sum after every folder and key file has been added.
                callback.callback(v);
            }
        });
    }

}
