/*
 * Shows the user's body-measurement photos in a grid, lets a long press start deleting a photo,
 * and lets the user pick exactly two photos to open a comparison screen. The activity owns one
 * PhotoAdapter and changes its selectionMode flag from the nav-bar menu button and from back
 * presses; each change must be followed by notifyDataSetChanged and refreshMenu. The photo list is
 * read from the measurements cache on a background queue and handed to the adapter on the UI
 * thread. Item events go through PhotoClickListener, which is implemented by PhotoItemListener.
 */
package com.valnovio.talrizo.module.body;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.body.BodyMeasurements;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.GridAdapter;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.FormatUtil;
import com.talrizo.core.util.TimeUtils;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BodyPhotosActivity extends BaseActivityPh {
    /**
     * Callbacks from grid items to the screen: selection changes update the menu, and clicks and
     * long clicks are handled outside the adapter.
     */
    interface PhotoClickListener {
        void onSelectionChanged();
        void onItemClicked(BodyMeasurements bodyMeasurements);
        void onItemLongClicked(BodyMeasurements bodyMeasurements);
    }

    @BindView(R.id.listView)
    RecyclerView listView;

    /**
     * Package-visible because RemovePhotoRunnable reaches this adapter through the activity to
     * drop a deleted photo from its list.
     */
    PhotoAdapter photoAdapter = new PhotoAdapter(2);

    static class PhotoAdapter extends GridAdapter {

        /**
         * Stays null until the background load finishes, so getDataCount reports 0 until then.
         */
        List<BodyMeasurements> photos;
        /**
         * Photos picked for comparison; membership depends on BodyMeasurements equality, and the
         * click handler keeps the set at two entries or fewer.
         */
        Set<BodyMeasurements> selectedPhotos = new HashSet<BodyMeasurements>();
        /**
         * Read only while an item is bound, so a change takes effect on screen only after
         * notifyDataSetChanged rebinds the items.
         */
        boolean selectionMode;

        PhotoClickListener listener;

        public PhotoAdapter(int i) {
            super(i);
        }

        @Override
        public int getDataCount() {
            return this.photos != null ? this.photos.size() : 0;
        }

        // Set by a long press so the click that follows it is ignored; reset on touch down.
        boolean longPressed = false;

        @Override
        public View getItemView(ViewGroup parent, int position, View convertView) {
            // Reuses a recycled item view when one is given; the lookups below run on every bind
            // either way.
            if (convertView==null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.body_photo_item, parent, false);
            }
            final BodyMeasurements bm = this.photos.get(position);

            LazyLoadingImageView imageView = (LazyLoadingImageView)convertView.findViewById(R.id.photo);
            View selectIndicator = convertView.findViewById(R.id.selectIndicator);
            TextView weightView = (TextView)convertView.findViewById(R.id.weight);
            TextView dateView = (TextView) convertView.findViewById(R.id.date);

            imageView.setImageIdMedium(bm.getPhotoId());
            // A new listener is chosen on each bind from the current selectionMode, and it
            // captures this item's bm; this is why every mode switch is followed by a full rebind.
            imageView.setOnClickListener(selectionMode ? new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (selectedPhotos.contains(bm)) {
                        selectedPhotos.remove(bm);
                    } else {
                        // A third photo is ignored without any feedback. With two photos already
                        // selected, tapping another one leaves the set and the menu unchanged.
                        if (selectedPhotos.size()>=2)return;
                        selectedPhotos.add(bm);
                    }
                    // Rebinds all items so every selection indicator matches the set, then lets
                    // the screen update its "n/2" menu text.
                    notifyDataSetChanged();
                    if (PhotoAdapter.this.listener!=null) {
                        listener.onSelectionChanged();
                    }
                }
            } : new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A long press on this item sets longPressed, and the click Android fires
                    // after the finger lifts is dropped here.
                    if (!longPressed) {
                        if (PhotoAdapter.this.listener!=null) {
                            listener.onItemClicked(bm);
                        }
                    }
                }
            });
            // In selection mode long clicks are disabled, so a long press there cannot open the
            // delete dialog.
            imageView.setOnLongClickListener(selectionMode?null:new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    longPressed = true;
                    if (PhotoAdapter.this.listener!=null) {
                        listener.onItemLongClicked(bm);
                    }
                    return true;
                }
            });
            // Returning false leaves the touch unconsumed, so the click and long-click listeners
            // still receive it.
            imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked()==MotionEvent.ACTION_DOWN) {
                        longPressed = false;
                    }
                    return false;
                }
            });
            // The indicator shows only in selection mode, and its selected state marks whether
            // this photo is in selectedPhotos.
            selectIndicator.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
            selectIndicator.setSelected(selectedPhotos.contains(bm));

            // The weight is divided by 1000 and given a "kg" suffix; for example, 65400 becomes
            // 65.4 before formatting with one decimal.
            weightView.setText(FormatUtil.formatNumberWithDecimal(bm.getWeight()/1000f, 1)+"kg");
            dateView.setText(TimeUtils.format("yyyy-MM-dd", bm.getDate()));
            return convertView;
        }
    }

    @Override
    protected void reloadUi(ModelNotifier modelNotifier) {
    }

    /**
     * The first back press only leaves selection mode and restores the normal menu; the next one
     * closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (photoAdapter.selectionMode) {
            photoAdapter.selectionMode = false;
            photoAdapter.notifyDataSetChanged();
            refreshMenu();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The title and menu text follow the mode. In selection mode the button reads "完成(n/2)" and is
     * enabled only when exactly two photos are selected; otherwise it stays enabled and offers to
     * start a comparison.
     */
    final void refreshMenu() {
        boolean selectionMode = photoAdapter.selectionMode;
        getNavBar().setTitle(selectionMode ? "制作对比照" : "体重相册");
        getNavBar().getMenuText().setText(selectionMode?"完成("+photoAdapter.selectedPhotos.size()+"/2)":"制作对比照");
        getNavBar().getMenuText().setEnabled(!selectionMode || photoAdapter.selectedPhotos.size()==2);
    }

    @Override
    protected void init(Bundle bundle) {
        this.setContentView(R.layout.body_photos);

        // Grid padding and gaps are given in dp and converted to pixels for this screen's density.
        photoAdapter.setPadding(ViewUtil.dipToPx(getContext(), 20), ViewUtil.dipToPx(getContext(), 20));
        photoAdapter.setGap(ViewUtil.dipToPx(getContext(), 15), ViewUtil.dipToPx(getContext(), 22));
        listView.addStaticTopGap(20);
        listView.setAdapter(photoAdapter);
        // The menu stays hidden until the load below shows there is at least one photo to compare.
        getNavBar().setMenuTextVisibility(false);

        // The cache is read on a background queue, and the result is applied only on the UI
        // thread, where the adapter is read.
        BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
            @Override
            public void run() {
                final List<BodyMeasurements> photos = ContextManager.getInstance().getBodyMeasurementsCache().getAllPhotosBodyMeasurements();
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        photoAdapter.photos = photos;
                        photoAdapter.notifyDataSetChanged();
                        // The empty view and the menu button are set from the same row count, so
                        // an empty album shows no comparison option.
                        setNoResultVisibility(photoAdapter.getRowCount()==0);
                        getNavBar().setMenuTextVisibility(photoAdapter.getRowCount() > 0);
                    }
                });
            }
        });

        getNavBar().setOnMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In selection mode the button acts as "done": it opens the comparison with the
                // two selected photos.
                if (photoAdapter.selectionMode) {
                    FlowUtil.startBodyPhotoCompare(getHostInterface(), photoAdapter.selectedPhotos);
                    // Selection mode is reset after a 500 delay rather than at once, so the grid
                    // changes back only after the comparison screen has been started.
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            photoAdapter.selectionMode=false;
                            photoAdapter.notifyDataSetChanged();
                            refreshMenu();
                        }
                    }, 500);
                } else {
                    photoAdapter.selectionMode=true;
                    photoAdapter.notifyDataSetChanged();
                    refreshMenu();
                }
            }
        });
        // Set after the click wiring; every item callback null-checks listener, so taps before
        // this line do nothing.
        photoAdapter.listener = new PhotoItemListener(this);
    }

}
