/*
 * Full-screen pager that shows one image id per page, with a page indicator. init reads the ids,
 * an optional feed id and a start index from the bundle. It closes at once when there are no ids,
 * and it clamps the index into range. Tapping a photo closes the screen. A long press offers
 * saving the current photo, or also reporting it when the feed is cached and posted by another
 * user.
 */
package com.valnovio.talrizo.module.util;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.ui.PageIndicator;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.imageview.LoadingAnimationView;
import com.talrizo.core.ui.imageview.PhotoImageView;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.PhotoUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.ArrayList;
import java.util.List;

public class PhotosActivity extends BaseActivityPh {
	/**
	 * Filled once in init, and it backs both the pager count and the save action.
	 */
	private List<String> imageIds = new ArrayList<String>();
	/**
	 * Stays null unless the bundle holds a positive feed id. While it is null, the report option
	 * never appears.
	 */
	Long feedId;
	
	@Override
	public void finish() {
		// The fade is set after super.finish so that closing uses it instead of the default
		// transition.
		super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	/**
	 * Builds each page from the photos_page layout. The inflated root view is the page key:
	 * isViewFromObject compares it by identity and destroyItem removes it.
	 */
	class PhotoPagerAdapter extends PagerAdapter {
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}
		@Override
		public int getCount() {
			return imageIds.size();
		}
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View pageView = LayoutInflater.from(container.getContext()).inflate(R.layout.photos_page, container, false);
			final PhotoImageView imageView = (PhotoImageView) pageView.findViewById(R.id.imageView);
			final LoadingAnimationView loadingView = (LoadingAnimationView) pageView.findViewById(R.id.loadingView);
			// The loading indicator shows until the image fetch ends, whatever its result.
			loadingView.setVisibility(View.VISIBLE);
			imageView.setImageGotListener(new LazyLoadingImageView.OnGotFinishListener() {
				@Override
				public void onGotFinish(LazyLoadingImageView imageView, boolean result) {
					loadingView.setVisibility(View.GONE);
				}
			});
			imageView.restoreBaseMatrix();
			imageView.setImageId(imageIds.get(position), "");
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			imageView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Returning true consumes the long press, so the tap handler that closes the
					// screen does not also fire.
					onMenuClicked(v);
					return true;
				}
			});
			container.addView(pageView);
			return pageView;
		}
		@Override
		public boolean isViewFromObject(View v, Object object) {
			return v == object;
		}
	}
	
	@Override
	protected void reloadUi(ModelNotifier notifier) {
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.photos);

        // The ids arrive as a JSON string list. A null or empty list closes the screen before the
        // pager is set up.
        List<String> photoIds = JsonUtil.fromJsonStringToList(savedInstanceState.getString("KEY_LIST_IMAGE_IDS"), String.class);
        if (photoIds == null || photoIds.size() == 0) {
            finish();
            return;
        }

        // A missing id reads as -1, and only positive ids are kept.
        long feedId = savedInstanceState.getLong("KEY_L_FEED_ID", -1);
        if (feedId>0) {
            this.feedId = feedId;
        }


        this.imageIds.addAll(photoIds);

        // Clamps the start index into [0, size-1]: with 3 photos, index 5 becomes 2 and index -1
        // becomes 0.
        final int selectedPosition = Math.max(0, Math.min(photoIds.size()-1, savedInstanceState.getInt("KEY_I_SELECT_INDEX", 0)));
		final PageIndicator pageIndicator = (PageIndicator)findViewById(R.id.pageIndicator);
		pageIndicator.setPageSize(photoIds.size());
        pageIndicator.setCurrentItem(selectedPosition);


		ViewPager viewPager = (ViewPager)findViewById(R.id.viewPager);
		viewPager.setAdapter(new PhotoPagerAdapter());
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				pageIndicator.setCurrentItem(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		viewPager.setCurrentItem(selectedPosition);
	}
	
	public void onMenuClicked(View v) {
        FeedBean feedBean = feedId != null ? FeedManager.getInstance().getCachedFeed(feedId) : null;
        // Reporting is offered only for a cached feed whose author differs from the current user.
        boolean canReport = feedBean != null && feedBean.getUserId() != ContextManager.getInstance().getCurrentUser().getId();
		// The item index matches the array order: 0 saves and 1 reports.
		ViewUtil.showContextMenu(getContext(), canReport ? new String[]{"保存", "举报"} : new String[]{"保存"}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0 ) {
					//保存图片
					try {
						// The photo saved is the one on the page currently showing in the pager.
						ViewPager viewPager = (ViewPager)findViewById(R.id.viewPager);
						String imageId = imageIds.get(viewPager.getCurrentItem());
						PhotoUtil.downloadPhotoToDCIM(getBaseActivity(), PhotoUtil.getUrl(imageId, ""));
					} catch (Exception e) {
					}
				} else if (which == 1) {
					//举报
                    FlowUtil.startFeedback(getContext(), null, null, feedId);
				}
			}
		});
	}
}
