/*
 * Draws a copy of the current section's header over the top (or left, when horizontal) of the list
 * and lets it be tapped. On every scroll and data change, updatePinnedHeader picks the section of
 * the first visible item, then binds, measures and lays out a header holder for it.
 * updatePinnedOffset then finds the first visible view of a later section, or the footer, and sets
 * a negative translation so the pinned header is pushed out of the way. dispatchDraw paints the
 * header after the children, and dispatchTouchEvent hit-tests it in its translated coordinates and
 * handles press, click and long press itself. Pinning works only when pinEnabled is on and the
 * adapter set is itself a SectionAdapter.
 */
package com.talrizo.core.ui.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

/**
 * RecyclerView 上方悬停头部
 *
 * 重写RecyclerViewImpl类的dispatchDraw，添加绘制悬停头部的相关逻辑。
 * 重写dispatchTouchEvent，添加处理悬停头部点击事件的相关逻辑。
 * 在updatePinnedHeader()方法内计算需要实时悬停的头部并新建一个HeaderState对象，
 */
public class RecyclerViewPinnerHeader extends RecyclerViewImpl {

    /**
     * One pinned header: its section, the view type used to create it, and the holder that is
     * drawn and measured offscreen.
     */
    class HeaderState {
        int section;
        int viewType;
        BaseViewHolder holder;
    }

    SectionAdapter sectionAdapter;
    HeaderState currentHeader;

    /**
     * The header child under the current press, or null once the press ends, is cancelled or moves
     * away.
     */
    View pressedView;
    boolean touchInHeader;
    /**
     * Holds the long-press task last posted, so a task posted for an earlier press finds it has
     * been replaced and does nothing.
     */
    Runnable longPressRunnable;
    float downX, downY;

    private int touchSlop;
    private int longPressTimeout;

    public RecyclerViewPinnerHeader(Context context) {
        super(context);
        init(context, null);
    }

    public RecyclerViewPinnerHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RecyclerViewPinnerHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        longPressTimeout = ViewConfiguration.getLongPressTimeout();
    }

    /**
     * 更新悬停头部
     */
    private void updatePinnedHeader() {
        if (this.sectionAdapter == null || !pinEnabled) {
            // 以上情况不需要prepare
            currentHeader = null;
            invalidate(); // 要重绘
            return;
        }

        int firstVisiblePosition = getFirstVisiblePosition();
        // 头部正在显示不需要prepare
        if (firstVisiblePosition < getHeaderViewsCount()) {
            currentHeader = null;
            return;
        }

        // The position is clamped to the last item before the footer, then shifted past header
        // views, so the adapter gets a section index from an item position.
        int section = sectionAdapter.getSectionByPositionReal(Math.min(firstVisiblePosition, getAdapter().getItemCount() - getFooterViewsCount() - 1) - getHeaderViewsCount());

        int newViewType = sectionAdapter.getHeaderViewType(section);

        // section相同不需要prepare
        if (currentHeader != null && currentHeader.holder != null && currentHeader.section == section) {
            return;
        }

        // 需要prepare，创建holder
        HeaderState newHeader = new HeaderState();
        newHeader.section = section;
        newHeader.viewType = newViewType;

        // 能重用就重用
        BaseViewHolder newHolder = currentHeader != null && newViewType == currentHeader.viewType
                ? currentHeader.holder : sectionAdapter.onCreateHeaderViewHolder(this, newViewType);

        newHeader.holder = newHolder;

        // 绑定数据
        sectionAdapter.onBindHeaderViewHolder(newHolder, newHeader.section, true);

        int width, height;
        if (horizontal) {
            ViewGroup.LayoutParams layoutParams = newHeader.holder.itemView.getLayoutParams();
            if (layoutParams != null && layoutParams.width > 0) {
                // Along the scroll axis, a positive fixed size is measured exactly, and
                // WRAP_CONTENT or MATCH_PARENT fall to UNSPECIFIED, so the header takes its
                // content size.
                width = MeasureSpec.makeMeasureSpec(layoutParams.width, MeasureSpec.EXACTLY);
            } else {
                width = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        } else {
            width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);

            ViewGroup.LayoutParams layoutParams = newHeader.holder.itemView.getLayoutParams();
            if (layoutParams != null && layoutParams.height > 0) {
                height = MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY);
            } else {
                height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
        }

        // 计算大小
        newHeader.holder.itemView.measure(width, height);

        // 计算布局位置
        newHeader.holder.itemView.layout(0, 0, newHeader.holder.itemView.getMeasuredWidth(), newHeader.holder.itemView.getMeasuredHeight());

        currentHeader = newHeader;
    }

    private float pinTranslation;
    private float pinStart;
    private boolean pinEnabled = false;

    /**
     * 更新悬停头部位置
     *
     * 检测下一个section的头部，
     */
    private void updatePinnedOffset() {
        if (currentHeader == null || currentHeader.holder == null || !pinEnabled) {
            return;
        }

        // The offset is reset first, so with no colliding view the header sits fully pinned.
        this.pinTranslation = 0;

        // 查找下一个 section 的第一个可见 View
        View nextRedRootView = null;

        int headerSize = horizontal ? currentHeader.holder.itemView.getMeasuredWidth() : currentHeader.holder.itemView.getMeasuredHeight();

        int firstVisible = getFirstVisiblePosition();
        // The last position is clamped before the footer, so footer rows are never asked for a
        // section.
        int lastVisible = Math.min(getLastVisiblePosition(), sectionAdapter.getItemCount() - getFooterViewsCount() - 1); // 防止越界

        // 遍历可见项，寻找第一个不属于悬停 section 的项
        for (int i = firstVisible; i <= lastVisible; i++) {
            // 获取 i 对应的所属 Section
            int sectionForIndex = sectionAdapter.getSectionByPositionReal(i - getHeaderViewsCount());

            // 如果当前项的 Section 不等于 悬停头部的 Section，
            // 这个“第一个不同的 Section”就是我们正在走向的 Next Section。
            if (sectionForIndex != currentHeader.section) {

                // 必须转换坐标：从 Adapter索引 转为 屏幕上的 子View索引
                int childIndex = i - firstVisible;
                // Child views are assumed to be in adapter order starting at the first visible
                // position.
                nextRedRootView = getChildAt(childIndex);

                break; // 只要找到第一个“新 Section”即可，不需要找更下面的
            }
        }

        // With no later section on screen, a visible footer pushes the header away as well.
        if (nextRedRootView == null && footerRootLayout.getParent() != null && footerRootLayout.getTop() < getHeight()) {
            nextRedRootView = footerRootLayout;
        }

        // 如果没找到，说明屏幕（包括底部）都没有标题出现，或者所有项都在 currentSection 下
        if (nextRedRootView != null) {
            // 推力距离 = 头部高度 - 碰撞点距离顶部的距离
            int distToTop = horizontal ? nextRedRootView.getLeft() : nextRedRootView.getTop();

            // 使用 Math.min(0, ...) 确保偏移量为负数（向上推）
            this.pinTranslation = Math.min(0, -(headerSize - distToTop));
        }

        // 触发重绘
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the header is painted over them.
        super.dispatchDraw(canvas);

        if (isInEditMode()) return;

        if (currentHeader == null || currentHeader.holder == null || !pinEnabled) {
            return;
        }

        // 绘制悬停头部
        if (horizontal) {
            int checkPoint = canvas.save();
            // Clipping to the header's pinned slot hides the part translated past its start edge.
            canvas.clipRect(pinStart, 0, pinStart + currentHeader.holder.itemView.getMeasuredWidth(), getHeight());
            canvas.translate(pinTranslation, 0);
            currentHeader.holder.itemView.draw(canvas);
            canvas.restoreToCount(checkPoint);
        } else {
            int checkPoint = canvas.save();
            canvas.clipRect(0, pinStart, getWidth(), pinStart + currentHeader.holder.itemView.getMeasuredHeight());
            canvas.translate(0, pinTranslation);
            currentHeader.holder.itemView.draw(canvas);
            canvas.restoreToCount(checkPoint);
        }
    }

    @Override
    protected void onDataChanged() {
        super.onDataChanged();

        // 数据变动时调用
        if (currentHeader != null) {
            // Integer.MIN_VALUE never equals a real section, so the next update rebinds the header
            // even when the section is unchanged.
            currentHeader.section = Integer.MIN_VALUE;
        }
        updatePinnedHeader();
        updatePinnedOffset();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updatePinnedHeader();
        updatePinnedOffset();
    }

    @Override
    public void setAdapter(androidx.recyclerview.widget.RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);

        // 不是 SectionAdapter 就不绘制头部。 如果在外面再套一层Wrapper就错误了
        sectionAdapter = adapter instanceof SectionAdapter ? ((SectionAdapter) adapter) : null;
    }

    /**
     * 设置悬停头部是否启用
     */
    public void setPinEnable(boolean pinEnable) {
        // Takes effect on the next scroll or data change, since nothing is updated here.
        this.pinEnabled = pinEnable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isInEditMode()) {
            return false;
        }

        // Without a pinned header, every event goes straight to the list.
        if (sectionAdapter == null || currentHeader == null || currentHeader.holder == null) {
            return super.dispatchTouchEvent(ev);
        }

        float eventX = ev.getX(), eventY = ev.getY();
        int action = ev.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                downX = eventX;
                downY = eventY;
                if (horizontal) {
                    // The hit area runs from pinStart to the header's far edge after translation,
                    // so a header pushed partly away takes touches only on its visible part.
                    touchInHeader = eventX >= pinStart && eventX <= pinTranslation + currentHeader.holder.itemView.getWidth() + pinStart;
                } else {
                    touchInHeader = eventY >= pinStart && eventY <= pinTranslation + currentHeader.holder.itemView.getHeight() + pinStart;
                }

                if (touchInHeader) {
                    if (horizontal) {
                        // Subtracting the translation and pinStart turns list coordinates into the
                        // header view's own coordinates, the inverse of dispatchDraw.
                        pressedView = findTouchedView(currentHeader.holder.itemView, eventX - pinTranslation - pinStart, eventY);
                    } else {
                        pressedView = findTouchedView(currentHeader.holder.itemView, eventX, eventY - pinTranslation - pinStart);
                    }
                }
                if (pressedView != null) {
                    pressedView.setPressed(true);

                    if (pressedView.isLongClickable()) {
                        postDelayed(longPressRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // A task from an earlier press that was replaced does nothing.
                                if (longPressRunnable != this) {
                                    return;
                                }
                                // UP, CANCEL and MOVE set pressedView to null, so a press that
                                // ended before the timeout does not fire.
                                if (pressedView != null && pressedView.isLongClickable()) {
                                    pressedView.setPressed(false);
                                    try {
                                        pressedView.performLongClick();
                                    } catch (Exception e) {
                                    }
                                    pressedView = null;
                                }
                            }
                        }, longPressTimeout);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE: {
                if (pressedView != null) {
                    pressedView.cancelLongPress();
                    pressedView.setPressed(false);
                    pressedView = null;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (pressedView != null) {
                    View newTouch;
                    if (horizontal) {
                        newTouch = findTouchedView(currentHeader.holder.itemView, eventX - pinTranslation - pinStart, eventY);
                    } else {
                        newTouch = findTouchedView(currentHeader.holder.itemView, eventX, eventY - pinTranslation - pinStart);
                    }
                    // Sliding onto another target, or further than touchSlop from the down point,
                    // cancels the press.
                    if (newTouch != pressedView) {
                        pressedView.cancelLongPress();
                        pressedView.setPressed(false);
                        pressedView = null;
                    } else {
                        float dx = eventX - downX, dy = eventY - downY;
                        if (Math.sqrt(dx * dx + dy * dy) > touchSlop) {
                            pressedView.cancelLongPress();
                            pressedView.setPressed(false);
                            pressedView = null;
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (pressedView != null) {
                    pressedView.cancelLongPress();
                    pressedView.setPressed(false);
                    // A click fires only if the view still under the press has a click listener,
                    // and a long press that already fired has set pressedView to null.
                    if (pressedView.hasOnClickListeners()) {
                        try {
                            pressedView.performClick();
                        } catch (Exception e) {
                        }
                    }
                    pressedView = null;
                }
                break;
            }
            default: {
                break;
            }
        }

        // Redraws so the header shows pressed-state changes, since it is drawn by hand and not as
        // a child.
        if (touchInHeader) {
            postInvalidate();
        }

        // While the last DOWN fell inside the header, events are consumed and never reach the list
        // underneath.
        return (touchInHeader || super.dispatchTouchEvent(ev));
    }

    /**
     * Prefers a view with a click listener, and only when none is under the point looks for a
     * long-clickable one.
     */
    View findTouchedView(View root, float eventX, float eventY) {
        View v = findTouchedView(root, eventX, eventY, false);
        if (v != null) {
            return v;
        }

        return findTouchedView(root, eventX, eventY, true);
    }

    View findTouchedView(View root, float eventX, float eventY, boolean needLongClickable) {

        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View child = ((ViewGroup) root).getChildAt(i);

                // Children are searched depth first, before the parent, with the point moved into
                // each child's coordinates, and the child search again prefers click over
                // long-click.
                View foundView = findTouchedView(child, eventX - child.getLeft(), eventY - child.getTop());
                if (foundView != null) {
                    return foundView;
                }
            }
        }

        if (needLongClickable) {
            // Edges count as inside, so a point on the right or bottom edge still hits.
            if (root.isLongClickable() && eventX >= 0 && eventY >= 0 && root.getWidth() >= eventX && root.getHeight() >= eventY) {
                return root;
            }
        } else {
            if (root.hasOnClickListeners() && eventX >= 0 && eventY >= 0 && root.getWidth() >= eventX && root.getHeight() >= eventY) {
                return root;
            }
        }
        return null;
    }
}
