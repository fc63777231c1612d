/*
 * Wraps a real page list in a much longer virtual ViewPager range so swiping seems endless, and
 * can advance pages on a timer. A LoopAdapter maps each virtual position to a real index by
 * modulo. setLoopAdapter wraps it in a LoopAdapterWrapper, which records created page views in the
 * views map and passes the adapter's data-change notices back to the pager. When scrolling settles
 * near either end of the range, an internal page listener moves the current item two real-page
 * blocks inward without animation, and it reports real and virtual positions to the user listener.
 * The auto-advance task posts showNext to the view; touch-down and hidden windows pause it, and
 * touch release and visibility restart it.
 */
package com.talrizo.core.ui.viewpager;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talrizo.core.R;
import com.talrizo.core.util.ScheduledTask;
import com.talrizo.core.util.TaskScheduler;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * 无限循环的ViewPager
 */
public class LoopViewPager extends ViewPager {

	/**
	 * Empty bodies for every callback, so a subclass overrides only those it needs.
	 */
	public static abstract class SimpleOnLoopPageChangeListener implements OnLoopPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		@Override
		public void onPageScrolled(int realPos, int pos, float positionOffset, int positionOffsetPixels) {
		}
		@Override
		public void onPageSelected(int realPos, int pos) {
		}
	}

	/**
	 * 用户页面改变监听.未设置LoopAdapter时,不会产生回调;
	 * 
	 */
	public static interface OnLoopPageChangeListener {
		/**
		 * realPos is the index in the real data and pos the virtual ViewPager position; they are
		 * reported only while a LoopAdapter is set.
		 */
		public void onPageScrolled(int realPos, int pos, float positionOffset, int positionOffsetPixels);

		public void onPageSelected(int realPos, int pos);

		public void onPageScrollStateChanged(int state);
	}

	public static interface DataSetChangeListener {
		public void onChanged();
	}

	/**
	 * Holds the pager weakly, so a pending schedule does not keep a discarded view alive; once the
	 * pager is collected, the task cancels itself on its next run.
	 */
	static class LoopAutoTask extends ScheduledTask {

		WeakReference<LoopViewPager> pagerRef;

		LoopAutoTask(LoopViewPager pager) {
			this.pagerRef = new WeakReference<LoopViewPager>(pager);
		}

		@Override
		public void execute() {
			final LoopViewPager pager = this.pagerRef.get();
			if (pager == null) {
				this.cancel();
			} else {
				// The page change is posted to the view's message queue so it runs on the UI
				// thread, whatever thread the scheduler calls execute on.
				pager.post(new Runnable() {
					@Override
					public void run() {
						try {
							pager.showNext(true);
						} catch (Exception ex) {
						}
					}
				});

			}
		}

	}

	/**
	 * 自动轮播
	 */
	private LoopAutoTask autoLoopTask;
	/**
	 * Kept so resumeAutoLoop can restart with the same interval after a touch ends or the window
	 * becomes visible again.
	 */
	private long autoLoopInterval;
	private boolean autoLoopEnabled;
	/**
	 * 用户设置
	 */
	private OnLoopPageChangeListener pageChangeListener;
	/**
	 * Last real index selected or requested; the wrapper's notifyDataSetChanged returns to it
	 * after the data changes.
	 */
	private int fixedPosition;

	/**
	 * Time in milliseconds of the last accepted showNext or showPrevious, used to ignore steps
	 * that arrive within one page animation.
	 */
	private long lastShowTime;
	/**
	 * Page views keyed by virtual position, added as the wrapper creates pages and removed as they
	 * are destroyed, so only pages ViewPager currently holds are present.
	 */
	private SparseArray<View> views = new SparseArray();
	private LoopAdapter loopAdapter;

	/**
	 * 翻页动画时长
	 */
	private int transDuration = 500;

	/**
	 * Subclasses supply the real pages; ViewPager passes virtual positions, which are reduced
	 * modulo getRealCount before they reach the abstract instantiateItem and destroyItem.
	 */
	public static abstract class LoopAdapter extends PagerAdapter {
		private DataSetChangeListener changeListener;

		abstract public int getRealCount();

		/**
		 * 页面的中间不滚动位置
		 * 
		 * @param position
		 * @return
		 */
		public final int findPositionRealMiddle(int position) {
			int realCount = getRealCount();
			// Puts a position in the third block of real pages; e.g. with 5 real pages, position
			// 13 gives 10 + 3 = 13 and position 7 gives 10 + 2 = 12.
			return realCount > 0 ? realCount * 2 + position % realCount : position;
		}

		/**
		 * 根据原参数位置计算经过描述后的最接近指定的新位置.
		 * 
		 * @param newRealPos
		 * @param oldRealPos
		 * @return
		 */
		private final int findRealPositionNearest(int newRealPos, int oldRealPos) {
			if (newRealPos < 0) {
				newRealPos = 0;
			}
			int realCount = getRealCount();
			int fixedPos = getPositionFixed(oldRealPos);// 规范化显示位置；
			// Takes the virtual position in the current block whose real index is newRealPos, then
			// moves it back or forward one block to keep the jump short; e.g. 5 real pages,
			// current 22 (real 2), target 4: 24 is past 22 so it becomes 19, whose distance 3 is
			// at least 2, so the result is 24.
			int pos = oldRealPos - (fixedPos - newRealPos);
			if (pos > oldRealPos) {
				pos -= realCount;
			}
			if (Math.abs(pos - oldRealPos) >= (realCount >> 1)) {
				pos += realCount;
			}
			return pos;
		}

		/**
		 * 取得规范化的显示位置,基于设置位置;
		 */
		public final int getPositionFixed(int realPos) {
			int realCount = getRealCount();
			// Returns 0 for an empty list, since a remainder by zero would throw.
			return realCount == 0 ? 0 : realPos % realCount;
		}

		@Override
		public int getCount() {
			int realCount = getRealCount();
			// Zero or one real page is shown as is, without looping; otherwise the virtual range
			// is sixteen copies, e.g. 5 real pages give 80 positions.
			return realCount <= 1 ? realCount : realCount << 4;
		}

		@Override
		public Object instantiateItem(ViewGroup views, int position) {
			int realCount = getRealCount();
			// With no real pages a blank placeholder view is returned, and destroyItem removes it
			// directly instead of calling the subclass.
			return realCount > 0 ? instantiateItem(views, position % realCount, position) : new View(views.getContext());
		}

		abstract public View instantiateItem(ViewGroup views, int position, int virtualPosition);

		@Override
		public void destroyItem(ViewGroup views, int position, Object obj) {
			int realCount = this.getRealCount();
			if (realCount > 0) {
				destroyItem(views, position % realCount, position, (View) obj);
			} else {
				views.removeView((View) obj);
			}
		}

		abstract public void destroyItem(ViewGroup views, int position, int virtualPosition, View view);

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			if (this.changeListener != null) {
				this.changeListener.onChanged();
			}
		}
	}

	public static class LoopAdapterWrapper extends PagerAdapter {

		/**
		 * Value returned from getItemPosition: -1 is ViewPager's POSITION_UNCHANGED and -2 its
		 * POSITION_NONE, so it is -2 only during notifyDataSetChanged, which makes every page be
		 * recreated.
		 */
		int itemPositionState = -1;

		WeakReference<LoopViewPager> pagerRef;
		LoopAdapter adapter;

		LoopAdapterWrapper(LoopViewPager pager, LoopAdapter adapter) {
			this.pagerRef = new WeakReference<LoopViewPager>(pager);
			this.adapter = adapter;
			if (this.adapter != null) {
				// Routes the inner adapter's notifyDataSetChanged into this wrapper's, because
				// ViewPager observes the wrapper and not the inner adapter.
				adapter.changeListener = new DataSetChangeListener() {
					@Override
					public void onChanged() {
						notifyDataSetChanged();
					}
				};
			}
		}

		LoopViewPager getPager() {
			return this.pagerRef == null ? null : this.pagerRef.get();
		}

		@Override
		public void destroyItem(ViewGroup views, int position, Object obj) {
			// The map entry for the same virtual position is dropped too, so getViewAtRealPosition
			// does not return a destroyed page.
			this.adapter.destroyItem(views, position, obj);
			LoopViewPager pager = this.getPager();
			if (pager != null) {
				pager.views.remove(position);
			}
		}

		@Override
		public void finishUpdate(ViewGroup views) {
			try {
				// Resets the position state after each update pass so later passes keep existing
				// pages.
				this.itemPositionState = -1;
				super.finishUpdate(views);
			} catch (Exception ex) {
			}
		}

		@Override
		public int getCount() {
			return this.adapter != null ? this.adapter.getCount() : 0;
		}

		@Override
		public int getItemPosition(Object object) {
			return itemPositionState;
		}

		@Override
		public Object instantiateItem(ViewGroup views, int position) {
			Object object = adapter.instantiateItem(views, position);
			LoopViewPager pager = this.getPager();
			if (pager != null) {
				pager.views.put(position, (View) object);
			}
			return object;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return this.adapter.isViewFromObject(view, object);
		}

		@Override
		public void notifyDataSetChanged() {
			// 找到数据变化前的最接近的新index
			try {
				this.itemPositionState = -2;
				super.notifyDataSetChanged(); 
				LoopViewPager pager = getPager();
				if (pager != null) {
					// After pages are rebuilt, moves to the virtual position nearest the current
					// one that shows the remembered real index; if that lands at 0 or below, the
					// pager is recentred four blocks in.
					pager.setCurrentItemFixed(pager.fixedPosition);
					if (pager.getCurrentItem() <= 0) {
						pager.setCurrentItem(this.adapter.getRealCount() << 2, false);
					}
				}
			} catch (Exception ex) {
			}
		}
	}

	public LoopViewPager(Context context) {
		super(context);
		this.init(context, null);
	}

	public LoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context, attrs);
	}

	private void stopAutoLoop() {
		if (this.autoLoopTask != null) {
			this.autoLoopTask.cancel();
		}
	}

	private void resumeAutoLoop() {
		if (this.autoLoopEnabled) {
			this.startAutoLoop(this.autoLoopInterval);
		}
	}

	private void init(Context context, AttributeSet attrs) {
		// Replaces the default page animation with a 250 ms linear scroll; on success this also
		// sets transDuration, which throttles showNext and showPrevious.
		this.setTransAnimationDuration(250);
		// 为自身设置用户监听,而不是直接设置给用户的监听器;
		this.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_IDLE && LoopViewPager.this.loopAdapter != null) {
					int realCount = LoopViewPager.this.loopAdapter.getRealCount();
					int item = LoopViewPager.this.getCurrentItem();
					// Once scrolling stops, an item below realCount or above count minus realCount
					// is moved two blocks inward without animation, showing the same real page;
					// e.g. with 5 real pages (80 positions) item 3 becomes 13 and item 77 becomes
					// 67.
					if (item < realCount) {
						LoopViewPager.this.setCurrentItem(item + (realCount << 1), false);
					} else if (item > LoopViewPager.this.loopAdapter.getCount() - realCount) {
						LoopViewPager.this.setCurrentItem(item - (realCount << 1), false);
					}
				}
				if (LoopViewPager.this.pageChangeListener != null && LoopViewPager.this.loopAdapter != null) {
					LoopViewPager.this.pageChangeListener.onPageScrollStateChanged(state);
				}

			}

			@Override
			public void onPageScrolled(final int position, float positionOffset, int positionOffsetPixels) {
				if (LoopViewPager.this.pageChangeListener != null && LoopViewPager.this.loopAdapter != null) {
					// The real index is derived by modulo for the user listener, and the raw
					// virtual position is passed alongside it.
					LoopViewPager.this.pageChangeListener.onPageScrolled(LoopViewPager.this.loopAdapter.getPositionFixed(position), position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				if (LoopViewPager.this.loopAdapter != null) {
					int realPos = LoopViewPager.this.loopAdapter.getPositionFixed(position);
					if (LoopViewPager.this.pageChangeListener != null) {
						LoopViewPager.this.pageChangeListener.onPageSelected(realPos, position);
					}
					// fixedPosition is updated here whenever a loop adapter is set.
					LoopViewPager.this.fixedPosition = realPos;
				}

			}
		});
		try {
			if (attrs != null) {
				// A positive autoLoopDuration attribute starts auto-advance with that interval.
				TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.app, 0, 0);
				int interval = a.getInt(R.styleable.app_autoLoopDuration, 0);
				if (interval > 0)
					this.startAutoLoop(interval);
				a.recycle();
			}
		} catch (Exception ex) {
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// A finger down pauses auto-advance so the timer does not move the page during a drag;
			// release, cancel or an outside touch restart it through startAutoLoop.
			this.stopAutoLoop();
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_OUTSIDE:
			this.resumeAutoLoop();
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	public void reloadAdapter() {
		try {
			int bc = this.getCurrentItem();
			// getAdapter returns the wrapper, which is not a LoopAdapter, so this takes the plain
			// ViewPager path, and the virtual item is then restored.
			this.setAdapter(this.getAdapter());
			this.setCurrentItem(bc, false);
		} catch (Exception ex) {
		}
	}

	public int getCurrentItemFixed() {
		return this.loopAdapter != null ? this.loopAdapter.getPositionFixed(this.getCurrentItemReal()) : 0;
	}

	public int getCurrentItemReal() {
		return super.getCurrentItem();
	}

	public View getCurrentPageView() {
		// Looks up by virtual position, because the views map is keyed that way.
		return this.getViewAtRealPosition(this.getCurrentItem());
	}

	public View getViewAtRealPosition(int pos) {
		return this.views.get(pos);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (visibility == View.VISIBLE) {
			this.resumeAutoLoop();
		} else {
			this.stopAutoLoop();
		}
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		if (adapter instanceof LoopAdapter) {
			this.setLoopAdapter((LoopAdapter) adapter);
		} else {
			super.setAdapter(adapter);
		}
	}

	public void setCurrentItemFixed(int req) {
		this.fixedPosition = req;
		this.setCurrentItemFixed(req, false);
	}

	public void setLoopAdapter(LoopAdapter adapter) {
		this.loopAdapter = adapter;
		// The stored views belong to the previous adapter's pages, so they are dropped before new
		// pages are created.
		this.views.clear();
		if (adapter == null) {
			super.setAdapter(null);
		} else {
			super.setAdapter(new LoopAdapterWrapper(LoopViewPager.this, adapter));
			// Starts four blocks in, at a multiple of the real count, so real index 0 is shown
			// with room to swipe both ways; e.g. 5 real pages start at virtual 20.
			LoopViewPager.this.setCurrentItem(adapter.getRealCount() << 2, false);
		}
	}

	public void setLoopOnPageChangeListener(OnLoopPageChangeListener listener) {
		this.pageChangeListener = listener;
	}

	/**
	 * 设置ViewPager的滚动速度
	 */
	public void setTransAnimationDuration(int duration) {
		try {
			// Reaches ViewPager's private mScroller field by reflection; if that fails, the
			// exception is swallowed and the default scroller and the previous transDuration stay
			// in use.
			Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
			scrollerField.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(this.getContext(), new LinearInterpolator());
			scrollerField.set(this, scroller);
			scroller.setmDuration(duration);
			this.transDuration = duration;
		} catch (Exception ex) {
		}

	}

	/**
	 * 按时间来启用显示下一个,防止连续touch引发的频繁滑动
	 */
	public void showNext(boolean smoothScroll) {
		long time = System.currentTimeMillis();
		// A step is accepted only when more than transDuration has passed since the last accepted
		// one; e.g. with 250 ms, a second call 100 ms later does nothing.
		if (time - this.lastShowTime > (long) this.transDuration) {
			super.setCurrentItem(super.getCurrentItem() + 1, smoothScroll);
			this.lastShowTime = time;
		}
	}

	/**
	 * 按时间来启用显示上一个,防止连续touch引发的频繁滑动
	 */
	public void showPrevious(boolean smoothScroll) {
		long time = System.currentTimeMillis();
		if (time - this.lastShowTime > (long) this.transDuration) {
			super.setCurrentItem(super.getCurrentItem() - 1, smoothScroll);
			this.lastShowTime = time;
		}
	}

	public void startAutoLoop(long interval) {
		this.autoLoopEnabled = true;
		this.autoLoopInterval = interval;
		// Any earlier task is cancelled first, so only one schedule advances the pager.
		if (this.autoLoopTask != null) {
			this.autoLoopTask.cancel();
		}
		TaskScheduler.schedule(this.autoLoopTask = new LoopAutoTask(this), interval, interval);
	}

	public void setCurrentItemFixed(int adapterPosition, boolean smoothScroll) {
		this.fixedPosition = adapterPosition;
		if (this.loopAdapter != null) {
			// The requested real index becomes the nearest virtual position around the current
			// item; without a LoopAdapter it is used as a raw position.
			adapterPosition = this.loopAdapter.findRealPositionNearest(adapterPosition, getCurrentItem());
		}
		super.setCurrentItem(adapterPosition, smoothScroll);
	}

	/**
	 * Both startScroll overloads ignore the requested duration and use mDuration, so every scroll
	 * started through them takes the same time.
	 */
	public class FixedSpeedScroller extends Scroller {
		private int mDuration = 1500;

		public FixedSpeedScroller(Context context) {
			super(context);
		}

		public FixedSpeedScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		public void setmDuration(int duration) {
			this.mDuration = duration;
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			super.startScroll(startX, startY, dx, dy, this.mDuration);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			super.startScroll(startX, startY, dx, dy, this.mDuration);
		}
	}
}
