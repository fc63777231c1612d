/*
 * A horizontally scrolling ruler whose scroll offset encodes the selected value: scroll 0 centers
 * rangeFrom, and each unitDx pixels is one whole unit. onDraw draws labelled large ticks and
 * subdivisions, records centerX and reports value changes. Touches go through a GestureDetector
 * whose scroll and fling callbacks keep the offset within [0, (rangeTo - rangeFrom) * unitDx]. On
 * release, or when an animation ends, recoveryToAnchor snaps the center to the nearest tick
 * allowed by selectMode. setValue, setRange and setIndex clear valueReady, so the following draw
 * resets the baseline instead of notifying.
 */
package com.talrizo.core.ui.ruler;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import androidx.core.view.ViewCompat;

import com.talrizo.core.R;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.ViewUtil;

import java.lang.reflect.Field;

public class Ruler extends View implements GestureDetector.OnGestureListener {
    public enum SelectMode{None, S, M, L}

    /**
     * 尺子数值改变的回调
     */
    public interface ValueChangeListener {
        void onRulerValueChange(float oldValue, float newValue);
    }

    /**
     * Marks that there is no baseline yet; while lastValue holds it, no change is reported.
     */
    final float noValue = -Float.MAX_VALUE;

    Paint paintLarge = new Paint();
    Paint paintMedium = new Paint();
    Paint paintSmall = new Paint();
    Paint paintText = new Paint();
    Paint paintIndicator = new Paint();
    int textPadding = 10;

    // 长刻度线，中刻度线，短刻度线的高度
    int largeHeight = 50;
    int mediumHeight = 25;
    int smallHeight = 10;
    int rangeFrom = 0;
    int rangeTo = 10;
    // 用于计算单位刻度的长度
    int unitDx = 200;
    // 大刻度间细分的刻度数量
    int unitParts = 10;
    // 指针高度
    int indicatorHeight = 300;

    /**
     * touching is true from onDown until onUp or onFling. valueReady is false after a programmatic
     * jump until the next onDraw.
     */
    boolean touching;
    boolean valueReady;

    // 现有的模式
    // 选择指定数值；选择最近的小刻度数值；选择最近的刻度数值；选择最近的大刻度数值
    SelectMode selectMode = SelectMode.M;
    Scroller scroller;
    GestureDetector gestureDetector;

    float lastValue = Float.NaN;
    ValueChangeListener valueListener;

    /**
     * Content x of the view's center. It is updated at each onDraw and read by recoveryToAnchor,
     * so snapping uses the position as of the last draw.
     */
    int centerX;


    public Ruler(Context context) {
        super(context);
        init(context, null);
    }

    public Ruler(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public Ruler(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Returns true when it started a snap animation or jumped, and false when already on a tick or
     * in None mode. cx is the half-width, so centerX - cx equals the scroll offset at the last
     * draw.
     */
    private boolean recoveryToAnchor(boolean anim) { // 还原到锚点位置
        scroller.abortAnimation();
        int cx = getWidth() >> 1;
        int prevScrollX = getScrollX();
        if (selectMode == SelectMode.S) {
            // S mode: x1 is the whole-unit tick at or left of the center, and x2 is the
            // subdivision tick at or left of it. With unitDx 100, unitParts 10, cx 200 and centerX
            // 333, x1 is 300, minUnit 10, value2 3 and x2 330. The 3 px offset is under half a
            // step, so the view scrolls back 3 px.
            int d = this.centerX;
            int value1 = (d - cx) / unitDx;
            int x1 = value1 * unitDx + cx;
            float minUnit = unitDx / (float) unitParts;
            int value2 = (int) ((d - x1) / minUnit);
            float x2 = x1 + value2 * minUnit;
            // Being within 1 px of either neighbouring subdivision counts as settled, which
            // absorbs float rounding.
            if (Math.abs(d - x2) < 1 || Math.abs(minUnit - (this.centerX - x2)) < 1) return false;
            if (anim) {
                if (this.centerX - x2 > minUnit / 2f) {
                    scroller.startScroll(prevScrollX, 0, (int) (minUnit - (this.centerX - x2)), 0);
                } else {
                    scroller.startScroll(prevScrollX, 0, -(int) (this.centerX - x2), 0);
                }
                ViewCompat.postInvalidateOnAnimation(this);
                return true;
            } else {
                if (this.centerX - x2 > minUnit / 2f) {
                    scrollTo((int) (x1 - cx + value2 * minUnit + minUnit), 0);
                } else {
                    scrollTo((int) (x1 - cx + value2 * minUnit), 0);
                }
                return true;
            }
        } else if (selectMode == SelectMode.M) {
            // M mode snaps to half units. With unitDx 100, cx 200 and centerX 280, minUnit is 50
            // and ax 250. The offset of 30 exceeds 25, so the view moves forward 20 px to scroll
            // 100.
            int minUnit = unitDx >> 1;
            int value = (centerX - cx) / minUnit;
            int ax = value * minUnit + cx;  // 左侧最近的刻度
            if (centerX == ax) return false;

            if (anim) {
                if (centerX - ax > minUnit >> 1) {
                    scroller.startScroll(prevScrollX, 0, minUnit - (centerX - ax), 0);
                } else {
                    scroller.startScroll(prevScrollX, 0, -(centerX - ax), 0);
                }
                ViewCompat.postInvalidateOnAnimation(this);
                return true;
            } else {
                if (centerX - ax > minUnit >> 1) {
                    scrollTo(ax - cx + minUnit, 0);
                } else {
                    scrollTo(ax - cx, 0);
                }
                return true;
            }

        } else if (selectMode == SelectMode.L) {
            // L mode snaps the same way, using unitDx as the step.
            int value = (centerX - cx) / unitDx;
            int ax = value * unitDx + cx;  // 当前值的锚点值
            if (centerX == ax) return false;

            if (anim) {
                if (centerX - ax > unitDx >> 1) {
                    scroller.startScroll(prevScrollX, 0, unitDx - (centerX - ax), 0);
                } else {
                    scroller.startScroll(prevScrollX, 0, -(centerX - ax), 0);
                }
                ViewCompat.postInvalidateOnAnimation(this);
                return true;
            } else {
                if (centerX - ax > unitDx >> 1) {
                    scrollTo(ax - cx + unitDx, 0);
                } else {
                    scrollTo(ax - cx, 0);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Snaps instantly without animation, then reports the settled value if it differs from the
     * last one reported.
     */
    public void settleAndNotify() {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        recoveryToAnchor(false);
        // 通知数值回调
        final float value = getValue();
        // lastValue is updated here so the next onDraw does not report the same change again.
        if (value != this.lastValue && this.lastValue != noValue) {
            if (valueListener != null) {
                valueListener.onRulerValueChange(this.lastValue, value);
            }
            this.lastValue = value;
        }
    }

    /**
     * While the scroller runs, each frame applies its position. Once it finishes with no finger
     * down, a snap animation starts; further computeScroll calls drive it until recoveryToAnchor
     * finds the center on a tick.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            if (!touching && valueReady && recoveryToAnchor(true)) {
            }
        }
    }

    /**
     * Subdivision index within the current unit: scroll 130 with unitDx 100 and unitParts 10 gives
     * 30 / 10 = 3.
     */
    public int getFloatValue() {
        return (int) ((getScrollX() % unitDx) / (unitDx / (float) unitParts));
    }

    /**
     * Whole-unit value by integer division: scroll 130, unitDx 100 and rangeFrom 5 give 6.
     */
    public int getIntValue() {
        return (getScrollX() / unitDx) + rangeFrom;
    }

    /**
     * Rounds to one decimal whatever unitParts is: scroll 137, unitDx 100 and rangeFrom 0 give
     * round(13.7) / 10 = 1.4.
     */
    public float getValue() {
        return rangeFrom + Math.round((float) getScrollX() / unitDx * 10) / 10f;
    }

    public void init(Context context, AttributeSet attrs) {
        scroller = new Scroller(context);
        paintText.setTextAlign(Paint.Align.CENTER);
        paintText.setAntiAlias(true);

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.app);

        setHeight((int) typedArray.getDimension(R.styleable.app_rulerLHeight, ViewUtil.dipToPx(context, 48f)),
                (int) typedArray.getDimension(R.styleable.app_rulerMHeight, ViewUtil.dipToPx(context, 24f)),
                (int) typedArray.getDimension(R.styleable.app_rulerSHeight, ViewUtil.dipToPx(context, 24f)));
        setColor(typedArray.getColor(R.styleable.app_rulerLColor, Color.LTGRAY),
                typedArray.getColor(R.styleable.app_rulerMColor, Color.LTGRAY),
                typedArray.getColor(R.styleable.app_rulerSColor, Color.LTGRAY));
        setTextParams((int) typedArray.getDimension(R.styleable.app_rulerTextSize, ViewUtil.dipToPx(context, 12f)),
                typedArray.getColor(R.styleable.app_rulerLColor, 0xcc333333),
                (int) typedArray.getDimension(R.styleable.app_rulerTextPadding, ViewUtil.dipToPx(context, 10f)));
        // unitDx is set before setRange and setValue below, because setValue turns the value into
        // a scroll offset using unitDx.
        setUnitDx((int) typedArray.getDimension(R.styleable.app_rulerUnitDx, ViewUtil.dipToPx(context, 48f)));
        setUnitParts(typedArray.getInt(R.styleable.app_rulerUnitParts, 10));
        setIndicatorHeight((int) typedArray.getDimension(R.styleable.app_rulerIndicatorHeight, ViewUtil.dipToPx(context, 48f)));
        setIndicatorColor(typedArray.getColor(R.styleable.app_rulerIndicatorColor, 0xcc333333));
        // A missing attribute gives None, and an integer outside 0..3 leaves the field at its
        // default of M.
        switch (typedArray.getInt(R.styleable.app_rulerSelectMode, 0)) {
            case 0:
                selectMode = SelectMode.None;
                break;
            case 1:
                selectMode = SelectMode.S;
                break;
            case 2:
                selectMode = SelectMode.M;
                break;
            case 3:
                selectMode = SelectMode.L;
                break;
        }
        setRange(typedArray.getInt(R.styleable.app_rulerFrom, 0), typedArray.getInt(R.styleable.app_rulerTo, 100));
        setValue(typedArray.getInt(R.styleable.app_rulerValue, 50));
        typedArray.recycle();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        touching = true;
        scroller.abortAnimation();
        // Stops ancestors such as scrolling containers from intercepting the drag; onUp releases
        // this.
        getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A zero unitDx would make the tick arithmetic below divide by zero.
        if (unitDx == 0) return;
        final int width = getWidth();
        final int halfWidth = width >> 1;
        final int scrollX = getScrollX();
        final int offY = getPaddingTop();

        canvas.save();
        canvas.translate(0, offY);

        final int halfUnitDx = unitDx >> 1;
        final float lineDx = unitDx / (float) unitParts;
        // Large ticks sit at content x = halfWidth + k * unitDx. leftMost is such a tick at least
        // one unit left of the visible left edge, and rightMost lies one unit past the right edge.
        // With width 400, unitDx 100 and scroll 0, leftMost is -100 and n = (-100 - 200) / 100 =
        // -3.
        final int leftMost = (-(unitDx - (halfWidth - scrollX) % unitDx)) + scrollX;
        final int rightMost = scrollX + width + unitDx;
        int n = (leftMost - halfWidth) / unitDx;
        for (float x = leftMost; x < rightMost; x += unitDx) {
            // Ticks with negative n lie before rangeFrom and are skipped but still counted. In the
            // example, the first tick drawn is at x 200 and is labelled rangeFrom.
            if (n < 0) {
                // 用户不可以拖出左边
                n++;
                continue;
            }
            // draw L
            canvas.drawLine(x, 0, x, largeHeight, paintLarge);
            float textY = largeHeight + textPadding + paintText.getFontMetrics().descent - paintText.getFontMetrics().ascent;
            canvas.drawText(String.valueOf(rangeFrom + n), x, textY, paintText);
            // The tick labelled rangeTo is the last one, with no subdivisions after it.
            if (n >= rangeTo - rangeFrom) {
                // 用户不可以拖出右边
                break;
            }
            // draw M and S
            float lineX = x + halfUnitDx;
            float leftXs = x + lineDx;
            float rightXs = x + unitDx;
            for (float currentXs = leftXs; currentXs < rightXs; currentXs += lineDx) {
                // Subdivisions step by lineDx from x + lineDx. One that lands exactly on the
                // half-unit point is drawn at medium height, for example x + 50 with unitDx 100
                // and unitParts 10.
                if (currentXs == lineX) {
                    canvas.drawLine(currentXs, 0, currentXs, mediumHeight, paintMedium);
                } else {
                    canvas.drawLine(currentXs, 0, currentXs, smallHeight, paintSmall);
                }
            }
            n++;
        }
        centerX = getScrollX() + halfWidth;
        canvas.drawLine(centerX, 0, centerX, indicatorHeight, paintIndicator);
        canvas.restore();
        // After a programmatic jump valueReady is false, so this draw stores noValue. The next
        // draw stores the real value without reporting it, and only later draws that see a changed
        // value post a callback.
        if(valueReady){
            final float value = getValue();
            if (value != this.lastValue && this.lastValue != noValue) {
                // The callback is posted through MainThreadUtil rather than called inline from the
                // draw pass.
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (valueListener != null) {
                            valueListener.onRulerValueChange(lastValue, value);
                        }
                    }
                });
            }
            this.lastValue = value;
        } else{
            this.lastValue = noValue;
        }
        valueReady = true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        touching = false;
        scroller.abortAnimation();
        // Flings slower than 1500 px/s just snap in place.
        if (Math.abs(velocityX) < 1500) {
            recoveryToAnchor(true);
            return true;
        }
        // 计算出最终滑到的坐标
        int end = (rangeTo - rangeFrom) * unitDx;
        // Velocity is negated because dragging right lowers the scroll offset, and the end
        // position is kept within [0, end].
        scroller.fling(getScrollX(), 0, -(int) velocityX, 0, 0, end, 0, 0);
        int scrollEndX = scroller.getFinalX();
        // The predicted end moves to the nearest allowed tick, capped at end, so the fling lands
        // already snapped. In M mode with unitDx 100, a predicted 437 becomes 450 because 37
        // exceeds half of 50.
        if (selectMode == SelectMode.S) {
            int anchorValue = scrollEndX / unitDx;
            int anchorX = anchorValue * unitDx;
            float minUnit = unitDx / (float) unitParts;
            int value2 = (int) ((scrollEndX - anchorX) / minUnit);
            float x2 = anchorX + value2 * minUnit;
            if (scrollEndX - x2 > minUnit / 2f) {
                scroller.setFinalX(Math.min((int) (x2 + minUnit), end));
            } else {
                scroller.setFinalX((int) x2);
            }
        } else if (selectMode == SelectMode.M) {
            int minUnit = unitDx >> 1;
            int value = scrollEndX / minUnit;
            int anchorX = value * minUnit;
            if (scrollEndX - anchorX > minUnit >> 1) {
                scroller.setFinalX(Math.min(anchorX + minUnit, end));
            } else {
                scroller.setFinalX(anchorX);
            }
        } else if (selectMode == SelectMode.L) {
            int value = scrollEndX / unitDx;
            int anchorX = value * unitDx;
            if (scrollEndX - anchorX > unitDx >> 1) {
                scroller.setFinalX(Math.min(anchorX + unitDx, end));
            } else {
                scroller.setFinalX(anchorX);
            }
        }
        ViewCompat.postInvalidateOnAnimation(this);
        return true;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to exactly the top and bottom padding plus the large tick, text
        // padding, one line of text and 1 px, while the width spec passes through. The indicator
        // height does not enter this.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getPaddingTop() + getPaddingBottom() + (int)(largeHeight + textPadding + (paintText.getFontMetrics().descent - paintText.getFontMetrics().ascent) + 1), MeasureSpec.EXACTLY));
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Drags are kept within [0, end]; with range 0..100 and unitDx 48, end is 4800.
        int end = (rangeTo - rangeFrom) * unitDx;
        int minX = 0;
        int maxX = end;
        int targetX = Math.min(maxX, Math.max(minX, (int) (getScrollX() + distanceX)));
        if (targetX != getScrollX()) {
            scrollBy(targetX - getScrollX(), 0);
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Created on the first touch. The detector's private touch slop is set to 0 by reflection
        // so dragging moves the ruler from the first pixel. If that fails, the exception is
        // swallowed and the default slop stays.
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(getContext(), this);
            try {
                Field f = Class.forName(GestureDetector.class.getName()).getDeclaredField("mTouchSlopSquare");
                f.setAccessible(true);
                f.setInt(gestureDetector, 0);
            } catch (Exception e1) {
            }
        }
        boolean result = gestureDetector.onTouchEvent(e);
        // Events the detector does not consume that end the gesture go to onUp, so the ruler still
        // snaps and releases the parent.
        if (result) return true;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                return onUp(e);
        }
        return true;
    }


    public boolean onUp(MotionEvent ev) {
        touching = false;
        recoveryToAnchor(true);
        getParent().requestDisallowInterceptTouchEvent(false);
        return true;
    }

    public void setColor(int colorL, int colorM, int colorS) {
        paintLarge.setColor(colorL);
        paintMedium.setColor(colorM);
        paintSmall.setColor(colorS);
    }

    public void setHeight(int heightL, int heightM, int heightS) {
        largeHeight = heightL;
        mediumHeight = heightM;
        smallHeight = heightS;
    }

    // 从0开始
    public void setIndex(int n) {
        scroller.abortAnimation();
        this.valueReady = false;
        scrollTo(n * unitDx, 0);
    }

    public void setIndicatorColor(int indicatorColor) {
        paintIndicator.setColor(indicatorColor);
    }

    public void setIndicatorHeight(int indicatorHeight) {
        this.indicatorHeight = indicatorHeight;
    }

    public void setOnValueChangeListener(ValueChangeListener valueListener) {
        this.valueListener = valueListener;
    }

    /**
     * 设置标尺显示的范围
     *
     * @param from 标尺显示的范围的起始值
     * @param to   范围的结尾值
     */
    public void setRange(int from, int to) {
        // Only the bounds change and the current scroll offset is kept, so the shown value shifts
        // by the change in from.
        scroller.abortAnimation();
        this.valueReady = false;
        this.rangeFrom = from;
        this.rangeTo = to;
    }

    public void setSelectMode(SelectMode mode) {
        selectMode = mode;
        // postInvalidate can be called off the UI thread, and the new mode takes effect at the
        // next snap.
        postInvalidate();
    }

    public void setTextParams(int textSize, int textColor, int textPadding) {
        paintText.setTextSize(textSize);
        paintText.setColor(textColor);
        this.textPadding = textPadding;
    }

    public void setTypeface(Typeface tf) {
        paintText.setTypeface(tf);
    }

    public void setUnitDx(int unitDx) {
        this.unitDx = unitDx;
    }

    public void setUnitParts(int unitParts) {
        this.unitParts = unitParts;
    }

    /**
     * 快速设置数值
     */
    public void setValue(float value) {
        scroller.abortAnimation();
        this.valueReady = false;
        // Truncates to whole pixels: value 50, rangeFrom 0 and unitDx 48 give scroll 2400. No
        // listener call follows, because valueReady has been cleared.
        scrollTo((int) ((value - rangeFrom) * unitDx), 0);
    }
}
