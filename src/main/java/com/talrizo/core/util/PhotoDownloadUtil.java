/*
 * Saves a remote image into a TalriZo folder under the public DCIM directory and reports the
 * outcome through IPhotoDownloadListener. downloadPhoto first goes through a storage permission
 * check. It then resolves the target file and fills it from the first source that works, falling
 * back to a DownloadManager network fetch whose task callbacks are forwarded to the listener.
 * listenerCommon is a ready-made listener that turns each outcome into a toast on the app's
 * current activity.
 */
package com.talrizo.core.util;

import android.app.Activity;
import android.os.Environment;
import android.text.TextUtils;

import com.talrizo.core.app.App;
import com.talrizo.core.app.ControllerHost;
import com.talrizo.core.business.download.DownloadItem;
import com.talrizo.core.business.download.DownloadManager;
import com.talrizo.core.business.download.DownloadTask;
import com.talrizo.core.network.action.CacheManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 照片下载
 */
public class PhotoDownloadUtil {

    /**
     * Each callback receives an image url: the url passed to downloadPhoto, except after a network
     * download, where it is the url stored in the task info.
     */
    public interface IPhotoDownloadListener{
        void onDownloadStart(String serverImage);
        void onDownloadFail(String serverImage);
        void onDownloadSuccess(String serverImage);
    }

    /**
     * Ignores the url and shows a fixed toast for each event; when App reports no current
     * activity, the event is dropped silently.
     */
    public static IPhotoDownloadListener listenerCommon = new IPhotoDownloadListener() {
        @Override
        public void onDownloadStart(String serverImage) {
            Activity activity= App.currentApp().getCurrentActivity();
                if (activity != null) {
                    ViewUtil.showToast(activity, "图片下载开始");
                }
        }

        @Override
        public void onDownloadFail(String serverImage) {
            Activity activity= App.currentApp().getCurrentActivity();
                if (activity != null) {
                    ViewUtil.showToast(activity, "图片保存失败");
                }
        }

        @Override
        public void onDownloadSuccess(String serverImage) {
            Activity activity= App.currentApp().getCurrentActivity();
            if (activity != null) {
                ViewUtil.showToast(activity, "图片保存成功");
            }
        }

    };


    /**
     * Stores the image for url in the image downloader's local file. Sources are tried in this
     * order: an existing file, CacheManager bytes, a copy of the local media file, then a
     * network download. A null context or empty url returns with no listener call.
     */
    public static final void downloadPhoto(final ControllerHost context, final String url, final IPhotoDownloadListener listener){
        if(context==null || TextUtils.isEmpty(url)) return;

        // All file work sits in the Runnable handed to the permission check, so nothing below runs
        // unless PermissionUtil.checkPermissionStoreage invokes it; its last argument is passed as
        // null.
        PermissionUtil.checkPermissionStoreage(context, new Runnable() {
                                                   @Override
                                                   public void run() {
                                                       // The file name comes from
                                                       // DownloadManager.createFilePath applied to the
                                                       // DCIM/TalriZo directory and the url, so the
                                                       // existence check below depends on that mapping.
                                                       final File loalFile = new File(DownloadManager.getInstance().createFilePath(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "TalriZo").getPath(), url));
                                                       // An existing file counts as success at once; no
                                                       // start event fires and its contents are not
                                                       // examined.
                                                       if (loalFile.exists()) {
                                                           if (listener != null) {
                                                               listener.onDownloadSuccess(url);
                                                           }
                                                       } else {
                                                           // CacheManager bytes for the url are written
                                                           // straight to the target file, and success is
                                                           // reported right after FileUtil.save, with no start
                                                           // event.
                                                           byte[] data = CacheManager.getInstance().get(url);
                                                           if (data != null) {
                                                               FileUtil.save(loalFile, data);
                                                               if (listener != null) {
                                                                   listener.onDownloadSuccess(url);
                                                               }

                                                           } else {
                                                               // Existence is checked by the target file's name,
                                                               // while the source path is looked up by url; both
                                                               // must resolve for the copy to work.
                                                               if (LocalMediaFileUtil.isMediaFileExists(context.getContext(), loalFile.getName())) {
                                                                   String path = LocalMediaFileUtil.getMediaFilePath(context.getContext(), url);

                                                                   FileInputStream in = null;
                                                                   FileOutputStream out = null;
                                                                   // copied turns true only after the whole file is
                                                                   // written and flushed and success is reported; any
                                                                   // exception on the way is swallowed and leaves it
                                                                   // false.
                                                                   boolean copied = false;
                                                                   try {
                                                                       in = new FileInputStream(new File(path));
                                                                       out = new FileOutputStream(loalFile);
                                                                       // Copies in 10 KB chunks; read returns -1 at end of
                                                                       // stream, which ends the loop.
                                                                       byte[] buffer = new byte[10 * 1024];
                                                                       int read = -1;
                                                                       while ((read = in.read(buffer, 0, buffer.length)) != -1) {
                                                                           out.write(buffer, 0, read);
                                                                       }
                                                                       out.flush();
                                                                       if (listener != null) {
                                                                           listener.onDownloadSuccess(url);
                                                                       }
                                                                       copied = true;
                                                                   } catch (Exception e) {

                                                                   } finally {
                                                                       // Both streams are closed whether or not the copy
                                                                       // worked, and close errors are ignored.
                                                                       try {
                                                                           if (in != null) in.close();
                                                                           if (out != null) out.close();
                                                                       } catch (Exception e) {
                                                                       }
                                                                   }
                                                                   // fall back to downloading when the local copy failed
                                                                   if (copied) {
                                                                       return;
                                                                   }
                                                               }

                                                               // onDownloadStart fires only on this network path,
                                                               // never for the existing-file, cache or local-copy
                                                               // cases.
                                                               if (listener != null) {
                                                                   listener.onDownloadStart(url);
                                                               }
                                                               // The download is saved into the parent directory of
                                                               // the target file, and the task's listener turns its
                                                               // finish and error events into listener calls.
                                                               DownloadManager.getInstance().startDownload(loalFile.getParent(), url).addListener(new DownloadTask.DownloadListener2() {
                                                                   // Start, progress and cancel are ignored, so a
                                                                   // cancelled download produces no listener call at
                                                                   // all.
                                                                   @Override
                                                                   public void onDownloadJobStart(DownloadTask target) {

                                                                   }

                                                                   @Override
                                                                   public void onDownloadJobProgressUpdate(DownloadTask target, DownloadItem item) {

                                                                   }

                                                                   @Override
                                                                   public void onDownloadJobCancel(DownloadTask target) {

                                                                   }

                                                                   @Override
                                                                   public void onDownloadJobFinished(DownloadTask target) {
                                                                       if (listener != null) {
                                                                           // Reports the url stored in the task info rather
                                                                           // than the url argument.
                                                                           listener.onDownloadSuccess(target.getInfo().getDefaultItemUrl());
                                                                       }
                                                                   }

                                                                   @Override
                                                                   public void onDownloadJobError(DownloadTask target, DownloadItem item, int errorCode) {
                                                                       if (listener != null) {
                                                                           // Any error code from the task ends in
                                                                           // onDownloadFail; the code itself is not passed on.
                                                                           listener.onDownloadFail(target.getInfo().getDefaultItemUrl());
                                                                       }
                                                                   }
                                                               });
                                                           }
                                                       }
                                                   }
                                               }, null);


    }
}
