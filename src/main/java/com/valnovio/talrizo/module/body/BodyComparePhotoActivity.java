/*
 * Lets the user pick exactly two body-record photos and returns their photo IDs to the caller.
 * Photos are read from the body-measurements cache on a background queue and handed to a
 * two-column grid adapter on the UI thread. The first grid cell is an upload tile that opens the
 * photo picker. A newly picked photo is inserted at the front of the list. Tapping a photo toggles
 * its selection, which updates the navbar button. Pressing that button with two photos selected
 * returns a JSON list of their IDs.
 */
package com.valnovio.talrizo.module.body;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.body.BodyMeasurements;
import com.talrizo.core.bean.body.response.BodyMeasurementsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.module.BasePickPhotoActivity;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.GridAdapter;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.PhotoUtil;
import com.talrizo.core.util.TimeUtils;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.ui.NavBar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@BindLayout(value=R.layout.body_compare_photos)
public class BodyComparePhotoActivity extends BasePickPhotoActivity {
    /**
     * Lets the adapter report selection changes and upload-tile taps back to the activity.
     */
    interface PhotoSelectionListener {
        void onSelectionChanged();
        void onAddPhotoRequested();
    }
    /**
     * Cell 0 is always the upload tile, so photo i is shown in cell i+1.
     */
    static class PhotoAdapter extends GridAdapter {


        /**
         * Null until loadPhotos delivers the first result.
         */
        List<BodyMeasurements> photos;
        PhotoSelectionListener listener;


        public PhotoAdapter(int columnCount) {
            super(columnCount);
        }

        @Override
        public int getDataCount() {
            // With 3 photos this gives 4 cells, the upload tile plus three photos. While photos is
            // null it gives 0, so not even the upload tile is drawn before loading finishes.
            return photos!=null ? 1+photos.size() : 0;
        }

        /**
         * Never holds more than two entries; the click handler below enforces the cap.
         */
        Set<BodyMeasurements> selectedPhotos = new HashSet<>();

        /**
         * Remembers the layout's original scale type so photo cells can restore it after a
         * recycled view has been set to CENTER for the upload tile.
         */
        ImageView.ScaleType photoScaleType;

        @Override
        public View getItemView(ViewGroup parent, int position, View convertView) {
            if (convertView==null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.body_compare_photo_item, parent, false);
            }
            LazyLoadingImageView photo = convertView.findViewById(R.id.photo);
            // Read only once, from the first cell handled. That cell was just inflated, so its
            // scale type is the one from the layout.
            if (photoScaleType == null) {
                photoScaleType = photo.getScaleType();
            }

            View selectIndicator = convertView.findViewById(R.id.selectIndicator);
            TextView date = convertView.findViewById(R.id.date);

            if (position==0) {
                selectIndicator.setVisibility(View.GONE);
                date.setText("上传照片");
                photo.setImageResource(R.drawable.add_photo);
                photo.setScaleType(ImageView.ScaleType.CENTER);
                // Recycled views may still carry a photo's selection listener, so it is cleared
                // here. The whole cell then takes the tap instead.
                photo.setOnClickListener(null);
                photo.setClickable(false);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAddPhotoRequested();
                        }
                    }
                });
            }
            else {
                final BodyMeasurements m = photos.get(position-1);
                // Removes any upload handler left on a recycled cell, so only the image reacts to
                // taps.
                convertView.setOnClickListener(null);
                convertView.setClickable(false);
                selectIndicator.setVisibility(View.VISIBLE);
                photo.setScaleType(photoScaleType);
                photo.setImageIdMedium(m.getPhotoId());
                photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles the selection. A tap on a third photo while two are already
                        // selected returns early with no refresh and no callback.
                        if (selectedPhotos.contains(m)) {
                            selectedPhotos.remove(m);
                        }
                        else if (selectedPhotos.size() < 2) {
                            selectedPhotos.add(m);
                        }
                        else {
                            return;
                        }
                        notifyDataSetChanged();
                        if (listener != null) {
                            listener.onSelectionChanged();
                        }

                    }
                });
                selectIndicator.setSelected(selectedPhotos.contains(m));

                // Entries created from a fresh pick have a null date, so their date label is
                // hidden.
                date.setVisibility(m.getDate()==null ? View.GONE : View.VISIBLE);
                date.setText(TimeUtils.format("yyyy-MM-dd", m.getDate()));
            }
            return convertView;

        }
    }

    @BindView(R.id.navbar)
    NavBar navbar;

    @BindView(R.id.listView)
    RecyclerView listView;

    /**
     * Two columns.
     */
    PhotoAdapter photoAdapter = new PhotoAdapter(2);

    /**
     * Reads the cache off the main thread, then replaces the adapter's list on the UI thread so
     * the grid never sees it change in the middle of a layout pass.
     */
    private void loadPhotos() {
        BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
            @Override
            public void run() {
                final List<BodyMeasurements> bms = ContextManager.getInstance().getBodyMeasurementsCache().getAllPhotosBodyMeasurements();
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        photoAdapter.photos = JsonUtil.copyList(bms, BodyMeasurements.class);
                        photoAdapter.notifyDataSetChanged();
                    }
                });
            }
        });

    }

    private void updateConfirmButton() {
        // For example, one selection shows (1/2) and leaves the button disabled; only a count of
        // two enables it.
        navbar.getMenuText().setText("完成("+photoAdapter.selectedPhotos.size()+"/2)");
        navbar.getMenuText().setEnabled(photoAdapter.selectedPhotos.size()==2);
    }

    @Override
    protected void init(Bundle bundle) {
        photoAdapter.setPadding(ViewUtil.dipToPx(getContext(), 20), ViewUtil.dipToPx(getContext(), 20));
        photoAdapter.setGap(ViewUtil.dipToPx(getContext(), 15), ViewUtil.dipToPx(getContext(), 22));
        listView.addStaticTopGap(20);
        listView.setAdapter(photoAdapter);

        // Whatever is cached is shown at once. If the cache is empty, it is queried and the photos
        // are loaded again, but only when the response succeeds.
        loadPhotos();

        if (ContextManager.getInstance().getBodyMeasurementsCache().getBms().size() == 0) {
            ContextManager.getInstance().queryBodyMeasurements(getContext(), new ActionTask.ResultCallback<BodyMeasurementsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, BodyMeasurementsResponseBean resBean) {
                    if (ResponseBean.isSuccess(resBean)) {
                        loadPhotos();
                    }
                }
            });
        }

        navbar.setOnMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This repeats the enabled check, so the button does nothing unless exactly two
                // photos are selected.
                if (photoAdapter.selectedPhotos.size() ==2) {
                    Intent intent = new Intent();
                    List<String> photos = new ArrayList<>();
                    // The IDs follow the HashSet's iteration order, not the order in which the
                    // photos were tapped.
                    for(BodyMeasurements bm : photoAdapter.selectedPhotos) {
                        photos.add(bm.getPhotoId());
                    }
                    intent.putExtra("photoIds", JsonUtil.toJsonString(photos));
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });

        photoAdapter.listener = new PhotoSelectionListener() {
            @Override
            public void onSelectionChanged() {
                updateConfirmButton();
            }

            @Override
            public void onAddPhotoRequested() {
                // The picked file comes back through onPickPhotoFinish.
                showPickAvatarDialog(0, false);
            }
        };
    }

    /**
     * Intentionally empty; the grid refreshes only through loadPhotos and onPickPhotoFinish.
     */
    @Override
    protected void reloadUi(ModelNotifier event) {

    }

    @Override
    protected void onPickPhotoFinish(int requestCode, int resultCode, String filename) {
        // Only a successful pick adds a cell. The new entry goes to index 0, so it appears right
        // after the upload tile with no date label and is not selected.
        if (resultCode == RESULT_OK) {
            try {
                // 添加一个元素到第一个位置
                BodyMeasurements bm = new BodyMeasurements();
                bm.setDate(null);
                bm.setPhotoId(PhotoUtil.getFixedServerImageName(filename));
                photoAdapter.photos.add(0,  bm);
                // If photos is still null, the add throws, the exception is caught, and the pick
                // is dropped.
                photoAdapter.refreshOnUiThread();
            } catch(Exception e) {
            }
        }
    }
}
