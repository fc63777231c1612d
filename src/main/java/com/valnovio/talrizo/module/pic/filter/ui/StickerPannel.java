/*
 * Hosts up to MAX_STICKERS movable sticker views over an image and tracks each one with the
 * Sticker it came from. A sticker is added at the panel center once StickerManager supplies its
 * bitmap. Each view reports delete and select back through its own listener, so the record list
 * stays in step with the child views. Only one sticker is shown as selected at a time, and a tap
 * on empty panel area clears it. getState exports every sticker's geometry to a FilterState, and
 * recoveryFromHistoryState rebuilds the panel from one.
 */
package com.valnovio.talrizo.module.pic.filter.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.talrizo.core.bean.pick_filter.Sticker;
import com.valnovio.talrizo.business.StickerManager;

import java.util.ArrayList;
import java.util.List;

public class StickerPannel extends FrameLayout {

    static class StickerRecord {
        StickerView view;
        Sticker sticker;
    }

    private static int MAX_STICKERS = 5;
    private int stickerWidth = 300;
    private int stickerHeight = 300;
    private int minTouchSize = 150;
    private int maxTouchSize = 450;

    List<StickerRecord> items = new ArrayList<StickerRecord>();

    /**
     * Rounds to the nearest pixel: 125 dip at density 1.5 gives 187.5 + 0.5 = 188.
     */
    public static int dipToPx(Context context, float dip) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }

    private void init(Context context, AttributeSet attrs) {

        int stickerSizePx = dipToPx(context, 125);
        int minTouchSizePx = dipToPx(context, 80);
        int maxTouchSizePx = dipToPx(context, 180);
        setStickerLayoutParams(stickerSizePx, stickerSizePx, minTouchSizePx, maxTouchSizePx);
    }

    public StickerPannel(Context context) {
        super(context);
        init(context, null);
    }

    private void selectItem(StickerView imageView) {
        for (StickerRecord record : items) {
            record.view.setSelected(record.view == imageView);
        }
    }

    Sticker sticker;

    public boolean addSticker(Sticker sticker) {
        this.sticker = sticker;
        // Uses half the panel width and height as the center. Before the panel's first layout both
        // are 0, so the sticker is centered on the panel's top-left corner.
        return addStickerView(sticker, getWidth() >> 1, getHeight() >> 1) != null;
    }

    /**
     * Returns null when no bitmap is available or the limit is reached, and callers treat null as
     * failure.
     */
    StickerView addStickerView(Sticker sticker, int centerX, int centerY) {
        // This reads the field set by addSticker, not the argument, so selection is cleared here
        // only while no sticker has gone through addSticker.
        if (this.sticker == null) {
            clearSelection();
        }

        final Bitmap bitmap = StickerManager.getInstance().getFilterBitmap(sticker);
        if (bitmap != null) {
            if (items.size() < MAX_STICKERS) {
                final LayoutParams layoutParams = new LayoutParams(stickerWidth, stickerHeight);

                final StickerView view = StickerView.buildItem(getContext());
                // setX and setY take the top-left corner, so half the sticker size is subtracted
                // to center it: 300 px stickers at center (540, 800) start at (390, 650).
                view.contentView.setX(centerX - (layoutParams.width >> 1));
                view.contentView.setY(centerY - (layoutParams.height >> 1));
                view.setTouchParams(minTouchSize, maxTouchSize);
                view.setImage(bitmap);
                addView(view.contentView, layoutParams);
                selectItem(view);
                final StickerRecord record = new StickerRecord();
                record.view = view;
                record.sticker = sticker;
                items.add(record);

                view.setListener(new StickerView.StickerListener() {

                    @Override
                    public void onDelete() {
                        // Removes the view and its record together, so the limit count and
                        // getState reflect only the stickers still shown.
                        StickerPannel.this.removeView(view.contentView);
                        items.remove(record);
                    }

                    @Override
                    public void onSelect() {
                        selectItem(view);
                    }
                });
                return view;
            } else {
                Toast.makeText(getContext(), "贴纸已达上限", Toast.LENGTH_SHORT).show();
                return null;
            }
        } else {
            return null;
        }
    }

    public void deselectAll() {
        for (StickerRecord record : items) {
            record.view.setSelected(false);
        }
    }

    /**
     * Clears the children of each sticker's parent view group, then empties the record list so the
     * count restarts at zero.
     */
    public void removeAllStickers() {
        for (StickerRecord record : items) {
            if (record.view.contentView.getParent() != null) {
                ((ViewGroup) record.view.contentView.getParent()).removeAllViews();
            }
        }
        items.clear();
    }

    public void clearSelection() {
        for (StickerRecord record : items) {
            record.view.setSelected(false);
        }
    }

    /**
     * Entries follow the order in which stickers were added. Each entry holds the view's current
     * size, rotation and translation.
     */
    public FilterState getState() {
        FilterState filterState = new FilterState();
        for (final StickerRecord record : items) {
            FilterState.StickerEntry entry = new FilterState.StickerEntry();
            entry.sticker = record.sticker;
            entry.state = record.view.captureState();
            filterState.getEntries().add(entry);
        }
        return filterState;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Claiming the down event makes the panel receive the matching up event. Touches
                // that a sticker image consumes never reach here, so only taps on empty area clear
                // the selection.
                return true;
            case MotionEvent.ACTION_UP:
                clearSelection();

                break;
        }
        return super.onTouchEvent(event);
    }

    public void recoveryFromHistoryState(FilterState filterState) {
        // Old stickers are removed first, so restoring a null state leaves an empty panel.
        removeAllStickers();
        if (filterState == null || filterState.getEntries() == null)
            return;
        for (FilterState.StickerEntry entry : filterState.getEntries()) {
            if (entry == null)
                continue;
            Sticker sticker = entry.sticker;
            StickerState state = entry.state;
            if (sticker == null || state == null)
                continue;

            final StickerView stickerView = addStickerView(sticker, getWidth() >> 1, getHeight() >> 1);
            // A null view means the limit was reached or no bitmap was found. The loop stops here
            // rather than skipping, so later entries are not restored.
            if (stickerView == null)
                break;

            // Each sticker is first added at the panel center, and then its saved size,
            // translation and rotation replace that placement.
            LayoutParams layoutParams = new LayoutParams(state.width, state.height);
            stickerView.contentView.setLayoutParams(layoutParams);
            stickerView.contentView.setTranslationX(state.translateX);
            stickerView.contentView.setTranslationY(state.translateY);
            stickerView.contentView.setRotation(state.rotation);
            stickerView.contentView.requestLayout();
        }
        // Each addStickerView call selects its new view, so without this the last restored sticker
        // would stay selected.
        clearSelection();
    }

    /**
     * Drops only the first record whose view matches. The child view itself is not removed here.
     */
    public void removeSticker(StickerView stickerView) {
        for (int i = 0; i < items.size(); ++i) {
            StickerRecord record = items.get(i);
            if (record.view == stickerView) {
                items.remove(i);
                break;
            }
        }
    }

    void setStickerLayoutParams(int stickerWidth, int stickerHeight, int minTouchSize, int maxTouchSize) {
        this.stickerWidth = stickerWidth;
        this.stickerHeight = stickerHeight;
        this.maxTouchSize = maxTouchSize;
        this.minTouchSize = minTouchSize;
    }

    public StickerPannel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public StickerPannel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }
}
