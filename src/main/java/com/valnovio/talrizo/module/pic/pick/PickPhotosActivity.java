/*
 * Lets the user pick up to six images from device storage, optionally through an editing step, and
 * returns them to the caller as serialized ImageLocal records. A background thread walks the DCIM
 * and Pictures directories and then queries MediaStore, filling folderPhotos under a lock while
 * asking for throttled UI reloads. reloadUi turns that map into the grid's path list, with the
 * chosen folder's photos after any preselected images, and the folder list's rows. Both adapters
 * load thumbnails off the main thread into a shared cache keyed by path, and use view tags to drop
 * results for views that have since been rebound. Confirming either returns the result at once or
 * starts the editor with request code 2001, whose result onActivityResult passes on.
 */
package com.valnovio.talrizo.module.pic.pick;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.data.ImageLocal;
import com.talrizo.core.data.UniqueList;
import com.talrizo.core.module.BasePickPhotoActivity;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.thread.CancellableRunnable;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.animation.AnimationListenerAdapter;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.GridAdapter;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.BitmapUtils;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.MediaFileUtil;
import com.talrizo.core.util.PermissionUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FlowUtil;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Screen holding a photo grid and a drop-down folder list; the title toggles the list and the back
 * key closes it before leaving.
 */
public class PickPhotosActivity extends BasePickPhotoActivity {

    /**
     * Fired by the grid after a tap adds or removes a selection, so the confirm button can refresh
     * its count.
     */
    interface SelectChangeListener {
        void onSelectChanged();
    }

    /**
     * Fired by the folder list with the tapped folder name after it becomes selectedDir.
     */
    interface DirSelectListener {
        void onDirSelect(String dirName);
    }

    /**
     * Three-column grid whose first cell opens the camera and whose other cells show allPaths.
     * selectedPaths keeps selection order, which drives the numbers shown on cells and the order
     * of the confirmed result.
     */
    class PhotoGridAdapter extends GridAdapter {
        UniqueList<String> allPaths;
        UniqueList<String> selectedPaths;
        SelectChangeListener selectListener;
        int columnWidth;
        PhotoGridAdapter(Context context) {
            super(3, ViewUtil.dipToPx(context, 1), ViewUtil.dipToPx(context, 1), 0, 0);
            columnWidth = 0;
            allPaths = new UniqueList<String>();
            selectedPaths = new UniqueList<String>();

            // Thumbnails are decoded to a third of the screen width, e.g. 1080 px wide gives 360
            // px per column.
            columnWidth = context.getResources().getDisplayMetrics().widthPixels/3;
        }

        // One extra cell at the start for the camera
        @Override
        public int getDataCount() {
            return allPaths.size() + 1;
        }


        /**
         * Background job that decodes one grid thumbnail, caches it and hands it to the UI thread;
         * getItemView stores it in tag_2 so a later rebind can cancel it.
         */
        class PhotoThumbLoader extends CancellableRunnable {
            final String path;
            final LazyLoadingImageView imageView;
            final View selectMask;
            PhotoThumbLoader(String path, LazyLoadingImageView imageView, View selectMask) {
                this.path = path;
                this.imageView = imageView;
                this.selectMask = selectMask;
            }

            @Override
            public void doWork() {
                // The bitmap is cached under its path alone, so the folder list and the grid reuse
                // whichever decode of that path was cached, at whatever size it was loaded.
                Bitmap b = BitmapUtils.loadScaledBitmap(path, columnWidth);
                thumbCache.put(path, new SoftReference<Bitmap>(b));

                // View changes must happen on the UI thread, while doWork runs on the executor's
                // worker.
                MainThreadUtil.runOnUiThread(new PhotoThumbUiUpdater(b));
            }

            class PhotoThumbUiUpdater implements Runnable {
                final Bitmap bitmap;
                PhotoThumbUiUpdater(Bitmap bitmap) {
                    this.bitmap = bitmap;
                }

                @Override
                public void run() {
                    // Skip if the view has been rebound to another path meanwhile
                    if (path.equals(imageView.getTag(R.id.tag_1))) {
                        imageView.setImageBitmap(bitmap);
                        imageView.setVisibility(View.VISIBLE);
                        // getItemView hides the mask while the bitmap loads, so the mask is
                        // restored here if the path is still selected; the number badge was
                        // already set during binding.
                        if (selectedPaths.contains(path)) {
                            selectMask.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }

        @Override
        public View getItemView(ViewGroup parent, int position, View convertView) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pick_pics_item, parent, false);
            }

            final View addView = convertView.findViewById(R.id.add);
            // Only cell 0 shows the camera "add" view; recycled photo cells must hide it again.
            addView.setVisibility(position==0? View.VISIBLE:View.GONE);

            final LazyLoadingImageView imageView = (LazyLoadingImageView) convertView.findViewById(R.id.imageView);
            final TextView indicator = (TextView) convertView.findViewById(R.id.indicator);
            final View selectMask = convertView.findViewById(R.id.selectMask);
            // Camera cell: clearing tag_1 forces a full rebind, with a new loader and a new click
            // listener, when this view is next used for a photo.
            if (position == 0) {
                imageView.setImageBitmap(null);
                imageView.setVisibility(View.GONE);
                indicator.setVisibility(View.GONE);
                selectMask.setVisibility(View.GONE);

                imageView.setTag(R.id.tag_1, null);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same limit as for grid taps: with six already chosen the camera is not
                        // opened and a toast is shown instead.
                        if (selectedPaths.size()>=maxSelectCount) {
                            ViewUtil.showToast(PickPhotosActivity.this.getContext(), "最多选择"+maxSelectCount+"张图片");
                        } else {
                            startCameraCapture(0, true);
                        }
                    }
                });
                // Cancels any thumbnail still loading from the photo this view showed before, so
                // it cannot be drawn into the camera cell.
                Object photoLoader = imageView.getTag(R.id.tag_2);
                if (photoLoader != null && photoLoader instanceof CancellableRunnable) {
                    ((CancellableRunnable)photoLoader).cancel();
                }
                imageView.setTag(R.id.tag_2, null);
            } else {
                // Grid positions are shifted by the camera cell: position 1 shows allPaths[0],
                // position 2 shows allPaths[1], and so on.
                final String path = allPaths.get(position - 1);
                if (selectedPaths.contains(path)) {
                    indicator.setVisibility(View.VISIBLE);
                    selectMask.setVisibility(View.VISIBLE);
                    // Badge is the 1-based selection order, e.g. the second photo picked shows
                    // "2".
                    indicator.setText("" + (selectedPaths.getIndex(path) + 1));
                } else {
                    indicator.setVisibility(View.GONE);
                    selectMask.setVisibility(View.GONE);
                }
                // The image and click listener are replaced only when the view now shows a
                // different path; otherwise both still refer to this path, while the badge and
                // mask above are refreshed on every bind.
                if (!path.equals(imageView.getTag(R.id.tag_1))) {
                    imageView.setTag(R.id.tag_1, path);

                    Object photoLoader = imageView.getTag(R.id.tag_2);
                    if (photoLoader != null && photoLoader instanceof CancellableRunnable) {
                        ((CancellableRunnable)photoLoader).cancel();
                    }
                    SoftReference<Bitmap> refObj = thumbCache.get(path);
                    // The soft reference may have been cleared under memory pressure, and a
                    // recycled bitmap cannot be drawn, so either case falls through to a fresh
                    // load.
                    Bitmap b = refObj != null ? refObj.get() : null;

                    if (b != null && !b.isRecycled()) {
                        imageView.setImageBitmap(b);
                        imageView.setVisibility(View.VISIBLE);

                        imageView.setTag(R.id.tag_2, null);
                    } else {
                        imageView.setImageBitmap(null);
                        imageView.setVisibility(View.GONE);
                        // The mask stays hidden until the bitmap arrives; PhotoThumbUiUpdater
                        // shows it again if the path is selected.
                        selectMask.setVisibility(View.GONE);

                        PhotoThumbLoader loader = new PhotoThumbLoader(path, imageView, selectMask);
                        // The loader is kept in tag_2 so the next rebind of this view can cancel
                        // it before it finishes.
                        imageView.setTag(R.id.tag_2, loader);
                        BackgroundExecutor.runOnMultiThreadQueue(loader);
                    }

                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap toggles the photo; adding is refused with a toast once six are
                            // selected, and nothing is refreshed in that case.
                            if (selectedPaths.contains(path)) {
                                selectedPaths.remove(path);
                            } else {
                                if (selectedPaths.size()>=maxSelectCount) {
                                    ViewUtil.showToast(PickPhotosActivity.this.getContext(), "最多选择"+maxSelectCount+"张图片");
                                    return;
                                } else {
                                    selectedPaths.add(path);
                                }
                            }
                            // A full refresh is needed because removing one selection renumbers
                            // the badges of every later selection.
                            PhotoGridAdapter.this.notifyDataSetChanged();

                            SelectChangeListener l = PhotoGridAdapter.this.selectListener;
                            if (l!=null) {
                                l.onSelectChanged();
                            }
                        }
                    });
                }
            }

            return convertView;
        }

        /**
         * Replaces the grid contents, dropping null and empty paths so each cell maps to a real
         * file path.
         */
        public void setAllPaths(Collection<String> allPaths) {
            this.allPaths.clear();
            if (allPaths != null) {
                for(String a : allPaths) {
                    if (a!=null && a.length()>0) {
                        this.allPaths.add(a);
                    }
                }
            }
        }
    }

    static class DirViewHolder extends BaseViewHolder {
        public DirViewHolder(ViewGroup parent) {
            super(parent, R.layout.pick_pics_dir_item);
        }
    }

    /**
     * Folder list: one row per folder name with up to three preview thumbnails and a count;
     * selectedDir marks the row whose photos the grid shows.
     */
    class DirListAdapter extends ItemAdapter<DirViewHolder> {
        List<String> dirNames;
        String selectedDir;
        Map<String, UniqueList<String>> dirPhotos;
        DirSelectListener dirSelectListener;

        DirListAdapter() {
            dirNames = new ArrayList<String>();
            dirPhotos = new HashMap<String, UniqueList<String>>();
            // Starts on the all-photos entry, matching the initial title and what reloadUi first
            // loads into the grid.
            selectedDir = allPhotosLabel;
        }

        @Override
        public int getRowCount() {
            return dirNames.size();
        }

        @Override
        public Object getItem(int index) {
            return dirNames.get(index);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        /**
         * Copies both inputs, so later changes to the caller's list or map do not reach the
         * adapter until the next call.
         */
        public void setItems(List<String> dirNames, Map<String, UniqueList<String>> dirPhotosMap) {
            this.dirNames.clear();
            if (dirNames!=null) {
                this.dirNames.addAll(dirNames);
            }
            this.dirPhotos.clear();
            if (dirPhotosMap!=null) {
                this.dirPhotos.putAll(dirPhotosMap);
            }
        }

        /**
         * Same pattern as PhotoThumbLoader, but decodes at the given size and has no selection
         * mask to restore.
         */
        class DirThumbLoader extends CancellableRunnable {
            final String path;
            final int size;
            final ImageView imageView;

            DirThumbLoader(String path, int size, ImageView imageView) {
                this.path = path;
                this.size = size;
                this.imageView = imageView;
            }

            @Override
            public void doWork() {
                Bitmap b = BitmapUtils.loadScaledBitmap(path, size);
                thumbCache.put(path, new SoftReference<Bitmap>(b));

                MainThreadUtil.runOnUiThread(new PickPhotosActivity.DirListAdapter.DirThumbLoader.DirThumbUiUpdater(b));
            }

            class DirThumbUiUpdater implements Runnable {
                final Bitmap bitmap;
                DirThumbUiUpdater(Bitmap bitmap) {
                    this.bitmap = bitmap;
                }

                @Override
                public void run() {
                    if (path.equals(imageView.getTag(R.id.tag_1))) {
                        imageView.setImageBitmap(bitmap);
                        imageView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        /**
         * Shows path in imageView from the cache or through a cancellable background load, using
         * tag_1 for the bound path and tag_2 for the pending loader. A null or empty path clears
         * the image, forgets the bound path and cancels any pending load.
         */
        private void updateImageView(ImageView imageView, String path, int size) {
            if (path != null && path.length()>0) {
                if (!path.equals(imageView.getTag(R.id.tag_1))) {
                    imageView.setTag(R.id.tag_1, path);

                    Object photoLoader = imageView.getTag(R.id.tag_2);
                    if (photoLoader != null && photoLoader instanceof CancellableRunnable) {
                        ((CancellableRunnable) photoLoader).cancel();
                    }
                    SoftReference<Bitmap> refObj = thumbCache.get(path);
                    Bitmap b = refObj != null ? refObj.get() : null;

                    if (b != null && !b.isRecycled()) {
                        imageView.setImageBitmap(b);
                        imageView.setVisibility(View.VISIBLE);

                        imageView.setTag(R.id.tag_2, null);
                    } else {
                        imageView.setImageBitmap(null);
                        imageView.setVisibility(View.GONE);

                        DirThumbLoader loader = new DirThumbLoader(path, size, imageView);
                        imageView.setTag(R.id.tag_2, loader);
                        BackgroundExecutor.runOnMultiThreadQueue(loader);
                    }
                }
            } else {
                // Clearing tag_1 means a later call with any real path starts a new load instead
                // of being skipped as unchanged.
                imageView.setImageBitmap(null);
                imageView.setTag(R.id.tag_1, null);

                Object photoLoader = imageView.getTag(R.id.tag_2);
                if (photoLoader != null && photoLoader instanceof CancellableRunnable) {
                    ((CancellableRunnable) photoLoader).cancel();
                }
                imageView.setTag(R.id.tag_2, null);
            }
        }

        @Override
        public void onBindViewHolder(DirViewHolder holder, int position) {
            View view = holder.itemView;
            view.findViewById(R.id.borderTop).setVisibility(position==0 ? View.GONE : View.VISIBLE);
            ImageView photoImageView0 = (ImageView) view.findViewById(R.id.photo0);
            ImageView photoImageView1 = (ImageView) view.findViewById(R.id.photo1);
            ImageView photoImageView2 = (ImageView) view.findViewById(R.id.photo2);
            final TextView itemTitleView = (TextView) view.findViewById(R.id.itemTitle);
            TextView itemDescView = (TextView) view.findViewById(R.id.itemDesc);
            View selectIndicatorView = view.findViewById(R.id.selectIndicator);
            final String dirName = dirNames.get(position);
            // dirNames and dirPhotos are supplied together by reloadUi, which puts in the map only
            // folders holding at least one photo plus the all-photos preview list.
            UniqueList<String> photos = dirPhotos.get(dirName);
            // Folder previews are decoded at 70 dp, e.g. 210 px on a screen with three pixels per
            // dp.
            int size = ViewUtil.dipToPx(PickPhotosActivity.this.getContext(), 70);
            String path0 = photos.size()>0? photos.get(0) : null;
            updateImageView(photoImageView0, path0, size);
            String path1 = photos.size()>1? photos.get(1) : null;
            updateImageView(photoImageView1, path1, size);
            String path2 = photos.size()>2 ? photos.get(2) : null;
            updateImageView(photoImageView2, path2, size);
            // Overrides the visibility set by updateImageView so the second and third slots stay
            // shown while their bitmaps load and are hidden when the folder has fewer photos.
            photoImageView1.setVisibility(path1!=null && path1.length()>0 ? View.VISIBLE : View.GONE);
            photoImageView2.setVisibility(path2 != null && path2.length() > 0 ? View.VISIBLE : View.GONE);
            itemTitleView.setText(dirName);
            // The all-photos entry in dirPhotos holds only preview paths, so its count is summed
            // from the other folders instead.
            int photoCount = allPhotosLabel.equals(dirName) ? getTotalPhotoCount() : photos.size();
            itemDescView.setText(""+photoCount);
            itemDescView.setVisibility(photoCount>0 ? View.VISIBLE : View.GONE);

            // The indicator marks the folder that reloadUi uses for the grid.
            selectIndicatorView.setSelected(selectedDir!=null && selectedDir.equals(dirName));

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection is updated before the listener runs, because reloadUi reads
                    // selectedDir to pick the grid contents.
                    DirListAdapter.this.selectedDir = dirName;
                    DirListAdapter.this.notifyDataSetChanged();

                    DirSelectListener l = DirListAdapter.this.dirSelectListener;
                    if (l!=null) {
                        l.onDirSelect(DirListAdapter.this.selectedDir);
                    }
                }
            });
        }

        // Sum of photos in all folders except the "all photos" entry
        public int getTotalPhotoCount() {
            int c = 0;
            for(Entry<String, UniqueList<String>> entry : dirPhotos.entrySet()) {
                // E.g. camera folder 10 photos and screenshots 4 give 14; the all-photos entry and
                // null lists add nothing.
                c += !allPhotosLabel.equals(entry.getKey()) && entry.getValue() != null ? entry.getValue().size() : 0;
            }
            return c;
        }

        @Override
        public DirViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DirViewHolder(parent);
        }
    }


    PhotoGridAdapter photoAdapter;
    DirListAdapter dirAdapter;
    
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.dirRecyclerView)
    RecyclerView dirRecyclerView;
    
    /**
     * Folder label to photo paths, including the all-photos entry; written by scanning threads and
     * the camera result, read by reloadUi, always under lock.
     */
    private Map<String, UniqueList<String>> folderPhotos = new HashMap<String, UniqueList<String>>();
    
    private Object lock = new Object();
    /**
     * Time of the last scan-driven reload, used to keep reloads at least 200 ms apart.
     */
    private long lastScanUpdateTime = 0l;
    
    /**
     * Synchronized because loaders on worker threads put entries while binding on the UI thread
     * reads them.
     */
    Map<String, SoftReference<Bitmap>> thumbCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
    
    File externalRootDir = Environment.getExternalStorageDirectory();
    File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    
    /**
     * Any path containing this text is skipped by both scanFiles and addPhoto.
     */
    String thumbnailsDirName = ".thumbnails";

    /**
     * Display labels used as map keys in folderPhotos; getFolderNameFixed maps raw directory names
     * onto the camera, screenshots and root labels.
     */
    final String allPhotosLabel = "所有图片";
    final String cameraFolderLabel = "相册";
    final String screenshotsFolderLabel = "截图";
    final String sdRootFolderLabel = "SD卡根目录";
    String currentFolderTitle = allPhotosLabel;

    /**
     * Selection limit used by the camera cell, grid taps and the confirm button text.
     */
    final int maxSelectCount = 6;
    String statesHint;

    /**
     * When set by the caller, confirming opens the multi-photo editor instead of returning at
     * once.
     */
    boolean needFilter;

    /**
     * ImageLocal records passed in by the caller; their paths head the grid and onConfirmClicked
     * reuses the records for paths still selected.
     */
    List<ImageLocal> selectedImages = new ArrayList<ImageLocal>();

    /**
     * Empty names map to the root label; "camera" and "screenshots" in any letter case map to
     * their labels; other names pass through unchanged.
     */
    private String getFolderNameFixed(String f) {
        if (f.length()==0) {
            return sdRootFolderLabel;
        } else if (f.equalsIgnoreCase("camera")) {
            return cameraFolderLabel;
        } else if (f.equalsIgnoreCase("screenshots")) {
            return screenshotsFolderLabel;
        }
        return f;
    }

    // Folder name is the first path segment below DCIM, Pictures or the storage root
    private String getFolorName(File dir) {
        String rootPath = externalRootDir.getAbsolutePath();
        String dcimPath = dcimDir.getAbsolutePath();
        String picPath = picturesDir.getAbsolutePath();
        // The DCIM and Pictures paths are removed before the root path, which they contain. E.g.
        // with DCIM at /sdcard/DCIM, the parent /sdcard/DCIM/Camera leaves "/Camera", whose first
        // non-empty segment "Camera" becomes the camera label; removing the root first would leave
        // "/DCIM/Camera" and give "DCIM".
        String p = dir.getAbsolutePath().replace(dcimPath, "").replace(picPath, "").replace(rootPath, "");
        for(String x : p.split(File.separator)) {
            x = x.replace(File.separator, "").trim();
            if (x.length()>0) {
                return getFolderNameFixed(x);
            }
        }
        // Reached when nothing is left after removal, e.g. a file directly in DCIM or the storage
        // root, which p.split yields only empty segments for, so it maps to the root label.
        return getFolderNameFixed(p);
    }
    
    /**
     * Suffixes are matched case-sensitively, so "a.jpg" counts and "a.JPG" does not.
     */
    private boolean isImage(String path) {
        return path.endsWith(".png") || path.endsWith(".jpg") || path.endsWith(".jpeg");
    }

    private void addPhoto(String path) {
        addPhoto(new File(path));
    }
    /**
     * Adds the file to the all-photos list and to its folder's list. Missing files and
     * thumbnail-cache paths are ignored.
     */
    private void addPhoto(File file) {
        if (file.getAbsolutePath().contains(thumbnailsDirName)) {
            return;
        }
        if (!file.exists()) {
            return;
        }
        // Held across both updates so reloadUi never sees a photo in the all-photos list but not
        // yet in its folder.
        synchronized(lock) {
            UniqueList<String> allPhoto = folderPhotos.get(allPhotosLabel);
            if (allPhoto==null) {
                allPhoto = new UniqueList<String>();
                folderPhotos.put(allPhotosLabel, allPhoto);
            }
            allPhoto.add(file.getAbsolutePath());
            String folderName = getFolorName(file.getParentFile());
            UniqueList<String> photosInfolder = folderPhotos.get(folderName);
            if (photosInfolder==null) {
                photosInfolder = new UniqueList<String>();
                folderPhotos.put(folderName, photosInfolder);
            }
            photosInfolder.add(file.getAbsolutePath());
        }
    }


    /**
     * Depth-first walk that visits each directory's entries newest first, so photos enter the
     * lists in roughly newest-first order. Null files, thumbnail-cache paths and unreadable
     * directories (listFiles returning null) are skipped.
     */
    private void scanFiles(File f) {
        if (f==null) {
            return;
        }
        if (f.getAbsolutePath().contains(thumbnailsDirName)) {
            return;
        }
        if (f.isDirectory()) {
            File[] fs = f.listFiles();
            if (fs!=null) {
                List<File> sorteds = new ArrayList<File>();
                for(File ff : fs) {
                    sorteds.add(ff);
                }
                // Newest first
                Collections.sort(sorteds, new Comparator<File>() {
                    @Override
                    public int compare(File file1, File file2) {
                        // Descending order by lastModified: the later file compares as smaller and
                        // comes first.
                        return file1.lastModified()>file2.lastModified() ? -1 : (file1.lastModified()<file2.lastModified() ? 1 : 0);
                    }
                });
                for(File ff : sorteds) {
                    scanFiles(ff);
                }
            }
        } else {
            if (isImage(f.getName())) {
                addPhoto(f);
                // Refresh the UI at most every 200 ms while scanning
                long t = System.currentTimeMillis();
                // E.g. with reloads at 0 ms and photos found at 150 and 250 ms, only the 250 ms
                // photo triggers another reload.
                if (t - lastScanUpdateTime > 200) {
                    lastScanUpdateTime = t;
                    reloadUiSafely();
                }
            }
        }
    }

    /**
     * Needs storage permission first; on grant it clears folderPhotos and starts a fresh scan
     * thread, and on denial it only shows a toast.
     */
    private void scanAllPhotos() {
        PermissionUtil.checkPermissionStoreage(getHostInterface(), new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    // Cleared on the calling thread before the scan starts, so results from a new
                    // scan do not mix with the old map.
                    folderPhotos.clear();
                }

                // File walking and the MediaStore query run on a plain thread; each addPhoto takes
                // lock, and the UI sees progress only through reloadUiSafely.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Cursor cur = null;
                        try {
                            // Directory scans run before the MediaStore query, so files the media
                            // index has not yet recorded are still found.
                            scanFiles(dcimDir);
                            scanFiles(picturesDir);

                            String[] filePathColumns = new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
                                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN, };
                            // Sorted by date taken, newest first, so query results join the lists
                            // in that order after the directory scan's entries.
                            cur = MediaStore.Images.Media.query(getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, filePathColumns, "",
                                    null, "datetaken DESC");
                            cur.moveToFirst();
                            do {
                                // Index 3 is the DATA column in filePathColumns, the file path of
                                // the image.
                                String path = cur.getString(3);
                                if (isImage(path)) {
                                    addPhoto(path);
                                    long t = System.currentTimeMillis();
                                    if (t - lastScanUpdateTime > 200) {
                                        lastScanUpdateTime = t;
                                        reloadUiSafely();
                                    }
                                }
                            } while (cur.moveToNext());
                            // Final reload so photos found within the last 200 ms throttle window
                            // are shown; any exception skips it, ending the scan silently, and the
                            // cursor is still closed in finally.
                            reloadUiSafely();
                        } catch (Throwable t) {
                        } finally {
                            if (cur != null) {
                                cur.close();
                            }
                        }
                    }
                }).start();

            }
        }, new Runnable() {
            @Override
            public void run() {
                ViewUtil.showToast(getContext(), "获取文件读取权限失败");
            }
        });
    }


    /**
     * Reads options and preselected images from extras, wires both adapters and their listeners,
     * then starts the scan; the first reloadUi comes from the scan.
     */
    @Override
    protected void init(Bundle extras) {
        setContentView(R.layout.pick_pics);
        needFilter = extras.getBoolean("KEY_B_NEED_FILTER", false);
        statesHint = extras.getString("KEY_S_STATES_HINT");
        this.photoAdapter = new PhotoGridAdapter(this);
        this.dirAdapter = new DirListAdapter();

        // Preselected ImageLocal records take priority: when present, selection is seeded from
        // their source paths and the plain path list in extras is ignored.
        List<ImageLocal> selectedImageLocals = JsonUtil.fromJsonStringToList(extras.getString("KEY_LIST_SELECT_PHOTOS_IMAGE_LOCAL"), ImageLocal.class);
        if (selectedImageLocals != null) {
            selectedImages.addAll(selectedImageLocals);
        }
        List<String> selectedPaths = selectedImageLocals == null ? JsonUtil.fromJsonStringToList(extras.getString("KEY_LIST_SELECT_PHOTOS_PATHS"), String.class) : new ArrayList<String>();
        if (selectedImageLocals != null) {
            for(ImageLocal imageLocal : selectedImageLocals) {
                selectedPaths.add(imageLocal.getSrcPath());
            }
        }
        
        if (selectedPaths != null) {
            photoAdapter.selectedPaths.addAll(selectedPaths);
        }

        // The adapters must be attached after selectedPaths is seeded so the first bind already
        // shows the selection badges.
        recyclerView.setAdapter(photoAdapter);

        dirRecyclerView.setAdapter(dirAdapter);
        dirRecyclerView.setBoundsEnable(false);
        // Choosing a folder closes the list, sets the title, rebuilds the grid from the new
        // selectedDir and scrolls back to the top.
        dirAdapter.dirSelectListener = new DirSelectListener() {
            @Override
            public void onDirSelect(String dirName) {
                hideDirs();
                currentFolderTitle = dirName;
                reloadUiSafely();
                recyclerView.setSelection(0);
            }
        };
        photoAdapter.selectListener = new SelectChangeListener() {
            @Override
            public void onSelectChanged() {
                updateConfirmButton();
            }
        };

        // Sets the count and enabled state for the preselected paths before any scan result
        // arrives.
        updateConfirmButton();
        scanAllPhotos();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // 2001 is the request code onConfirmClicked passes to the editor; its images and states
        // are forwarded to this screen's caller, and a cancelled edit leaves the picker open.
        if (requestCode == 2001) {
            if (resultCode == Activity.RESULT_OK) {
                List<ImageLocal> imageLocals = JsonUtil.fromJsonStringToList(data.getStringExtra("imageLocals"), ImageLocal.class);
                String states = data.getStringExtra("states");

                Intent rr = new Intent();
                rr.putExtra("imageLocals", JsonUtil.toJsonString(imageLocals));
                rr.putExtra("states", states);
                setResult(Activity.RESULT_OK, rr);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The container is hidden only when the slide-out animation ends, so it still counts as
     * visible while hideDirs runs.
     */
    private boolean isDirsVisible() {
        return findViewById(R.id.dirs).getVisibility()==View.VISIBLE;
    }
    /**
     * Fades the dim mask, slides the list out and hides the container on animation end; the title
     * arrow turns downward.
     */
    private void hideDirs() {
        final View dirsView = findViewById(R.id.dirs);

        View mask = dirsView.findViewById(R.id.dirMask);

        mask.animate().alpha(0f).start();

        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_out);
        anim.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                dirsView.setVisibility(View.GONE);
            }
        });
        dirRecyclerView.startAnimation(anim);

        ImageView indicator = (ImageView) findViewById(R.id.titleIndicator);
        indicator.setImageResource(R.drawable.common_indicator_white_down);
    }

    /**
     * The container must be made visible before the slide-in animation starts, or nothing would be
     * drawn.
     */
    private void showDirs() {
        View dirsView = findViewById(R.id.dirs);

        View mask = dirsView.findViewById(R.id.dirMask);
        dirsView.setVisibility(View.VISIBLE);

        mask.animate().alpha(1f).start();

        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down_in);
        anim.setAnimationListener(null);
        dirRecyclerView.startAnimation(anim);

        ImageView indicator = (ImageView) findViewById(R.id.titleIndicator);
        indicator.setImageResource(R.drawable.common_indicator_white_up);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open folder list and only otherwise leaves the screen.
        if (isDirsVisible()) {
            hideDirs();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onTitleClicked(View v) {
        if (isDirsVisible()) {
            hideDirs();
        } else {
            showDirs();
        }
    }

    /**
     * Button is disabled with no selection and shows the count against the limit, e.g. 2/6.
     */
    private void updateConfirmButton() {
        TextView confirmButton = (TextView) findViewById(R.id.confirmButton);
        confirmButton.setEnabled(photoAdapter.selectedPaths.size()>0);
        confirmButton.setText("选取 " + photoAdapter.selectedPaths.size() + "/" + maxSelectCount);
    }


    /**
     * Rebuilds both adapters from folderPhotos: the grid from the preselected paths plus the
     * chosen folder, and the folder list from copies made under lock, so the lists handed to the
     * adapters are copies the scan thread no longer changes.
     */
    @Override
    protected void reloadUi(ModelNotifier notifier) {
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(currentFolderTitle);

        // Previously selected images come first, followed by the current folder
        UniqueList<String> all = new UniqueList<String>();
        for(ImageLocal imageLocal : selectedImages) {
            all.add(imageLocal.getSrcPath());
        }

        // selectedDir may name a folder the scan has not reached yet; the grid then shows only the
        // preselected paths.
        synchronized(lock) {
            UniqueList<String> folderList = folderPhotos.get(dirAdapter.selectedDir);
            if (folderList!=null) {
                all.addAll(folderList);
            }
        }

        photoAdapter.setAllPaths(all);
        photoAdapter.notifyDataSetChanged();

        List<String> photoDirNames = new ArrayList<String>();
        Map<String, UniqueList<String>> dirPhotosMap = new HashMap<String, UniqueList<String>>();
        synchronized(lock) {
            // Every key goes into the name list, but only non-empty folders get copied into
            // dirPhotosMap.
            photoDirNames.addAll(folderPhotos.keySet());
            for(Entry<String, UniqueList<String>> entry : folderPhotos.entrySet()) {
                if (entry.getValue()!=null && entry.getValue().size()>0) {
                    dirPhotosMap.put(entry.getKey(), new UniqueList<String>(entry.getValue()));
                }
            }
        }

        // Fixed order for known labels: all photos, camera, screenshots, storage root, then two
        // specific folder names; all other names compare equal, so the sort keeps their map order.
        Collections.sort(photoDirNames, new Comparator<String>() {
            @Override
            public int compare(String dirName1, String dirName2) {
                if (dirName1.equals(allPhotosLabel)) {
                    return -1;
                } else if (dirName2.equals(allPhotosLabel)) {
                    return 1;
                } else if (dirName1.equals(cameraFolderLabel)) {
                    return -1;
                } else if (dirName2.equals(cameraFolderLabel)) {
                    return 1;
                } else if (dirName1.equals(screenshotsFolderLabel)) {
                    return -1;
                } else if (dirName2.equals(screenshotsFolderLabel)) {
                    return 1;
                } else if (dirName1.equals(screenshotsFolderLabel)) {
                    return -1;
                } else if (dirName2.equals(screenshotsFolderLabel)) {
                    return 1;
                } else if (dirName1.equals(sdRootFolderLabel)) {
                    return -1;
                } else if (dirName2.equals(sdRootFolderLabel)) {
                    return 1;
                } else if (dirName1.equalsIgnoreCase("即刻运动")) {
                    return -1;
                } else if (dirName2.equalsIgnoreCase("即刻运动")) {
                    return 1;
                } else if (dirName1.equalsIgnoreCase("TalriZo")) {
                    return -1;
                } else if (dirName2.equalsIgnoreCase("TalriZo")) {
                    return 1;
                }
                return 0;
            }
        });

        // The "all photos" entry previews the first photo of the leading folders
        UniqueList<String> firstPhotos = new UniqueList<String>();
        // Loops while fewer than four paths are collected, so it keeps up to four, each the first
        // photo of one folder in sorted order; a row shows at most three.
        for(int i=0;i<photoDirNames.size() && firstPhotos.size()<=3;i++) {
            UniqueList<String> ps = dirPhotosMap.get(photoDirNames.get(i));
            if (ps!=null && ps.size()>0) {
                firstPhotos.add(ps.get(0));
            }
        }
        // Replaces the all-photos list in the copied map with these previews, which is why
        // getTotalPhotoCount skips that entry.
        dirPhotosMap.put(allPhotosLabel, firstPhotos);

        dirAdapter.setItems(photoDirNames, dirPhotosMap);
        dirAdapter.notifyDataSetChanged();
    }

    /**
     * Called with a captured photo reference; failed or cancelled captures change nothing.
     */
    @Override
    protected void onPickPhotoFinish(int requestCode, int resultCode,
                                     String photoPath) {
        if (resultCode == Activity.RESULT_OK) {
            // The captured photo goes to the front of all photos and is selected; the camera cell
            // already enforced the limit.
            // Converts the returned photo reference to a file path.
            String path = MediaFileUtil.getMediaFilePath(getContext(), photoPath);
            synchronized(lock) {
                UniqueList<String> allFolder = folderPhotos.get(allPhotosLabel);
                if (allFolder==null) {
                    allFolder = new UniqueList<String>();
                    folderPhotos.put(allPhotosLabel, allFolder);
                }
                // Index 0 puts the new photo at the front of the all-photos list; other folder
                // lists are not updated until the next scan.
                allFolder.add(0, path);
            }
            photoAdapter.selectedPaths.add(path);
            reloadUiSafely();
            updateConfirmButton();
        }
    }


    /**
     * Builds the result in selection order, reusing the caller's ImageLocal record for a path it
     * passed in and creating a bare one with only the source path otherwise.
     */
    public void onConfirmClicked(View view) {
        Map<String, ImageLocal> imageLocalsById = new HashMap<String, ImageLocal>();
        for(ImageLocal imageLocal : selectedImages) {
            imageLocalsById.put(imageLocal.getSrcPath(), imageLocal);
        }
        List<ImageLocal> rr = new ArrayList<ImageLocal>();
        if (photoAdapter.selectedPaths!=null) {
            for(String p : photoAdapter.selectedPaths) {
                ImageLocal imageLocal = imageLocalsById.get(p);
                if (imageLocal == null) {
                    imageLocal = new ImageLocal();
                    imageLocal.setSrcPath(p);
                }
                rr.add(imageLocal);
            }
        }
        // With needFilter the list goes to the editor and the result returns through
        // onActivityResult; otherwise the list and statesHint are returned at once.
        if (needFilter) {
            FlowUtil.startPhotosEditMulti(getHostInterface(), rr, statesHint, 2001);
        } else {
            Intent intent = new Intent();
            intent.putExtra("imageLocals", JsonUtil.toJsonString(rr));
            intent.putExtra("states", statesHint);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
