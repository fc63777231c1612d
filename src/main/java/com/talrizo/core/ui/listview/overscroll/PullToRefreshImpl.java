/*
 * Extends ListView with elastic ends and drag-to-sort. Finger movement past the top or bottom of
 * the list grows a header or footer view, and on release a spring shrinks it back, or holds the
 * header at the listener's refresh height when a refresh was triggered. dispatchTouchEvent drives
 * all of it: it keeps running touch totals and a state that onLayout, onInterceptTouchEvent,
 * computeScroll and the pressed-row handling also read. During drag-sort, startDragSort captures
 * the pressed row as a bitmap that dispatchDraw paints at dragTop, MOVE events move it,
 * computeScroll scrolls near the edges, and the finger's release ends it. The view registers
 * itself as its ListView scroll listener and forwards each callback to a list of listeners.
 */
package com.talrizo.core.ui.listview.overscroll;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.talrizo.core.ui.SpringBuilder;

import com.talrizo.core.R;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.adapter.ItemDecorView;
import com.talrizo.core.util.BitmapUtils;
import com.talrizo.core.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 增加下拉刷新功能
 */
public class PullToRefreshImpl extends ListView implements AbsListView.OnScrollListener {

    /**
     * Installed only in edit mode so the layout preview has an adapter; with a count of zero the
     * list requests no row views.
     */
    public static final class UselessPlaceHolderViewAdapter extends BaseAdapter {

        public int getCount() {
            return 0;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            return null;
        }

    }

    /**
     * Consulted on MOVE when the gesture did not start in the header; a true result from
     * onPreHandleEvent claims the rest of the gesture, onPreHandleEventEnd follows on release, and
     * a false isLayoutReady suspends layoutChildren and onLayout.
     */
    public static interface PreHandleEventListener {
        /**
         * x and y are the raw screen deltas of this move, totalX and totalY the summed absolute
         * raw travel since DOWN, and the two flags are worked out in dispatchTouchEvent from where
         * the list ends sit.
         */
        public boolean onPreHandleEvent(MotionEvent event, float x, float y, float totalX, float totalY, boolean downRoom, boolean upRoom);

        public void onPreHandleEventEnd(MotionEvent event);

        public boolean isLayoutReady();
    }

    /** The pre-handle listener under the name some screens give it; layout waits while it answers false. */
    public static interface IPullToRefreshPreHandleEventListener extends PreHandleEventListener {
        public boolean onPreHandleEventShouldLayout();

        @Override
        public default boolean isLayoutReady() {
            return onPreHandleEventShouldLayout();
        }
    }

    /**
     * Set by setOnDragSortListener, or automatically by setAdapter when the adapter implements
     * this interface.
     */
    public static interface DragSortListener {
        /**
         * 得到要显示的拖动view，返回null使用正常的item view作为拖动显示的view
         *
         * @param index  要拖动的索引
         */
        public View onGetDragView(ViewGroup parent, int index);

        /**
         * Both indices have the header count subtracted, and the call only happens when both are
         * in the data range.
         */
        public void onDragSortChange(int fromIndex, int toIndex);

        public void onDragSortEnd();

    }


    /**
     * Divisors from finger travel to elastic growth: with 4, a 20px step changes the header or
     * footer by 5px.
     */
    private float headerTouchScale = 4;
    private float footerTouchScale = 4;

    /**
     * When false, a new overscroll cannot start at either end and onLayout skips its press-reset
     * handling, but an end that is already open still follows the finger.
     */
    private boolean boundsEnabled = true;

    /**
     * 是否允许显示上下拉刷新
     */
    private boolean pullToRefreshEnabled = true;

    /**
     * Rows found under the finger on DOWN and at cancellation; their pressed state is cleared
     * later, and the set is emptied only on the next DOWN.
     */
    private Set<View> pressedViews = new HashSet<>();

    /**
     * The real scroll listeners; the list itself is what the superclass sees as listener.
     */
    private List<OnScrollListener> scrollListeners = new ArrayList<OnScrollListener>();

    /**
     * Added as the first header, before headerView, so views placed here stay above the elastic
     * header.
     */
    protected LinearLayout staticTopContainer;
    /**
     * Added as the first footer, before footerView, so views placed here sit above the elastic
     * footer.
     */
    protected LinearLayout followUpBottomContainer;
    protected HeaderImpl headerView;
    protected FooterImpl footerView;

    private boolean horizontalEventEnabled = true;

    private PullRefreshListener refreshListener;

    /**
     * Minimum travel, in pixels, used for every "the finger has really moved" test below.
     */
    private float touchSlop;

    /**
     * Positions of the active pointer in view coordinates.
     */
    private float lastX;
    private float lastY;
    /**
     * Sums of absolute steps since DOWN, so they measure total travel with direction lost: 10px
     * down then 10px up gives 20.
     */
    private float totalDx;
    private float totalDy;

    /**
     * Same bookkeeping in raw screen coordinates; these values are what the pre-handle listener
     * receives.
     */
    private float lastRawX;
    private float lastRawY;
    private float totalRawDx;
    private float totalRawDy;

    /**
     * Set when the pre-handle listener claims a gesture and reset only on the next DOWN; while
     * set, the list intercepts touches and delays child press state.
     */
    private boolean handledByListener;

    /**
     * True when DOWN lands above the header's bottom, or once a move turns out horizontal; either
     * way the overscroll and pre-handle logic is skipped for the gesture.
     */
    private boolean startedInHeader;

    RefreshState state = RefreshState.STATE_NONE;

    private PreHandleEventListener preHandleListener;

    /**
     * layout改变的时候应该取消按下状态
     */
    boolean pendingPressReset = false;

    private DragSortListener dragSortListener;
    /**
     * Non-null from the first recovery animation until the next DOWN; destroyed and replaced by
     * each new animation, and setHeaderHeight reports whether it exists.
     */
    Spring heightSpring;

    /**
     * Set on DOWN and cleared when the last pointer lifts; startDragSort and the long-click
     * wrapper act only while it is set.
     */
    private boolean longPressArmed;
    /**
     * Pointer whose coordinates drive the gesture; INVALID_POINTER_ID after release makes MOVE and
     * further releases do nothing.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;

    /************************** drag and sort **************************/
    enum RefreshState {
        /**
         * Refreshing and drag-sorting exclude each other; startDragSort needs STATE_NONE, and the
         * elastic header does not track the finger while refreshing.
         */
        STATE_NONE, STATE_HEADER_REFRESH, STATE_DROP_SORT
    }


    /**
     * Snapshot of the dragged row, painted over the children in dispatchDraw; null whenever no
     * drag is running.
     */
    Bitmap dragBitmap;

    /**
     * 当前拖动视图距离上面的距离
     */
    int dragTop;
    /**
     * Distance from the row top to the finger at drag start, so the grab point is kept: pressed at
     * y=130 on a row with top 100 gives 30, and a finger at 200 then puts dragTop at 170.
     */
    int dragOffsetY;
    /**
     * Height of the dragged image; used for the centre probe and for clamping against the bottom.
     */
    int dragItemHeight;
    int originalPosition;
    /**
     * 当前跟随手指的 item 在 adapter 中的索引位置
     */
    int dragPosition;
    /**
     * 最上边界
     */
    float edgeTop;
    /**
     * 最下边界
     */
    float edgeBottom;
    /**
     * ListView 的最快滑动速度
     */
    float maxScrollStep;
    /**
     * Slowest auto-scroll step, used at the inner border of an edge zone; maxScrollStep applies
     * right at the edge.
     */
    float minScrollStep;

    /**
     * findPressedItem gives null when y lies below every row, and then nothing is added.
     */
    private void addPressedItem(float y) {
        View item = findPressedItem(y);
        if (item != null && !pressedViews.contains(item))
            pressedViews.add(item);
    }

    /**
     * Each tracked row gets its long press cancelled and receives a copy of the event turned into
     * ACTION_CANCEL, so it drops its press and fires no click. The pressed flags are then cleared
     * recursively, and from API 19 on, pending input events queued for the list are cancelled as
     * well. The per-row work only happens while the list itself is pressed.
     */
    private void cancelPressedItemTouchEvent(MotionEvent evt) {
        if (isPressed()) {
            addPressedItem(evt.getY());
            try {
                if (pressedViews.size() > 0) {
                    for (View view : pressedViews) {
                        if (view != null) {
                            MotionEvent e = MotionEvent.obtain(evt);
                            e.setAction(MotionEvent.ACTION_CANCEL);
                            evt.offsetLocation(0, getScrollY() - view.getTop());
                            view.cancelLongPress();
                            view.dispatchTouchEvent(e);
                            e.recycle();
                        }
                    }
                }
                resetPressedViews();
            } catch (Exception e) {
            }
        }
        if (Build.VERSION.SDK_INT >= 19) {
            cancelPendingInputEvents();
        }
    }

    /**
     * 返回触摸位置对应的 item 索引
     */
    private int findPressedIndex(float y) {
        // Walks the visible children in order and returns the adapter position, headers included,
        // of the first child whose bottom is at or below y; for example, with child bottoms 100,
        // 200, 300, first visible position 5 and y=150, the answer is 6. When no child matches the
        // result is 0. The stack-from-bottom branch instead takes the first child whose top is at
        // or above y.
        if (!isStackFromBottom()) {
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                if (y <= view.getBottom()) {
                    return i + getFirstVisiblePosition();
                }
            }
            return 0;
        } else {
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                if (y >= view.getTop())
                    return i + getFirstVisiblePosition();
            }
            return 0;
        }
    }

    /**
     * Same scan as findPressedIndex, returning the child view itself, or null when none matches.
     */
    private View findPressedItem(float y) {
        if (!isStackFromBottom()) {
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                if (y <= view.getBottom())
                    return view;
            }
            return null;
        } else {
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                if (y >= view.getTop())
                    return view;
            }
            return null;
        }
    }

    /**
     * The refresh fires only when the list is idle, a listener is set, and the pull distance
     * (header bottom minus the static container's height) has reached the listener's refresh
     * height. For example, a static container of 50 and a header bottom of 170 give 120, which is
     * enough for a refresh height of 100. onRefresh runs 250ms later on the main thread. The
     * spring starts in every case, so the return value tells whether anything had to animate.
     */
    private boolean releaseAndRefresh() {
        boolean easy = false;

        if (state == RefreshState.STATE_NONE
                && refreshListener != null
                && refreshListener.getRefreshHeight() <= (headerView.getBottom() - staticTopContainer.getHeight()))
            easy = true;

        // With pull-to-refresh disabled the header still springs back but no refresh is started.
        if (pullToRefreshEnabled && easy) {
            state = RefreshState.STATE_HEADER_REFRESH;
            MainThreadUtil.post(new Runnable() {
                public void run() {
                    if (refreshListener != null)
                        refreshListener.onRefresh();
                }
            }, 250L);
        }
        return startRecoverAnimation(15);
    }

    private void clearPressedItems() {
        pressedViews.clear();
    }

    /**
     * True when either elastic end is attached and has height; the long-click wrapper declines
     * while this holds.
     */
    private final boolean isHeaderOrFooterShown() {
        return headerView.getParent() != null && headerView.getHeightReal() > 0
                || footerView.getParent() != null && footerView.getHeightReal() > 0;
    }

    /**
     * The order of the four super.add calls fixes the list layout: static container, elastic
     * header, any later headers, rows, bottom container, elastic footer. The overscroll glow is
     * turned off because the elastic ends replace it. Each XML attribute is read in its own try
     * block, so one bad value does not stop the rest from being applied.
     */
    private void init(Context context, AttributeSet attrs) {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        headerView = new HeaderImpl(context);
        footerView = new FooterImpl(context);

        staticTopContainer = new LinearLayout(context);
        staticTopContainer.setOrientation(LinearLayout.VERTICAL);
        followUpBottomContainer = new LinearLayout(context);
        followUpBottomContainer.setOrientation(LinearLayout.VERTICAL);

        super.addHeaderView(staticTopContainer);
        super.addHeaderView(headerView);

        super.addFooterView(followUpBottomContainer);
        super.addFooterView(footerView);

        setOverScrollMode(OVER_SCROLL_NEVER);

        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.app);
            try {
                int height = (int) ta.getDimension(R.styleable.app_staticTopHeight, 0);
                if (height > 0) {
                    addStaticTopGapPx(height);
                }
            } catch (Exception e) {
            }

            try {
                int height = (int) ta.getDimension(R.styleable.app_followUpTopHeight, 0);
                if (height > 0) {
                    addFollowUpTopGapPx(height);
                }
            } catch (Exception e) {
            }

            // The inflated views go into staticTopContainer, above the elastic header.
            int headerViewAboveRefreshHeaderRsId = ta.getResourceId(R.styleable.app_headerViewAboveRefreshHeader, 0);
            if (headerViewAboveRefreshHeaderRsId != 0) {
                try {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    View v = inflater.inflate(headerViewAboveRefreshHeaderRsId, null);
                    addHeaderViewAboveRefreshHeader(v);
                } catch (Exception ex) {
                }
            }

            // This one goes through addHeaderView, so it lands below the elastic header.
            int headerViewRsId = ta.getResourceId(R.styleable.app_headerView, 0);
            if (headerViewRsId != 0) {
                try {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    View v = inflater.inflate(headerViewRsId, null);
                    addHeaderView(v);
                } catch (Exception ex) {
                }
            }

            // Inflated into the bottom container, above the elastic footer.
            int footerViewRsId = ta.getResourceId(R.styleable.app_footerView, 0);
            if (footerViewRsId != 0) {
                try {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    View v = inflater.inflate(footerViewRsId, null);
                    addFooterViewAboveRefreshFooter(v);
                } catch (Exception ex) {
                }
            }

            try {
                int height = (int) ta.getDimension(R.styleable.app_followUpBottomHeight, 0);
                if (height > 0) {
                    addFollowUpBottomPx(height);
                }
            } catch (Exception e) {
            }

            // Recycled only after all attributes are read; no branch above returns early.
            ta.recycle();
        }

        if (isInEditMode()) {
            setAdapter(new UselessPlaceHolderViewAdapter());
        }
    }

    /**
     * 取消上次被选中的 item 的按下状态
     */
    private void resetPressedViews() {
        // Only the pressed flags are cleared; the set keeps its views until the next DOWN.
        try {
            for (View view : pressedViews) {
                setViewAndAllSubViewPressedFalse(view);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Probes at the centre of the dragged image: with dragTop 170 and a height of 60, the probe is
     * at y=200. Both positions include header rows, so the header count is subtracted before the
     * listener sees them. The upper bound compares against the adapter count minus headers and
     * footers. dragPosition is updated even when the listener is not told, so the gap row still
     * follows the finger.
     */
    private void updateDragPosition() {
        int newPosition = findPressedIndex(dragTop + (dragItemHeight >> 1));
        if (newPosition != dragPosition) {
            if (dragSortListener != null) {
                // position 从 0 开始
                int fromPosition = dragPosition - getHeaderViewsCount();
                int toPosition = newPosition - getHeaderViewsCount();
                boolean flag = fromPosition >= 0
                        && toPosition >= 0
                        && toPosition < (getAdapter().getCount() - getHeaderViewsCount() - getFooterViewsCount());
                if (flag) {
                    dragSortListener.onDragSortChange(fromPosition, toPosition);
                }
            }
            dragPosition = newPosition;
            updateDragPlaceHolder(newPosition);
        }
        postInvalidate();
    }

    /**
     * Negative heights clamp to 0, and an unchanged height is not set again.
     */
    private void setFooterHeight(int h) {
        if (h < 0)
            h = 0;
        if (h >= 0 && h != footerView.getHeightReal()) {
            footerView.setHeightReal(h);
        }
    }

    /**
     * Clamps like setFooterHeight, but reports the pull distance to the listener on every call,
     * even when the height is unchanged, together with whether a refresh is running and whether a
     * spring exists.
     */
    private void setHeaderHeight(int h) {
        if (h < 0)
            h = 0;
        if (h >= 0 && h != headerView.getHeightReal()) {
            headerView.setHeightReal(h);
        }

        if (pullToRefreshEnabled && refreshListener != null) {
            refreshListener.updateRefreshHeader(headerView, headerView.getBottom() - staticTopContainer.getHeight(),
                    state == RefreshState.STATE_HEADER_REFRESH, heightSpring != null);
        }

    }

    /**
     * 设置 view 和所有子 view 的按下状态
     */
    private void setViewAndAllSubViewPressedFalse(View view) {
        view.setPressed(false);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                setViewAndAllSubViewPressedFalse(((ViewGroup) view).getChildAt(i));
        }
    }

    /**
     * Destroys any running spring. The header target is the listener's refresh height while
     * refreshing and 0 otherwise; the footer target is always 0. If both ends are already at their
     * targets, no spring is made and false is returned. Otherwise the spring runs from 0 to 1 and
     * each update interpolates both heights: going from 150 to 100, a value of 0.5 gives 125.
     * Overshoot past 1 can push the header below its target, and the height setters clamp values
     * under 0.
     */
    private boolean startRecoverAnimation(int bounciness) {

        if (heightSpring != null) {
            heightSpring.destroy();
        }

        int fromHeaderTo = 0;
        int acTo = headerView.getHeightReal();
        if (state == RefreshState.STATE_HEADER_REFRESH && refreshListener != null)
            fromHeaderTo = refreshListener.getRefreshHeight();
        int fromFooterTo = 0;
        int acFooter = footerView.getHeightReal();

        if (acTo == fromHeaderTo && acFooter == fromFooterTo)
            return false;

        final int from = acTo;
        final int to = fromHeaderTo;

        final int from2 = acFooter;
        final int to2 = fromFooterTo;

        heightSpring = SpringBuilder.createSpring();
        heightSpring.addListener(new SimpleSpringListener() {
            public void onSpringUpdate(Spring spring) {
                double value = spring.getCurrentValue();
                setHeaderHeight((int) (from + (to - from) * value));
                setFooterHeight((int) (from2 + (to2 - from2) * value));
            }

            public void onSpringAtRest(Spring spring) {

            }

            public void onSpringEndStateChange(Spring spring) {

            }
        });
        // The bounciness argument becomes Origami friction with tension 40, so setLoading's 7
        // springs more loosely than the 15 used on release.
        heightSpring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(40, bounciness));
        heightSpring.setEndValue(1);

        return true;
    }

    /**
     * 更新拖动状态下的 PlaceHolder
     */
    private void updateDragPlaceHolder(int dragPosition) {
        // Only ItemDecorView children are touched. While sorting, the child at dragPosition is
        // made invisible so the floating image appears to leave a gap, and every other child is
        // made visible; passing -1 shows them all.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ItemDecorView) {
                boolean visibility = state == RefreshState.STATE_DROP_SORT
                        && dragPosition - getFirstVisiblePosition() == i;
                child.setVisibility(visibility ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }

    /**
     * Each constructor passes its attributes to init, which builds the elastic ends.
     */
    public PullToRefreshImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public PullToRefreshImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PullToRefreshImpl(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * 往上拖动时，增加下面的空白高度
     */
    public View addFollowUpBottomGap(int heightDp) {
        // A zero-width View of the given height, wrapped in a FrameLayout, becomes a spacer in the
        // bottom container; the wrapper is returned so the caller can remove it later.
        FrameLayout layout = new FrameLayout(getContext());
        layout.addView(new View(getContext()), new FrameLayout.LayoutParams(0, ViewUtil.dipToPx(getContext(), heightDp)));
        addFooterViewAboveRefreshFooter(layout);
        return layout;
    }

    public View addFollowUpBottomPx(int heightPx) {
        FrameLayout layout = new FrameLayout(getContext());
        layout.addView(new View(getContext()), new FrameLayout.LayoutParams(0, heightPx));
        addFooterViewAboveRefreshFooter(layout);
        return layout;
    }

    public View addFollowUpTopGap(int heightDp) {
        // Goes through addHeaderView, so the spacer sits below the elastic header, unlike
        // addStaticTopGap.
        FrameLayout layout = new FrameLayout(getContext());
        layout.addView(new View(getContext()), new FrameLayout.LayoutParams(0, ViewUtil.dipToPx(getContext(), heightDp)));
        addHeaderView(layout);
        return layout;
    }

    public View addFollowUpTopGapPx(int heightPx) {
        FrameLayout layout = new FrameLayout(getContext());
        layout.addView(new View(getContext()), new FrameLayout.LayoutParams(0, heightPx));
        addHeaderView(layout);
        return layout;
    }

    public void addFooterViewAboveRefreshFooter(View view) {
        // Every view added here gets full width and its own wrapped height.
        followUpBottomContainer.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void addHeaderViewAboveRefreshHeader(View view) {
        staticTopContainer.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Keeps existing listeners and skips duplicates; registering the list itself with the
     * superclass is what keeps the forwarding in place.
     */
    public void addOnScrollListener(OnScrollListener onScrollListener) {
        if (!scrollListeners.contains(onScrollListener))
            scrollListeners.add(onScrollListener);
        super.setOnScrollListener(this);
    }

    public View addStaticTopGap(int heightDp) {
        FrameLayout layout = new FrameLayout(getContext());
        layout.addView(new View(getContext()), new FrameLayout.LayoutParams(0, ViewUtil.dipToPx(getContext(), heightDp)));
        addHeaderViewAboveRefreshHeader(layout);
        return layout;
    }

    public View addStaticTopGapPx(int heightPx) {
        FrameLayout layout = new FrameLayout(getContext());
        layout.addView(new View(getContext()), new FrameLayout.LayoutParams(0, heightPx));
        addHeaderViewAboveRefreshHeader(layout);
        return layout;
    }

    /**
     * Auto-scrolls while sorting once the finger has moved at least the touch slop and the dragged
     * image enters a 30dp edge zone. The step falls linearly from the maximum at the edge to the
     * minimum at the zone's inner border: with dragTop at 15dp, the step is 10 - 0.5 * 9 = 5.5dp.
     * The dragPosition row is kept and its top is shifted by the step, then the position is
     * recomputed and a redraw is posted so this runs again next frame. Scrolling up needs no
     * header rows on screen; scrolling down needs the bottom container detached, at top 0, or
     * below the view.
     */
    @Override
    public void computeScroll() {
        if (state == RefreshState.STATE_DROP_SORT && totalDy >= touchSlop) {
            final boolean topEdge = (dragTop < edgeTop);
            final boolean bottomEdge = (dragTop + dragItemHeight > (getHeight() - edgeBottom));

            if (topEdge && dragPosition > 0 && getFirstVisiblePosition() >= getHeaderViewsCount()) {
                int speed = (int) (maxScrollStep - (dragTop / edgeTop) * (maxScrollStep - minScrollStep));
                View firstVisibleView = getChildAt(dragPosition - getFirstVisiblePosition());
                setSelectionFromTop(dragPosition, firstVisibleView.getTop() + speed);
                updateDragPosition();
                postInvalidate();
                return;
            }

            if (bottomEdge && dragPosition < getAdapter().getCount() - 1
                    && (followUpBottomContainer.getParent() == null || followUpBottomContainer.getTop() == 0
                    || followUpBottomContainer.getTop() > getHeight())) {

                int speed = (int) (maxScrollStep - (getHeight() - (dragTop + dragItemHeight)) / edgeBottom * (maxScrollStep - minScrollStep));
                View firstVisibleView = getChildAt(dragPosition - getFirstVisiblePosition());
                setSelectionFromTop(dragPosition, firstVisibleView.getTop() - speed);
                updateDragPosition();
                postInvalidate();
                return;
            }
        }
        super.computeScroll();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after the children keeps the dragged image on top, at x=0 and y=dragTop.
        super.dispatchDraw(canvas);
        if (dragBitmap != null) {
            canvas.save();
            canvas.translate(0, dragTop);
            canvas.drawBitmap(dragBitmap, 0, 0, null);
            canvas.restore();
        }
    }

    /**
     * Updates the gesture state, claims or rewrites the event where needed, and only then hands it
     * to ListView; any exception makes the event count as unhandled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent evt) {

        try {

            switch (evt.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {

                    // A new touch stops the recovery spring so the ends stay where the finger
                    // catches them.
                    if (heightSpring != null) {
                        heightSpring.destroy();
                        heightSpring = null;
                    }

                    startedInHeader = evt.getY() < headerView.getBottom();
                    activePointerId = evt.getPointerId(0);
                    longPressArmed = true;

                    lastRawX = evt.getRawX();
                    lastRawY = evt.getRawY();

                    lastX = evt.getX();
                    lastY = evt.getY();
                    totalDx = 0;
                    totalDy = 0;

                    totalRawDx = 0;
                    totalRawDy = 0;

                    pendingPressReset = false;

                    handledByListener = false;

                    // Lets the parent intercept again; this is undone only when the pre-handle
                    // listener claims the gesture.
                    getParent().requestDisallowInterceptTouchEvent(false);

                    // Only the row under this DOWN is tracked for the new gesture.
                    clearPressedItems();
                    addPressedItem(evt.getY());

                    break;
                }
                case MotionEvent.ACTION_MOVE: {

                    // After a release the rest of the gesture's moves are ignored.
                    if (activePointerId == MotionEvent.INVALID_POINTER_ID)
                        break;

                    final int pointerIndex = evt.findPointerIndex(activePointerId);
                    final float x = evt.getX(pointerIndex);
                    final float y = evt.getY(pointerIndex);

                    // Per-step view deltas drive the elastic ends; the absolute totals feed the
                    // slop checks.
                    final float dx = x - lastX;
                    final float dy = y - lastY;
                    totalDx += Math.abs(dx);
                    totalDy += Math.abs(dy);
                    lastX = x;
                    lastY = y;

                    float fakeX = evt.getRawX();
                    float fakeY = evt.getRawY();

                    float fake_dx = fakeX - lastRawX;
                    float fake_dy = fakeY - lastRawY;
                    totalRawDx += Math.abs(fake_dx);
                    totalRawDy += Math.abs(fake_dy);
                    lastRawX = fakeX;
                    lastRawY = fakeY;

                    // While sorting, the image follows the finger, clamped between the bottom of
                    // the last visible header row (or 0) and the top of the bottom container (or
                    // the view's height) minus the image height. Then the target row is updated
                    // and the event is consumed.
                    if (state == RefreshState.STATE_DROP_SORT) {
                        dragTop = (int) (lastY - dragOffsetY);
                        View lastHeaderView = null;

                        // The last header row is used only when a header is visible together with
                        // at least one row after it.
                        if (getFirstVisiblePosition() < getHeaderViewsCount()
                                && getLastVisiblePosition() >= getHeaderViewsCount()) {
                            lastHeaderView = getChildAt(getHeaderViewsCount() - 1 - getFirstVisiblePosition());
                        }
                        int startY = 0;
                        if (lastHeaderView != null) {
                            startY = lastHeaderView.getBottom();
                        }
                        int endY = (followUpBottomContainer.getParent() != null && followUpBottomContainer.getTop() > 0) ? followUpBottomContainer.getTop() : getHeight();
                        endY -= dragItemHeight;
                        if (dragTop < startY)
                            dragTop = startY;
                        if (dragTop > endY)
                            dragTop = endY;

                        updateDragPosition();
                        return true;
                    }

                    // Movement past the slop mostly sideways marks the gesture as horizontal,
                    // which turns off all vertical handling for the rest of it.
                    boolean shouldSkip = false;
                    if (horizontalEventEnabled && totalDx >= touchSlop && totalDy < touchSlop) {
                        startedInHeader = true;
                        shouldSkip = true;
                    }
                    if (!startedInHeader && !shouldSkip) {
                        // The pre-handle listener is asked only when it has already claimed the
                        // gesture, when both ends are closed, or while refreshing.
                        if (handledByListener
                                || (headerView.getHeightReal() == 0 && footerView
                                .getHeightReal() == 0)
                                || state == RefreshState.STATE_HEADER_REFRESH) {
                            if (preHandleListener != null) {
                                // Because totalDy sums absolute steps, this is true after any
                                // vertical movement.
                                boolean nowScrollDown = (totalDy > 0);

                                // True when the list shows its top: the static container is
                                // attached with a non-negative top, or the first visible position
                                // is at most 2 and the first child's top is 0.
                                boolean underIndexOfTop = (nowScrollDown && ((staticTopContainer.getParent() != null
                                        && headerView.getParent() != null
                                        && staticTopContainer
                                        .getTop() >= 0) || (getFirstVisiblePosition() <= 2 && getChildAt(0)
                                        .getTop() == 0)));
                                // True when the elastic footer is attached and its bottom lies
                                // within the view.
                                boolean underIndexOfBottom = (nowScrollDown && footerView.getParent() != null && footerView
                                        .getBottom() <= getHeight());
                                boolean handled = preHandleListener.onPreHandleEvent(evt, fake_dx, fake_dy,
                                        totalRawDx, totalRawDy, underIndexOfTop, underIndexOfBottom);
                                // Claiming cancels row presses, stops parents from intercepting,
                                // and consumes the event.
                                if (handled) {
                                    handledByListener = true;
                                    cancelPressedItemTouchEvent(evt);
                                    getParent().requestDisallowInterceptTouchEvent(true);
                                    return true;
                                }
                            }
                        }

                        // The header follows the finger when not refreshing and either it is
                        // already open, or bounds are on, both top views are attached, the list
                        // rests exactly at the top, and this step moved down by at least the slop.
                        if (state != RefreshState.STATE_HEADER_REFRESH
                                && ((boundsEnabled && headerView.getParent() != null
                                && staticTopContainer.getParent() != null
                                && staticTopContainer.getTop() == 0 && dy >= touchSlop) || headerView
                                .getHeightReal() > 0)) {
                            // Downward steps grow by dy/scale; upward steps shrink 1.5 times
                            // faster: dy=-20 with scale 4 gives -7.5.
                            if (dy > 0) {
                                setHeaderHeight((int) (headerView.getHeightReal() + dy / headerTouchScale));
                            } else {
                                setHeaderHeight((int) (headerView.getHeightReal() + dy / headerTouchScale
                                        * 1.5f));
                            }
                            // The event is consumed, so the list itself does not scroll while the
                            // header stretches.
                            cancelPressedItemTouchEvent(evt);
                            return true;
                        }

                        // The footer opens when the list's bottom is flush with the view and this
                        // step moved up by more than the slop, or it follows while already open.
                        // Subtracting dy makes upward travel grow it: dy=-20 gives +5. This event
                        // still reaches ListView.
                        if ((boundsEnabled && footerView.getParent() != null
                                && footerView.getBottom() == getHeight() && dy < -touchSlop)
                                || footerView.getHeightReal() > 0) {
                            setFooterHeight((int) (footerView.getHeightReal() - dy
                                    / footerTouchScale));
                        }

                        if (handledByListener)
                            return true;
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP: {
                    // A lifted secondary pointer ends the gesture only when it is the active
                    // pointer, or the only one left, and the gesture did not start in the header.
                    if (evt.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
                        if (activePointerId == -1) {
                            break;
                        }
                        // Unpacks the index of the pointer that went up from the action bits.
                        final int pointerIndex = (evt.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                        final int pointerId = evt.getPointerId(pointerIndex);
                        if (evt.getPointerCount() > 1 && pointerId != activePointerId) {
                            break;
                        }
                        if (startedInHeader) {
                            break;
                        }
                    }

                    // Runs before the pointer check, so any release ends a drag.
                    endDragSort();

                    if (activePointerId == MotionEvent.INVALID_POINTER_ID) {
                        break;
                    }

                    // When the ends spring back or the listener owned the gesture, and the finger
                    // traveled more than the slop, ListView gets a cancel instead of an up, so no
                    // row click fires.
                    if (releaseAndRefresh() || handledByListener) {
                        if (totalDy > touchSlop) {
                            evt.setAction(MotionEvent.ACTION_CANCEL);
                        }
                    }

                    // Long-press work stays armed while other pointers remain down.
                    if (evt.getPointerCount() <= 1)
                        longPressArmed = false;

                    resetPressedViews();
                    activePointerId = MotionEvent.INVALID_POINTER_ID;

                    // The listener's end callback gets the event after any rewrite to cancel
                    // above.
                    if (handledByListener && preHandleListener != null)
                        preHandleListener.onPreHandleEventEnd(evt);

                    break;
                }
            }

            return super.dispatchTouchEvent(evt);

        } catch (Exception ex) {
            // An exception anywhere in the handling reports the event as not handled.
            return false;
        }

    }

    /**
     * Works only while a long press is armed and the list is idle, and uses the row under the last
     * recorded touch. A view from the sort listener is measured to the list's width and laid out
     * at the row's top and height, so its snapshot takes the row's place. The edge zones are 30dp,
     * the steps range from 1 to 10dp, and a 10ms vibration confirms the start. If no row is under
     * the finger, the null row ends in the catch, and the state stays idle.
     */
    public void startDragSort() {
        if (longPressArmed && state == RefreshState.STATE_NONE) {
            try {
                View target = findPressedItem(lastY);
                if (dragSortListener != null) {
                    int pressedIndex = findPressedIndex(lastY);

                    View dragView = dragSortListener.onGetDragView(this, pressedIndex - getHeaderViewsCount());
                    if (dragView != null) {
                        dragView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.UNSPECIFIED));
                        dragView.layout(0, target.getTop(),
                                dragView.getMeasuredWidth(), target.getTop() + target.getMeasuredHeight());
                        target = dragView;
                    }
                }

                dragBitmap = BitmapUtils.captureView(target, 1.0f);
                originalPosition = dragPosition = findPressedIndex(lastY);
                dragItemHeight = target.getHeight();
                dragTop = target.getTop();
                dragOffsetY = (int) (lastY - target.getTop());
                edgeTop = ViewUtil.dipToPx(getContext(), 30f);
                edgeBottom = ViewUtil.dipToPx(getContext(), 30f);
                maxScrollStep = ViewUtil.dipToPx(getContext(), 10f);
                minScrollStep = ViewUtil.dipToPx(getContext(), 1f);
                state = RefreshState.STATE_DROP_SORT;
                postInvalidate();
                updateDragPlaceHolder(dragPosition);
                Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(10);

            } catch (Throwable e) {
                state = RefreshState.STATE_NONE;
                postInvalidate();
            }
        }
    }

    /**
     * Can be called in any state: the listener hears onDragSortEnd only while sorting, but the
     * image is always cleared and every row is shown again.
     */
    public void endDragSort() {
        if (state == RefreshState.STATE_DROP_SORT && dragSortListener != null) {
            dragSortListener.onDragSortEnd();
        }

        dragBitmap = null;
        if (state == RefreshState.STATE_DROP_SORT)
            state = RefreshState.STATE_NONE;
        postInvalidate();
        updateDragPlaceHolder(-1);
    }

    @Override
    protected void layoutChildren() {

        // While the pre-handle listener reports not ready, children keep their old layout.
        if (preHandleListener != null && !preHandleListener.isLayoutReady()) {
            return;
        }

        try {
            super.layoutChildren();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the spring so its updates no longer reach the header and footer once detached.
        if (heightSpring != null) {
            heightSpring.destroy();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once the listener owns a gesture, the list takes every later event away from its rows.
        if (handledByListener) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // While layout is held back, only the press state is cleared and a reset is left pending.
        if (preHandleListener != null && !preHandleListener.isLayoutReady()) {
            setPressed(false);
            resetPressedViews();
            pendingPressReset = true;
        } else {
            super.onLayout(changed, l, t, r, b);
            if (isInEditMode())// 不能在编辑模式下修改
            {
                return;
            }
            if (!boundsEnabled) {
                return;
            }
            // While a claim is active or an end is open, press is cleared and a reset stays
            // pending; rows are reset here only after real movement. Once everything has closed,
            // one final reset clears the flag.
            if (handledByListener
                    || (headerView.getParent() != null && headerView
                    .getHeightReal() > 0)
                    || (footerView.getParent() != null && footerView
                    .getHeightReal() > 0)) {
                if (isPressed()) {
                    setPressed(false);
                }
                if (totalDy >= touchSlop)
                    resetPressedViews();
                pendingPressReset = true;
            } else if (pendingPressReset) {
                pendingPressReset = false;
                setPressed(false);
                resetPressedViews();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // The list itself is skipped, in case it was added through addOnScrollListener, so a
        // callback does not loop back into this method.
        final List<OnScrollListener> list = scrollListeners;
        if (list.size() > 0) {
            for (OnScrollListener listener : list) {
                if (listener == this)
                    continue;
                listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Same forwarding and self-skip as onScroll.
        final List<OnScrollListener> list = scrollListeners;
        if (list.size() > 0) {
            for (OnScrollListener listener : list) {
                if (listener == this)
                    continue;
                listener.onScrollStateChanged(view, scrollState);
            }
        }
    }

    /**
     * With a spring, setLoading(true) opens the header and then calls onRefresh; without one, only
     * onRefresh is called and the header stays as it is.
     */
    public void refresh(boolean useSpring) {
        if (useSpring) {
            setLoading(true);
        } else {
            if (refreshListener != null)
                refreshListener.onRefresh();
        }
    }

    public void setBoundsEnable(boolean enable) {
        boundsEnabled = enable;
    }

    public void setHasHorizontalEvent(boolean enable) {
        horizontalEventEnabled = enable;
    }

    /**
     * Works on the main thread through a posted runnable. Turning on moves to refreshing and
     * springs the header to the refresh height; turning off moves any non-idle state, drag-sort
     * included, back to idle and springs both ends closed. onRefresh is called whenever loading is
     * true, even when a refresh was already running. While the view has no size yet, or from API
     * 18 on is mid-layout, the runnable waits 200ms.
     */
    public void setLoading(final boolean loading) {

        Runnable r = new Runnable() {
            public void run() {
                if (loading && state != RefreshState.STATE_HEADER_REFRESH) {
                    state = RefreshState.STATE_HEADER_REFRESH;
                    startRecoverAnimation(7);
                } else if (!loading && (state != RefreshState.STATE_NONE)) {
                    state = RefreshState.STATE_NONE;
                    startRecoverAnimation(15);
                }

                if (loading && refreshListener != null)
                    refreshListener.onRefresh();

            }
        };

        boolean isInLayout = getWidth() == 0 || getHeight() == 0;
        if (Build.VERSION.SDK_INT >= 18)
            isInLayout |= isInLayout();
        if (isInLayout)
            MainThreadUtil.post(r, 200);
        else
            MainThreadUtil.post(r);
    }

    public void setOnDragSortListener(DragSortListener listener) {
        this.dragSortListener = listener;
    }

    /**
     * Wraps the given listener. The long click is declined once the gesture's release has disarmed
     * it, or while an elastic end is open. An accepted long click reaches the listener only when
     * more than 200ms have passed since the previous one; otherwise true is returned without
     * calling it, and every accepted event restarts that window.
     */
    @Override
    public void setOnItemLongClickListener(final OnItemLongClickListener longClickListener) {
        super.setOnItemLongClickListener(new OnItemLongClickListener() {

            long lastClickTime;

            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (longClickListener != null) {
                    if (longPressArmed && isHeaderOrFooterShown()) {
                        return false;
                    } else if (!longPressArmed) {
                        return false;
                    }

                    boolean ret = true;
                    if (System.currentTimeMillis() - lastClickTime > 200) {
                        ret = longClickListener.onItemLongClick(parent, view, position, id);
                    }
                    lastClickTime = System.currentTimeMillis();
                    return ret;
                }
                return false;
            }
        });
    }

    @Override
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        // Replaces all registered listeners with this one, or with none for null, while the list
        // stays registered with the superclass.
        scrollListeners.clear();
        if (onScrollListener != null)
            scrollListeners.add(onScrollListener);
        super.setOnScrollListener(this);
    }

    /**
     * Larger values make the footer stiffer; see headerTouchScale for the arithmetic.
     */
    public void setOverscrollFooterTouchScale(float scale) {
        footerTouchScale = scale;
    }

    public void setOverscrollHeaderTouchScale(float scale) {
        headerTouchScale = scale;
    }

    /**
     * The same listener also decides when layoutChildren and onLayout may run.
     */
    public void setPreHandleEventListener(PreHandleEventListener listener) {
        preHandleListener = listener;
    }

    public void setPullToRefreshEnable(boolean enable) {
        pullToRefreshEnabled = enable;
    }

    public void setPullToRefreshListener(PullRefreshListener listener) {
        refreshListener = listener;
    }

    @Override
    public boolean shouldDelayChildPressedState() {

        // Rows show no pressed state while a gesture is horizontal or started in the header, is
        // claimed, or has a press reset pending.
        return startedInHeader || handledByListener || pendingPressReset || super.shouldDelayChildPressedState();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // An adapter that does not implement the interface leaves any earlier sort listener in
        // place.
        if (adapter instanceof DragSortListener) {
            setOnDragSortListener((DragSortListener) adapter);
        }
    }
}
