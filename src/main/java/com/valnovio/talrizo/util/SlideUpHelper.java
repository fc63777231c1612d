/*
 * Lets touch scrolling from a list or web view resize a target view between a fixed collapsed
 * height and its measured full height, while a secondary view fades the opposite way.
 * setSlideUpParams stores the views and measures the full height. The list or web view then passes
 * each touch to onPreHandleEvent, which drags the height with the finger and starts a spring snap
 * once it passes the threshold; onPreHandleEventEnd snaps to the nearer end on release. While a
 * spring runs, touches are consumed and the layout container is told it is not ready; when the
 * spring rests, the container is asked to lay out again.
 */
package com.valnovio.talrizo.util;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;

import com.talrizo.core.ui.SpringBuilder;
import com.talrizo.core.ui.listview.overscroll.ListView;
import com.talrizo.core.ui.listview.overscroll.PullToRefreshImpl;
import com.talrizo.core.ui.webview.WebView;
import com.valnovio.talrizo.ui.FakeLayoutContainer;

import java.lang.ref.WeakReference;

public class SlideUpHelper implements PullToRefreshImpl.PreHandleEventListener, FakeLayoutContainer.LayoutListener, WebView.PreHandleEventListener{

    /**
     * Full height, in pixels, read from the target's measured height by syncHeight; zero until the
     * view has been laid out.
     */
    private int maxHeight;

    /**
     * Collapsed height, in pixels, as passed to setSlideUpParams.
     */
    private int minHeight;

    /**
     * Distance in pixels that the height must move past an end before a snap animation starts.
     */
    private int snapThreshold;

    /**
     * Held weakly so this helper does not keep the view alive; every use reads it again and
     * returns early once it is cleared.
     */
    WeakReference<View> targetView;

    WeakReference<View> secondaryView;

    /**
     * Non-null only while a snap spring is running; touch handling and isLayoutReady both check it
     * to stay out of the spring's way.
     */
    Spring animator;
    WeakReference<View> fakeLayoutRef;

    /**
     * The end the latest snap animation headed for: true for maxHeight, false for minHeight.
     */
    private boolean expanded;

    /**
     * Makes the laid-out height the expanded limit and writes it into the layout params as a pixel
     * value, so later changes to lp.height start from the real size rather than a match or wrap
     * constant.
     */
    private void syncHeight() {

        View targetView = null;
        if(this.targetView!=null) {
            targetView = this.targetView.get();
        }
        if(targetView==null){
            return;
        }

        // A zero height means no layout has happened yet, so the check is retried every 250 ms
        // until the view has a size.
        if(targetView.getHeight()!=0) {
            maxHeight = targetView.getHeight();
            if(targetView.getHeight() != targetView.getLayoutParams().height) {
                targetView.getLayoutParams().height = targetView.getHeight();
                targetView.requestLayout();
            }
        } else {
            // Not laid out yet, try again later
            targetView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    syncHeight();
                }
            }, 250);
        }
    }

    /**
     * Returns false while maxHeight is zero or below, which holds until syncHeight has measured
     * the view.
     */
    private boolean hasHeightRange() {
        if(maxHeight<=0 || maxHeight<=0 || maxHeight<=0) {
            return false;
        }
        return true;
    }

    /**
     * Animates the target to maxHeight when b is true and to minHeight when it is false, starting
     * from its current height.
     */
    private void startAnimation(final boolean b) {
        if(animator!=null) {
            animator.destroy();
        }

        if(!hasHeightRange()) return;

        View targetView = null;
        if(this.targetView!=null) {
            targetView = this.targetView.get();
        }

        View secondaryView = null;
        if(this.secondaryView!=null) {
            secondaryView = this.secondaryView.get();
        }

        if(targetView ==null){
            return;
        }

        expanded = b;

        // The start is captured once, so each spring update works from the same base, not from the
        // previous frame's height.
        final int startHeight = targetView.getHeight();

        final View animatedView = targetView;
        final View secondary = secondaryView;
        if(animatedView!=null){
            animator = SpringBuilder.createSpring();
            animator.setSpringConfig(SpringConfig.fromBouncinessAndSpeed(0, 30));
            // The spring runs from 0 to 1 and serves as the fraction of the way to the end height.
            animator.setCurrentValue(0);
            animator.addListener(new SimpleSpringListener() {
                @Override
                public void onSpringUpdate(Spring f) {
                    ViewGroup.LayoutParams lp = animatedView.getLayoutParams();
                    // Expanding from 300 to a max of 500 at value 0.5 gives 300 + 200 * 0.5 = 400;
                    // collapsing from 300 to a min of 100 at 0.5 gives 300 - 200 * 0.5 = 200.
                    if (b) {
                        lp.height = (int) (startHeight + (maxHeight - startHeight) * f.getCurrentValue());
                    } else {
                        lp.height = (int) (startHeight - (startHeight - minHeight) * f.getCurrentValue());
                    }
                    animatedView.requestLayout();
                    if(secondary!=null) {
                        if(secondary.getVisibility()!= View.VISIBLE) {
                            secondary.setVisibility(View.VISIBLE);
                        }

                        float alpha = secondary.getAlpha();
                        double newAlpha;
                        // Collapsing only ever raises the alpha toward the spring value, and
                        // expanding only lowers it toward 1 minus that value, so the fade never
                        // goes backwards during a snap.
                        if(!b) {
                            newAlpha = Math.max(alpha, f.getCurrentValue());
                        } else {
                            newAlpha = Math.min(1.0 - f.getCurrentValue(), alpha);
                        }
                        secondary.setAlpha((float) Math.min(1, Math.max(0, newAlpha)));
                    }
                }

                @Override
                public void onSpringAtRest(Spring f) {
                    try {
                        // Clearing the field is what lets isLayoutReady and the touch handlers act
                        // again.
                        animator = null;
                        View flc = fakeLayoutRef.get();
                        if(flc!=null) {
                            flc.requestLayout();
                        }
                    } catch(Exception ex) {}
                    // Once fully expanded, the secondary view is removed from layout, not just
                    // left transparent.
                    if(secondary!=null && b) {
                        secondary.setVisibility(View.GONE);
                    }
                }
            });
            animator.setEndValue(1);
        }
    }

    /**
     * Lets the layout container relayout only when no spring is running and the target's layout
     * height is at or past one of the two ends.
     */
    @Override
    public boolean isLayoutReady() {
        if(this.animator!=null) return false;

        if(!hasHeightRange()) return true;

        View tv = null;
        if(targetView!=null) {
            tv = targetView.get();
        }
        // With no target left, h is 0, so the result rests on how 0 compares with minHeight.
        int h = (tv!=null?tv.getLayoutParams().height: 0);
        return h<=minHeight || h>=maxHeight;
    }

    @Override
    public boolean canLayout() {
        return isLayoutReady();
    }

    /**
     * Stops a running snap where it is and clears the field, so touch handling resumes on the next
     * event.
     */
    public void cancelAnimation(){
        try{
            if(animator!=null){
                animator.destroy();
                animator = null;
            }
        } catch (Exception e){}
    }

    /**
     * Returns true to consume the touch before the list or web view handles it, and false to let
     * it scroll as usual.
     */
    @Override
    public boolean onPreHandleEvent(MotionEvent ev, float newX, float dY, float swipeY, float sumDY, boolean scrolled, boolean top) {
        if(this.animator != null) {
            return true;
        }
        if(!hasHeightRange()) return false;

        View targetView = null;
        if(this.targetView!=null) {
            targetView = this.targetView.get();
        }

        View secondaryView = null;
        if(this.secondaryView!=null) {
            secondaryView = this.secondaryView.get();
        }

        if(targetView ==null){
            return false;
        }

        // At full height, a downward move is left to the scrolling view.
        if(scrolled && targetView.getHeight()==maxHeight && dY>0) {
            return false;
        }

        // Resizes when above the minimum, or when at the minimum and dY is positive. For example,
        // h 300 with dY -50, min 100 and max 500 gives nh 250.
        if(scrolled && (targetView.getHeight()>minHeight || (targetView.getHeight()==minHeight && dY>0))) {
            int h = targetView.getLayoutParams().height;
            int nh = Math.min(maxHeight, Math.max((int)(h+dY), minHeight));
            if(nh!=h) {
                targetView.getLayoutParams().height = nh;
                targetView.requestLayout();

                if(secondaryView!=null) {
                    // The alpha is the inverse of the fraction expanded: with nh 250, min 100 and
                    // max 500 it is 1 - 150 / 400 = 0.625.
                    secondaryView.setAlpha(Math.min(1f, Math.max(0, 1f-((float)nh-minHeight)/(maxHeight-minHeight))));
                }
            }

            // Moving more than snapThreshold away from the current end hands the rest of the move
            // to the spring.
            if(expanded && nh<maxHeight-snapThreshold) {
                startAnimation(false);
            } else if(!expanded && nh>minHeight+snapThreshold){
                startAnimation(true);
            }
            return true;
        } else if(!scrolled && targetView.getHeight()==maxHeight && sumDY>snapThreshold && dY<0) {
            startAnimation(false);
        }
        return false;
    }

    /**
     * On release with no spring running, snaps to whichever end the current state and threshold
     * pick.
     */
    @Override
    public void onPreHandleEventEnd(MotionEvent ev) {
        if(this.animator != null) {
            return;
        }
        if(!hasHeightRange()) return;

        View targetView = null;
        if(this.targetView!=null) {
            targetView = this.targetView.get();
        }

        if(targetView ==null){
            return;
        }

        int h = targetView.getHeight();

        // An expanded view stays expanded only if it sits within snapThreshold of maxHeight; a
        // collapsed view expands only if it rose more than snapThreshold above minHeight.
        if(expanded) {
            if(maxHeight-h<snapThreshold) {
                startAnimation(true);
            } else {
                startAnimation(false);
            }
        } else {
            if(h-minHeight> snapThreshold) {
                startAnimation(true);
            } else {
                startAnimation(false);
            }

        }
    }

    /**
     * Registers as the container's layout listener, so canLayout and isLayoutReady control when it
     * lays out.
     */
    public void setFakeLayoutContainer(FakeLayoutContainer fakeLayoutContainer) {
        this.fakeLayoutRef = new WeakReference(fakeLayoutContainer);
        if(fakeLayoutContainer!=null) {
            fakeLayoutContainer.setListener(this);
        }
    }

    public void setListViews(ListView listView) {
        listView.setPreHandleEventListener(this);
    }

    /**
     * Call this before touches arrive: until syncHeight has measured the target, hasHeightRange is
     * false and touch handling does nothing.
     */
    public void setSlideUpParams(View targetView, View secondaryView, int minHeight, int threshold){
        this.targetView = new WeakReference<>(targetView);
        this.secondaryView = new WeakReference<>(secondaryView);
        this.minHeight = minHeight;
        this.snapThreshold = threshold;
        syncHeight();
    }

    public void setWebView(WebView webView) {
        webView.setPreHandleEventListener(this);
    }
}
