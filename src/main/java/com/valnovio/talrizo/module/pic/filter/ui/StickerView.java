/*
 * Wraps one inflated sticker layout: an image the user drags, a delete button, and an action
 * button that rotates and resizes. Instances come from buildItem, which fills in the views and
 * binds the touch listeners. The owning panel then supplies size limits, the bitmap and a
 * StickerListener for delete and select. Both touch handlers share center, the sticker's center in
 * screen coordinates. It is computed on the first touch and shifted by each drag, so later
 * rotations pivot around the current position. captureState reads back the geometry the panel
 * saves.
 */
package com.valnovio.talrizo.module.pic.filter.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valnovio.talrizo.R;

class StickerView {

    /**
     * These bound the width a resize may reach, and setTouchParams replaces them.
     */
    private int minSize = 200;
    private int maxSize = 600;

    View contentView;
    private ImageView imageView;
    private View deleteButton;
    private View actionButton;
    private StickerListener listener;
    /**
     * Null until the first touch on either the image or the action button. It is in raw screen
     * pixels, matching getRawX and getRawY.
     */
    private PointF center;

    public static StickerView buildItem(Context context) {
        final StickerView out = new StickerView();
        // Inflated without a parent, so the panel attaches it later with its own layout params.
        out.contentView = LayoutInflater.from(context).inflate(R.layout.sticker_view, null);
        out.imageView = (ImageView) out.contentView.findViewById(R.id.imageView);
        out.deleteButton = out.contentView.findViewById(R.id.deleteButton);
        out.actionButton = out.contentView.findViewById(R.id.actionButton);
        out.bindListeners();
        return out;
    }

    private void bindListeners() {
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDelete();
                }
            }
        });

        // Dragging the action button rotates and scales the sticker around its center
        actionButton.setOnTouchListener(new View.OnTouchListener() {
            float downRawX, downRawY;
            float startWidth, startHeight, startX, startY;
            float startRadius, startAngle;
            float startRotation;
            PointF touchPoint = new PointF();

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Multi-finger gestures are consumed and ignored, so only a single pointer drives
                // rotation and resizing.
                if (event.getPointerCount() > 1)
                    return true;

                final int action = event.getActionMasked();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        downRawX = event.getRawX();
                        downRawY = event.getRawY();
                        touchPoint.x = downRawX;
                        touchPoint.y = downRawY;

                        // center must exist before the first angle and radius are measured from
                        // it.
                        initCenter();

                        float dx = touchPoint.x - center.x;
                        float dy = touchPoint.y - center.y;

                        // Stores the finger's distance and angle from the center, plus the view's
                        // geometry at touch-down. Each move is applied relative to these, not to
                        // the previous move.
                        startRadius = (float) Math.hypot(dx, dy);
                        startAngle = (float) Math.toDegrees(Math.atan2(dy, dx));
                        startWidth = contentView.getWidth();
                        startHeight = contentView.getHeight();
                        startX = contentView.getX();
                        startY = contentView.getY();
                        startRotation = contentView.getRotation();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int moveX = (int) event.getRawX();
                        int moveY = (int) event.getRawY();

                        float dx2 = moveX - center.x;
                        float dy2 = moveY - center.y;
                        float ang2 = (float) Math.toDegrees(Math.atan2(dy2, dx2));
                        float rad2 = (float) Math.hypot(dx2, dy2);

                        // Rotation follows the change in the finger's angle around the center:
                        // starting at 30° with rotation 10, moving the finger to 75° gives 55. The
                        // remainder keeps the value between -360 and 360.
                        float targetAngle = ang2 - startAngle + startRotation;
                        contentView.setRotation(targetAngle % 360);
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
                        // Half of the size change along each axis for a diagonal drag
                        float dw = (float) ((rad2 - startRadius) / Math.sqrt(2));
                        // A finger moving from 100 to about 241 px from the center gives dw ≈ 100,
                        // so a 300 px sticker becomes 500 px if that lies within the limits.
                        float nW = startWidth + dw * 2;
                        // An out-of-range size skips the resize and the repositioning, but the
                        // rotation set above still applies.
                        if (nW < minSize || nW > maxSize)
                            break;
                        // Width and height both take the new width, so a resized sticker is
                        // square.
                        params.width = params.height = (int) nW;
                        // Shifting left and up by dw while the size grows by 2·dw keeps the center
                        // where it was, so center needs no update here.
                        contentView.setX(startX - dw);
                        contentView.setY(startY - dw);
                        contentView.requestLayout();
                        break;
                }
                return true;
            }
        });

        imageView.setOnTouchListener(new View.OnTouchListener() {
            private float lastX = 0;
            private float lastY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getPointerCount() > 1) {
                    return true;
                }

                final int action = event.getActionMasked();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        if (listener != null) {
                            listener.onSelect();
                        }
                        initCenter();
                        // Raising the touched sticker puts it above the others in the panel, so
                        // the dragged one draws on top.
                        contentView.bringToFront();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Moves are incremental: each event adds only the offset since the
                        // previous event.
                        float x = event.getRawX();
                        float y = event.getRawY();
                        float offsetX = x - lastX;
                        float offsetY = y - lastY;
                        lastX = x;
                        lastY = y;

                        // Keep at least half of the sticker inside the parent
                        int minX = -contentView.getWidth() >> 1;
                        // In minX above, the minus applies before the shift, so a 301 px wide view
                        // gets (-301) >> 1 = -151. The maxima subtract half the size from the
                        // parent's extent.
                        int maxX = ((ViewGroup) contentView.getParent()).getWidth() - (contentView.getWidth() >> 1);
                        int minY = -contentView.getHeight() >> 1;
                        int maxY = ((ViewGroup) contentView.getParent()).getHeight() - (contentView.getHeight() >> 1);

                        float startX = contentView.getTranslationX();
                        float startY = contentView.getTranslationY();
                        float targetX = startX + offsetX;
                        float targetY = startY + offsetY;

                        if (targetX <= minX)
                            targetX = minX;
                        else if (targetX >= maxX)
                            targetX = maxX;

                        if (targetY < minY)
                            targetY = minY;
                        else if (targetY > maxY)
                            targetY = maxY;

                        contentView.setTranslationX(targetX);
                        contentView.setTranslationY(targetY);

                        // center moves by the translation actually applied after clamping, not by
                        // the raw finger offset, so it stays aligned with the view for the next
                        // rotation.
                        center.x += (targetX - startX);
                        center.y += (targetY - startY);
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Computed once from the view's on-screen top-left plus half its size. Later drags update it
     * by offsets instead of recomputing it.
     */
    private void initCenter() {
        if (center == null) {
            center = new PointF();
            int[] location = new int[2];
            contentView.getLocationOnScreen(location);
            int x = location[0] + (contentView.getWidth() >> 1);
            int y = location[1] + (contentView.getHeight() >> 1);
            center.x = x;
            center.y = y;
        }
    }

    /**
     * Reads the laid-out size plus rotation and translation, the same five values that
     * recoveryFromHistoryState applies back.
     */
    public StickerState captureState() {
        final StickerState out = new StickerState();
        out.width = contentView.getWidth();
        out.height = contentView.getHeight();
        out.rotation = contentView.getRotation();
        out.translateX = contentView.getTranslationX();
        out.translateY = contentView.getTranslationY();
        return out;
    }

    void setImage(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    public void setListener(StickerListener listener) {
        this.listener = listener;
    }

    /**
     * Both buttons are shown only while the sticker is selected, and contentView's own selected
     * flag is set as well.
     */
    public void setSelected(boolean selected) {
        contentView.setSelected(selected);
        if (selected) {
            deleteButton.setVisibility(selected ? View.VISIBLE : View.GONE);
            actionButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
        }
    }

    void setTouchParams(int minSize, int maxSize) {
        this.minSize = minSize;
        this.maxSize = maxSize;
    }

    interface StickerListener {
        void onDelete();

        void onSelect();
    }
}
