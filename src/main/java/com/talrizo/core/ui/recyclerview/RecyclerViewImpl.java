/*
 * Extends RecyclerView with one header slot and one footer slot, pull-to-refresh, elastic
 * stretching at both ends, and drag-to-reorder drawn as a floating bitmap. Callers set data
 * through setVerticalAdapter or setHorizontalAdapter. These install a LinearLayoutManager, wrap
 * the adapter in a HeaderFooterAdapter around the two root layouts built in init, and register an
 * AdapterObserver that forwards changes to that wrapper. dispatchTouchEvent stretches the header
 * or footer length while a finger moves. On release, triggerRefreshIfNeeded decides whether to
 * hold a refresh, and startSettleScroll animates the lengths back. computeScroll applies those
 * animations frame by frame and runs drag edge autoscroll, and the horizontal flag picks the axis
 * for every step.
 */
package com.talrizo.core.ui.recyclerview;

import com.talrizo.core.ui.adapter.ItemDecorView;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ScrollerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrizo.core.app.annotation.AnnotationUtil;
import com.talrizo.core.thread.MainThreadUtil;

import java.lang.ref.WeakReference;

/**
 * The header and footer root layouts are created once in init and handed to each new
 * HeaderFooterAdapter, so views added to the above/below slots stay in place across adapter
 * changes.
 */
public class RecyclerViewImpl extends RecyclerView {
    /**
     * STATE_HEADER_REFRESH holds the header open at getRefreshHeight, and STATE_DROP_SORT sends
     * moves to drag handling. In STATE_NONE, startSettleScroll brings both header and footer back
     * to zero length.
     */
    enum State {
        STATE_NONE, STATE_HEADER_REFRESH, STATE_DROP_SORT

    }

    /**
     * Registered on the caller's adapter and forwards each change to the wrapping adapter captured
     * at registration. Both targets are held weakly, so once either one is collected, the matching
     * calls do nothing.
     */
    private static class AdapterObserver extends AdapterDataObserver {
        WeakReference<RecyclerViewImpl> implRef;
        WeakReference<Adapter> adapterRef;

        public AdapterObserver(RecyclerViewImpl impl, Adapter adapter) {
            implRef = new WeakReference<>(impl);
            adapterRef = new WeakReference<>(adapter);
        }

        @Override
        public void onChanged() {
            RecyclerViewImpl impl = implRef != null ? implRef.get() : null;
            if (impl != null) impl.onDataChanged();

            // On a full change, the view is told first, then the wrapped ItemAdapter, and
            // only then does the wrapping adapter rebind.
            Adapter adapter = adapterRef != null ? adapterRef.get() : null;
            if (adapter instanceof HeaderFooterAdapter) {
                Adapter wrapped = ((HeaderFooterAdapter) adapter).wrapped;
                if (wrapped instanceof ItemAdapter) {
                    ((ItemAdapter) wrapped).onDataPrepared();
                }
            }

            if (adapter != null) adapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // Positions are forwarded exactly as given; no offset for the header slot is added
            // here.
            Adapter adapter = adapterRef != null ? adapterRef.get() : null;
            if (adapter != null) adapter.notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            Adapter adapter = adapterRef != null ? adapterRef.get() : null;
            if (adapter != null) adapter.notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            Adapter adapter = adapterRef != null ? adapterRef.get() : null;
            if (adapter != null) adapter.notifyItemMoved(fromPosition, toPosition);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            Adapter adapter = adapterRef != null ? adapterRef.get() : null;
            if (adapter != null) adapter.notifyItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            Adapter adapter = adapterRef != null ? adapterRef.get() : null;
            if (adapter != null) adapter.notifyItemRangeChanged(positionStart, itemCount, payload);
        }
    }

    /**
     * onDragSortChange gets positions with the header slot already subtracted, and it is called
     * only when both ends fall inside the caller's items. onDragSortEnd fires from stopDragSort
     * only while a drag is active.
     */
    public interface DragSortListener {
        View onGetDragView(ViewGroup dragLayer, int position);

        void onDragSortChange(int fromPosition, int toPosition);

        void onDragSortEnd();

    }

    /** Told by an adapter's data changes (ViewHolderAdapter). */
    public interface DataObserver {
        void onItemRangeChanged(int positionStart, int itemCount);

        void onDataSetChanged();
    }

    /**
     * getRefreshHeight is both the pull length that starts a refresh and the length the header
     * holds while refreshing. updateRefreshHeader is called from setHeaderLength with the visible
     * pull length, the refreshing flag, and whether a header animation is still running.
     */
    public interface RefreshListener {
        int getRefreshHeight();

        void updateRefreshHeader(HeaderImpl head, int headerLength, boolean refreshing, boolean afterTouch);

        void onRefresh();
    }

    /**
     * A move is offered to onPreHandleEvent only while the header and footer are both closed,
     * during a refresh, or after an earlier move was claimed. A true result consumes the event and
     * stops the parent from intercepting. onPreHandleEventEnd fires on release once anything was
     * claimed. When isLayoutAllowed returns false, onLayout is skipped entirely.
     */
    public interface PreHandleListener {
        boolean onPreHandleEvent(MotionEvent event, float deltaRawX, float deltaRawY, float totalDeltaRawX, float totalDeltaRawY, boolean headerVisible, boolean footerVisible);

        boolean isLayoutAllowed();

        void onPreHandleEventEnd(MotionEvent event);
    }

    /**
     * Overwritten by the adapter setters; setAdapter always picks vertical.
     */
    protected boolean horizontal = true;
    /**
     * Master switch read by isBoundEnabled. The two per-axis flags below matter only while this is
     * true, and only the one for the current axis is used.
     */
    private boolean boundsEnabled = true;
    private boolean boundHorizontalEnabled = false;
    private boolean boundVerticalEnabled = true;
    private boolean pullToRefreshEnabled = true;

    /**
     * When true, moves still update the tracking totals but skip stretching, drag and
     * pre-handling, and go straight to RecyclerView. It is set on a down inside the above-header
     * strip, on a first move that runs across the scroll axis, or by a child's request while the
     * header is closed. It is cleared on release.
     */
    private boolean interceptDisallowed = false;
    /**
     * Makes the axis-lock decision in dispatchTouchEvent happen once per gesture.
     */
    private boolean firstMoveFlag = true;
    State state = State.STATE_NONE;

    /**
     * Snapshot of the dragged item, drawn at the current drag offset.
     */
    Bitmap dragBitmap;
    /**
     * Size of the floating item, used to keep its far edge inside the space between the header and
     * footer roots.
     */
    int dragHeight;
    int dragWidth;
    int dragOffsetX; // at what x offset the float is
    int dragOffsetY; // at what y offset the float is
    // Offset of the touch point inside the dragged item
    int touchOffsetX;
    int touchOffsetY;

    /**
     * Adapter position, counting the header slot, where the hidden placeholder sits during a drag.
     */
    int dragPosition;

    /**
     * View-local coordinates of the active pointer at the last event. updateDragPosition also uses
     * the cross-axis value as the hit-test coordinate.
     */
    private float lastTouchX;
    private float lastTouchY;

    private float touchDistance;
    /**
     * Sums of absolute movement since the down event. They lock the gesture axis and gate drag
     * autoscroll behind touchSlop.
     */
    private float totalAbsDx;
    private float totalAbsDy;
    private float touchSlop;

    /**
     * INVALID_POINTER between gestures. Moves are then ignored, and a pointer-up only starts a
     * settle.
     */
    private int activePointerId = INVALID_POINTER;

    /**
     * Screen coordinates of the active pointer, rebuilt from the local position, so switching
     * pointers does not make the raw deltas jump.
     */
    private float lastRawX;
    private float lastRawY;

    /**
     * Running sums of absolute raw deltas, passed to PreHandleListener as gesture totals.
     */
    private float totalRawDx;

    private float totalRawDy;

    /**
     * Set when a move stretched the header or footer. When a later move no longer stretches, the
     * event is rewritten to ACTION_DOWN so RecyclerView restarts its own scroll from the current
     * point.
     */
    private boolean movedFlag;
    private boolean scrollingFlag;
    /**
     * Limits each gesture to one synthetic ACTION_CANCEL sent to the base class when stretching
     * starts.
     */
    private boolean dispatchedCancel;
    /**
     * Once a PreHandleListener claims a move, later moves keep being offered to it even if the
     * header or footer is open, and its end callback runs on release.
     */
    private boolean preHandled;

    float dragEdgeStart; // start for scroll min offset
    float dragEdgeEnd; // end for scroll min offset
    float scrollSpeedBase; // base scroll speed
    float scrollSpeedMin; // min scroll speed

    /**
     * The caller's adapter before wrapping. getAdapter returns the HeaderFooterAdapter instead.
     */
    Adapter adapterWrapped;

    HeaderImpl header; // the header view

    FooterImpl footer; // the footer view

    private ScrollerCompat headerScroller; // for header scroll and rebound
    private ScrollerCompat footerScroller; // for footer scroll and rebound


    private DragSortListener dragSortListener;
    private RefreshListener refreshListener;
    private PreHandleListener preHandleListener;

    /**
     * headerRootLayout holds aboveHeader, header and belowHeader in that order, and
     * footerRootLayout holds aboveFooter, footer and belowFooter. Only the header and footer
     * lengths change; the above and below slots keep their content size.
     */
    LinearLayout headerRootLayout, footerRootLayout, aboveHeader, belowHeader, aboveFooter, belowFooter;


    /**
     * Marks that no pointer is being tracked.
     */
    private static final int INVALID_POINTER = -1;

    /**
     * True from down to release. While true, computeScroll ignores both scrollers, so the finger
     * alone sets the header and footer lengths.
     */
    private boolean touchActive;

    /**
     * Each constructor ends in init, so the root layouts and scrollers exist before any adapter or
     * touch arrives.
     */
    public RecyclerViewImpl(Context context) {
        super(context);
        init(context, null);
    }

    public RecyclerViewImpl(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RecyclerViewImpl(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Runs on release. The pull length is the header's bottom edge minus the above-header strip.
     * For example, with a refresh height of 120, a header bottom of 200 and a strip of 60, the
     * pull is 140, which is at least 120, so a refresh starts. onRefresh is posted 250 ms later. A
     * settle always follows, and the result says whether it started an animation, which lets the
     * caller cancel the release event.
     */
    private boolean triggerRefreshIfNeeded() {
        boolean canRefresh = state == State.STATE_NONE && refreshListener != null && refreshListener.getRefreshHeight() <= header.getBottom() - aboveHeader.getHeight();
        if (pullToRefreshEnabled && canRefresh) {
            state = State.STATE_HEADER_REFRESH;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (refreshListener != null) refreshListener.onRefresh();
                }
            }, 250);
        }

        return this.startSettleScroll();
    }

    /**
     * True when the footer root is attached and its right edge (or bottom edge) lies within the
     * width (or height) plus the scroll offset.
     */
    private boolean isFooterVisible() {
        View footerRoot = getFooterRoot();
        if (footerRoot == null || footerRoot.getParent() == null) return false;
        if (horizontal) {
            return footerRoot.getRight() <= getWidth() + getScrollX();
        } else {
            return footerRoot.getBottom() <= getHeight() + getScrollY();
        }

    }

    /**
     * Both edges must be at or after the start edge, so the header counts as visible only while
     * the list has not scrolled past it. After 30 px of vertical scroll the top is -30, so this
     * returns false and pulling no longer stretches the header.
     */
    private boolean isHeaderVisible() {
        View headerRoot = getHeaderRoot();
        if (headerRoot == null || headerRoot.getParent() == null) return false;
        if (horizontal) {
            return headerRoot.getLeft() >= 0 && headerRoot.getRight() >= 0;
        } else {
            return headerRoot.getTop() >= 0 && headerRoot.getBottom() >= 0;
        }
    }

    /**
     * Matches on the scroll axis only and converts a child index to an adapter position. For
     * example, with children starting at y 0, 100 and 200 and a first visible position of 5, y=150
     * hits index 1 and returns 6. If no child matches, it returns 0.
     */
    private int findPressedIndex(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (horizontal) {
                if (x >= child.getLeft() && x < child.getRight()) return i + getFirstVisiblePosition();
            } else {
                if (y >= child.getTop() && y <= child.getBottom()) return i + getFirstVisiblePosition();
            }
        }
        return 0;
    }

    /**
     * Unlike findPressedIndex, checks both axes and returns the child view itself, or null when
     * the point is in a gap.
     */
    private View findPressedItem(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y <= child.getBottom()) return child;
        }
        return null;
    }

    private View getFooterRoot() {
        final View footerRoot;
        // When the layout is wrapped in a ItemDecorView, the wrapper is what the RecyclerView holds as
        // a child, so bounds and attachment are read from it.
        if (footerRootLayout.getParent() instanceof ItemDecorView) {
            footerRoot = (View) footerRootLayout.getParent();
        } else {
            footerRoot = footerRootLayout;
        }
        return footerRoot;
    }

    /**
     * Resolves the header the same way getFooterRoot resolves the footer. Every visibility and
     * clamping check goes through these two methods.
     */
    private View getHeaderRoot() {
        final View headerRoot;
        if (headerRootLayout.getParent() instanceof ItemDecorView) {
            headerRoot = (View) headerRootLayout.getParent();
        } else {
            headerRoot = headerRootLayout;
        }
        return headerRoot;
    }

    /**
     * The six layouts are nested before any adapter exists, so inflating into the slots works
     * right after construction. Platform overscroll effects are turned off, so edge feedback comes
     * only from the header and footer stretch.
     */
    private void init(Context context, @Nullable AttributeSet attrs) {
        headerRootLayout = new LinearLayout(context);
        footerRootLayout = new LinearLayout(context);
        aboveHeader = new LinearLayout(context);
        belowHeader = new LinearLayout(context);
        aboveFooter = new LinearLayout(context);
        belowFooter = new LinearLayout(context);
        header = new HeaderImpl(context);
        footer = new FooterImpl(context);

        headerRootLayout.addView(aboveHeader);
        headerRootLayout.addView(header);
        headerRootLayout.addView(belowHeader);
        footerRootLayout.addView(aboveFooter);
        footerRootLayout.addView(footer);
        footerRootLayout.addView(belowFooter);

        headerScroller = ScrollerCompat.create(getContext());
        footerScroller = ScrollerCompat.create(getContext());
        // Used only to gate drag autoscroll. Axis locking does not compare against it.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        setOverScrollMode(OVER_SCROLL_NEVER);
        setFocusable(false);
    }

    /**
     * The header settles first, toward the refresh height while refreshing, otherwise toward zero.
     * The footer is animated only when the header already matches its target, and only toward
     * zero. Lengths ride in the scroller's y channel, and computeScroll reads getCurrY. Duration
     * is proportional to distance with a 500 ms floor. For example, with a height of 1200, a 300
     * px header takes max(250, 500) = 500 ms, and 1800 px takes 1500 ms.
     */
    private boolean startSettleScroll() {
        int h = this.header.getLength();
        int targetH = this.state == State.STATE_HEADER_REFRESH && this.refreshListener != null ? this.refreshListener.getRefreshHeight() : 0;
        int f = this.footer.getLength();
        // Only the header animation is reset here; a running footer animation continues.
        this.headerScroller.abortAnimation();
        if (h != targetH) {
            float distance = targetH - h;
            int duration = (int) Math.max(1000f * Math.abs(distance) / getHeight(), 500);
            headerScroller.startScroll(0, h, 0, (int) distance, duration);
            ViewCompat.postInvalidateOnAnimation(this);
            return true;
        }
        if (f != 0) {
            float distance = 0 - f;
            int duration = (int) Math.max(1000f * Math.abs(distance) / getHeight(), 500);
            footerScroller.startScroll(0, f, 0, (int) distance, duration);
            ViewCompat.postInvalidateOnAnimation(this);
            return true;
        }
        return false;
    }

    /**
     * Clamps the floating item between the header root's far edge and the footer root's near edge.
     * For example, vertically with a header bottom of 100, a footer top of 900 and a dragHeight of
     * 80, dragOffsetY stays in [100, 820]. The drop target is the child under the item's midpoint.
     * The listener is told only when both ends fall inside the caller's items, but the placeholder
     * always moves and the view is redrawn.
     */
    private void updateDragPosition() {
        View headerRoot = getHeaderRoot();
        View footerRoot = getFooterRoot();

        final int minOffsetX = headerRoot.getParent() == null ? 0 : headerRoot.getRight();
        int r = (footerRoot.getParent() != null && footerRoot.getLeft() > 0) ? footerRoot.getLeft() : getWidth();
        final int maxOffsetX = r - dragWidth;
        final int minOffsetY = headerRoot.getParent() == null ? 0 : headerRoot.getBottom();
        int b = (footerRoot.getParent() != null && footerRoot.getTop() > 0) ? footerRoot.getTop() : getHeight();
        final int maxOffsetY = b - dragHeight;

        dragOffsetX = Math.max(minOffsetX, Math.min(dragOffsetX, maxOffsetX));
        dragOffsetY = Math.max(minOffsetY, Math.min(dragOffsetY, maxOffsetY));


        int dropPosition = horizontal ?
                findPressedIndex(dragOffsetX + (dragWidth >> 1), lastTouchY) :
                findPressedIndex(lastTouchX, dragOffsetY + (dragHeight >> 1));
        if (dropPosition != dragPosition) {
            if (dragSortListener != null) {
                int from = dragPosition - getHeaderViewsCount();
                int to = dropPosition - getHeaderViewsCount();
                // With a wrapper count of 12 and one header and one footer slot there are 10
                // caller items, so both from and to must fall in 0..9.
                boolean invade = from < 0 | to < 0 | to >= getAdapter().getItemCount() - getHeaderViewsCount() - getFooterViewsCount();
                if (!invade) {
                    dragSortListener.onDragSortChange(from, to);
                }
            }
            // The placeholder moves even when the listener was skipped, so the next comparison
            // starts from the new slot.
            dragPosition = dropPosition;
            updateDragPlaceHolder(dragPosition);
        }
        invalidate();
    }

    /**
     * Clamps at zero with no upper bound. setLengthReal runs only when the value changes.
     */
    private void setFooterLength(int h) {
        if (h < 0) h = 0;
        if (h >= 0 && h != footer.getLength()) {
            footer.setLengthReal(h);
        }
    }

    /**
     * Clamps to [0, viewport length along the axis]. The refresh listener is updated on every
     * call, even when the length did not change, as long as pull-to-refresh is enabled.
     */
    private void setHeaderLength(int h) {
        h = Math.min(h, horizontal ? getWidth() : getHeight());
        h = Math.max(0, h);
        if (h >= 0 && h != header.getLength()) {
            header.setLengthReal(h);
        }
        if (pullToRefreshEnabled && refreshListener != null) {
            refreshListener.updateRefreshHeader(header, header.getBottom() - aboveHeader.getHeight(), state == State.STATE_HEADER_REFRESH, !headerScroller.isFinished());
        }
    }

    /**
     * Hides the child whose index matches dropPosition minus the first visible position, and shows
     * every other child. Outside STATE_DROP_SORT, or with -1, all children become visible.
     */
    private void updateDragPlaceHolder(int dropPosition) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility((state == State.STATE_DROP_SORT && dropPosition - getFirstVisiblePosition() == i) ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Sets every nested layout to the scroll axis and makes the four slots fill the cross axis.
     * The vertical branch copies the header root's current height into the slot params, or uses
     * WRAP_CONTENT when it has no params yet. A root already wrapped in an ItemDecorView needs
     * RelativeLayout params.
     */
    private void updateOrizentation(boolean horizontal) {
        if (horizontal) {
            aboveHeader.setOrientation(LinearLayout.HORIZONTAL);
            header.setOrientation(true);
            belowHeader.setOrientation(LinearLayout.HORIZONTAL);
            aboveFooter.setOrientation(LinearLayout.HORIZONTAL);
            footer.setOrientation(true);
            belowFooter.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            aboveHeader.setLayoutParams(p);
            belowHeader.setLayoutParams(p);
            aboveFooter.setLayoutParams(p);
            belowFooter.setLayoutParams(p);
            headerRootLayout.setOrientation(LinearLayout.HORIZONTAL);
            footerRootLayout.setOrientation(LinearLayout.HORIZONTAL);
            if (headerRootLayout.getParent() instanceof ItemDecorView) {
                // A root wrapped in a ItemDecorView gets RelativeLayout params and keeps its width
                // along the scroll axis.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(headerRootLayout.getLayoutParams() != null ? headerRootLayout.getLayoutParams().width : ViewGroup.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                headerRootLayout.setLayoutParams(lp);
            }
        } else {
            aboveHeader.setOrientation(LinearLayout.VERTICAL);
            header.setOrientation(false);
            belowHeader.setOrientation(LinearLayout.VERTICAL);
            aboveFooter.setOrientation(LinearLayout.VERTICAL);
            footer.setOrientation(false);
            belowFooter.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerRootLayout.getLayoutParams() != null ? headerRootLayout.getLayoutParams().height : ViewGroup.LayoutParams.WRAP_CONTENT);
            aboveHeader.setLayoutParams(p);
            belowHeader.setLayoutParams(p);
            aboveFooter.setLayoutParams(p);
            belowFooter.setLayoutParams(p);
            headerRootLayout.setOrientation(LinearLayout.VERTICAL);
            footerRootLayout.setOrientation(LinearLayout.VERTICAL);
            if (headerRootLayout.getParent() instanceof ItemDecorView) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                headerRootLayout.setLayoutParams(lp);
            }
        }
    }

    public void addAboveFooterView(int id) {
        LayoutInflater li = LayoutInflater.from(getContext());
        View view = li.inflate(id, getBelowHeader(), false);
        addAboveFooterView(view);
    }

    /**
     * Inflates with the target slot as parent so layout_ attributes resolve as LinearLayout
     * params, without attaching; the View overload then adds the view.
     */
    public void addAboveHeaderView(int id) {
        LayoutInflater li = LayoutInflater.from(getContext());
        View view = li.inflate(id, getAboveHeader(), false);
        addAboveHeaderView(view);
    }

    public void addBelowFooterView(int id) {
        LayoutInflater li = LayoutInflater.from(getContext());
        View view = li.inflate(id, getBelowFooter(), false);
        addBelowFooterView(view);
    }

    public void addBelowHeaderView(int id) {
        LayoutInflater li = LayoutInflater.from(getContext());
        View view = li.inflate(id, getBelowHeader(), false);
        addBelowHeaderView(view);
    }

    /**
     * Binds the annotated views and click handlers of the target to the
     * header and footer layouts.
     *
     * @param target The object holding the annotations.
     */
    public void bindTarget(Object target) {
        // Both root layouts are searched, so annotated ids may live in either the header or the
        // footer side.
        AnnotationUtil.bindView(target, footerRootLayout);
        AnnotationUtil.bindClick(target, footerRootLayout);

        AnnotationUtil.bindView(target, headerRootLayout);
        AnnotationUtil.bindClick(target, headerRootLayout);
    }

    /**
     * Called during each draw. While no finger is down, each running scroller sets its length and
     * schedules another frame. In STATE_DROP_SORT, once movement has passed touchSlop and the item
     * touches an edge zone, the list is re-anchored by a speed offset and the method returns early
     * without super.computeScroll. The invalidate inside updateDragPosition brings the next frame,
     * so autoscroll repeats for as long as the item stays in the zone.
     */
    @Override
    public void computeScroll() {
        if (!touchActive && headerScroller.computeScrollOffset()) {
            setHeaderLength(headerScroller.getCurrY());
            ViewCompat.postInvalidateOnAnimation(this);
        }
        if (!touchActive && footerScroller.computeScrollOffset()) {
            setFooterLength(footerScroller.getCurrY());
            ViewCompat.postInvalidateOnAnimation(this);
        }

        if (state == State.STATE_DROP_SORT) {
            if (horizontal) {
                if (totalAbsDx >= touchSlop) {
                    boolean needScrollLeft = dragOffsetX <= dragEdgeStart;
                    boolean needScrollRight = dragOffsetX + dragWidth >= getWidth() - dragEdgeEnd;
                    // Scrolls toward the start only when the item is not at position 0 and the
                    // header row has already left the screen.
                    if (needScrollLeft && dragPosition > 0 && getFirstVisiblePosition() >= getHeaderViewsCount()) {
                        // Speed falls linearly from scrollSpeedBase at the edge to scrollSpeedMin
                        // at the zone's inner boundary. With a base of 20, a min of 4 and
                        // dragEdgeStart 100, an offset of 25 gives 20 - 16 × 0.25 = 16 px per
                        // frame. The division is done in float.
                        int speed = (int) (scrollSpeedBase - (scrollSpeedBase - scrollSpeedMin) * (dragOffsetX / dragEdgeStart));
                        View child = getChildAt(dragPosition - getFirstVisiblePosition());
                        if (child != null) {
                            setSelectionFromTop(dragPosition, child.getLeft() + speed);
                            updateDragPosition();
                        }
                        updateDragPosition();
                        return;
                    } else if (needScrollRight && dragPosition < getAdapter().getItemCount() - getFooterViewsCount()) {
                        int speed = (int) (scrollSpeedBase - (scrollSpeedBase - scrollSpeedMin) * ((getWidth() - (dragOffsetX + dragWidth)) / dragEdgeEnd));
                        View child = getChildAt(dragPosition - getFirstVisiblePosition());
                        if (child != null) {
                            setSelectionFromTop(dragPosition, child.getLeft() - speed);
                            updateDragPosition();
                        }
                        updateDragPosition();
                        return;
                    }
                }
            } else {
                if (totalAbsDy >= touchSlop) {
                    boolean needScrollTop = dragOffsetY <= dragEdgeStart;
                    boolean needScrollBottom = dragOffsetY + dragHeight >= getHeight() - dragEdgeEnd;
                    if (needScrollTop && dragPosition > 0 && getFirstVisiblePosition() >= getHeaderViewsCount()) {
                        // Same formula on the vertical axis. For example, dragOffsetY 0 gives the
                        // full base speed, and an offset equal to dragEdgeStart gives
                        // scrollSpeedMin.
                        int speed = (int) (scrollSpeedBase - (scrollSpeedBase - scrollSpeedMin) * (dragOffsetY / dragEdgeStart));
                        View child = getChildAt(dragPosition - getFirstVisiblePosition());
                        if (child != null) {
                            setSelectionFromTop(dragPosition, child.getTop() + speed);
                            updateDragPosition();
                        }
                        return;
                    } else if (needScrollBottom && dragPosition < getAdapter().getItemCount() - getFooterViewsCount()) {
                        // The distance is measured from the bottom edge. With a height of 1000,
                        // dragOffsetY 880, dragHeight 100 and dragEdgeEnd 100, the gap is 20,
                        // giving 20 - 16 × 0.2 = 16 with the numbers above.
                        int speed = (int) (scrollSpeedBase - (scrollSpeedBase - scrollSpeedMin) * ((getHeight() - (dragOffsetY + dragHeight)) / dragEdgeEnd));
                        View child = getChildAt(dragPosition - getFirstVisiblePosition());
                        if (child != null) {
                            setSelectionFromTop(dragPosition, child.getTop() - speed);
                            updateDragPosition();

                        }
                        return;
                    }
                }
            }
        }

        super.computeScroll();
    }

    /**
     * The bitmap is drawn after the children so it sits on top. Only the scroll-axis offset is
     * applied, and the cross axis stays at 0.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragBitmap != null) {
            if (horizontal) {
                canvas.save();
                canvas.translate(dragOffsetX, 0);
                canvas.drawBitmap(dragBitmap, 0, 0, null);
                canvas.restore();
            } else {
                canvas.save();
                canvas.translate(0, dragOffsetY);
                canvas.drawBitmap(dragBitmap, 0, 0, null);
                canvas.restore();
            }
        }
    }

    /**
     * Tracks the gesture and may consume moves for dragging, pre-handling or stretching. Otherwise
     * the event, possibly rewritten to CANCEL or DOWN, goes on to RecyclerView.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                this.touchActive = true;
                // A down inside the above-header strip opts the whole gesture out of custom
                // handling. For example, with a 60 px strip, touching at y=40 vertically does so.
                interceptDisallowed = horizontal ? ev.getX() <= aboveHeader.getRight() : ev.getY() <= aboveHeader.getBottom();
                this.firstMoveFlag = true;
                activePointerId = ev.getPointerId(0);
                lastTouchX = ev.getX();
                lastTouchY = ev.getY();
                totalAbsDx = 0;
                totalAbsDy = 0;
                lastRawX = ev.getRawX();
                lastRawY = ev.getRawY();
                totalRawDx = 0;
                totalRawDy = 0;
                movedFlag = false;
                scrollingFlag = false;
                dispatchedCancel = false;
                preHandled = false;
                // Stopping both animations lets the finger catch a settling header mid-flight.
                this.headerScroller.abortAnimation();
                this.footerScroller.abortAnimation();
                break;
            }
            case MotionEvent.ACTION_MOVE: {

                if (activePointerId == INVALID_POINTER) {
                    break;
                }

                final int pointerIndex = ev.findPointerIndex(activePointerId);
                final float x = ev.getX(pointerIndex);
                final float y = ev.getY(pointerIndex);
                final float dx = x - lastTouchX;
                final float dy = y - lastTouchY;
                lastTouchX = x;
                lastTouchY = y;
                this.totalAbsDx += Math.abs(dx);
                this.totalAbsDy += Math.abs(dy);
                this.touchDistance = (float) Math.sqrt(dx * dx + dy * dy);

                // getRawX refers to the first pointer, so the raw offset is added to the active
                // pointer's local position. For example, with raw 500, local 100 and an active
                // pointer at local 180, rawx is 580.
                final float rawx = ev.getRawX() - ev.getX() + x;
                final float rawy = ev.getRawY() - ev.getY() + y;

                final float rawdx = rawx - lastRawX;
                final float rawdy = rawy - lastRawY;
                lastRawX = rawx;
                lastRawY = rawy;
                this.totalRawDx += Math.abs(rawdx);
                this.totalRawDy += Math.abs(rawdy);

                if (interceptDisallowed) {
                    break;
                }

                final float delta = horizontal ? dx : dy;

                // The item follows the finger minus the grab offset, and the event is consumed so
                // the list does not scroll.
                if (state == State.STATE_DROP_SORT) {
                    this.dragOffsetX = (int) (x - touchOffsetX);
                    this.dragOffsetY = (int) (y - touchOffsetY);
                    updateDragPosition();
                    return true;
                }

                if (preHandled || (header.getLength() == 0 && footer.getLength() == 0) || (state == State.STATE_HEADER_REFRESH)) {
                    if (this.preHandleListener != null) {
                        // Visibility is reported only after some vertical movement. totalAbsDy is
                        // used even on the horizontal axis.
                        boolean headerVisible = totalAbsDy > 0 && this.isHeaderVisible();
                        boolean footerVisible = totalAbsDy > 0 && this.isFooterVisible();
                        if (this.preHandleListener.onPreHandleEvent(ev, rawdx, rawdy, totalRawDx, totalRawDy, headerVisible, footerVisible)) {
                            preHandled = true;
                            getParent().requestDisallowInterceptTouchEvent(true);
                            return true;
                        }
                    }
                }
                // The axis is locked on the first move where both totals are non-zero, and ties go
                // to the scroll axis. For example, vertically with totals dy 12 and dx 5 the
                // gesture is kept, while dx 12 and dy 5 sets interceptDisallowed and lets the
                // parent intercept. Here true means handing the gesture away, so the parent is
                // told it may intercept.
                if (this.totalAbsDx != 0 && this.totalAbsDy != 0) {
                    if (firstMoveFlag) {
                        firstMoveFlag = false;
                        if (horizontal) {
                            if (this.totalAbsDx >= this.totalAbsDy) {
                                interceptDisallowed = false;
                            } else {
                                interceptDisallowed = true;
                            }
                        } else {
                            if (this.totalAbsDy >= this.totalAbsDx) {
                                interceptDisallowed = false;
                            } else {
                                interceptDisallowed = true;
                            }
                        }
                        if (interceptDisallowed) {
                            getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                        } else {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                }

                if (delta != 0) {
                    // Stretches the header when pulling outward, or when moving back while it is
                    // still open. This applies only if stretching or refresh is enabled and the
                    // header row sits at the start edge.
                    if ((isBoundEnabled() || pullToRefreshEnabled) && isHeaderVisible() && (delta > 0 || header.getLength() > 0)) { //下拉...
                        // Pulling outward is damped to a quarter of the finger travel, but pulling
                        // back is not. A delta of 40 grows the header by 10, while a delta of -40
                        // shrinks it by 40. setHeaderLength clamps the result at zero.
                        int newH = (int) (delta > 0 ? delta / 4F : delta);
                        setHeaderLength(header.getLength() + newH);
                        movedFlag = true;
                        scrollingFlag = true;
                        // The first stretch of a gesture sends one cancelled copy to the base
                        // class so children drop their pressed state and RecyclerView stops its
                        // own drag.
                        if (!dispatchedCancel) {
                            dispatchedCancel = true;
                            scrollingFlag = false;
                            MotionEvent ev1 = MotionEvent.obtain(ev);
                            ev1.setAction(MotionEvent.ACTION_CANCEL);
                            super.dispatchTouchEvent(ev1);
                        }
                    } else if (isBoundEnabled() && isFooterVisible() && (delta < 0 || footer.getLength() > 0)) { //上提
                        // The footer gets the same damping. A delta of -40 gives newH = -10, so the
                        // footer grows by 10 and the children shift up by the same 10 to stay
                        // under the finger.
                        int newH = (int) (delta < 0 ? delta / 4F : delta);
                        setFooterLength(footer.getLength() - newH);
                        if (horizontal) {
                            // Shifting the children keeps the last items attached to the growing
                            // footer instead of leaving a gap.
                            this.offsetChildrenHorizontal(newH);
                        } else {
                            this.offsetChildrenVertical(newH);
                        }
                        // Calls onScrollChanged with zeros so scroll hooks run after the manual
                        // child shift.
                        onScrollChanged(0, 0, 0, 0);
                        movedFlag = true;
                        scrollingFlag = true;
                        if (!dispatchedCancel) {
                            dispatchedCancel = true;
                            scrollingFlag = false;
                            MotionEvent ev1 = MotionEvent.obtain(ev);
                            ev1.setAction(MotionEvent.ACTION_CANCEL);
                            super.dispatchTouchEvent(ev1);
                        }
                    } else {
                        if (movedFlag) {
                            movedFlag = false;
                            ev.setAction(MotionEvent.ACTION_DOWN);
                        }
                        break;
                    }
                    // Stretching consumes the move; the base class does not see it.
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE: {
                this.touchActive = false;
                interceptDisallowed = false;
                this.activePointerId = INVALID_POINTER;
                // Ending a drag turns the release into a cancel so the dropped item does not
                // register a click.
                if (state == State.STATE_DROP_SORT) {
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                // Runs on every release. It also leaves STATE_HEADER_REFRESH, so the header then
                // settles to zero unless this pull triggers a new refresh.
                stopDragSort();
                // If a settle animation started, the release is cancelled for the children so a
                // pull does not end in a click.
                if (triggerRefreshIfNeeded()) {
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                if (preHandled && this.preHandleListener != null) {
                    this.preHandleListener.onPreHandleEventEnd(ev);
                }
                ViewCompat.postInvalidateOnAnimation(this);

                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            }
            // The new pointer takes over, and the last positions are reset to it so the next delta
            // does not jump.
            case MotionEvent.ACTION_POINTER_DOWN: {
                final int newPointerIndex = ev.getActionIndex();
                lastTouchX = ev.getX(newPointerIndex);
                lastTouchY = ev.getY(newPointerIndex);
                lastRawX = lastTouchX + (ev.getRawX() - ev.getX());
                lastRawY = lastTouchY + (ev.getRawY() - ev.getY());
                activePointerId = ev.getPointerId(newPointerIndex);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                if (activePointerId == INVALID_POINTER) {
                    // With no active pointer, only a settle is started.
                    triggerRefreshIfNeeded();
                    break;
                }
                final int pointerIndex = ev.getActionIndex();
                final int pointerId = ev.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    lastTouchX = (int) ev.getX(newPointerIndex);
                    lastTouchY = (int) ev.getY(newPointerIndex);
                    lastRawX = lastTouchX + (ev.getRawX() - ev.getX());
                    lastRawY = lastTouchY + (ev.getRawY() - ev.getY());
                    activePointerId = ev.getPointerId(newPointerIndex);
                }
                break;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    @Keep
    protected View findViewTraversal(int id) {
        if (id == getId()) {
            return this;
        }
        boolean hasHead = false;
        boolean hasFooter = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            View v;
            v = child.findViewById(id);
            if (v != null) {
                return v;
            }
            hasHead |= child == headerRootLayout;
            hasFooter |= child == footerRootLayout;
        }
        if (!hasHead) {
            View v = headerRootLayout.findViewById(id);
            if (v != null) return v;
        }
        if (!hasFooter) {
            View v = footerRootLayout.findViewById(id);
            if (v != null) return v;
        }
        return null;
    }

    /**
     * Bounce needs both the master switch and the flag for the current axis. With the defaults,
     * only vertical bounce is on.
     */
    public boolean isBoundEnabled() {
        if (this.boundsEnabled) {
            return horizontal ? boundHorizontalEnabled : boundVerticalEnabled;
        } else {
            return false;
        }
    }

    public boolean isHeaderRefreshing() {
        return state == State.STATE_HEADER_REFRESH;
    }

    public LinearLayout getAboveFooter() {
        return aboveFooter;
    }

    public LinearLayout getAboveHeader() {
        return aboveHeader;
    }

    public Adapter getAdapterWrapped() {
        return this.adapterWrapped;
    }

    public LinearLayout getBelowFooter() {
        return belowFooter;
    }

    public LinearLayout getBelowHeader() {
        return belowHeader;
    }

    /**
     * These position helpers return adapter positions that count the header slot. They return -1
     * when no LinearLayoutManager is installed, which is the case before any adapter setter has
     * run.
     */
    public int getFirstCompletelyVisiblePosition() {
        LayoutManager m = this.getLayoutManager();
        if (m instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) m).findFirstCompletelyVisibleItemPosition();
        } else {
            return -1;
        }
    }

    public int getFirstVisiblePosition() {
        LayoutManager m = this.getLayoutManager();
        if (m instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) m).findFirstVisibleItemPosition();
        } else {
            return -1;
        }
    }

    /**
     * Fixed at one; drag, autoscroll and scrollToPositionFixed arithmetic all rely on exactly one
     * header slot and one footer slot.
     */
    public int getFooterViewsCount() {
        return 1;
    }

    public LinearLayout getFooter() {
        return aboveFooter;
    }

    public int getHeaderViewsCount() {
        return 1;
    }

    public int getLastCompletelyVisiblePosition() {
        LayoutManager m = this.getLayoutManager();
        if (m instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) m).findLastCompletelyVisibleItemPosition();
        } else {
            return -1;
        }
    }

    public int getLastVisiblePosition() {
        LayoutManager m = this.getLayoutManager();
        if (m instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) m).findLastVisibleItemPosition();
        } else {
            return -1;
        }
    }

    /**
     * Calls onRefresh directly, without entering the refresh state or opening the header.
     */
    public void refreshNow() {
        this.refresh(false);
    }

    /**
     * With no drag active, it still clears the bitmap, resets the state to STATE_NONE and makes
     * every child visible.
     */
    public void stopDragSort() {
        if (state == State.STATE_DROP_SORT && dragSortListener != null) {
            dragSortListener.onDragSortEnd();
        }
        dragBitmap = null;
        state = State.STATE_NONE;
        postInvalidate();
        updateDragPlaceHolder(-1);
    }

    /**
     * In the layout editor preview, attach, detach and draw skip the base class work.
     */
    @Override
    protected void onAttachedToWindow() {
        if (isInEditMode()) {
            return;
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (isInEditMode()) {
            return;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Hook run from AdapterObserver.onChanged, before the wrapped adapter is prepared and the
     * wrapper rebinds.
     */
    protected void onDataChanged() {
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (isInEditMode()) {
            return;
        }
        super.onDraw(canvas);
    }

    /**
     * When the pre-handle listener refuses, the whole layout pass is skipped and the children keep
     * their previous bounds.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (preHandleListener != null && !preHandleListener.isLayoutAllowed()) return;
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Hook run last by both adapter setters, with the caller's unwrapped adapter.
     */
    protected void onSetAdapter(Adapter adapter) {
    }

    /**
     * With true, the header is opened and onRefresh is called through setLoading; with false, only
     * onRefresh is called.
     */
    public void refresh(boolean loading) {
        if (loading) {
            setLoading(true);
        } else {
            if (this.refreshListener != null) this.refreshListener.onRefresh();
        }
    }

    /**
     * While the header is closed, a child asking to keep the gesture also turns off this view's
     * own stretch and drag handling for the rest of that gesture. The flag is only ever set here,
     * and it is reset on down and on release.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        interceptDisallowed |= this.header.getLength() == 0 && this.header.getLength() == 0 && disallowIntercept;
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    /**
     * Adds one for the header slot, so item 3 scrolls to adapter position 4.
     */
    public void scrollToPositionFixed(int id) {
        super.scrollToPosition(id + 1);
    }

    /**
     * Always sets up a vertical list.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        setVerticalAdapter(adapter);
    }

    public void setBoundHorizontalEnable(boolean boundHorizontalEnabled) {
        this.boundHorizontalEnabled = boundHorizontalEnabled;
    }

    public void setBoundVerticalEnable(boolean boundVerticalEnabled) {
        this.boundVerticalEnabled = boundVerticalEnabled;
    }

    public void setBoundsEnable(boolean boundsEnabled) {
        this.boundsEnabled = boundsEnabled;
    }

    /**
     * Layout managers set from outside are ignored. The adapter setters install their own
     * LinearLayoutManager through super, which the position helpers and setSelectionFromTop depend
     * on.
     */
    @Override
    public void setLayoutManager(LayoutManager layout) {
    }

    /**
     * The order matters: the orientation is applied before wrapping, then the wrapper is set, and
     * only then is getAdapter read, so the observer targets the new wrapper. A null adapter still
     * gets a wrapper but no observer.
     */
    public void setHorizontalAdapter(Adapter adapter) {
        horizontal = true;
        updateOrizentation(true);
        super.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false) {
            @Override public LayoutParams generateDefaultLayoutParams() {
                return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
        });
        super.setAdapter(new HeaderFooterAdapter(adapter, headerRootLayout, footerRootLayout, true));
        if (adapter != null) adapter.registerAdapterDataObserver(new AdapterObserver(this, this.getAdapter()));
        this.adapterWrapped = adapter;
        onSetAdapter(adapter);
    }

    /**
     * Work runs on the main thread through a post. Entering the refresh state settles the header
     * open, leaving it settles to zero, and a true value always calls onRefresh, even when already
     * refreshing.
     */
    public void setLoading(final boolean loading) {
        Runnable r = new Runnable() {
            @Override public void run() {
                if (loading && state != State.STATE_HEADER_REFRESH) {
                    state = State.STATE_HEADER_REFRESH;
                    startSettleScroll();
                }
                if (!loading & state != State.STATE_NONE) {
                    state = State.STATE_NONE;
                    startSettleScroll();
                }
                if (loading && refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        };
        // Before measurement, or during a layout pass on API 18 and above, the post waits 200 ms
        // so the settle animation has real sizes to use.
        boolean needDelay = getWidth() == 0 | getHeight() == 0;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            needDelay |= isInLayout();
        }
        if (needDelay) {
            MainThreadUtil.post(r, 200);
        } else {
            MainThreadUtil.post(r);
        }
    }

    public void setPreHandleEventListener(PreHandleListener preHandleListener) {
        this.preHandleListener = preHandleListener;
    }

    public void setPullToRefreshEnable(boolean pullToRefreshEnabled) {
        this.pullToRefreshEnabled = pullToRefreshEnabled;
    }

    public void setPullToRefreshListener(RefreshListener refreshingListener) {
        this.refreshListener = refreshingListener;
    }

    /**
     * The position counts the header slot, so 0 is the header row.
     */
    public void setSelection(int position) {
        this.getLayoutManager().scrollToPosition(position);
    }

    /**
     * The offset is measured from the start edge; computeScroll passes child offsets here to drive
     * drag autoscroll.
     */
    public void setSelectionFromTop(int position, int offset) {
        LayoutManager manager = this.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) manager).scrollToPositionWithOffset(position, offset);
        }
    }

    /**
     * Same sequence as setHorizontalAdapter, with full-width rows and a vertical layout manager.
     */
    public void setVerticalAdapter(Adapter adapter) {
        horizontal = false;
        updateOrizentation(false);
        super.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {
            @Override public LayoutParams generateDefaultLayoutParams() {
                return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
        });
        HeaderFooterAdapter c = new HeaderFooterAdapter(adapter, headerRootLayout, footerRootLayout, false);
        super.setAdapter(c);
        if (adapter != null) adapter.registerAdapterDataObserver(new AdapterObserver(this, this.getAdapter()));
        this.adapterWrapped = adapter;
        onSetAdapter(adapter);
    }

    /**
     * These add to the end of the slot, so repeated calls stack views along the scroll axis in
     * call order.
     */
    public void addAboveFooterView(View view) {
        aboveFooter.addView(view);
    }

    public void addAboveHeaderView(View view) {
        aboveHeader.addView(view);
    }

    public void addBelowFooterView(View view) {
        belowFooter.addView(view);
    }

    public void addBelowHeaderView(View view) {
        belowHeader.addView(view);
    }


}
