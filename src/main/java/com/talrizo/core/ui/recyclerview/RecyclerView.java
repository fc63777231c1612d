/*
 * Extends the pinned-header list with pull-to-refresh text feedback, blank gap views around the
 * header and footer areas, focus centering and a retrying smooth scroll. init reads layout
 * attributes, records gap sizes and adds header and footer views from resources. The gap views are
 * built in restoreGaps each time an adapter is set, and the default refresh header is installed
 * once, on attach or adapter set, whichever comes first. computeScroll drives a Scroller to center
 * the focused view, while smoothScrollToPositionFixed posts a task that scrolls again until the
 * row is fully shown and that any touch cancels.
 */
package com.talrizo.core.ui.recyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.talrizo.core.R;
import com.talrizo.core.util.ViewUtil;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;

public class RecyclerView extends RecyclerViewPinnerHeader {
    /**
     * Built in code only: a progress bar hidden until refreshing, followed by a centered label,
     * with all sizes scaled by screen density.
     */
    class DefaultRefreshHeader extends LinearLayout {
        ProgressBar progressBar;
        TextView label;

        public DefaultRefreshHeader(Context context) {
            super(context);

            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);

            // At density 2.0, iniPadding is 32 px and padding is 32 >> 3 = 4 px, used as the bar's
            // right margin and the label's padding.
            int iniPadding = dipToPx(16);
            int padding = iniPadding >> 3;

            this.progressBar = new ProgressBar(context);
            this.progressBar.setMinimumWidth(iniPadding);
            this.progressBar.setMinimumHeight(iniPadding);
            this.progressBar.setVisibility(View.GONE);
            LayoutParams lp = new LayoutParams(iniPadding, iniPadding);
            lp.rightMargin = padding;
            addView(this.progressBar, lp);

            this.label = new TextView(context);
            this.label.setTextColor(Color.argb(153, 58, 60, 72));
            this.label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            this.label.setGravity(Gravity.CENTER);
            this.label.setPadding(padding, padding, padding, padding);
            addView(this.label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * The callbacks mirror the base scroll listener but hand over this RecyclerView rather than
     * the base type.
     */
    public interface ScrollListener {
        void onScrolled(RecyclerView view, int dx, int dy);

        void onScrollStateChanged(RecyclerView view, int scrollState);
    }

    /**
     * Bridges the base refresh machinery to the default header and to the listener set by
     * setPullToRefreshSimpleListener.
     */
    class RefreshHeaderUpdater implements RecyclerViewImpl.RefreshListener {
        private DefaultRefreshHeader header;
        private int triggerHeight;

        RefreshHeaderUpdater(DefaultRefreshHeader header) {
            this.header = header;
            // A pull at least this long counts as ready to refresh; at density 2.0 that is 100 px.
            this.triggerHeight = dipToPx(50);
        }

        @Override
        public int getRefreshHeight() {
            return this.triggerHeight;
        }

        /**
         * Does nothing while no listener has been set.
         */
        @Override
        public void onRefresh() {
            if (refreshListener3 != null) {
                refreshListener3.onRefresh();
            }
        }

        @Override
        public void updateRefreshHeader(HeaderImpl header, final int refreshLength, final boolean refreshing, final boolean setLengthZero) {
            post(new Runnable() {
                @Override
                public void run() {
                    // Horizontal lists never show the refresh header.
                    if (RecyclerView.this.horizontal) {
                        RefreshHeaderUpdater.this.header.setVisibility(View.GONE);
                    } else if (!setLengthZero || refreshing) {
                        RefreshHeaderUpdater.this.header.setVisibility(View.VISIBLE);
                        // Returns early so the pull-length labels below never replace the
                        // refreshing text.
                        if (refreshing) {
                            RefreshHeaderUpdater.this.header.progressBar.setVisibility(View.VISIBLE);
                            RefreshHeaderUpdater.this.header.label.setText("正在加载...");
                            RefreshHeaderUpdater.this.header.label.requestLayout();
                            return;
                        }
                        RefreshHeaderUpdater.this.header.progressBar.setVisibility(GONE);
                        // With a 100 px trigger, a pull of 120 px picks the first label and one of
                        // 60 px the second.
                        if (refreshLength >= RefreshHeaderUpdater.this.getRefreshHeight()) {
                            RefreshHeaderUpdater.this.header.label.setText("松手刷新");
                        } else {
                            RefreshHeaderUpdater.this.header.label.setText("下拉刷新");
                        }
                    } else {
                        RefreshHeaderUpdater.this.header.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Reports zero rows and no items; init installs it only in edit mode so a layout preview has
     * an adapter.
     */
    public static final class PlaceholderAdapter extends com.talrizo.core.ui.recyclerview.ItemAdapter<BaseViewHolder> {

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        public int getRowCount() {
            return 0;
        }

        @Override
        public Object getItem(int pos) {
            return null;
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int pos) {

        }
    }

    // Repeats smooth scrolling until the target row is fully visible, cancelled, or out of retries.
    class ScrollToPositionTask implements Runnable {
        /**
         * Set by dispatchTouchEvent or by a newer smoothScrollToPositionFixed call; checked at the
         * start of each run.
         */
        boolean cancelled;
        /**
         * Spent only when the target row is on screen but cut off; while the row is off screen
         * each run scrolls again without using a retry.
         */
        int retries = 2;
        int targetPosition;

        @Override
        public void run() {
            androidx.recyclerview.widget.RecyclerView.Adapter adapter = getAdapter();
            if (!this.cancelled) {
                // Stops for good once cancelled, out of retries, without an adapter, or when the
                // target is above the item count.
                if (this.retries > 0 && adapter != null && this.targetPosition <= adapter.getItemCount()) {
                    int firstVisiblePosition = getFirstVisiblePosition();
                    int lastVisiblePosition = getLastVisiblePosition();
                    if (this.targetPosition >= firstVisiblePosition && this.targetPosition <= lastVisiblePosition) {
                        // The child index assumes on-screen children follow adapter order from the
                        // first visible position, e.g. target 7 with first visible 5 reads child
                        // 2.
                        View child = RecyclerView.this.getChildAt(this.targetPosition - firstVisiblePosition);
                        if (child.getTop() >= 0 && child.getBottom() <= RecyclerView.this.getHeight()) {
                            return;
                        }
                        this.retries--;
                    }
                    // Re-posts itself 250 ms later, so a scroll that stops short of the row is
                    // checked and repeated.
                    RecyclerView.this.smoothScrollToPosition(this.targetPosition);
                    RecyclerView.this.postDelayed(this, 250);
                }
            }
        }
    }

    /**
     * Called with no arguments from RefreshHeaderUpdater.onRefresh.
     */
    public interface OnRefreshListener {
        void onRefresh();
    }

    /** The refresh listener under the name some screens give it. */
    public interface SimpleRefreshListener extends OnRefreshListener {
    }

    public RecyclerView(Context context) {
        super(context);

        // Every constructor funnels into init; this form passes no attributes, so no gaps or
        // resource header and footer views are set up.
        init(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs);
    }

    /**
     * Adds 0.5 before the int cast truncates, so the result rounds to nearest, e.g. 16 dip at
     * density 2.0 gives 32.5 and then 32.
     */
    private int dipToPx(int dip) {
        return (int) ((((float) dip) * getContext().getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * Sums left offsets up the parent chain until a view whose parent is anchor; if the chain runs
     * out first, the topmost view's own offset is left out. Scroll offsets of in-between views are
     * not subtracted.
     */
    private static int getLeft(View anchor, View child) {
        if (child.getParent() == anchor) {
            return child.getLeft();
        }
        if (child.getParent() instanceof View) {
            return child.getLeft() + getLeft(anchor, (View) child.getParent());
        }
        return 0;
    }

    /**
     * Same walk as getLeft, along the vertical axis.
     */
    private static int getTop(View anchor, View child) {
        if (child.getParent() == anchor) {
            return child.getTop();
        }
        if (child.getParent() instanceof View) {
            return child.getTop() + getTop(anchor, (View) child.getParent());
        }
        return 0;
    }

    private void init(Context context, AttributeSet attrs) {
        setPullToRefreshEnable(false);
        setBoundsEnable(true);
        removeEdgeGlow();

        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.app);

            // Orientation value 1 selects horizontal; any other value, or no value, keeps
            // vertical.
            horizontal = ta.getInt(R.styleable.app_orientation, 0) == 1;

            try {
                // Only positive sizes are recorded here; the gap view itself is built later by
                // restoreGaps when an adapter is set.
                int pxValue = (int) ta.getDimension(R.styleable.app_staticTopHeight, 0f);
                if(pxValue > 0) {
                    this.staticTopGaps.add(pxValue);
                }
            }catch (Exception ex) {
            }

            try{
                int pxValue = (int) ta.getDimension(R.styleable.app_followUpTopHeight, 0f);
                if(pxValue > 0) {
                    this.followUpTopGaps.add(pxValue);
                }
            }catch (Exception ex) {
            }

            // Resource header and footer views are added at once, unlike gaps, and a failure to
            // add one is ignored, leaving the list without it.
            int headerViewRid = ta.getResourceId(R.styleable.app_headerViewAboveRefreshHeader, 0);
            if (headerViewRid != 0) {
                try {
                    addAboveHeaderView(headerViewRid);
                } catch (Exception e) {
                }
            }

            headerViewRid = ta.getResourceId(R.styleable.app_headerView, 0);
            if (headerViewRid != 0) {
                try {
                    addBelowHeaderView(headerViewRid);
                } catch (Exception e) {
                }
            }

            int footerViewRid = ta.getResourceId(R.styleable.app_footerView, 0);
            if (footerViewRid != 0) {
                try {
                    addAboveFooterView(footerViewRid);
                } catch (Exception e) {
                }
            }

            try{
                int pxValue = (int) ta.getDimension(R.styleable.app_followUpBottomHeight, 0f);
                if(pxValue > 0) {
                    this.followUpBottomGaps.add(pxValue);
                }
            }catch (Exception ex) {
            }

            ta.recycle();
        }

        // Edit mode gets a placeholder adapter and returns before the Scroller is created, so
        // scroller stays null there; computeScroll also returns early in edit mode, before
        // touching it.
        if(isInEditMode()){
            setAdapter(new PlaceholderAdapter());
        }

        if(isInEditMode()){
            return;
        }

        this.scroller = new Scroller(getContext(), new LinearInterpolator());
    }

    // Detaches all gap views and adds them again from the recorded sizes.
    private void restoreGaps() {
        // Detaching each earlier gap view first keeps repeated adapter changes from stacking
        // duplicate gaps; gapViews itself is not cleared, so it holds every gap view built so far.
        for(View view: this.gapViews){
            ViewParent parent = view.getParent();
            if(parent != null && parent instanceof ViewGroup){
                ((ViewGroup)parent).removeView(view);
            }
        }
        // Re-adding goes through the Impl methods, which build views without appending to the size
        // lists again.
        for(Integer px: this.staticTopGaps){
            addStaticTopGapPxImpl(px);
        }
        for(Integer px: this.followUpTopGaps){
            addFollowUpTopGapPxImpl(px);
        }
        for(Integer px: this.followUpBottomGaps){
            addFollowUpBottomGapPxImpl(px);
        }
    }

    private void ensureRefreshHeader(){
        if(isInEditMode()){
            return;
        }
        // refreshCallback guards this, so the default header is installed once, by whichever of
        // onAttachedToWindow and onSetAdapter runs first.
        if(this.refreshCallback == null){
            DefaultRefreshHeader refreshView = new DefaultRefreshHeader(getContext());
            // The default header sits at the bottom of the header frame, 24 dip tall and full
            // width.
            this.header.setContent(refreshView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dipToPx(24), Gravity.BOTTOM));
            setPullToRefreshListener(this.refreshCallback = new RefreshHeaderUpdater(refreshView));
        }
    }

    /**
     * Converts through ViewUtil; the Px form records the size for restoreGaps and the Impl form
     * only builds and places the view.
     */
    public View addFollowUpBottomGap(int dip) {
        return addFollowUpBottomGapPx(ViewUtil.dipToPx(getContext(), dip));
    }

    public View addFollowUpBottomGapPx(int px) {
        this.followUpBottomGaps.add(px);
        return addFollowUpBottomGapPxImpl(px);
    }

    public View addFollowUpBottomGapPxImpl(int px) {
        // A gap is a FrameLayout holding an empty view sized px along the scroll axis and 0
        // across, e.g. px 20 in a vertical list gives a 0 x 20 view. The axis is read when the
        // view is built, so a later orientation change does not resize it.
        FrameLayout gap = new FrameLayout(getContext());
        gap.addView(new View(getContext()), horizontal
                ? new FrameLayout.LayoutParams(px, 0)
                : new FrameLayout.LayoutParams(0, px));
        addAboveFooterView(gap);
        gapViews.add(gap);
        return gap;
    }

    public View addFollowUpTopGap(int dip) {
        return addFollowUpTopGapPx(ViewUtil.dipToPx(getContext(), dip));
    }

    public View addFollowUpTopGapPx(int px) {
        this.followUpTopGaps.add(px);
        return addFollowUpTopGapPxImpl(px);
    }

    /**
     * Same gap construction as bottom gaps, placed with addBelowHeaderView.
     */
    public View addFollowUpTopGapPxImpl(int px) {
        FrameLayout gap = new FrameLayout(getContext());
        gap.addView(new View(getContext()), horizontal
                ? new FrameLayout.LayoutParams(px, 0)
                : new FrameLayout.LayoutParams(0, px));
        addBelowHeaderView(gap);
        gapViews.add(gap);
        return gap;
    }

    public void addOnScrollListener(final ScrollListener scrollListener) {
        // Each call registers a new wrapper that this class keeps no reference to; a null listener
        // still registers a wrapper that does nothing.
        super.addOnScrollListener(new androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(androidx.recyclerview.widget.RecyclerView view, int scrollState) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(RecyclerView.this, scrollState);
                }
            }

            @Override
            public void onScrolled(androidx.recyclerview.widget.RecyclerView view, int dx, int dy) {
                if (scrollListener != null) {
                    scrollListener.onScrolled(RecyclerView.this, dx, dy);
                }
            }
        });

    }

    public View addStaticTopGap(int dip) {
        return addStaticTopGapPx(ViewUtil.dipToPx(getContext(), dip));
    }

    public View addStaticTopGapPx(int px) {
        this.staticTopGaps.add(px);
        return addStaticTopGapPxImpl(px);
    }

    /**
     * Placed with addAboveHeaderView, whereas follow-up top gaps go below the header views.
     */
    public View addStaticTopGapPxImpl(int px) {
        FrameLayout gap = new FrameLayout(getContext());
        gap.addView(new View(getContext()), horizontal
                ? new FrameLayout.LayoutParams(px, 0)
                : new FrameLayout.LayoutParams(0, px));
        addAboveHeaderView(gap);
        gapViews.add(gap);
        return gap;
    }

    // When focusInCenter is set, keeps scrolling so that the focused view sits in the middle.
    @Override
    public void computeScroll() {
        if(isInEditMode()){
            return;
        }

        super.computeScroll();
        // With focusInCenter false only the base scrolling runs.
        if (this.focusInCenter) {
            int dest;
            int pos;
            if (this.horizontal) {
                View v = findFocus();
                if (v != null) {
                    pos = getLeft(this, v);
                    // dest is the distance from the focused view's center to the list's center,
                    // e.g. pos 300 and width 100 give a center of 350, and in a 400 px wide list
                    // dest is 350 - 200 = 150.
                    dest = (((pos + (v.getWidth() + pos)) >> 1) - (getWidth() >> 1));
                    if (dest != 0) {
                        // A running scroll first applies its step since the last frame, then the
                        // scroller restarts from zero toward the new dest, so each frame aims at
                        // the current center again.
                        if (this.scroller.computeScrollOffset()) {
                            pos = this.scroller.getCurrX();
                            scrollBy(pos - this.lastScrollOffset, 0);
                            this.lastScrollOffset = pos;
                        }
                        this.lastScrollOffset = 0;
                        this.scroller.startScroll(0, 0, dest, 0);
                        ViewCompat.postInvalidateOnAnimation(this);
                    }
                    super.computeScroll();
                } else if (this.scroller.computeScrollOffset()) {
                    pos = this.scroller.getCurrX();
                    scrollBy(pos - this.lastScrollOffset, 0);
                    this.lastScrollOffset = pos;
                    ViewCompat.postInvalidateOnAnimation(this);
                }
            } else {
                View v = findFocus();
                if (v != null) {
                    pos = getTop(this, v);
                    // Vertical counterpart: the focused view's center minus half the list height.
                    dest = (((pos + (v.getHeight() + pos)) >> 1) - (getHeight() >> 1));
                    if (dest != 0) {
                        if (this.scroller.computeScrollOffset()) {
                            pos = this.scroller.getCurrY();
                            scrollBy(0, pos - this.lastScrollOffset);
                            this.lastScrollOffset = pos;
                        }
                        this.lastScrollOffset = 0;
                        this.scroller.startScroll(0, 0, 0, dest);
                        ViewCompat.postInvalidateOnAnimation(this);
                    }
                    super.computeScroll();
                } else if (this.scroller.computeScrollOffset()) {
                    pos = this.scroller.getCurrY();
                    scrollBy(0, pos - this.lastScrollOffset);
                    this.lastScrollOffset = pos;
                    ViewCompat.postInvalidateOnAnimation(this);
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Setting the flag stops an already posted task at its next run, so a touch ends any
        // retrying scroll.
        if (this.pendingScroll != null) {
            this.pendingScroll.cancelled = true;
            this.pendingScroll = null;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public View findFocus() {
        // Each lookup requests another animation frame, so while computeScroll calls it for
        // focusInCenter, frames keep being scheduled.
        ViewCompat.postInvalidateOnAnimation(this);
        return super.findFocus();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        ensureRefreshHeader();
    }

    @Override
    protected void onSetAdapter(androidx.recyclerview.widget.RecyclerView.Adapter adapter) {
        // Gaps are rebuilt, then the refresh header is checked, on every adapter change.
        restoreGaps();

        ensureRefreshHeader();
    }

    // Replaces the edge glow drawables with transparent ones through reflection.
    public void removeEdgeGlow() {
        if(isInEditMode()){
            return;
        }
        try {
            // Reads private fields by name; any exception, such as a missing field, is caught and
            // ignored, leaving the glow as it was.
            Class<?> absListViewClass = Class.forName(AbsListView.class.getName());
            Field edgeGlowTopField = absListViewClass.getDeclaredField("mEdgeGlowTop");
            Field edgeGlowBottomField = absListViewClass.getDeclaredField("mEdgeGlowBottom");
            edgeGlowTopField.setAccessible(true);
            edgeGlowBottomField.setAccessible(true);
            Object edgeGlowTop = edgeGlowTopField.get(this);
            Object edgeGlowBottom = edgeGlowBottomField.get(this);
            Class<?> edgeEffectClass = Class.forName(edgeGlowTop.getClass().getName());

            Field glow = edgeEffectClass.getDeclaredField("mGlow");
            glow.setAccessible(true);
            glow.set(edgeGlowTop, new ColorDrawable(Color.TRANSPARENT));
            glow.set(edgeGlowBottom, new ColorDrawable(Color.TRANSPARENT));

            Field edge = edgeEffectClass.getDeclaredField("mEdge");
            edge.setAccessible(true);
            edge.set(edgeGlowTop, new ColorDrawable(Color.TRANSPARENT));
            edge.set(edgeGlowBottom, new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
        }

    }

    public void setFocusInCenter(boolean focusInCenter) {
        this.focusInCenter = focusInCenter;
    }



    /**
     * A null listener is allowed, since RefreshHeaderUpdater.onRefresh checks for it.
     */
    public void setPullToRefreshSimpleListener(OnRefreshListener l){
        refreshListener3 = l;
    }

    public void smoothScrollToPositionFixed(int position) {
        // Only the newest request acts: the old task is flagged and the new one posted with zero
        // delay, so it runs on a later pass of the message queue.
        if (this.pendingScroll != null) {
            this.pendingScroll.cancelled = true;
        }
        this.pendingScroll = new ScrollToPositionTask();
        this.pendingScroll.targetPosition = position;
        postDelayed(this.pendingScroll, 0);
    }


    /**
     * Set once by ensureRefreshHeader and used as the guard against installing the default header
     * twice.
     */
    private RecyclerViewImpl.RefreshListener refreshCallback;
    RecyclerView.ScrollToPositionTask pendingScroll;
    Scroller scroller;
    /**
     * Scroller position already applied with scrollBy, so each frame scrolls only the difference.
     */
    int lastScrollOffset;
    /**
     * Gap sizes in px, replayed by restoreGaps in this order of lists: static top, follow-up top,
     * follow-up bottom.
     */
    List<Integer> staticTopGaps = new LinkedList<>();
    List<Integer> followUpTopGaps = new LinkedList<>();
    List<Integer> followUpBottomGaps = new LinkedList<>();
    /**
     * Every gap view built, so restoreGaps can detach them before adding new ones.
     */
    List<View> gapViews = new LinkedList<>();
    boolean focusInCenter = false;
    private OnRefreshListener refreshListener3;


}
