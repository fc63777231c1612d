/*
 * A process-wide singleton turns MovementBean records into DownloadInfos, with a video item plus
 * an audio item when a title audio URL is present, and submits them to DownloadPool as
 * DownloadTasks. Each URL maps to a local file under a fixed subfolder of external storage, or of
 * the app files directory when storage is not mounted. initImpl loads stored DownloadInfos so
 * startDownload can reuse an equal stored info, with its recorded progress, instead of a fresh
 * one. isAllDownloaded checks freshly built infos rather than the stored ones.
 */
package com.talrizo.core.business.download;

import android.content.Context;
import android.os.Build;
import android.os.StatFs;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.bean.MovementBean;
import com.talrizo.core.business.InitOnceBusiness;
import com.talrizo.core.data.UniqueList;
import com.talrizo.core.util.FileUtil;
import com.talrizo.core.util.JsonUtil;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MovementDownloadManager extends InitOnceBusiness {

    private static final MovementDownloadManager instance = new MovementDownloadManager();
    /**
     * Known infos, filled by initImpl from storage and appended by startDownload.
     */
    private UniqueList<DownloadInfo> downloadInfos = new UniqueList<DownloadInfo>();

    final String subDir = "TalriZo/structed";

    public static MovementDownloadManager getInstance() {
        return instance;
    }

    /**
     * The info's extra holds the bean as JSON, and items are tagged "video" or "audio" through
     * their own extra.
     */
    private DownloadInfo generateDownloadInfo(MovementBean movementBean) {
        DownloadInfo downloadInfo = new DownloadInfo();

        com.talrizo.core.business.download.DownloadItem downloadItem = new com.talrizo.core.business.download.DownloadItem();
        downloadItem.setUrl(movementBean.getData());
        downloadItem.setFile(getVideoFile(movementBean.getData()).getAbsolutePath());
        downloadItem.setExtra("video");
        downloadInfo.addItems(downloadItem);
        if (movementBean.getTitleAudio() != null && movementBean.getTitleAudio().trim().length() > 0) {
            com.talrizo.core.business.download.DownloadItem downloadMusicItem = new com.talrizo.core.business.download.DownloadItem();
            downloadMusicItem.setUrl(movementBean.getTitleAudio());
            downloadMusicItem.setFile(getAudioFile(movementBean.getTitleAudio()).getAbsolutePath());
            downloadMusicItem.setExtra("audio");
            downloadInfo.addItems(downloadMusicItem);
        }
        downloadInfo.setExtra(JsonUtil.toJsonString(movementBean));
        return downloadInfo;
    }

    /**
     * Builds a candidate info and returns the stored entry equal to it, so progress recorded on
     * the stored entry is kept; any exception yields null.
     */
    private DownloadInfo getCachedDownloadInfo(MovementBean movementBean) {
        try {
            DownloadInfo matchDownloadInfo = generateDownloadInfo(movementBean);
            for (DownloadInfo downloadInfo : downloadInfos) {
                if (downloadInfo.equals(matchDownloadInfo)) {
                    return downloadInfo;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Removes every slash and cuts at the first '@': "/media/clip@2x" becomes "mediaclip".
     */
    private static String getFixedFileName(String url) {
        url = url.replace("/", "");
        if (url.contains("@")) {
            url = url.substring(0, url.indexOf("@"));
        }
        return url;
    }

    /**
     * A malformed URL falls back to a fixed relative path instead of throwing.
     */
    private File getLocalFile(String uploadDrillURL) {
        File baseFile;
        try {
            URL url = new URL(uploadDrillURL);
            String filename = getFixedFileName(url.getFile());
            File structedBaseFile = getStorageDir();
            File structedFolderFile = new File(structedBaseFile, subDir);
            baseFile = new File(structedFolderFile, filename);
        } catch (Exception e) {
            baseFile = new File("error: this is a place holder!");
        }
        return baseFile;
    }

    /**
     * External storage root when mounted, else the app's internal files directory.
     */
    public File getStorageDir() {
        File structedBaseFile;
        String storageState = android.os.Environment.getExternalStorageState();
        if (android.os.Environment.MEDIA_MOUNTED.equals(storageState)) {
            structedBaseFile = android.os.Environment.getExternalStorageDirectory();
        } else {
            structedBaseFile = AppManager.getInstance().getAppContext().getFilesDir();
        }
        return structedBaseFile;
    }

    public File getAudioFile(String movementBeanAudio) {
        return new File(getLocalFile(movementBeanAudio).getAbsolutePath() + ".mp3");
    }

    public File getVideoFile(String data) {
        return new File(getLocalFile(data).getAbsolutePath() + ".mp4");
    }

    @Override
    protected void initImpl(Context context) {
        List<DownloadInfo> lsDownloadInfo = FileUtil.loadList(context, "KEY_FILE_MOVEMENTS_DOWNLOAD_INFOS", DownloadInfo.class);
        if (lsDownloadInfo != null) {
            downloadInfos.addAll(lsDownloadInfo);
        }
    }

    public boolean isAllDownloaded(List<MovementBean> paramMovements) {
        return isAllDownloaded(paramMovements.toArray(new MovementBean[0]));
    }

    /**
     * 缓存目录已达80M或剩余空间不足以下载文件时返回true
     */
    public boolean isMomeryUnavailable(long downloadFileLength){
        // The subfolder is created if missing so its size can be measured.
        File structedBaseFile = getStorageDir();
        File structedFolderFile = new File(structedBaseFile, subDir);
        if (!structedFolderFile.exists()) {
            structedFolderFile.mkdirs();
        }
        // Free space is read for the storage root, while the 80M limit (83886080 = 80 × 1024 ×
        // 1024) applies to the subfolder; API 18 and up use getFreeBytes, older ones multiply
        // available blocks by block size.
        final StatFs sf = new StatFs(structedBaseFile.getPath());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // 总自由空间 API Level 18
            if (FileUtil.getFolderSize(structedFolderFile) >= 83886080L)
                return true;
            if (downloadFileLength > (long) sf.getFreeBytes())
                return true;
        } else {
            // 区块的大小
            long blockSize = sf.getBlockSize();
            // 空闲的区块数量
            long availCount = sf.getAvailableBlocks();
            // 缓存目录已达80M
            if (FileUtil.getFolderSize(structedFolderFile) >= 83886080L)
                return true;
            // 本地剩余存储空间不足以下载文件
            if (downloadFileLength > (availCount * blockSize))
                return true;
        }
        return false;

    }

    /**
     * Returns one task per bean, in argument order, each being what DownloadPool.addJob returns
     * for a task built on the stored or newly created info.
     */
    public List<DownloadTask> startDownload(MovementBean... paramMovements) {
        List<DownloadTask> downloadTasks = new ArrayList<DownloadTask>();
        for (MovementBean movementBean : paramMovements) {
            DownloadInfo cDownloadInfo = getCachedDownloadInfo(movementBean);
            if (cDownloadInfo == null) {
                cDownloadInfo = generateDownloadInfo(movementBean);
                downloadInfos.add(cDownloadInfo);
            }
            DownloadTask downloadTask = DownloadPool.getInstance().addJob(new DownloadTask(cDownloadInfo));
            downloadTasks.add(downloadTask);
        }
        return downloadTasks;
    }

    /**
     * Returns false at the first bean whose freshly built info is not finished; an empty argument
     * list gives true.
     */
    public boolean isAllDownloaded(MovementBean... paramMovements) {
        for (MovementBean movementBean : paramMovements) {
            DownloadInfo downloadInfo = generateDownloadInfo(movementBean);
            if (!DownloadInfo.isDownloadFinished(downloadInfo)) {
                return false;
            }
        }
        return true;
    }

}
