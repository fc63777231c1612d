package com.talrizo.core.business.poster;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.bean.SharePosterBean;
import com.talrizo.core.bean.response.GetSharePostersResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.h.k.sharePoster.ListSharePostersRequest;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.util.PhotoUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The posters of one share flow: the server's posters for the shared module, their downloaded
 * images, the built-in ones from the assets' poster folder, and where map screenshots are saved.
 * The bitmaps it hands out are copies, so a caller may recycle them.
 */
public class PosterManager {
    private static final PosterManager instance = new PosterManager();

    private final List<SharePosterBean> posters = new ArrayList<SharePosterBean>();
    private final Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
    private boolean permissionGranted;

    public static PosterManager getInstance() {
        return instance;
    }

    public synchronized List<SharePosterBean> getPosters() {
        return new ArrayList<SharePosterBean>(posters);
    }

    /**
     * The prepared poster with this id, or null.
     */
    public synchronized SharePosterBean getPoster(int id) {
        for (SharePosterBean p : posters) {
            if (p.getId() == id) {
                return p;
            }
        }
        return null;
    }

    /**
     * Lists the server's posters and keeps those of the module: 3 run, 4 structured training, 1
     * the program itemId names (all when none is named), any other module all of them. Each
     * poster's image is then fetched ("NOTIFICATION_POSTER_DOWNLOAD_DONE" after each);
     * "NOTIFICATION_POSTER_PREPARED" follows the list, also when it can't be had.
     */
    public void preparePosters(final Context context, final Integer module, final String itemId) {
        ActionTask.execute(new ListSharePostersRequest(context), GetSharePostersResponseBean.class, new ActionTask.ResultCallback<GetSharePostersResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, GetSharePostersResponseBean result) {
                List<SharePosterBean> found = new ArrayList<SharePosterBean>();
                if (ResponseBean.isSuccess(result) && result.getPosters() != null) {
                    Integer programId = null;
                    try {
                        programId = itemId != null ? Integer.valueOf(itemId) : null;
                    } catch (Exception e) {
                    }
                    for (SharePosterBean p : result.getPosters()) {
                        int m = module != null ? module : 0;
                        if ((m == 3 && SharePosterBean.isRunMatch(p)) || (m == 4 && SharePosterBean.isStMatch(p))
                                || (m == 1 && (programId == null || SharePosterBean.isProgramMatch(p, programId)))
                                || (m != 1 && m != 3 && m != 4)) {
                            found.add(p);
                        }
                    }
                }
                synchronized (PosterManager.this) {
                    posters.clear();
                    posters.addAll(found);
                }
                for (final SharePosterBean p : found) {
                    PhotoUtil.downloadPhoto(context, p.getPhoto(), new Callback2<Bitmap>() {
                        @Override
                        public void callback(Bitmap bitmap) {
                            if (bitmap != null) {
                                synchronized (PosterManager.this) {
                                    bitmaps.put(p.getPhoto(), bitmap);
                                }
                                NotificationCenter.getInstance().notify("NOTIFICATION_POSTER_DOWNLOAD_DONE", p);
                            }
                        }
                    });
                }
                NotificationCenter.getInstance().notify("NOTIFICATION_POSTER_PREPARED", null);
            }
        });
    }

    /**
     * A copy of the fetched image of a server poster, or the file at a saved screenshot's path;
     * null until it has been fetched or saved.
     */
    public synchronized Bitmap getCachedPosterBitmap(String photo) {
        Bitmap b = photo != null ? bitmaps.get(photo) : null;
        if (b == null || b.isRecycled()) {
            return photo != null && new File(photo).isFile() ? BitmapFactory.decodeFile(photo) : null;
        }
        return b.copy(b.getConfig() != null ? b.getConfig() : Bitmap.Config.ARGB_8888, false);
    }

    /**
     * A built-in poster image from the assets' poster folder (a name without a folder is looked up
     * there), or a file path such as a map screenshot; null when it can't be read.
     */
    public Bitmap getLocalPosterBitmap(String photo) {
        if (photo == null) {
            return null;
        }
        if (new File(photo).isFile()) {
            return BitmapFactory.decodeFile(photo);
        }
        InputStream in = null;
        try {
            in = AppManager.getInstance().getAppContext().getAssets().open(photo.contains("/") ? photo : "poster/" + photo);
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception e) {
            }
        }
    }

    public synchronized boolean needRequestPermission() {
        return !permissionGranted;
    }

    public synchronized void setPermissionGranted(boolean granted) {
        this.permissionGranted = granted;
    }

    /**
     * Where a screenshot of this name is saved: the app's folder in the camera folder.
     */
    public String getScreenshotPath(String fileName) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "TalriZo");
        dir.mkdirs();
        return new File(dir, fileName).getAbsolutePath();
    }

    /**
     * Drops the prepared posters and their images, at the end of a flow.
     */
    public synchronized void clear() {
        posters.clear();
        bitmaps.clear();
    }
}
