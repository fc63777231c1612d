/*
 * Keeps the list of sticker groups, saves it to a file and makes sure each sticker image is cached
 * locally as a PNG. On first init the saved groups are loaded, empty groups are dropped and a
 * check for missing images is scheduled; login notifications and refresh trigger the same check.
 * Missing images go into a pending queue that is drained one at a time, because each finished
 * download calls startNextDownload again. getExistStickers gives callers deep copies holding only
 * stickers whose image file exists, and getFilterBitmap loads the image for one sticker.
 */
package com.valnovio.talrizo.business;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.api.media.sticker.StickerGroupList;
import com.talrizo.core.bean.pick_filter.Sticker;
import com.talrizo.core.bean.pick_filter.StickerGroup;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.InitOnceBusiness;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.util.BitmapUtils;
import com.talrizo.core.util.FileUtil;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.MediaFileUtil;
import com.talrizo.core.util.PhotoUtil;
import com.talrizo.core.util.ScheduledTask;
import com.talrizo.core.util.TaskScheduler;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.module.picker.filter.StickerProvider;
import com.valnovio.talrizo.protocal.StickerGroupsResponseBean;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class StickerManager extends InitOnceBusiness implements StickerProvider, NotificationCenter.NotificationListener {

    /**
     * An eagerly created singleton, so this state lives for the whole process.
     */
    private static final StickerManager instance = new StickerManager();

    public static StickerManager getInstance() {
        return instance;
    }

    /**
     * Set as the first step of initImpl, before any loading that might fail.
     */
    boolean initialized;

    /**
     * stickerGroups is replaced and read under the lock on this instance.
     */
    private List<StickerGroup> stickerGroups = new ArrayList<>();
    private List<String> pendingDownloads = new ArrayList<>();

    private StickerDownloadHandler downloader = new StickerDownloadHandler();

    @Override
    protected boolean isInitialized() {
        return initialized;
    }

    @Override
    protected void initImpl(final Context context) {
        initialized = true;
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_LOGIN");

        // Nothing is scheduled when no saved list exists; images are then checked only after login
        // or refresh.
        List<StickerGroup> groups = FileUtil.loadList(context, "KEY_FILE_STICKER_ITEMS", StickerGroup.class);
        if (groups != null) {
            stickerGroups.addAll(groups);
            // Walks backwards so that removing an index does not shift the entries still to be
            // visited.
            for (int index = stickerGroups.size() - 1; index >= 0; index--) {
                try {
                    final StickerGroup stickerGroup = stickerGroups.get(index);
                    if (stickerGroup == null || stickerGroup.getStickers() == null || stickerGroup.getStickers().size() == 0) {
                        stickerGroups.remove(index);
                    }
                } catch (Exception err) {
                    // ignore
                }
            }
            // The image check is deferred to run 5 seconds after init.
            TaskScheduler.schedule(new ScheduledTask() {
                @Override
                public void execute() {
                    checkImage(context);
                }
            }, 5000);
        }
    }

    private void checkImage(Context context) {
        List<String> allImages = getAllImages();
        List<String> newPendingDownloads = new ArrayList<>();
        // Builds the missing list outside the lock, then appends it in one step. Names already
        // pending are not filtered out, so a repeated check can queue a name twice.
        for (String s : allImages) {
            if (!MediaFileUtil.isMediaFileExists(context, getCachedNameByServerName(s))) {
                newPendingDownloads.add(s);
            }
        }
        synchronized (this) {
            pendingDownloads.addAll(newPendingDownloads);
        }
        startNextDownload();
    }

    private String getCachedNameByServerName(String serverName) {
        // Server names become cache names by prefixing sticker_ to PhotoUtil's fixed local name,
        // so this method and getCachedNameByLocalName agree when given the server name and its
        // fixed form.
        return "sticker_" + PhotoUtil.getFixedLocalImageName(serverName);
    }

    final String getCachedNameByLocalName(String LocalName) {
        return "sticker_" + LocalName;
    }

    class StickerDownloadHandler extends ActionTask.ActionCallback {
        @Override
        public void actionFinished(ActionRequest request, ActionResponse result) {
            if (result != null && result.isSuccess()) {
                try {
                    // Decodes the body to a 200 dp square and stores it under a name taken from
                    // the URL path with every slash removed.
                    int size = ViewUtil.dipToPx(AppManager.getInstance().getAppContext(), 200);
                    final Bitmap bitmap = BitmapUtils.getBitmapByBytes(result.getBody(), size, size);
                    MediaFileUtil.storePng(AppManager.getInstance().getAppContext(), getCachedNameByLocalName(new URL(request.getUrl()).getFile().replace("/", "")), bitmap);
                } catch (Throwable err) {
                    // ignore
                }
                // Only a successful response advances the queue; a failed one stops the chain
                // until the next check.
                startNextDownload();
            }

        }
    }

    final void startNextDownload() {
        String imageName = null;
        synchronized (this) {
            // Peeks at the head under the lock. downloadImage removes that name before requesting
            // it, and ImageDownloadCallback calls back here when finished, so one image downloads
            // at a time.
            if (pendingDownloads.size() > 0) {
                imageName = pendingDownloads.get(0);
            }
        }
        if (imageName != null) {
            downloadImage(imageName);
        }
    }

    private void downloadImage(final String imageName) {
        pendingDownloads.remove(imageName);
        // The callback saves the bitmap and continues with the next pending name.
        PhotoUtil.downloadPhoto(AppManager.getInstance().getAppContext(), PhotoUtil.getUrl(imageName,""), new ImageDownloadCallback(this, imageName));
    }

    private void store(Context context) {
        // Saves the whole current list, including stickers whose images are not yet cached.
        FileUtil.save(context, "KEY_FILE_STICKER_ITEMS", stickerGroups);
    }

    @Override
    public void onNotification(String key, Object param) {
        if ("NOTIFICATION_LOGIN".equals(key)) {
            checkImage(AppManager.getInstance().getAppContext());
        }
    }

    /**
     * Returns the server image names of every sticker in group order; groups with no sticker list
     * add nothing.
     */
    public List<String> getAllImages() {
        List<String> imageNames = new ArrayList<>();
        synchronized (this) {
            for (StickerGroup sticker : stickerGroups) {
                if (sticker.getStickers() != null) {
                    for (Sticker item : sticker.getStickers()) {
                        imageNames.add(item.getImage());
                    }
                }
            }
        }
        return imageNames;
    }

    /**
     * Uses the same traversal as getAllImages, but maps each name to its sticker_ cache file name.
     */
    public List<String> getKeptImageLocalNames() {
        List<String> names = new ArrayList<>();
        synchronized (this) {
            for (StickerGroup sticker : stickerGroups) {
                if (sticker.getStickers() != null) {
                    for (Sticker item : sticker.getStickers()) {
                        names.add(getCachedNameByServerName(item.getImage()));
                    }
                }
            }
        }
        return names;
    }

    public void refresh(final Context context) {
        StickerGroupList action = new StickerGroupList(context);
        ActionTask.execute(action, StickerGroupsResponseBean.class, new ActionTask.ResultCallback<StickerGroupsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse result, StickerGroupsResponseBean responseBean) {
                // A success with no groups keeps the current list but still saves it; only a
                // non-null list replaces it and triggers an image check.
                if (ResponseBean.isSuccess(responseBean)) {
                    if (responseBean.getGroups() != null) {
                        synchronized (StickerManager.this) {
                            stickerGroups.clear();
                            stickerGroups.addAll(responseBean.getGroups());
                        }
                        checkImage(context);
                    }
                    store(context);
                }
            }
        });
    }

    @Override
    public List<StickerGroup> getExistStickers() {
        List<StickerGroup> list = new ArrayList<>();
        synchronized (this) {
            for (StickerGroup group : stickerGroups) {
                // Deep copies made through JSON let the filtering below remove stickers without
                // touching the stored groups.
                list.add(JsonUtil.copyBean(group, StickerGroup.class));
            }
        }
        try {
            // If checkState or any file check throws, the catch returns the list as filtered up to
            // that point.
            ContextManager.getInstance().checkState();
            Context context = AppManager.getInstance().getAppContext();
            for (int i = list.size() - 1; i >= 0; i--) {
                StickerGroup group = list.get(i);
                if (group != null && group.getStickers() != null && group.getStickers().size() > 0) {
                    for (int x = group.getStickers().size() - 1; x >= 0; x--) {
                        Sticker item = group.getStickers().get(x);
                        if (!MediaFileUtil.isMediaFileExists(context, getCachedNameByServerName(item.getImage()))) {
                            group.getStickers().remove(x);
                        }
                    }
                }
                // Groups that are null or left empty after filtering are removed; iterating
                // backwards again keeps the indexes valid.
                if (group == null || group.getStickers() == null || group.getStickers().size() == 0) {
                    list.remove(i);
                }
            }
        } catch (Exception err) {
            // ignore
        }
        return list;
    }

    @Override
    public Bitmap getFilterBitmap(Sticker sticker) {
         if (sticker == null) {
             return null;
         } else {
             try {
                 // Local stickers decode from an app resource id, while others load from the
                 // cached PNG; any thrown error yields null.
                 if (Sticker.isLocal(sticker)) {
                     Resources resources = AppManager.getInstance().getAppContext().getResources();
                     return BitmapFactory.decodeResource(resources, sticker.getResId());
                 } else {
                     Context context = AppManager.getInstance().getAppContext();
                     return MediaFileUtil.loadBitmap(context, getCachedNameByServerName(sticker.getImage()));
                 }
             } catch (Throwable err) {
                 err.printStackTrace();
             }
         }
         return null;
    }


}
