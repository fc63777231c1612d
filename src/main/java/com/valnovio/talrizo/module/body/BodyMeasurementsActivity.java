/*
 * Shows a history of body measurements in fragments chosen by measurement and period, and lets the
 * user edit one day's weight, bfr, photo and six body lengths in two slide-up panels. The
 * drop-down menu picks the measurement and the checked tab picks the period; both paths end in
 * showSelectedTab, which creates the matching fragment on first use and swaps it in. Each panel
 * edits a copy of the day's cached record, binds one shared ruler to whichever field is selected,
 * and passes the copy to upload on confirm, which hides the panel and reloads. On each start the
 * bound scale is read and connected on a background thread, and the callback's runnables update
 * the auto-weight strip and open the weight panel with received data.
 */
package com.valnovio.talrizo.module.body;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.body.BodyMeasurements;
import com.talrizo.core.bean.body.response.BodyMeasurementsResponseBean;
import com.talrizo.core.bean.data.EquipmentBlueTooth;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.user.ScaleBindManager;
import com.talrizo.core.module.BasePickPhotoActivity;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.adapter.AdapterViewHolder;
import com.talrizo.core.ui.animation.AnimationListenerAdapter;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.ruler.Ruler;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.FormatUtil;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.PermissionUtil;
import com.talrizo.core.util.PhotoUtil;
import com.talrizo.core.util.TimeUtils;
import com.talrizo.core.util.ViewUtil;
import com.talrizo.yolanda.BleManager;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.FontManager;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.body.length.bust.BodyMeasurementsBustDayFragment;
import com.valnovio.talrizo.module.body.length.bust.BodyMeasurementsBustMonthFragment;
import com.valnovio.talrizo.module.body.length.bust.BodyMeasurementsBustWeekFragment;
import com.valnovio.talrizo.module.body.length.bust.BodyMeasurementsBustYearFragment;
import com.valnovio.talrizo.module.body.length.hips.BodyMeasurementsHipsDayFragment;
import com.valnovio.talrizo.module.body.length.hips.BodyMeasurementsHipsMonthFragment;
import com.valnovio.talrizo.module.body.length.hips.BodyMeasurementsHipsWeekFragment;
import com.valnovio.talrizo.module.body.length.hips.BodyMeasurementsHipsYearFragment;
import com.valnovio.talrizo.module.body.length.shin.BodyMeasurementsShinDayFragment;
import com.valnovio.talrizo.module.body.length.shin.BodyMeasurementsShinMonthFragment;
import com.valnovio.talrizo.module.body.length.shin.BodyMeasurementsShinWeekFragment;
import com.valnovio.talrizo.module.body.length.shin.BodyMeasurementsShinYearFragment;
import com.valnovio.talrizo.module.body.length.thigh.BodyMeasurementsThighDayFragment;
import com.valnovio.talrizo.module.body.length.thigh.BodyMeasurementsThighMonthFragment;
import com.valnovio.talrizo.module.body.length.thigh.BodyMeasurementsThighWeekFragment;
import com.valnovio.talrizo.module.body.length.thigh.BodyMeasurementsThighYearFragment;
import com.valnovio.talrizo.module.body.length.upperarm.BodyMeasurementsUpperArmDayFragment;
import com.valnovio.talrizo.module.body.length.upperarm.BodyMeasurementsUpperArmMonthFragment;
import com.valnovio.talrizo.module.body.length.upperarm.BodyMeasurementsUpperArmWeekFragment;
import com.valnovio.talrizo.module.body.length.upperarm.BodyMeasurementsUpperArmYearFragment;
import com.valnovio.talrizo.module.body.length.waist.BodyMeasurementsWaistDayFragment;
import com.valnovio.talrizo.module.body.length.waist.BodyMeasurementsWaistMonthFragment;
import com.valnovio.talrizo.module.body.length.waist.BodyMeasurementsWaistWeekFragment;
import com.valnovio.talrizo.module.body.length.waist.BodyMeasurementsWaistYearFragment;
import com.valnovio.talrizo.module.body.weight.BodyMeasurementsWeightDayFragment;
import com.valnovio.talrizo.module.body.weight.BodyMeasurementsWeightMonthFragment;
import com.valnovio.talrizo.module.body.weight.BodyMeasurementsWeightWeekFragment;
import com.valnovio.talrizo.module.body.weight.BodyMeasurementsWeightYearFragment;
import com.valnovio.talrizo.ui.NavBar;
import com.valnovio.talrizo.ui.menu.DropDownOnTopMenu;
import com.torvavio.ble.QNBleCallback;
import com.torvavio.ble.QNBleDevice;

import java.lang.ref.WeakReference;
import java.util.Date;

/**
 * The menu listener methods swap the title arrow when the drop-down opens or closes and re-show
 * the history when its selection changes.
 */
public class BodyMeasurementsActivity extends BasePickPhotoActivity implements DropDownOnTopMenu.OnMenuListener {

    /**
     * Built in init from the weightSetting layout; it also receives photos picked through
     * onPickPhotoFinish and readings from the scale.
     */
    WeightPanel weightPanel;
    LengthPanel lengthPanel;

    /**
     * Written only by the scale callback runnables, which run on the UI thread and reach it
     * through callback.activity.
     */
    AutoWeightHolder autoWeightHolder;

    /**
     * Each of the 28 fragment fields stays null until its measurement and period are first
     * selected, then the same instance is reused by showFragment on later selections.
     */
    BodyMeasurementsWeightDayFragment weightDayFragment;
    BodyMeasurementsWeightWeekFragment weightWeekFragment;
    BodyMeasurementsWeightMonthFragment weightMonthFragment;
    BodyMeasurementsWeightYearFragment weightYearFragment;

    BodyMeasurementsWaistDayFragment waistDayFragment;
    BodyMeasurementsWaistWeekFragment waistWeekFragment;
    BodyMeasurementsWaistMonthFragment waistMonthFragment;
    BodyMeasurementsWaistYearFragment waistYearFragment;

    BodyMeasurementsBustDayFragment bustDayFragment;
    BodyMeasurementsBustWeekFragment bustWeekFragment;
    BodyMeasurementsBustMonthFragment bustMonthFragment;
    BodyMeasurementsBustYearFragment bustYearFragment;

    BodyMeasurementsHipsDayFragment hipsDayFragment;
    BodyMeasurementsHipsWeekFragment hipsWeekFragment;
    BodyMeasurementsHipsMonthFragment hipsMonthFragment;
    BodyMeasurementsHipsYearFragment hipsYearFragment;

    BodyMeasurementsThighDayFragment thighDayFragment;
    BodyMeasurementsThighWeekFragment thighWeekFragment;
    BodyMeasurementsThighMonthFragment thighMonthFragment;
    BodyMeasurementsThighYearFragment thighYearFragment;

    BodyMeasurementsShinDayFragment shinDayFragment;
    BodyMeasurementsShinWeekFragment shinWeekFragment;
    BodyMeasurementsShinMonthFragment shinMonthFragment;
    BodyMeasurementsShinYearFragment shinYearFragment;

    BodyMeasurementsUpperArmDayFragment upperArmDayFragment;
    BodyMeasurementsUpperArmWeekFragment upperArmWeekFragment;
    BodyMeasurementsUpperArmMonthFragment upperArmMonthFragment;
    BodyMeasurementsUpperArmYearFragment upperArmYearFragment;


    /**
     * Its getSelectIndex value chooses the measurement in every show*Fragment switch.
     */
    DropDownOnTopMenu dropDownMenu;

    /**
     * These are constant variables because they are final with constant initializers, which lets
     * them serve as case labels; a select index outside 0 to 6 matches no case and leaves the
     * current fragment in place.
     */
    public final int weightIndex = 0;
    public final int bustIndex = 1;
    public final int waistIndex = 2;
    public final int hipsIndex = 3;
    public final int upperArmIndex = 4;
    public final int thighIndex = 5;
    public final int shinIndex = 6;

    /**
     * Called by the confirm button with the panel itself and its working copy, so the handler can
     * hide that same panel once the upload finishes.
     */
    public static interface SaveListener {
        void onSaveClicked(MeasurementPanel panel, BodyMeasurements measurements);
    }
    /**
     * Holds the day being edited and a working copy of its record; subclasses only list their
     * selectable field views and fill the labels and ruler for the selected one.
     */
    public static abstract class MeasurementPanel {
        /**
         * A copy, never the cached object, so edits reach the cache only through upload;
         * refreshPanel skips updateImpl while it is null.
         */
        BodyMeasurements measurements;
        View rootView;
        Ruler ruler;
        TextView titleView;
        View menuLeft;
        View menuRight;
        View cancelButton;
        View confirmButton;
        /**
         * Assigned by the activity after construction; while it is null, confirm does nothing.
         */
        SaveListener saveListener;

        /**
         * Called from this base constructor before any subclass field is assigned, so
         * implementations may rely only on rootView.
         */
        public abstract View[] getMeasureViews();
        public abstract void updateImpl(final int measureViewId, BodyMeasurements measurements);

        /**
         * Day shown in the title; the arrows move it by whole days and reload the record for the
         * new day.
         */
        Date date;

        public MeasurementPanel(final View view) {
            this.rootView = view;
            rootView = view;
            ruler = view.findViewById(R.id.ruler);
            titleView = view.findViewById(R.id.menuTitle);
            menuLeft = view.findViewById(R.id.menuLeft);
            menuRight = view.findViewById(R.id.menuRight);
            cancelButton = view.findViewById(R.id.cancelButton);
            confirmButton = view.findViewById(R.id.confirmButton);

            // Closes without saving; the edited copy is kept until the next update call replaces
            // it.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hidePanel();
                }
            });

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (saveListener != null) saveListener.onSaveClicked(MeasurementPanel.this, measurements);
                }
            });

            view.findViewById(R.id.maskView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hidePanel();
                }
            });

            // Steps back one day, for example from the 10th to the 9th, and reloads from the
            // cache; update(Date) disables confirm again, so unsaved edits for the previous day
            // are dropped.
            menuLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    date = TimeUtils.timeAddDays(date, -1);
                    update(date);
                }
            });


            menuRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    date = TimeUtils.timeAddDays(date, 1);
                    update(date);
                }
            });
            // Fetched once here and captured by every click listener below, so selection compares
            // against these exact view objects.
            final View[] views = getMeasureViews();
            for (final View button : views) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Settles the ruler first so a pending value is delivered to the field
                        // still bound to it before updateImpl rebinds the ruler to the clicked
                        // field.
                        ruler.settleAndNotify();
                        for (View view : views) {
                            view.setSelected(view == button);

                            // Only the clicked view ends up selected, and updateImpl runs once
                            // with that view's id.
                            if (view == button)
                                updateImpl(v.getId(), measurements);
                        }
                    }
                });
            }
        }

        /**
         * Settles the ruler before closing so the last dragged value is written into the copy,
         * then slides the content out and hides the whole panel when the animation ends.
         */
        public void hidePanel() {
            ruler.settleAndNotify();

            final View maskView = rootView.findViewById(R.id.maskView);
            final View contentView = rootView.findViewById(R.id.content);

            maskView.animate().alpha(1.0f).start();

            Animation slideOutAnimation = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.slide_down_out);
            slideOutAnimation.setAnimationListener(new AnimationListenerAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    rootView.setVisibility(View.GONE);
                }
            });
            contentView.startAnimation(slideOutAnimation);
        }

        /**
         * Used by onBackPressed to close an open panel instead of leaving the screen.
         */
        public boolean isPanelShown() {
            return rootView.getVisibility() == View.VISIBLE;
        }

        /**
         * Redraws the arrows, the date title and the selected field from the current date and
         * copy; both update methods end here.
         */
        public final void refreshPanel() {
            // earliest day that can be stepped back to
            menuLeft.setVisibility(date.compareTo(new Date(1433001600000L))>0 ? View.VISIBLE : View.GONE);
            // The forward arrow is hidden for today and any later day, so a panel opened on today
            // shows only the back arrow.
            menuRight.setVisibility(date.compareTo(new Date())>0 || TimeUtils.isToday(date) ? View.GONE : View.VISIBLE);

            // Formats the date with a two-digit year and appends a today marker when the date is
            // today.
            titleView.setText(TimeUtils.format("yy年MM月dd日", date) + (TimeUtils.isToday(date) ? " 今天" :""));

            // If several views are selected the last one wins; if none is, the first view is
            // selected, so a fresh panel opens on weight or on bust.
            View found = null;
            final View[] views = getMeasureViews();
            for (View view : views) {
                if (view.isSelected()) {
                    found = view;
                }
            }
            if (found == null) {
                found = views[0];
                found.setSelected(true);
            }

            if (measurements==null) return;
            updateImpl(found.getId(), measurements);
        }

        /**
         * With a record, shows that record with confirm enabled; with null, loads today's cached
         * record with confirm disabled until something is edited.
         */
        public void show(BodyMeasurements measurements) {
            if (measurements!=null)
                update(measurements);
            else
                update(new Date());
            // When the panel is already visible only its contents are refreshed; otherwise it
            // appears with a slide-in after 250 ms.
            if (rootView.getVisibility() != View.VISIBLE) {
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final View maskView = rootView.findViewById(R.id.maskView);
                        final View contentView = rootView.findViewById(R.id.content);

                        rootView.setVisibility(View.VISIBLE);
                        maskView.animate().alpha(1.0f).start();

                        Animation slideInAnimation = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.slide_up_in);
                        contentView.startAnimation(slideInAnimation);
                    }
                }, 250);
            }
        }

        /**
         * Looks up the cached record for the day and works on a copy; confirm stays disabled until
         * an edit, clear or photo change enables it.
         */
        public final void update(Date date) {
            this.date = date;
            this.measurements = JsonUtil.copyBean(ContextManager.getInstance().getBodyMeasurementsCache().getBodyMeasurementsByDay(date), BodyMeasurements.class);
            confirmButton.setEnabled(false);
            refreshPanel();
        }

        /**
         * Takes the date from the record itself and enables confirm at once, because the record,
         * such as a scale reading, is new data not yet uploaded.
         */
        public final void update(BodyMeasurements measurements) {
            this.date = measurements.getDate();
            this.measurements = JsonUtil.copyBean(measurements, BodyMeasurements.class);
            confirmButton.setEnabled(true);
            refreshPanel();
        }
    }
    /**
     * Edits weight and bfr, both stored as thousandths of the displayed number, plus the day's
     * photo.
     */
    public static class WeightPanel extends MeasurementPanel {
        LazyLoadingImageView photoView;
        TextView rulerValue;
        TextView rulerUnit;
        TextView weightValue;
        TextView bfrValue;

        View weightClear;
        View bfrClear;
        public WeightPanel(View view) {
            super(view);
            photoView = (LazyLoadingImageView) view.findViewById(R.id.photo);
            rulerValue = view.findViewById(R.id.rulerValue);
            rulerUnit = (TextView) view.findViewById(R.id.rulerUnit);
            weightValue = view.findViewById(R.id.weightContainer).findViewById(R.id.weight);
            bfrValue = view.findViewById(R.id.btrContainer).findViewById(R.id.btr);
            rulerValue.setTypeface(FontManager.getInstance().getPaktExtraBolod(view.getContext()));
            rulerUnit.setTypeface(FontManager.getInstance().getPaktExtraBolod(view.getContext()));

            weightClear = view.findViewById(R.id.weightClear);
            bfrClear = view.findViewById(R.id.btrClear);

            // Opens a menu of camera and album choices, with a third delete choice only when the
            // photo id is not blank; the item index picked maps to the cases below by position.
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (!(v.getContext() instanceof BasePickPhotoActivity)) return;
                    final BasePickPhotoActivity host = (BasePickPhotoActivity) v.getContext();
                    // Does nothing unless the panel sits in a BasePickPhotoActivity, which is the
                    // only host that can start the capture or album pick.
                    ViewUtil.showContextMenu(v.getContext(), (measurements.getPhotoId() != null && measurements.getPhotoId().trim().length() > 0) ? new String[]{"拍照", "从手机相册选择", "删除"} : new String[]{"拍照", "从手机相册选择"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    // Starts the camera only once camera permission is granted;
                                    // otherwise a settings prompt for that permission is shown.
                                    PermissionUtil.checkPermissionCamera(host, new Runnable() {
                                        @Override
                                        public void run() {
                                            // The result arrives in the activity's
                                            // onPickPhotoFinish, which passes the image name to
                                            // setPhoto.
                                            host.startCameraCapture(0, true);
                                        }
                                    }, new Runnable() {
                                        @Override
                                        public void run() {
                                            PermissionUtil.showPermissionSetting(AppUtil.getIContext(v.getContext()), Manifest.permission.CAMERA, "该功能目前无法使用，请打开相机权限！");
                                        }
                                    });
                                    break;
                                case 1:
                                    // Album picking is gated on storage permission in the same
                                    // way, with its own settings prompt on refusal.
                                    PermissionUtil.checkPermissionStoreage(host, new Runnable() {
                                        @Override
                                        public void run() {
                                            host.startPickAlbum(0);
                                        }
                                    }, new Runnable() {
                                        @Override
                                        public void run() {
                                            PermissionUtil.showPermissionSetting(AppUtil.getIContext(v.getContext()), Manifest.permission.WRITE_EXTERNAL_STORAGE, "该功能目前无法使用，请打开存储权限！");
                                        }
                                    });
                                    break;
                                case 2:
                                    // An empty id removes the photo, and confirm is enabled so the
                                    // removal can be uploaded.
                                    measurements.setPhotoId("");
                                    photoView.setImageId(null, "medium2");
                                    confirmButton.setEnabled(true);
                                    break;
                            }

                        }
                    });
                }
            });

            // Zero means no value: updateImpl shows a blank label for any value not above 0, and
            // the clear button stays hidden.
            weightClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    measurements.setWeight(0);
                    weightValue.setText(null);
                    weightClear.setVisibility(View.GONE);
                    confirmButton.setEnabled(true);
                }
            });
            bfrClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    measurements.setBfr(0);
                    bfrValue.setText(null);
                    bfrClear.setVisibility(View.GONE);
                    confirmButton.setEnabled(true);
                }
            });
        }

        @Override
        public View[] getMeasureViews() {
            // Weight comes first, so it is the default selection when the panel opens.
            return new View[]{rootView.findViewById(R.id.weightContainer), rootView.findViewById(R.id.btrContainer)};
        }

        /**
         * Marks the photo as changed in the copy and enables confirm so the new photo is uploaded
         * with the record.
         */
        public void setPhoto(String photoId) {
            measurements.setPhotoId(photoId);
            measurements.setPhotoChanged(true);
            ((LazyLoadingImageView)rootView.findViewById(R.id.photo)).setImageId(photoId, "medium2");
            confirmButton.setEnabled(true);
        }

        /**
         * Redraws both labels, shows the clear button only for the selected field when it has a
         * value, and rebinds the shared ruler to that field.
         */
        @Override
        public void updateImpl(final int measureViewId, BodyMeasurements measurements) {
            // Example: a stored weight of 70500 shows as 70.5 and 0 shows nothing.
            weightValue.setText(measurements.getWeight()>0 ? FormatUtil.formatNumberWithDecimal(measurements.getWeight()/1000f, 1) : null);
            bfrValue.setText(measurements.getBfr()>0 ? FormatUtil.formatNumberWithDecimal(measurements.getBfr()/1000f, 1) : null);
            weightClear.setVisibility(measureViewId==R.id.weightContainer && measurements.getWeight()>0 ? View.VISIBLE : View.GONE);
            bfrClear.setVisibility(measureViewId==R.id.btrContainer && measurements.getBfr()>0 ? View.VISIBLE : View.GONE);
            photoView.setImageId(measurements.getPhotoId(), "medium2");
            // The ruler's start value comes from BodyMeasurements.getBfrHint or getWeightHint,
            // given the record and the cache's hint record.
            BodyMeasurements hintMeasurements = ContextManager.getInstance().getBodyMeasurementsCache().getHint();
            if (measureViewId == R.id.btrContainer) {
                final float value = BodyMeasurements.getBfrHint(measurements, hintMeasurements)/1000f;
                ruler.setSelectMode(Ruler.SelectMode.S);
                // The bfr ruler runs from 2 to 40 with the unit %, so the label shows, for
                // example, 18.5.
                ruler.setRange(2, 40);
                ruler.setValue(value);
                rulerUnit.setText("%");
                rulerValue.setText("" + value);
                // The tag records which label the ruler currently feeds; the listener below checks
                // it before writing.
                ruler.setTag(R.id.tag_5, bfrValue);
                ruler.setOnValueChangeListener(new Ruler.ValueChangeListener() {
                    @Override
                    public void onRulerValueChange(float oldValue, float newValue) {
                        // ignore changes once the ruler is bound to another field
                        if (ruler.getTag(R.id.tag_5)!=bfrValue) return;
                        bfrValue.setText("" + newValue);
                        rulerValue.setText("" + newValue);
                        // Example: a ruler value of 18.5 is stored as 18500; the cast truncates
                        // any remainder.
                        measurements.setBfr((int) (newValue*1000));
                        confirmButton.setEnabled(true);
                        if (bfrClear.getVisibility()!=View.VISIBLE)
                            bfrClear.setVisibility(View.VISIBLE);
                    }
                });
            }
            else if (measureViewId==R.id.weightContainer) {
                final float value = BodyMeasurements.getWeightHint(measurements, hintMeasurements)/1000f;
                ruler.setSelectMode(Ruler.SelectMode.S);
                // The weight ruler runs from 30 to 200 kg.
                ruler.setRange(30, 200);
                ruler.setValue(value);
                rulerUnit.setText("kg");
                rulerValue.setText("" + value);
                ruler.setTag(R.id.tag_5, weightValue);
                ruler.setOnValueChangeListener(new Ruler.ValueChangeListener() {
                    @Override
                    public void onRulerValueChange(float oldValue, float newValue) {
                        if (ruler.getTag(R.id.tag_5)!=weightValue) return;
                        weightValue.setText("" + newValue);
                        rulerValue.setText("" + newValue);
                        // Example: a ruler value of 70.5 is stored as 70500.
                        measurements.setWeight((int) (newValue*1000));
                        confirmButton.setEnabled(true);
                        if (weightClear.getVisibility()!=View.VISIBLE)
                            weightClear.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }
    /**
     * Edits six body lengths, each stored in tenths of a centimetre and shown with one decimal
     * place.
     */
    public static class LengthPanel extends MeasurementPanel {
        TextView rulerValue;
        TextView rulerUnit;
        TextView bustValue;
        TextView waistValue;
        TextView hipsValue;
        TextView upperArmValue;
        TextView thighValue;
        TextView shinValue;

        View bustClear;
        View waistClear;
        View hipsClear;
        View upperArmClear;
        View thighClear;
        View shinClear;
        /**
         * Only the clear buttons are looked up here; the value labels are assigned in updateImpl,
         * so the clear handlers below use labels that updateImpl has filled in.
         */
        public LengthPanel(View view) {
            super(view);

            bustClear = view.findViewById(R.id.bustClear);
            waistClear = view.findViewById(R.id.waistClear);
            hipsClear = view.findViewById(R.id.hipsClear);
            upperArmClear = view.findViewById(R.id.upperArmClear);
            thighClear = view.findViewById(R.id.thighClear);
            shinClear = view.findViewById(R.id.shinClear);

            // Each clear handler sets its length to 0, blanks its label, hides itself and enables
            // confirm, exactly as the weight panel does.
            waistClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    measurements.setWaist(0);
                    waistValue.setText(null);
                    waistClear.setVisibility(View.GONE);
                    confirmButton.setEnabled(true);
                }
            });
            hipsClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    measurements.setHips(0);
                    hipsValue.setText(null);
                    hipsClear.setVisibility(View.GONE);
                    confirmButton.setEnabled(true);
                }
            });
            bustClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    measurements.setBust(0);
                    bustValue.setText(null);
                    bustClear.setVisibility(View.GONE);
                    confirmButton.setEnabled(true);
                }
            });
            upperArmClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    measurements.setUpperArm(0);
                    upperArmValue.setText(null);
                    upperArmClear.setVisibility(View.GONE);
                    confirmButton.setEnabled(true);
                }
            });
            thighClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    measurements.setThigh(0);
                    thighValue.setText(null);
                    thighClear.setVisibility(View.GONE);
                    confirmButton.setEnabled(true);
                }
            });
            shinClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    measurements.setShin(0);
                    shinValue.setText(null);
                    shinClear.setVisibility(View.GONE);
                    confirmButton.setEnabled(true);
                }
            });
        }

        @Override
        public View[] getMeasureViews() {
            // Bust comes first, so it is the default selection when the panel opens.
            return new View[] {rootView.findViewById(R.id.bustContainer), rootView.findViewById(R.id.waistContainer), rootView.findViewById(R.id.hipsContainer), rootView.findViewById(R.id.upperArmContainer), rootView.findViewById(R.id.thighContainer), rootView.findViewById(R.id.shinContainer)};
        }

        @Override
        public void updateImpl(final int measureViewId, BodyMeasurements measurements) {
            // The labels and fonts are looked up again on every call; each call reassigns the same
            // fields.
            rulerValue = rootView.findViewById(R.id.rulerValue);
            rulerUnit = rootView.findViewById(R.id.rulerUnit);
            bustValue = rootView.findViewById(R.id.bustContainer).findViewById(R.id.bust);
            waistValue = rootView.findViewById(R.id.waistContainer).findViewById(R.id.waist);
            hipsValue = rootView.findViewById(R.id.hipsContainer).findViewById(R.id.hips);
            upperArmValue = rootView.findViewById(R.id.upperArmContainer).findViewById(R.id.upperArm);
            thighValue = rootView.findViewById(R.id.thighContainer).findViewById(R.id.thigh);
            shinValue = rootView.findViewById(R.id.shinContainer).findViewById(R.id.shin);

            rulerValue.setTypeface(FontManager.getInstance().getPaktExtraBolod(rootView.getContext()));
            rulerUnit.setTypeface(FontManager.getInstance().getPaktExtraBolod(rootView.getContext()));

            // Example: a stored bust of 825 shows as 82.5 and 0 shows nothing.
            bustValue.setText(measurements.getBust()>0 ? FormatUtil.formatNumberWithDecimal(measurements.getBust()/10f, 1) : null);
            waistValue.setText(measurements.getWaist()>0 ? FormatUtil.formatNumberWithDecimal(measurements.getWaist()/10f, 1) : null);
            hipsValue.setText(measurements.getHips()>0 ? FormatUtil.formatNumberWithDecimal(measurements.getHips()/10f, 1) : null);
            upperArmValue.setText(measurements.getUpperArm()>0 ? FormatUtil.formatNumberWithDecimal(measurements.getUpperArm()/10f, 1) : null);
            thighValue.setText(measurements.getThigh()>0 ? FormatUtil.formatNumberWithDecimal(measurements.getThigh()/10f, 1) : null);
            shinValue.setText(measurements.getShin()>0 ? FormatUtil.formatNumberWithDecimal(measurements.getShin()/10f, 1) : null);

            // At most one clear button is visible, the one for the selected field, and only when
            // that field has a value.
            bustClear.setVisibility(measureViewId==R.id.bustContainer && measurements.getBust()>0 ? View.VISIBLE : View.GONE);
            waistClear.setVisibility(measureViewId==R.id.waistContainer && measurements.getWaist()>0 ? View.VISIBLE : View.GONE);
            hipsClear.setVisibility(measureViewId==R.id.hipsContainer && measurements.getHips()>0 ? View.VISIBLE : View.GONE);
            upperArmClear.setVisibility(measureViewId==R.id.upperArmContainer && measurements.getUpperArm()>0 ? View.VISIBLE : View.GONE);
            thighClear.setVisibility(measureViewId==R.id.thighContainer && measurements.getThigh()>0 ? View.VISIBLE : View.GONE);
            shinClear.setVisibility(measureViewId==R.id.shinContainer && measurements.getShin()>0 ? View.VISIBLE : View.GONE);

            BodyMeasurements hintMeasurements = ContextManager.getInstance().getBodyMeasurementsCache().getHint();
            // Each case sets its own ruler range in cm, namely shin 15 to 150, thigh 20 to 150,
            // upper arm 15 to 150, hips and waist 50 to 200, bust 60 to 150, then binds the ruler
            // to its label.
            switch (measureViewId) {
                case R.id.shinContainer:
                {
                    final float value = BodyMeasurements.getShinHint(measurements, hintMeasurements)/10f;
                    ruler.setSelectMode(Ruler.SelectMode.S);
                    ruler.setRange(15, 150);
                    ruler.setValue(value);
                    rulerUnit.setText("cm");
                    rulerValue.setText("" + value);
                    ruler.setTag(R.id.tag_5, shinValue);
                    ruler.setOnValueChangeListener(new Ruler.ValueChangeListener() {
                        @Override
                        public void onRulerValueChange(float oldValue, float newValue) {
                            if (ruler.getTag(R.id.tag_5)!=shinValue) return;
                            shinValue.setText("" + newValue);
                            rulerValue.setText("" + newValue);
                            // Example: 35.5 cm is stored as 355; a value that is not exact in
                            // float may truncate one tenth low.
                            measurements.setShin((int) (newValue * 10));
                            confirmButton.setEnabled(true);
                            if (shinClear.getVisibility()!=View.VISIBLE)
                                shinClear.setVisibility(View.VISIBLE);
                        }
                    });
                    break;
                }
                case R.id.thighContainer:
                {
                    final float value = BodyMeasurements.getThighHint(measurements, hintMeasurements)/10f;
                    ruler.setSelectMode(Ruler.SelectMode.S);
                    ruler.setRange(20, 150);
                    ruler.setValue(value);
                    rulerUnit.setText("cm");
                    rulerValue.setText("" + value);
                    ruler.setTag(R.id.tag_5, thighValue);
                    ruler.setOnValueChangeListener(new Ruler.ValueChangeListener() {
                        @Override
                        public void onRulerValueChange(float oldValue, float newValue) {
                            if (ruler.getTag(R.id.tag_5)!=thighValue) return;
                            thighValue.setText("" + newValue);
                            rulerValue.setText("" + newValue);
                            measurements.setThigh((int) (newValue * 10));
                            confirmButton.setEnabled(true);
                            if (thighClear.getVisibility()!=View.VISIBLE)
                                thighClear.setVisibility(View.VISIBLE);
                        }
                    });
                    break;
                }
                case R.id.upperArmContainer:
                {
                    final float value = BodyMeasurements.getUpperArmHint(measurements, hintMeasurements)/10f;
                    ruler.setSelectMode(Ruler.SelectMode.S);
                    ruler.setRange(15, 150);
                    ruler.setValue(value);
                    rulerUnit.setText("cm");
                    rulerValue.setText("" + value);
                    ruler.setTag(R.id.tag_5, upperArmValue);
                    ruler.setOnValueChangeListener(new Ruler.ValueChangeListener() {
                        @Override
                        public void onRulerValueChange(float oldValue, float newValue) {
                            if (ruler.getTag(R.id.tag_5)!=upperArmValue) return;
                            upperArmValue.setText("" + newValue);
                            rulerValue.setText("" + newValue);
                            measurements.setUpperArm((int) (newValue * 10));
                            confirmButton.setEnabled(true);
                            if (upperArmClear.getVisibility()!=View.VISIBLE)
                                upperArmClear.setVisibility(View.VISIBLE);
                        }
                    });
                    break;
                }
                case R.id.hipsContainer:
                {
                    final float value = BodyMeasurements.getHipsHint(measurements, hintMeasurements)/10f;
                    ruler.setSelectMode(Ruler.SelectMode.S);
                    ruler.setRange(50, 200);
                    ruler.setValue(value);
                    rulerUnit.setText("cm");
                    rulerValue.setText("" + value);
                    ruler.setTag(R.id.tag_5, hipsValue);
                    ruler.setOnValueChangeListener(new Ruler.ValueChangeListener() {
                        @Override
                        public void onRulerValueChange(float oldValue, float newValue) {
                            if (ruler.getTag(R.id.tag_5)!=hipsValue) return;
                            hipsValue.setText("" + newValue);
                            rulerValue.setText("" + newValue);
                            measurements.setHips((int) (newValue * 10));
                            confirmButton.setEnabled(true);
                            if (hipsClear.getVisibility()!=View.VISIBLE)
                                hipsClear.setVisibility(View.VISIBLE);
                        }
                    });
                    break;
                }
                case R.id.waistContainer:
                {
                    final float value = BodyMeasurements.getWaistHint(measurements, hintMeasurements)/10f;
                    ruler.setSelectMode(Ruler.SelectMode.S);
                    ruler.setRange(50, 200);
                    ruler.setValue(value);
                    rulerUnit.setText("cm");
                    rulerValue.setText("" + value);
                    ruler.setTag(R.id.tag_5, waistValue);
                    ruler.setOnValueChangeListener(new Ruler.ValueChangeListener() {
                        @Override
                        public void onRulerValueChange(float oldValue, float newValue) {
                            if (ruler.getTag(R.id.tag_5)!=waistValue) return;
                            waistValue.setText("" + newValue);
                            rulerValue.setText("" + newValue);
                            measurements.setWaist((int) (newValue * 10));
                            confirmButton.setEnabled(true);
                            if (waistClear.getVisibility()!=View.VISIBLE)
                                waistClear.setVisibility(View.VISIBLE);
                        }
                    });
                    break;
                }
                case R.id.bustContainer:
                {
                    final float value = BodyMeasurements.getBustHint(measurements, hintMeasurements)/10f;
                    ruler.setSelectMode(Ruler.SelectMode.S);
                    ruler.setRange(60, 150);
                    ruler.setValue(value);
                    rulerUnit.setText("cm");
                    rulerValue.setText("" + value);
                    ruler.setTag(R.id.tag_5, bustValue);
                    ruler.setOnValueChangeListener(new Ruler.ValueChangeListener() {
                        @Override
                        public void onRulerValueChange(float oldValue, float newValue) {
                            if (ruler.getTag(R.id.tag_5)!=bustValue) return;
                            bustValue.setText("" + newValue);
                            rulerValue.setText("" + newValue);
                            measurements.setBust((int) (newValue * 10));
                            confirmButton.setEnabled(true);
                            if (bustClear.getVisibility()!=View.VISIBLE)
                                bustClear.setVisibility(View.VISIBLE);
                        }
                    });
                    break;
                }
            }
        }
    }



    /**
     * A non-static inner class so the callback belongs to one activity; pendingAction is run by
     * DisconnectedRunnable after each disconnect.
     */
    abstract class BleCallbackBase implements QNBleCallback {
        Runnable pendingAction;
    }
    /**
     * BleManager receives only a WeakReference to this callback, so this field is what keeps it
     * reachable for as long as the activity lives.
     */
    final BleCallbackBase bleCallback = new BleCallbackImpl(this);

    /**
     * Views of the auto-weight strip: the container is shown while the scale is connected or the
     * weight is unsteady, and hidden on disconnect or a final reading.
     */
    static class AutoWeightHolder extends AdapterViewHolder {
        View progressContainer;
        View progressView;
        TextView autoWeightText;
        TextView weightUnitText;
        public AutoWeightHolder(View view) {
            super(view);
            progressContainer = view;
            progressView = findViewById(R.id.autoWeightProgress);
            autoWeightText = (TextView) findViewById(R.id.autoWeight);
            this.weightUnitText = (TextView) findViewById(R.id.weightUnit);
        }
    }


    /**
     * Panels are built first because the save listeners, and the tab check below, reach them
     * through the activity.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.body_measures);
        weightPanel = new WeightPanel(findViewById(R.id.weightSetting));
        lengthPanel = new LengthPanel(findViewById(R.id.lengthSetting));

        // Both panels save through upload, which receives the panel so it can close the right one.
        weightPanel.saveListener = new SaveListener() {
            @Override
            public void onSaveClicked(MeasurementPanel panel, BodyMeasurements measurements) {
                upload(panel, measurements);
            }
        };
        lengthPanel.saveListener = new SaveListener() {
            @Override
            public void onSaveClicked(MeasurementPanel panel, BodyMeasurements measurements) {
                upload(panel, measurements);
            }
        };

        this.dropDownMenu = findViewById(R.id.dropDownOnTopMenu);
        dropDownMenu.setListener(this);

        final View tabView = findViewById(R.id.tabContainer);
        // Four period tabs; any tab that becomes checked triggers showSelectedTab, which reads the
        // checked tab itself rather than the button passed in.
        RadioButton[] radioButtons = new RadioButton[] { tabView.findViewById(R.id.tabDay), tabView.findViewById(R.id.tabWeek), tabView.findViewById(R.id.tabMonth), tabView.findViewById(R.id.tabAll) };
        for (int i = 0; i < 4; i++) {
            radioButtons[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked)
                        showSelectedTab();
                }
            });
        }
        // Checking the first tab fires its listener, so the day fragment is posted for display
        // during init.
        radioButtons[0].setChecked(true);

        // The spinner is shown only when the cache is empty; the query runs every time so cached
        // data is refreshed in the background.
        if (ContextManager.getInstance().getBodyMeasurementsCache().getBms().size()==0)  {
            this.showDefaultLoading();
        }
        // The callback only dismisses loading and reports errors; refreshing views with the result
        // is left to the rest of the program.
        ContextManager.getInstance().queryBodyMeasurements(this.getContext(), new ActionTask.ResultCallback<BodyMeasurementsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, BodyMeasurementsResponseBean resp) {
                dismissLoading();
                boolean isSuc = ResponseBean.isSuccess(resp);
                if (!isSuc) {
                    showNetworkError(resp);
                }
            }
        });

        final NavBar navBar = findViewById(R.id.navbar);
        navBar.setOnMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The nav bar menu button opens the scale binding flow; checkBluetoothDevice
                // controls whether that button is visible.
                FlowUtil.startWeightScaleBind(getHostInterface());
            }
        });

        // Created last in init; the scale callbacks that use it are started from onStart.
        autoWeightHolder = new AutoWeightHolder(findViewById(R.id.autoWeightContainer));
    }

    @Override
    public void onMenuShow() {
        ImageView fixedTitleIndicator = (ImageView) findViewById(R.id.fixedTitleIndicator);
        fixedTitleIndicator.setImageResource(R.drawable.common_indicator_dark_up);
    }

    @Override
    public void onMenuHide() {
        ImageView fixedTitleIndicator = (ImageView) findViewById(R.id.fixedTitleIndicator);
        fixedTitleIndicator.setImageResource(R.drawable.common_indicator_dark_down);
    }


    @Override
    public void onBackPressed() {
        // Closes the weight panel before the length panel, and only one panel per press; the
        // screen is left only when neither is shown.
        if (weightPanel.isPanelShown()) {
            weightPanel.hidePanel();
            return;
        }
        if (lengthPanel.isPanelShown()) {
            lengthPanel.hidePanel();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
    }

    public void onLengthClicked(View v) {
        // Opens the length panel on today's cached record with confirm disabled.
        lengthPanel.show(null);
    }

    public void onPhotoClicked(View v) {
        FlowUtil.startBodyPhotos(getHostInterface());
    }

    public void onWeightClicked(View v) {
        // Opens the weight panel on today's cached record with confirm disabled.
        weightPanel.show(null);
    }

    @Override
    public void onDropDownOnTopMenuOnSelectChange(String itemName) {
        ((TextView)findViewById(R.id.fixedTitle)).setText(itemName);
        // Re-shows the history for the newly chosen measurement while keeping the checked period
        // tab.
        showSelectedTab();
    }


    @Override
    public void onTitleClicked(View v) {
        dropDownMenu.toggleMenu();
    }

    /**
     * Creates the day fragment for the selected measurement on first use and reuses it afterwards;
     * the week, month and year variants below follow the same pattern.
     */
    private void showDayFragment() {
        switch (dropDownMenu.getSelectIndex()) {
            case weightIndex:
                if (weightDayFragment == null) {
                    weightDayFragment = new BodyMeasurementsWeightDayFragment();
                }
                showFragment(weightDayFragment);
                break;
            case bustIndex:
                if (bustDayFragment == null) {
                    bustDayFragment = new BodyMeasurementsBustDayFragment();
                }
                showFragment(bustDayFragment);
                break;
            case waistIndex:
                if (waistDayFragment == null) {
                    waistDayFragment = new BodyMeasurementsWaistDayFragment();
                }
                showFragment(waistDayFragment);
                break;
            case hipsIndex:
                if (hipsDayFragment == null) {
                    hipsDayFragment = new BodyMeasurementsHipsDayFragment();
                }
                showFragment(hipsDayFragment);
                break;
            case upperArmIndex:
                if (upperArmDayFragment == null) {
                    upperArmDayFragment = new BodyMeasurementsUpperArmDayFragment();
                }
                showFragment(upperArmDayFragment);
                break;
            case thighIndex:
                if (thighDayFragment == null) {
                    thighDayFragment = new BodyMeasurementsThighDayFragment();
                }
                showFragment(thighDayFragment);
                break;
            case shinIndex:
                if (shinDayFragment == null) {
                    shinDayFragment = new BodyMeasurementsShinDayFragment();
                }
                showFragment(shinDayFragment);
                break;
        }
    }

    private void showMonthFragment() {
        switch (dropDownMenu.getSelectIndex()) {
            case weightIndex:
                if (weightMonthFragment == null) {
                    weightMonthFragment = new BodyMeasurementsWeightMonthFragment();
                }
                showFragment(weightMonthFragment);
                break;
            case bustIndex:
                if (bustMonthFragment == null) {
                    bustMonthFragment = new BodyMeasurementsBustMonthFragment();
                }
                showFragment(bustMonthFragment);
                break;
            case waistIndex:
                if (waistMonthFragment == null) {
                    waistMonthFragment = new BodyMeasurementsWaistMonthFragment();
                }
                showFragment(waistMonthFragment);
                break;
            case hipsIndex:
                if (hipsMonthFragment == null) {
                    hipsMonthFragment = new BodyMeasurementsHipsMonthFragment();
                }
                showFragment(hipsMonthFragment);
                break;
            case upperArmIndex:
                if (upperArmMonthFragment == null) {
                    upperArmMonthFragment = new BodyMeasurementsUpperArmMonthFragment();
                }
                showFragment(upperArmMonthFragment);
                break;
            case thighIndex:
                if (thighMonthFragment == null) {
                    thighMonthFragment = new BodyMeasurementsThighMonthFragment();
                }
                showFragment(thighMonthFragment);
                break;
            case shinIndex:
                if (shinMonthFragment == null) {
                    shinMonthFragment = new BodyMeasurementsShinMonthFragment();
                }
                showFragment(shinMonthFragment);
                break;
        }
    }

    private void showWeekFragment() {
        switch (dropDownMenu.getSelectIndex()) {
            case weightIndex:
                if (weightWeekFragment == null) {
                    weightWeekFragment = new BodyMeasurementsWeightWeekFragment();
                }
                showFragment(weightWeekFragment);
                break;
            case bustIndex:
                if (bustWeekFragment == null) {
                    bustWeekFragment = new BodyMeasurementsBustWeekFragment();
                }
                showFragment(bustWeekFragment);
                break;
            case waistIndex:
                if (waistWeekFragment == null) {
                    waistWeekFragment = new BodyMeasurementsWaistWeekFragment();
                }
                showFragment(waistWeekFragment);
                break;
            case hipsIndex:
                if (hipsWeekFragment == null) {
                    hipsWeekFragment = new BodyMeasurementsHipsWeekFragment();
                }
                showFragment(hipsWeekFragment);
                break;
            case upperArmIndex:
                if (upperArmWeekFragment == null) {
                    upperArmWeekFragment = new BodyMeasurementsUpperArmWeekFragment();
                }
                showFragment(upperArmWeekFragment);
                break;
            case thighIndex:
                if (thighWeekFragment == null) {
                    thighWeekFragment = new BodyMeasurementsThighWeekFragment();
                }
                showFragment(thighWeekFragment);
                break;
            case shinIndex:
                if (shinWeekFragment == null) {
                    shinWeekFragment = new BodyMeasurementsShinWeekFragment();
                }
                showFragment(shinWeekFragment);
                break;
        }
    }

    /**
     * Used for the tabAll button.
     */
    private void showYearFragment() {
        switch (dropDownMenu.getSelectIndex()) {
            case weightIndex:
                if (weightYearFragment == null) {
                    weightYearFragment = new BodyMeasurementsWeightYearFragment();
                }
                showFragment(weightYearFragment);
                break;
            case bustIndex:
                if (bustYearFragment == null) {
                    bustYearFragment = new BodyMeasurementsBustYearFragment();
                }
                showFragment(bustYearFragment);
                break;
            case waistIndex:
                if (waistYearFragment == null) {
                    waistYearFragment = new BodyMeasurementsWaistYearFragment();
                }
                showFragment(waistYearFragment);
                break;
            case hipsIndex:
                if (hipsYearFragment == null) {
                    hipsYearFragment = new BodyMeasurementsHipsYearFragment();
                }
                showFragment(hipsYearFragment);
                break;
            case upperArmIndex:
                if (upperArmYearFragment == null) {
                    upperArmYearFragment = new BodyMeasurementsUpperArmYearFragment();
                }
                showFragment(upperArmYearFragment);
                break;
            case thighIndex:
                if (thighYearFragment == null) {
                    thighYearFragment = new BodyMeasurementsThighYearFragment();
                }
                showFragment(thighYearFragment);
                break;
            case shinIndex:
                if (shinYearFragment == null) {
                    shinYearFragment = new BodyMeasurementsShinYearFragment();
                }
                showFragment(shinYearFragment);
                break;
        }
    }

    /**
     * Posted to the tab container so it runs after the current event; that way the radio group has
     * finished updating which tab is checked before it is read.
     */
    private void showSelectedTab() {
        final View tabContainer = findViewById(R.id.tabContainer);
        tabContainer.post(new Runnable() {
            @Override
            public void run() {
                // The tabs are tested in order, and the first checked one decides the period.
                if (((RadioButton) tabContainer.findViewById(R.id.tabDay)).isChecked()) {
                    showDayFragment();
                }
                else if (((RadioButton) tabContainer.findViewById(R.id.tabWeek)).isChecked()) {
                    showWeekFragment();
                }
                else if (((RadioButton) tabContainer.findViewById(R.id.tabMonth)).isChecked()) {
                    showMonthFragment();
                }
                else if (((RadioButton) tabContainer.findViewById(R.id.tabAll)).isChecked()) {
                    showYearFragment();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        // The scale check is redone on every start, so binding changes made in the binding flow
        // take effect when the user returns.
        super.onStart();
        checkBluetoothDevice();
    }
    private void checkBluetoothDevice() {
        // Runs on a background queue; UI changes inside are posted back with MainThreadUtil, while
        // the connect itself is started from this thread.
        BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
            @Override
            public void run() {
                boolean bindScaleEnabled = SystemConfigManager.getInstance().isBindScaleEnabled();
                final NavBar navBar = findViewById(R.id.navbar);
                if (bindScaleEnabled) {
                    final EquipmentBlueTooth equ = ScaleBindManager.getInstance().getBoundScale();
                    // A connect is attempted only when a scale is bound and its stored bytes are
                    // present and non-empty.
                    if (equ!=null && equ.getQnData()!=null && equ.getQnData().length>0) {
                        // the bound scale is stored as a parcelled QNBleDevice
                        final Parcel parcel = Parcel.obtain();
                        parcel.unmarshall(equ.getQnData(), 0, equ.getQnData().length);
                        // unmarshall leaves the read position at the end of the data, so it must
                        // be reset to 0 before createFromParcel can read the device.
                        parcel.setDataPosition(0);
                        final QNBleDevice device = QNBleDevice.CREATOR.createFromParcel(parcel);

                        final Runnable connectedAction = new Runnable() {
                            @Override
                            public void run() {
                                UserBean u = ContextManager.getInstance().getCurrentUser();
                                int height = 0;
                                try {
                                    // A missing or non-numeric height leaves 0; a height of 172.6
                                    // becomes 172.
                                    height = (int)Float.parseFloat(u.getHeight());
                                } catch (Exception ignore) {
                                }
                                // The user id is passed through AppUtil.encodeUid together with
                                // height, gender and birthday; the callback is handed over as a
                                // weak reference.
                                BleManager.getInstance().connectDevice(BodyMeasurementsActivity.this.getContext(), device, "" + AppUtil.encodeUid(u.getId()), height,
                                        u.getGender(), UserBean.getBirthDay(u), new WeakReference<QNBleCallback>(bleCallback));
                            }
                        };
                        // Stored on the callback so DisconnectedRunnable can run the same connect
                        // again; each disconnect therefore starts a new connect to this device.
                        bleCallback.pendingAction = new Runnable() {
                            @Override
                            public void run() {
                                connectedAction.run();
                            }
                        };
                        connectedAction.run();
                    }
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The menu icon is marked selected whenever a scale record exists,
                            // even if it had no stored bytes to connect with.
                            navBar.getMenuImage().setSelected(equ!=null);
                            navBar.getMenuImage().setVisibility(View.VISIBLE);
                        }
                    });
                }
                else {
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // With binding disabled the menu icon is hidden, so the binding flow
                            // cannot be opened from this screen.
                            navBar.getMenuImage().setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
    }

    private void showFragment(Fragment fragment) {
        // Replaces whatever is in historyContent; commitAllowingStateLoss lets a commit from a
        // posted runnable go through even after the activity state has been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.historyContent, fragment).commitAllowingStateLoss();
    }


    /**
     * Shows loading, sends the edited copy, then closes the panel and reloads the UI whether or
     * not the request succeeded; a failure additionally shows the network error.
     */
    private void upload(final MeasurementPanel panel, BodyMeasurements measurements) {
        showDefaultLoading();
        ContextManager.getInstance().requestUploadBodyMeasurements(this.getContext(), measurements, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean resp) {
                dismissLoading();
                // Closing the panel and reloading are posted to the UI thread because the callback
                // thread is not fixed here.
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        panel.hidePanel();
                        reloadUiNow();
                    }
                });
                boolean isSuc = ResponseBean.isSuccess(resp);
                if (!isSuc) {
                    showNetworkError(resp);
                }
            }
        });
    }

    @Override
    protected void onPickPhotoFinish(int requestCode, int resultCode, String data) {
        // Only successful picks are used, and the request code is not checked, so every pick goes
        // to the weight panel; if converting the name throws, the photo stays unchanged.
        if (resultCode==RESULT_OK) {
            try {
                weightPanel.setPhoto(PhotoUtil.getFixedServerImageName(data));

            } catch (Exception ignore) {
            }
        }
    }
}
