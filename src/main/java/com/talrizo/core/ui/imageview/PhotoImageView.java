/*
 * Shows a lazily loaded image that the user can drag and pinch-zoom, then eases it back toward its
 * fitted position. Setting an image or a layout change calls fixScaleType, which compares aspect
 * ratios to choose CENTER_CROP or FIT_CENTER. The first touch handled while the scale type is not
 * MATRIX switches to MATRIX and saves the fitted matrix as baseMatrix. dispatchTouchEvent runs its
 * own long-press timer and then passes each event to handleEvent. handleEvent edits suppMatrix,
 * clamps it with getFixedDx/getFixedDy and decides whether the parent may intercept. Pointer up,
 * up and cancel start startRecoverAnimation.
 */
package com.talrizo.core.ui.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import androidx.annotation.Nullable;

public class PhotoImageView extends LazyLoadingImageView {

    public PhotoImageView(Context context) {
        super(context);
        initView();
    }

    public PhotoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PhotoImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Touch modes for handleEvent: DRAG from the first finger down, ZOOM once a second finger
     * lands far enough away, NONE after up or cancel.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private int touchMode = NONE;

    /**
     * Sign of the latest horizontal move: -1 left, 1 right, reset to 0 on down; compared with the
     * clamp offset to decide when the parent may scroll.
     */
    private int scrollDirection = 0;

    /**
     * initView replaces this with the device's scaled touch slop; being static, the value is
     * shared by all instances. It is the long-press movement limit and the tap tolerance, and
     * three times it is the vertical drag threshold.
     */
    private static int touchSlop = 10;


    private PointF lastPoint = new PointF();

    /**
     * True when the image's height/width ratio exceeds the content area's; selects CENTER_CROP and
     * the recovery animation that computes its own vertical shift.
     */
    private boolean zoomedIn;
    private RectF imageRect = new RectF();
    /**
     * Fitted matrix captured when handleEvent switches to MATRIX; recovery animations move back to
     * its scale and translation.
     */
    private Matrix baseMatrix;
    /**
     * Working matrix, reloaded from getImageMatrix at the start of every handleEvent call and then
     * translated or scaled.
     */
    private Matrix suppMatrix = new Matrix();
    /**
     * Holds the last distance in pixels between two pointers, not a scale factor; each zoom move
     * scales by new distance / this value.
     */
    private float currentScale = 1.0f;
    private float downX;
    private float downY;
    private long downTime;
    /**
     * Total absolute vertical movement in a drag; vertical translation stays suppressed until it
     * reaches three times touchSlop.
     */
    private float accumulatedDy;
    /**
     * Set once this view claims the gesture (vertical pull, drag away from an edge, or zoom);
     * while set, reaching an edge does not hand the gesture back to the parent. Cleared on up or
     * cancel unless the release was a tap.
     */
    private boolean dragging;

    private PointF midPoint = new PointF();
    /**
     * fixScaleType方法会在ImageView布局或设置图片时被调用。
     *
     * ImageView图片框比例 = 图片框高度 / 图片框宽度
     * 图片比例 = 图片高度 / 图片宽度。
     *
     * cropMode，或 图片比例 > 图片框比例 且未设置fillHeight 时使用CENTER_CROP，否则使用FIT_CENTER。
     *
     * @param imageWidth
     * @param imageHeight
     */
    private void fixScaleType(int imageWidth, int imageHeight) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                float wh0 = 1;
                if (imageWidth != 0 ) wh0 = ((float)imageHeight) / ((float)imageWidth);
                int w = getWidth() - getPaddingLeft() - getPaddingRight();
                int h = getHeight() - getPaddingTop() - getPaddingBottom();
                float wh1 = 1;
                if ( w != 0 ) wh1 = ((float)h) / ((float)w);
                float m = 1;
                // Zero sizes leave a ratio at 1 rather than dividing by zero. Example: a 1000x2000
                // image in a 500x800 area gives wh0 2.0, wh1 1.6 and m 1.25, so zoomedIn becomes
                // true.
                if ( wh1 != 0f ) m=wh0/wh1;
                zoomedIn =  m > 1;
                if (cropMode) {
                    setScaleType(ScaleType.CENTER_CROP);
                } else if(zoomedIn && !fillHeight) {
                    setScaleType(ScaleType.CENTER_CROP);
                } else {
                    setScaleType(ScaleType.FIT_CENTER);
                }
            }
        };

        // The ratio needs the measured size, so the choice is posted until the view has a width
        // and height; otherwise it runs at once.
        if ( getWidth() == 0 || getHeight() == 0 ) {
            post(r);
        } else {
            r.run();
        }
    }

    /**
     * Horizontal correction that keeps imageRect within the content width. An image narrower than
     * the view is pulled back so neither side leaves it; a wider one is pulled so no gap shows at
     * either side. Example: width 500 and rect 100..700 (wider) returns -100, moving it to 0..600.
     */
    private float getFixedDx() {
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();

        if (imageRect.right - imageRect.left < contentWidth) {
            if ( imageRect.left < 0 ) return -imageRect.left;
            if ( imageRect.right > contentWidth ) return contentWidth - imageRect.right;
        } else {
            if ( imageRect.left > 0 ) return -imageRect.left;
            if ( imageRect.right < contentWidth ) return contentWidth - imageRect.right;
        }
        return 0;
    }

    /**
     * Vertical counterpart of getFixedDx using the content height; returns 0 when no edge needs
     * moving.
     */
    private float getFixedDy() {
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();

        if (imageRect.bottom - imageRect.top < contentHeight) {
            if (imageRect.top < 0) return -imageRect.top;
            if (imageRect.bottom > contentHeight) return contentHeight - imageRect.bottom;
        } else {
            if (imageRect.top > 0) return -imageRect.top;
            if (imageRect.bottom < contentHeight) return contentHeight - imageRect.bottom;
        }
        return 0;
    }

    /**
     * Builds the drawn rectangle from the matrix translation (values 2 and 5) and its x scale
     * (value 0), applied to both drawable width and height. Any exception, such as a null
     * drawable, gives an empty rectangle.
     */
    private RectF getImageRectF() {
        try {
            RectF borderF = new RectF();
            Rect r = getDrawable().getBounds();
            float[] matrixs = new float[9];
            getImageMatrix().getValues(matrixs);
            float dx = matrixs[2]; //x
            float dy = matrixs[5]; //y
            borderF.left = dx;//left
            borderF.right = dx + r.width() * matrixs[0]; //width * scale
            borderF.top = dy;//top
            borderF.bottom = dy + r.height() * matrixs[0];//height * scale
            return borderF;
        } catch ( Exception e ) {
            return new RectF(0,0, 0, 0);
        }
    }

    /**
     * Distance between the first two pointers; both callers check that at least two pointers are
     * down.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Writes the midpoint of the first two pointers into the caller's point instead of allocating
     * one.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Read by fixScaleType and startRecoverAnimation; set before the image is assigned or laid
     * out, since the scale type is chosen at those moments.
     */
    private boolean fillHeight = false;
    private boolean cropMode = false;

    @Deprecated
    public void setFillHeight(boolean fillHeight) {
        this.fillHeight = fillHeight;
    }

    public void setCropMode(boolean cropMode) {
        this.cropMode = cropMode;
    }

    /**
     * Restores the matrix saved when MATRIX mode began, or the one from initView if no touch has
     * switched modes yet.
     */
    public void restoreBaseMatrix() {
        setImageMatrix(baseMatrix);
    }

    /**
     * Animates back toward baseMatrix's scale over 200 ms only when the current scale is under 1.1
     * times base; larger zooms stay in place. Example: base 0.5 and current 0.53 give p 1.06, so
     * recovery runs; 0.6 gives 1.2, so nothing happens. Any running animation is cancelled first.
     */
    private void startRecoverAnimation(final boolean fromPointerUp) {
        Animation a = getAnimation();
        if (a != null) {
            a.cancel();
        }
        // Snapshot of the matrix at release; every animation frame interpolates from the scale and
        // translation held in val.
        final Matrix matrix = new Matrix(suppMatrix);

        final float[] val = new float[9];
        matrix.getValues(val);
        final float beginScale = val[0];
        final float scaleDelta;

        final float[] baseVals = new float[9];
        baseMatrix.getValues(baseVals);

        scaleDelta = baseVals[0] - beginScale;

        // A zero base scale skips recovery and avoids dividing by zero.
        if (baseVals[0] != 0) {
            float p = beginScale / baseVals[0];
            if (p < 1.1) {

                final float dx = baseVals[2] - val[2];
                final float dy = baseVals[5] - val[5];

                // In this branch x moves straight to base and y gets a computed shift; the else
                // branch swaps the two axes.
                if(zoomedIn && !fillHeight) {
                    // 图片比例大于视图比例的时候，将图片不要留缝隙的填满视图。

                    final PointF pointF = midPoint;

                    // Copy of the pinch midpoint taken when the animation is built; initialize
                    // reads this copy.
                    final PointF p0 = new PointF(pointF.x, pointF.y);

                    Animation recover = new Animation() {

                        // Vertical distance to travel, computed when the animation is initialized
                        // rather than when it is built.
                        float startDy;

                        @Override
                        public void initialize(int width, int height, int parentWidth, int parentHeight) {
                            super.initialize(width, height, parentWidth, parentHeight);
                            if (fromPointerUp) {
                                try {
                                    // After a pinch, projects the midpoint's offset from the image
                                    // origin into a vertical shift. The clamp keeps the final top
                                    // edge at or above 0 (at most -val[5]) and the bottom edge at
                                    // or beyond the content height at base scale (at least minDy).
                                    startDy = - val[2] * (p0.y - val[5]) / (p0.x - val[2]);
                                    float minDy = -(val[5] + PhotoImageView.this.getDrawable().getBounds().height() * baseVals[0]
                                            - (PhotoImageView.this.getHeight() - PhotoImageView.this.getPaddingTop()
                                            - PhotoImageView.this.getPaddingBottom()));
                                    startDy = Math.min(- val[5], Math.max(startDy, minDy));
                                } catch ( Exception e ) {
                                    // Fallback lifts a top edge that sits below 0 up to 0 and
                                    // otherwise leaves y alone.
                                    startDy = Math.min(0, -imageRect.top);
                                }
                            } else {
                                // On up or cancel, uses the same edge correction that handleEvent
                                // applies.
                                startDy = getFixedDy();
                            }
                        }

                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            // Each frame builds a fresh matrix whose scale runs linearly from the
                            // release scale to base. Example: beginScale 0.55 and base 0.5 give
                            // 0.525 at interpolated time 0.5.
                            float scale = (beginScale + scaleDelta * interpolatedTime);
                            float[] values = { scale, 0, dx * interpolatedTime + val[2], 0, scale, startDy * interpolatedTime + val[5], 0, 0, 1 };
                            Matrix m = new Matrix();
                            m.setValues(values);
                            setImageMatrix(m);
                        }
                    };
                    recover.setInterpolator(new AccelerateDecelerateInterpolator());
                    // While this runs, handleEvent consumes every touch and marks it handled.
                    recover.setDuration(200L);
                    startAnimation(recover);
                } else {
                    // 图片比例小于视图的比例，且比较占满。则图片拉伸填满视图。

                    final PointF pointF = midPoint;

                    final PointF p0 = new PointF(pointF.x, pointF.y);

                    Animation recover = new Animation() {

                        float startDx;

                        @Override
                        public void initialize(int width, int height, int parentWidth, int parentHeight) {
                            super.initialize(width, height, parentWidth, parentHeight);
                            if (fromPointerUp) {
                                try {
                                    // Horizontal mirror of the vertical case: the clamp makes the
                                    // left edge end at or left of 0 and the right edge at or
                                    // beyond the content width at base scale.
                                    startDx = - val[5] * (p0.x - val[2]) / (p0.y - val[5]);
                                    float minDx = -(val[2] + PhotoImageView.this.getDrawable().getBounds().width() * baseVals[0]
                                            - (PhotoImageView.this.getWidth() - PhotoImageView.this.getPaddingLeft()
                                            - PhotoImageView.this.getPaddingRight()));
                                    startDx = Math.min(- val[2], Math.max(startDx, minDx));
                                } catch ( Exception e ) {
                                    // Fallback moves a left edge that sits right of 0 back to 0.
                                    startDx = Math.min(0, -imageRect.left);
                                }
                            } else {
                                startDx = getFixedDx();
                            }
                        }

                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            float scale = (beginScale + scaleDelta * interpolatedTime);
                            float[] values = { scale, 0, startDx * interpolatedTime + val[2], 0, scale, dy * interpolatedTime + val[5], 0, 0, 1 };
                            Matrix m = new Matrix();
                            m.setValues(values);
                            setImageMatrix(m);
                        }
                    };
                    recover.setInterpolator(new AccelerateDecelerateInterpolator());
                    recover.setDuration(200L);
                    startAnimation(recover);
                }

            }

        }
    }

    /**
     * Only drops the reference and does not call the superclass; the posted runnable stays queued
     * but does nothing, because it fires only while it is still longPressRunnable.
     */
    @Override
    public void cancelLongPress() {
        longPressRunnable = null;
    }

    /**
     * Total finger path, not straight-line displacement, is compared with touchSlop to cancel a
     * long press.
     */
    float pathLength, lastX, lastY;
    Runnable longPressRunnable;
    /**
     * Set when the long-press listener consumes the press, a pinch ends or an animation swallows a
     * touch. It blocks the wrapped click listener, and in dispatchTouchEvent it skips all further
     * handling until the next down resets it.
     */
    private boolean longClickHandled;

    /**
     * Kept here rather than passed to the superclass, so only this class's timer triggers long
     * presses.
     */
    private OnLongClickListener longClickListener;

    /**
     * 此处拦截了长按操作。
     * @param event
     * @return
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Down arms a 500 ms timer; a move whose accumulated path reaches touchSlop cancels it,
        // and every other action, including pointer down and up, cancels it too.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                longClickHandled = false;
                lastX = event.getX();
                lastY = event.getY();
                pathLength = 0;
                scheduleLongPress();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                pathLength += Math.sqrt((x - lastX) * (x - lastX) + (y - lastY) * (y - lastY));
                lastX = x;
                lastY = y;
                if (pathLength >= touchSlop) {
                    cancelLongPress();
                }
                break;
            default:
                cancelLongPress();
                break;
        }
        // Short-circuits: while longClickHandled is true, neither handleEvent nor the superclass
        // sees the event, and the superclass only runs when handleEvent returns false.
        boolean result = longClickHandled;
        result = result || handleEvent(event);
        result = result || super.dispatchTouchEvent(event);
        return result;
    }

    /**
     * Each call makes a new runnable; an older one finds longPressRunnable changed and does
     * nothing, so only the latest timer can fire.
     */
    private void scheduleLongPress() {
        longPressRunnable = new Runnable() {
            @Override
            public void run() {
                if(longPressRunnable==this) {
                    if (longClickListener!=null) {
                        longClickHandled = longClickListener.onLongClick(PhotoImageView.this);
                    }
                }
            }
        };
        postDelayed(longPressRunnable, 500L);
    }

    /**
     * Returns false when there is no drawable or bitmap, or when a release counts as a tap;
     * otherwise it consumes the event.
     */
    public boolean handleEvent(MotionEvent event) {

        if (getDrawable() == null) return false;

        if(getDrawable() instanceof BitmapDrawable) {
            BitmapDrawable drawable = (BitmapDrawable)getDrawable();
            if(drawable.getBitmap() == null) return false;
        }

        // During recovery every event is consumed and marked handled, so the rest of the gesture
        // and its click are dropped.
        if (getAnimation() != null) {
            longClickHandled = true;
            return true;
        }

        // The first handled touch after a non-MATRIX scale type freezes the fitted matrix as the
        // recovery base.
        if ( getScaleType()!=ScaleType.MATRIX) {
            setScaleType(ScaleType.MATRIX);
            baseMatrix = new Matrix(getImageMatrix());
        }

        float x = event.getX();
        float y = event.getY();

        int count = event.getPointerCount();

        // Starts from the displayed matrix, so the end state of an animation or an earlier clamp
        // carries over.
        suppMatrix.set(getImageMatrix());

        float deltaY = 0;
        float deltaX = 0;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastPoint.set(x, y);
                imageRect.set(getImageRectF());
                touchMode = DRAG;
                scrollDirection = 0;
                downX = x;
                downY = y;
                accumulatedDy = 0;
                downTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Zoom starts only for exactly two pointers more than touchSlop apart; otherwise
                // the mode stays DRAG.
                if (event.getPointerCount() == 2) {
                    currentScale = spacing(event);
                    if (currentScale > touchSlop) {
                        midPoint(midPoint, event);
                        touchMode = ZOOM;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            {
                // Lifting one finger of a pinch starts recovery and marks the gesture handled, so
                // the remaining finger neither drags nor clicks.
                startRecoverAnimation(true);

                longClickHandled = true;
            }
            break;
            case MotionEvent.ACTION_MOVE:
            {
                float dx = x - lastPoint.x;
                deltaX = dx;
                float dy = y - lastPoint.y;
                deltaY = dy;
                if (touchMode == DRAG) {
                    accumulatedDy += Math.abs(deltaY);
                    // Small vertical jitter is ignored until total vertical travel reaches three
                    // times touchSlop. Example: with slop 10, vertical moves are dropped until 30
                    // px have accumulated.
                    if (accumulatedDy<touchSlop * 3) {
                        deltaY = 0;
                    }
                    suppMatrix.postTranslate(deltaX, deltaY);
                } else if (touchMode == ZOOM && count > 1) {
                    float newDst = spacing(event);
                    if (newDst > touchSlop) {
                        float scale = newDst / currentScale;
                        suppMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                        currentScale = newDst;
                    }
                }
                lastPoint.set(x, y);
                setImageMatrix(suppMatrix);
                imageRect = getImageRectF();
                // A move with no horizontal change keeps the previous direction.
                if (deltaX < 0) {
                    scrollDirection = -1;
                } else if (deltaX > 0) {
                    scrollDirection = 1;
                }
            }
            break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startRecoverAnimation(false);
                touchMode = NONE;
                break;
        }


        // The edge correction is applied after every action; during a drag, a non-zero dx2 means
        // the move pushed the image past a horizontal edge.
        float dx2 = getFixedDx();
        float dy2 = getFixedDy();
        suppMatrix.postTranslate(dx2, dy2);
        setImageMatrix(suppMatrix);
        imageRect = getImageRectF();
        if (touchMode == DRAG) { //单点触摸 需要让父UI跟着滑动
            final int edge = event.getActionMasked();
            switch ( edge ) {
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // A release within touchSlop of the down point and inside the tap timeout
                    // counts as a tap; returning false lets dispatchTouchEvent pass it to the
                    // superclass.
                    if (Math.abs(downX - x) < touchSlop && Math.abs(downY - y) < touchSlop && System.currentTimeMillis() - downTime < ViewConfiguration.getTapTimeout()) {
                        return false;
                    }
                    dragging = false;
                    break;
                case MotionEvent.ACTION_DOWN:
                    // Claims the gesture at down; later moves may hand it back to the parent.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // deltaY is non-zero only after vertical travel passes the threshold, so a
                    // single vertical step of at least three times touchSlop claims the gesture.
                    if (Math.abs(deltaY) >= touchSlop * 3) {
                        dragging = true;
                        getParent().requestDisallowInterceptTouchEvent(true);
                        return true;
                    }
                    if (Math.abs(deltaX) >= ViewConfiguration.getTouchSlop()) {
                        // At an edge, moving further outward lets the parent intercept unless the
                        // view already claimed the drag; a move needing no correction claims it.
                        // Example: dragging right past the left edge gives dx2 < 0 with
                        // scrollDirection 1, which releases.
                        if (dx2 > 0) {
                            if (!dragging && scrollDirection == -1) {
                                getParent().requestDisallowInterceptTouchEvent(false);
                            }
                        } else if (dx2 < 0) {
                            if (!dragging && scrollDirection == 1) {
                                getParent().requestDisallowInterceptTouchEvent(false);
                            }
                        } else {
                            dragging = true;
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                    break;
            }
        } else if (touchMode == ZOOM) {
            // A pinch always keeps the gesture from the parent.
            dragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (touchMode == NONE) {
            // Recovery has already set NONE here, so up and cancel get the same tap test as in
            // DRAG.
            final int edge = event.getActionMasked();
            if (edge == MotionEvent.ACTION_CANCEL || edge == MotionEvent.ACTION_UP) {
                if (Math.abs(downX - x) < touchSlop && Math.abs(downY - y) < touchSlop && System.currentTimeMillis() - downTime < ViewConfiguration.getTapTimeout()) {
                    return false;
                }
                dragging = false;
            }
        }

        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // On a size change, chooses the scale type again from the drawable's bounds unless the
        // user has switched to MATRIX; exceptions are swallowed.
        if (changed) {
            try {
                if ( getScaleType()!=ScaleType.MATRIX) {
                    Drawable drawable = getDrawable();
                    if ( drawable != null ) {
                        Rect r = drawable.getBounds();
                        int w = Math.abs(r.right - r.left);
                        int h = Math.abs(r.bottom - r.top);
                        fixScaleType(w, h);
                    }
                }
            } catch ( Exception e ) {}
        }
    }

    /**
     * Starts in FIT_CENTER and saves an initial baseMatrix so restoreBaseMatrix has a value before
     * any touch.
     */
    private void initView() {
        setScaleType(ScaleType.FIT_CENTER);
        baseMatrix = new Matrix(getImageMatrix());
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * Wraps the listener so a click is dropped when a long press, pinch end or animation has
     * marked the gesture handled.
     */
    @Override
    public void setOnClickListener(@Nullable final OnClickListener listener) {
        super.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!longClickHandled) {
                    if (listener!=null) listener.onClick(view);
                }
            }
        });
    }

    /**
     * Not passed to the superclass; only the timer armed in dispatchTouchEvent invokes it.
     */
    @Override
    public void setOnLongClickListener(@Nullable OnLongClickListener listener) {
        longClickListener = listener;
    }

    /**
     * Takes the bitmap's pixel size, or positive bounds for other drawables, and chooses the scale
     * type before handing the drawable on. This runs even in MATRIX mode, so a new image leaves
     * zoom; unknown sizes leave the scale type as it is.
     */
    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        if (drawable!=null) {
            int w = 0, h = 0;
            if ( drawable instanceof BitmapDrawable ) {
                Bitmap bitmap = (((BitmapDrawable)drawable).getBitmap());
                if (bitmap!=null) {
                    w = bitmap.getWidth();
                    h = bitmap.getHeight();
                }
            } else {
                if (drawable.getBounds() != null) {
                    if (drawable.getBounds().width() > 0 && drawable.getBounds().height() > 0) {
                        w = drawable.getBounds().width();
                        h = drawable.getBounds().height();
                    }
                }
            }
            if (w>0 && h>0) {
                fixScaleType(w, h);
            }
        }
        super.setImageDrawable(drawable);
    }
}
