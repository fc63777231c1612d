/*
 * Hosts a filter and sticker editor for a list of ImageLocal photos, showing one at a time in a
 * preview with a sticker overlay and a thumbnail strip. Switching photos first saves the current
 * one, capturing the overlay area to a JPEG and recording its FilterState under the photo's uuid,
 * then runs ChangePhotoTask, LoadPhotoTask and ApplyFilterTask, which share state through this
 * activity's package-private fields. Filters run on originalBitmap on a background thread and post
 * results to the UI thread. Confirm or back returns the list and states as JSON extras.
 */
package com.valnovio.talrizo.module.pic.filter.handle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.data.ImageLocal;
import com.talrizo.core.module.BasePickPhotoActivity;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.BitmapUtils;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.MediaFileUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.pic.filter.ui.FilterState;
import com.valnovio.talrizo.module.pic.filter.ui.StickerPannel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups the preview views; init fills in all three fields after setContentView, so they are null
 * before that.
 */
class PreviewPanel {
    View rootView;
    ImageView previewImageView;
    StickerPannel stickerPannel;

    // Renders the preview area covered by the sticker panel into a bitmap
    Bitmap captureBitmap() {
        try {
            // Stickers are deselected first so the capture shows them in their unselected state.
            stickerPannel.deselectAll();
            Bitmap bitmap = Bitmap.createBitmap(stickerPannel.getWidth(), stickerPannel.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.save();
            // Shifting by the panel's negative offset maps its top-left corner to the bitmap
            // origin, so drawing the whole root keeps only the panel's area; with the panel at
            // left 40, top 100, root point (40, 100) lands at (0, 0).
            canvas.translate((float) (-stickerPannel.getLeft()), (float) (-stickerPannel.getTop()));
            rootView.draw(canvas);
            canvas.restore();
            return bitmap;
        } catch(Throwable ignored) {
            return null;
        }
    }
}

public class PictureFilterActivity extends BasePickPhotoActivity implements FilterItemFragment.OnFilterClickListener {
        /**
         * Request code for the multi-photo picker opened from the add button; onActivityResult
         * handles only this code itself.
         */
        final int pickRequestCode;
        /**
         * Set by LoadPhotoTask and onFilterClicked; saveCurrent copies its name and level into the
         * photo's FilterState.
         */
        FilterEffect currentFilter;
        FilterItemFragment filterFragment;
        List<ImageLocal> imageLocals;
        /**
         * Saved editing state per photo uuid; an entry may be null when the sticker panel had no
         * state.
         */
        Map<String, FilterState> filterStates;
        /**
         * Photo decoded at 1.5 times the screen width; filters run on it and UpdatePreviewLayout
         * sizes the sticker panel from it.
         */
        Bitmap originalBitmap;
        Bitmap thumbBitmap;
        PreviewPanel previewPanel;
        StickerItemFragment stickerFragment;
        /**
         * Stays null until the first ApplyFilterTask runs; while it is null, saveCurrent reports
         * failure without saving.
         */
        ImageLocal currentImage;

        public PictureFilterActivity() {
            this.pickRequestCode = 2001;
            this.previewPanel = new PreviewPanel();
            this.filterFragment = new FilterItemFragment();
            this.stickerFragment = new StickerItemFragment();
            this.imageLocals = new ArrayList();
            this.filterStates = new HashMap();
            this.currentImage = null;
        }

        /**
         * Saves the current photo before switching. With force, the switch proceeds whatever the
         * save result; without it, the switch needs a successful save and a failure shows a toast.
         * The callback may run on the background thread that wrote the file. With no current
         * photo, the switch starts at once.
         */
        final void changePhoto(ImageLocal photo, boolean force) {
            Runnable task = new ChangePhotoTask(this, photo);
            if (this.currentImage != null) {
                saveCurrent(new Callback2<Boolean>() {
                    @Override
                    public void callback(Boolean o) {
                        if (force) {
                            task.run();
                        } else if (o != null && o) {
                            task.run();
                        } else {
                            ViewUtil.showToast(PictureFilterActivity.this.getContext(), "图片保存失败");
                        }
                    }
                });
            } else {
                task.run();
            }
        }

        /**
         * Rounds dp times density to the nearest pixel for positive input, e.g. 70 dp at density
         * 2.75 gives 192.5 + 0.5, so 193.
         */
        public static int dipToPx(Context context, float dp) {
            return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
        }

        /**
         * Names the output after the source file with a fixed prefix, e.g. /a/IMG_1.jpg maps to
         * the media path for filte_IMG_1.jpg.
         */
        private String getDestPath(String srcPath) {
            return MediaFileUtil.getMediaFilePath(getContext(), "filte_" + new File(srcPath).getName());
        }

        private void initTabs() {
            View[] tabs = new View[2];
            tabs[0] = findViewById(R.id.filterTab);
            tabs[1] = findViewById(R.id.stickerTab);
            // Each listener keeps its own final copy of the index; a click selects only that tab
            // and shows its fragment.
            for (int tabIndex = 0; tabIndex < 2; tabIndex++) {
                final int index = tabIndex;
                tabs[index].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (int i = 0; i < tabs.length; i++) {
                            tabs[i].setSelected(index == i);
                        }
                        PictureFilterActivity.this.handleTabSelect(tabs[index]);
                    }
                });
            }
            // Starts on the filter tab with the filter fragment attached.
            tabs[0].callOnClick();
        }

        private void handleTabSelect(View view) {
            if (view.getId() == R.id.filterTab) {
                // commitAllowingStateLoss lets the swap proceed after the activity's state is
                // saved, where commit would throw.
                getSupportFragmentManager().beginTransaction().replace(R.id.content, this.filterFragment).commitAllowingStateLoss();
            } else if (view.getId() == R.id.stickerTab) {
                getSupportFragmentManager().beginTransaction().replace(R.id.content, this.stickerFragment).commitAllowingStateLoss();
            }
        }

        @Override
        protected void reloadUi(ModelNotifier modelNotifier) {
        }

        /**
         * Rebuilds the strip in place: child i is reused for photo i, surplus children are hidden,
         * and the child right after the last photo becomes the add button.
         */
        final void refreshThumbnails() {
            final ViewGroup container = findViewById(R.id.thumbContainer);
            int dp = dipToPx(this, 30.0f);
            for (int i = 0; i < this.imageLocals.size(); i++) {
                View itemView = i < container.getChildCount() ? container.getChildAt(i) : getLayoutInflater().inflate(R.layout.filter_and_sticker_thumb_item, container, false);
                // Only a freshly inflated view lacks a parent, because inflate is called with
                // attachToRoot false.
                if (itemView.getParent() == null) {
                    container.addView(itemView);
                }
                final ImageView thumb = itemView.findViewById(R.id.imageView);
                final ImageLocal photo = this.imageLocals.get(i);
                final String path = photo.getSrcPath();
                // The tag holds the path whose thumbnail the view shows; the image is cleared and
                // reloaded in the background only when that path differs or is unset.
                if (thumb.getTag() != path) {
                    thumb.setImageBitmap(null);
                    thumb.setTag(path);
                    runOnNewThread(new Runnable() {
                        @Override
                        public void run() {
                            final Bitmap bitmap = BitmapUtils.loadScaledBitmap(path, dp);
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    thumb.setImageBitmap(bitmap);
                                }
                            });
                        }
                    });
                }
                View indicator = itemView.findViewById(R.id.selectIndicator);
                ImageLocal currentImage = this.currentImage;
                indicator.setVisibility(currentImage != null && currentImage.getUuid() == photo.getUuid() ? View.VISIBLE : View.GONE);
                // The listener is set again because a reused child may have been the add button
                // before.
                itemView.setOnClickListener(new ThumbClickListener(this, photo));
                itemView.setVisibility(View.VISIBLE);
            }
            // Surplus children are hidden and their tags cleared, so a later reuse reloads the
            // thumbnail.
            for (int i = this.imageLocals.size(); i < container.getChildCount(); i++) {
                View childAt = container.getChildAt(i);
                ImageView imgView = childAt.findViewById(R.id.imageView);
                imgView.setTag(null);
                imgView.setImageBitmap(null);
                childAt.setVisibility(View.GONE);
            }
            // The first child after the last image becomes the add button. If there is no spare
            // child, one is inflated for it.
            if (this.imageLocals.size() >= container.getChildCount()) {
                container.addView(getLayoutInflater().inflate(R.layout.filter_and_sticker_thumb_item, container, false));
            }
            // The first loop leaves at least as many children as photos, and the step above adds
            // one when the counts are equal; e.g. 3 photos and 5 children uses child 3 as add and
            // leaves child 4 hidden.
            if (this.imageLocals.size() < container.getChildCount()) {
                View addItem = container.getChildAt(this.imageLocals.size());
                addItem.setVisibility(View.VISIBLE);
                ImageView addImg = addItem.findViewById(R.id.imageView);
                // Clearing the tag makes the thumbnail load if this child later holds a photo.
                addImg.setTag(null);
                addImg.setImageResource(R.drawable.pick_filter_thumb_add);
                addItem.findViewById(R.id.selectIndicator).setVisibility(View.GONE);
                addItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saves without waiting for the result, then opens the multi-picker with
                        // the current list and states; the picked list comes back to
                        // onActivityResult.
                        PictureFilterActivity.this.saveCurrent(null);
                        FlowUtil.startPickPhotosMulti(PictureFilterActivity.this.getHostInterface(), PictureFilterActivity.this.imageLocals, JsonUtil.toJsonString(PictureFilterActivity.this.filterStates), false, PictureFilterActivity.this.pickRequestCode);
                    }
                });
            }
        }

        /**
         * Records the FilterState under the uuid, captures the panel area on the calling thread,
         * then writes a quality-100 JPEG in the background. callback may be null; it gets true
         * only after the file is written and the effect path is set, and false for no current
         * photo, a failed capture or a failed write, the last on the background thread.
         */
        final void saveCurrent(final Callback2<Boolean> callback) {
            if (this.currentImage == null) {
                if (callback != null) {
                    callback.callback(false);
                }
            } else {
                FilterState filterState = this.previewPanel.stickerPannel.getState();
                // Filter name and level are stamped only when both a panel state and a current
                // filter exist.
                if (!(filterState == null || this.currentFilter == null)) {
                    filterState.setFilterName(this.currentFilter.name);
                    filterState.setFilterResId(this.currentFilter.level);
                }
                // Stored even when null, replacing any earlier entry for this uuid.
                this.filterStates.put(this.currentImage.getUuid(), filterState);
                final String destPath = getDestPath(this.currentImage.getSrcPath());
                final Bitmap bitmap = this.previewPanel.captureBitmap();
                if (bitmap != null) {
                    runOnNewThread(new Runnable() {
                        @Override
                        public void run() {
                            if (BitmapUtils.storeBitmapToFile(bitmap, destPath, Bitmap.CompressFormat.JPEG, 100)) {
                                PictureFilterActivity.this.currentImage.setEffectPath(destPath);
                                if (callback != null) {
                                    callback.callback(true);
                                    return;
                                }
                                return;
                            }
                            if (callback != null) {
                                callback.callback(false);
                            }
                        }
                    });
                } else if (callback != null) {
                    callback.callback(false);
                }
            }
        }

        @Override
        protected void init(Bundle savedInstanceState) {
            // Reads the list and states under the same keys onSaveInstanceState writes.
            List<ImageLocal> list = JsonUtil.fromJsonStringToList(savedInstanceState.getString("KEY_LIST_IMAGE_LOCALS"), ImageLocal.class);
            if (list != null) {
                this.imageLocals.addAll(list);
            }
            // With no photos there is nothing to edit, so the activity closes before any layout is
            // set.
            if (this.imageLocals.size() == 0) {
                finish();
                return;
            }
            Map<String, FilterState> map = JsonUtil.fromJsonStringToMap(savedInstanceState.getString("KEY_S_STATES_HINT"), String.class, FilterState.class);
            if (map != null) {
                this.filterStates.putAll(map);
            }
            // The layout must exist before the preview views are looked up and before initTabs and
            // changePhoto use them.
            setContentView(R.layout.filter_and_stiker);
            this.previewPanel.rootView = findViewById(R.id.imageRoot);
            this.previewPanel.previewImageView = (ImageView) this.previewPanel.rootView.findViewById(R.id.previewImageView);
            this.previewPanel.stickerPannel = (StickerPannel) this.previewPanel.rootView.findViewById(R.id.stickerPannel);
            initTabs();
            // currentImage is still null here, so nothing is saved before the first photo loads.
            changePhoto(this.imageLocals.get(0), true);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != this.pickRequestCode) {
                super.onActivityResult(requestCode, resultCode, data);
            } else if (resultCode == Activity.RESULT_OK) {
                // Indexing by source path means the returned list only adds photos not yet
                // present, and photos absent from it are kept; e.g. current [a, b] and returned
                // [a, b, c, d] append c and d, then show c.
                Map<String, ImageLocal> allFilterMap = new HashMap<>();
                for (ImageLocal photo : this.imageLocals) {
                    allFilterMap.put(photo.getSrcPath(), photo);
                }
                ImageLocal changePhoto = null;
                List<ImageLocal> photos = JsonUtil.fromJsonStringToList(data.getStringExtra("imageLocals"), ImageLocal.class);
                if (photos != null) {
                    for (ImageLocal photo : photos) {
                        if (allFilterMap.get(photo.getSrcPath()) == null) {
                            this.imageLocals.add(photo);
                            if (changePhoto == null) {
                                changePhoto = photo;
                            }
                        }
                    }
                }
                if (changePhoto != null) {
                    changePhoto(changePhoto, true);
                }
            }
        }

        @Override
        public void onBackPressed() {
            // Saves, then returns the list and states with RESULT_CANCELED whatever the save
            // result.
            showDefaultLoading();
            saveCurrent(new Callback2<Boolean>() {
                @Override
                public void callback(Boolean data) {
                    PictureFilterActivity.this.dismissLoading();
                    Intent result = new Intent();
                    result.putExtra("imageLocals", JsonUtil.toJsonString(PictureFilterActivity.this.imageLocals));
                    result.putExtra("states", JsonUtil.toJsonString(PictureFilterActivity.this.filterStates));
                    PictureFilterActivity.this.setResult(Activity.RESULT_CANCELED, result);
                    PictureFilterActivity.this.finish();
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This callback may run on the background thread that wrote the file;
                            // super.onBackPressed is posted to the UI thread.
                            PictureFilterActivity.super.onBackPressed();
                        }
                    });
                }
            });
        }

        public void onConfirmClicked(View view) {
            showDefaultLoading();
            // Returns RESULT_OK with the list and states only after a successful save; on failure
            // a toast shows and the editor stays open.
            saveCurrent(new Callback2<Boolean>() {
                @Override
                public void callback(Boolean aBoolean) {
                    PictureFilterActivity.this.dismissLoading();
                    if (aBoolean == null || !aBoolean) {
                        ViewUtil.showToast(PictureFilterActivity.this.getContext(), "图片保存失败");
                        return;
                    }
                    Intent data = new Intent();
                    data.putExtra("imageLocals", JsonUtil.toJsonString(PictureFilterActivity.this.imageLocals));
                    data.putExtra("states", JsonUtil.toJsonString(PictureFilterActivity.this.filterStates));
                    PictureFilterActivity.this.setResult(Activity.RESULT_OK, data);
                    PictureFilterActivity.this.finish();
                }
            });
        }

        @Override
        public void onFilterClicked(final FilterEffect filter) {
            if (filter != null && this.originalBitmap != null) {
                this.currentFilter = filter;
                // A filter with this literal name shows originalBitmap directly, without filtering
                // or the loading indicator.
                if (filter.name == "原图") {
                    this.previewPanel.previewImageView.setImageBitmap(this.originalBitmap);
                    return;
                }
                showDefaultLoading();
                // The result is posted to the UI thread, and the worker dismisses the loading
                // indicator whether filtering succeeded or threw; if it threw, the preview keeps
                // its previous image.
                runOnNewThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final Bitmap bitmap = filter.filter(PictureFilterActivity.this.getApplicationContext(), PictureFilterActivity.this.originalBitmap);
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    PictureFilterActivity.this.previewPanel.previewImageView.setImageBitmap(bitmap);
                                }
                            });
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        PictureFilterActivity.this.dismissLoading();
                    }
                });
            }
        }

        @Override
        protected void onPickPhotoFinish(int requestCode, int resultCode, String path) {
            // The picked photo becomes a new ImageLocal holding only its source path and is shown
            // at once; force lets the switch proceed even if saving the current photo fails.
            if (resultCode == Activity.RESULT_OK) {
                String srcPath = MediaFileUtil.getMediaFilePath(getContext(), path);
                ImageLocal image = new ImageLocal();
                image.setSrcPath(srcPath);
                this.imageLocals.add(image);
                changePhoto(image, true);
            }
        }

        @Override
        protected void onResume() {
            super.onResume();
            // "input_method" is the value of Context.INPUT_METHOD_SERVICE; any failure while
            // hiding the keyboard is ignored.
            try {
                ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
            } catch (Exception ignored) {
            }
        }

        @Override
        protected void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putString("KEY_LIST_IMAGE_LOCALS", JsonUtil.toJsonString(this.imageLocals));
            outState.putString("KEY_S_STATES_HINT", JsonUtil.toJsonString(this.filterStates));
        }

        /**
         * Anything the task throws is caught and discarded, so a task must report its own
         * failures.
         */
        protected void runOnNewThread(final Runnable task) {
            BackgroundExecutor.runOnDefaultQueue(new Runnable() {
                @Override
                public void run() {
                    try {
                        task.run();
                    } catch (Throwable ignored) {
                    }
                }
            });
        }
    }
