/*
 * Shows the users who praised one cached feed, with pull-to-refresh, pages of 20, and a thank or
 * follow action on each row. init reads the feed id from the arguments and finishes at once if the
 * feed is not cached. Otherwise it seeds the model with cached praises and wires up the adapter,
 * the load-more controller, the refresh listener and the two praise buttons. Each model change
 * reaches onModelChanged, which rebuilds the adapter rows from the model on the UI thread and
 * re-evaluates the buttons. Rows take the owner layout (thank button) or the visitor layout
 * (follow button) based on model.isOwnFeed().
 */
package com.valnovio.talrizo.module.feed.praise;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.PraiseFeedBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserStatBean;
import com.talrizo.core.bean.response.PraiseFeedsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.OnItemClickListener;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.FormatUtil;
import com.talrizo.core.util.LoadMoreUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FeedPraiseListActivity extends BaseActivityPh<FeedPraiseModel> {

	@BindView(R.id.listView)
	RecyclerView listView;
	/**
	 * An inner, non-static adapter, so onBindViewHolder reads the activity's model at bind time
	 * rather than keeping its own copy of the ownership state.
	 */
	FeedPraiseListActivity.PraiseListAdapter adapter = new FeedPraiseListActivity.PraiseListAdapter();

	/**
	 * Set in init and cleared in onDestroy; updateButtons dereferences both, so it must only run
	 * between those two points.
	 */
	private View praiseButton;
	private View unpraiseButton;

	/**
	 * Shows a blocking loader around the model's praise request; success needs no extra work here
	 * because the model's notification already redraws through onModelChanged.
	 */
	private void praise2() {
		showDefaultLoading();
		model.praise(this, new ActionTask.ResultCallback<ResponseBean>() {
			@Override
			public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ResponseBean result) {
				dismissLoading();
				if (result == null || !result.isSuccess()) {
					ViewUtil.showNetworkError(getContext(), result);
				}
			}
		});
	}

	/**
	 * Only the feed's author sees a button, exactly one, chosen by isPraised: praised shows
	 * unpraise, otherwise praise. Every other viewer sees neither button. This runs again after
	 * each model update, so the visible button flips once the praise state changes.
	 */
	private void updateButtons() {
		if (ContextManager.getInstance().getCurrentUser().getId() == model.getFeedBean().getUserId()) {
			if (model.getFeedBean().isPraised()) {
				praiseButton.setVisibility(View.GONE);
				unpraiseButton.setVisibility(View.VISIBLE);
			} else {
				praiseButton.setVisibility(View.VISIBLE);
				unpraiseButton.setVisibility(View.GONE);
			}
		} else {
			praiseButton.setVisibility(View.GONE);
			unpraiseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Mirrors praise2: the model notifies on success, and this callback only clears the loader and
	 * reports failure.
	 */
	private void cancelPraise2() {
		showDefaultLoading();
		model.cancelPraise(this, new ActionTask.ResultCallback<ResponseBean>() {
			@Override
			public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ResponseBean result) {
				dismissLoading();
				if (result == null || !result.isSuccess()) {
					ViewUtil.showNetworkError(getContext(), result);
				}
			}
		});
	}

	/**
	 * Unlike praise2 and cancelPraise2, this also reports an error when the transport itself
	 * failed (actionResponse not successful), even if a result object came back.
	 */
	private void thank(final PraiseFeedBean praiseFeedBean) {
		showLoading(false);
		model.thankPraise(this, praiseFeedBean, new ActionTask.ResultCallback<ResponseBean>() {
			@Override
			public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ResponseBean result) {
				dismissLoading();
				if (!actionResponse.isSuccess() || result == null || !result.isSuccess()) {
					ViewUtil.showNetworkError(getContext(), result);
				}
			}
		});
	}

	@Override
	protected FeedPraiseModel onCreateModel(Bundle args) {
		return new FeedPraiseModel();
	}

	@Override
	protected void reloadUi(FeedPraiseModel feedPraiseModel) {

	}

	/**
	 * Posted to the UI thread because model updates are raised from request callbacks; setData
	 * rebuilds the item list before notifyDataSetChanged rebinds every row.
	 */
	@Override
	public void onModelChanged() {
		MainThreadUtil.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				adapter.setData(model);
				adapter.notifyDataSetChanged();
				updateButtons();

			}
		});

	}

	@Override
	protected void init(Bundle arguments) {

		// A missing id falls back to -1 before the cache lookup; a null feed ends the activity on
		// the next step.
		long feedId = arguments.getLong("KEY_L_FEED_ID", -1L);
		FeedBean feedBean = FeedManager.getInstance().getCachedFeed(feedId);
		model.setFeedBean(feedBean);

		// Returning before setContentView means no view lookups or listeners run for a feed that
		// cannot be shown.
		if (model.getFeedBean() == null) {
			finish();
			return;
		}

		setContentView(R.layout.feed_praise_list);

		TextView textView = (TextView) findViewById(R.id.actionBarTitle);
		textView.setText(model.isOwnFeed() ? "Ta们都赞过你" : "Ta们赞过");

		praiseButton = findViewById(R.id.praiseButton);
		unpraiseButton = findViewById(R.id.unpraiseButton);

		// setPraise also starts lookups for any praiser whose user or stats are not cached yet;
		// each successful lookup triggers another model update.
		model.setPraise(this, FeedManager.getInstance().getCachedPraiseFeeds(model.getFeedBean().getId()));


		adapter.setData(model);

		View header = getLayoutInflater().inflate(R.layout.common_listview_header_placeholder, listView.getAboveHeader(), false);
		listView.addAboveHeaderView(header);

		// Each page asks for 20 praises; the controller calls onStartLoadMore and waits for
		// setLoadMoreFinished before it will load again.
		final LoadMoreUtil.LoadMoreController controller = LoadMoreUtil.setListViewSupportLoadMore(listView, 20, new LoadMoreUtil.LoadMoreListener() {
			public void onStartLoadMore(RecyclerView recyclerView, LoadMoreUtil.LoadMoreCallback loadcallback) {
				model.loadMore(getContext(), new ActionTask.ResultCallback<PraiseFeedsResponseBean>() {
					@Override
					public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, PraiseFeedsResponseBean result) {
						if (loadcallback != null) {
							// More pages are assumed when the server says isLast is false, or when
							// isLast is absent and a full page came back. For example, isLast null
							// with 20 items gives true, while isLast null with 13 items gives
							// false.
							boolean hasMore = actionResponse.isSuccess() && result != null && result.isSuccess() && ((result.isLast() != null && !result.isLast()) || (result.getPraiseFeeds() != null && result.getPraiseFeeds().size() == 20));
							// The first argument reports success separately, so a failed page ends
							// loading without claiming the list is exhausted.
							loadcallback.setLoadMoreFinished(actionResponse.isSuccess() && result != null && result.isSuccess(), hasMore);
						}
					}
				});
			}
		});

		this.listView.setPullToRefreshEnable(true);
		this.listView.setPullToRefreshSimpleListener(new RecyclerView.OnRefreshListener() {
			public void onRefresh() {
				model.refresh(getContext(), new ActionTask.ResultCallback<PraiseFeedsResponseBean>() {
					public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, final PraiseFeedsResponseBean result) {
						MainThreadUtil.runOnUiThread(new Runnable() {
							public void run() {
								// Same hasMore rule as load-more, so a refresh resets the
								// controller's paging state to match the first page.
								boolean hasMore = actionResponse.isSuccess() && result != null && result.isSuccess() && ((result.isLast() != null && !result.isLast()) || (result.getPraiseFeeds() != null && result.getPraiseFeeds().size() == 20));
								controller.setHasMore(hasMore);
								listView.setLoading(false);
								// The empty view is driven by the model's list after the refresh,
								// so a failed refresh keeps any earlier rows and hides the empty
								// view.
								setNoResultVisible(model.getPraise() == null || model.getPraise().size() == 0);
							}
						});
					}
				});
			}
		});

		listView.setAdapter(adapter);


		// Announces the cached data to the model's observers right after the adapter is attached.
		model.notifyModelUpdate();
		// With no cached praises the list starts in its loading state; the refresh callback later
		// turns it off.
		if (!(model.getPraise() != null && model.getPraise().size() != 0)) {
			this.listView.setLoading(true);
		}

		this.praiseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				praise2();
			}
		});
		this.unpraiseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				cancelPraise2();
			}
		});

		// Assigned after the adapter is attached, which is why the row click handler checks
		// thankListener for null.
		adapter.thankListener = new FeedPraiseListActivity.ThankListener() {
			@Override
			public void onThankButtonClicked(final PraiseFeedBean bean) {
				thank(bean);
			}
		};

		updateButtons();


		adapter.setOnItemClickedListener(new OnItemClickListener() {
			@Override
			public void onItemClicked(int position, Object obj, View view) {
				// Items come from setData, which never adds an item with a null praise, but the
				// null check still guards the profile launch.
				if (obj instanceof PraiseUserItem) {
					PraiseUserItem item = (PraiseUserItem) obj;

					if (item.praiseFeed != null) {
						EventLogger.logEvent("click_feed_praised_users_click_item");

						FlowUtil.startUserProfile(getHostInterface(), item.praiseFeed.getUserId());
					}
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		praiseButton = null;
		unpraiseButton = null;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Rebinds all rows on return, so names, avatars and follow buttons reflect the current
		// user cache.
		adapter.notifyDataSetChanged();
	}

	/**
	 * One row of the list, wrapping a single non-null praise.
	 */
	static class PraiseUserItem {
		PraiseFeedBean praiseFeed;
	}

	static class PraiseViewHolder extends BaseViewHolder {

		public PraiseViewHolder(ViewGroup parent) {
			super(parent, R.layout.feed_praise_item);
		}
	}

	/**
	 * Assumes the layout contains R.id.noResult; it is only called after setContentView has run.
	 */
	public void setNoResultVisible(boolean visible) {
		findViewById(R.id.noResult).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	interface ThankListener {
		void onThankButtonClicked(PraiseFeedBean bean);

	}

	class PraiseListAdapter extends ItemAdapter<PraiseViewHolder> {

		FeedBean feedBean;
		/**
		 * Cleared and refilled by setData, so row positions always match the model's praise order
		 * with null entries skipped.
		 */
		List<PraiseUserItem> items = new ArrayList<PraiseUserItem>();

		FeedPraiseListActivity.ThankListener thankListener;

		// users whose follow request is still running
		Set<Long> followingUserIds = new HashSet<Long>();

		@Override
		public int getRowCount() {

			return items.size();
		}

		/**
		 * Copies references from the model each time; items get out of sync with the model until
		 * setData runs again after a change.
		 */
		public void setData(FeedPraiseModel model) {
			this.feedBean = model.getFeedBean();

			this.items.clear();

			if (model.getPraise() != null) {
				for (PraiseFeedBean bean : model.getPraise()) {
					if (bean == null) {
						continue;
					}

					PraiseUserItem item = new PraiseUserItem();
					item.praiseFeed = bean;
					items.add(item);
				}
			}
		}

		@Override
		public PraiseUserItem getItem(int i) {
			return items.get(i);
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public void onBindViewHolder(PraiseViewHolder holder, int position) {
			final View root = holder.itemView;

			LazyLoadingImageView avatar = (LazyLoadingImageView) root.findViewById(R.id.avatar);
			ImageView icon = (ImageView) root.findViewById(R.id.identifier);
			TextView desc = (TextView) root.findViewById(R.id.desc);
			final TextView thankButton = (TextView) root.findViewById(R.id.thankButton);
			final TextView followButton = (TextView) root.findViewById(R.id.followButton);

			// The user and stats may not be cached yet; the name is then left out, and the row is
			// redrawn once the model's lookups succeed.
			final PraiseFeedBean praiseFeed = getItem(position).praiseFeed;
			final UserBean user = UserManager.getInstance().getCachedUser(praiseFeed.getUserId());
			final UserStatBean userState = UserManager.getInstance().getCachedUserState(praiseFeed.getUserId());

			avatar.setImageId(user == null ? null : user.getAvatar(), "small2");
			com.valnovio.talrizo.util.ViewUtil.updateUserIdentifier(icon, user);

			boolean isV = UserStatBean.isV(userState);

			// Owner view: the name, the elapsed time since the praise, and a thank button. Visitor
			// view: the name only, and possibly a follow button.
			if (model.isOwnFeed()) {
				SpannableStringBuilder sb = new SpannableStringBuilder();
				if (user != null) {
					SpannableStringBuilder username = new SpannableStringBuilder(user.getUsername());
					username.setSpan(new ForegroundColorSpan(isV ? 0xFFFF5566 : 0xFF3A3C4B), 0, username.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					sb.append(username);
				}
				sb.append("  ");
				sb.append(FormatUtil.timeTillNow(holder.itemView.getContext(), praiseFeed.getCreateTime()) + "赞过你");
				desc.setText(sb);

				followButton.setVisibility(View.GONE);

				// No thank button when the praiser is the feed's own author.
				thankButton.setVisibility(praiseFeed.getUserId() != feedBean.getUserId() ? View.VISIBLE : View.GONE);
				// A thank value of 1 switches the label and disables the button, so a second thank
				// cannot be sent from this row.
				thankButton.setText(praiseFeed.getThank() == 1 ? "已答谢" : "答谢");
				thankButton.setEnabled(praiseFeed.getThank() != 1);
				thankButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (thankListener != null) {
							thankListener.onThankButtonClicked(praiseFeed);
						}
					}
				});
			} else {
				SpannableStringBuilder sb = new SpannableStringBuilder();
				if (user != null) {
					SpannableStringBuilder username = new SpannableStringBuilder(user.getUsername());
					username.setSpan(new ForegroundColorSpan(isV ? 0xFFFF5566 : 0xFF3A3C4B), 0, username.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					sb.append(username);
				}
				desc.setText(sb);

				// The follow button appears only for another user whose stats are cached and who
				// is not yet followed; missing stats hide it.
				followButton.setVisibility(praiseFeed.getUserId() != ContextManager.getInstance().getCurrentUser().getId() && userState != null && !UserStatBean.isFollowed(userState) ? View.VISIBLE : View.GONE);

				thankButton.setVisibility(View.GONE);
				followButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						follow(userState);
						EventLogger.logEvent("click_feed_praised_users_click_follow");
					}
				});

			}
		}

		@Override
		public PraiseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			PraiseViewHolder praiseViewHolder = new PraiseViewHolder(parent);
			return praiseViewHolder;
		}

		/**
		 * A logged-out user is sent to login. Otherwise, a null state or a request already running
		 * for the same user id returns early, so rapid taps send at most one request per user at a
		 * time.
		 */
		private void follow(final UserStatBean userState) {
			if (!ContextManager.getInstance().isLoggedIn()) {
				FlowUtil.startLogin(AppUtil.getIContext(FeedPraiseListActivity.this.getContext()), null);
			} else {
				if (userState == null) {
					return;
				}

				if (followingUserIds.contains(userState.getUserId())) {
					return;
				}
				followingUserIds.add(userState.getUserId());

				UserManager.getInstance().requestFollowUser(FeedPraiseListActivity.this.getContext(), userState, new ActionTask.ResultCallback<ResponseBean>() {
					public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ResponseBean result) {
						followingUserIds.remove(userState.getUserId());
						if (ResponseBean.isSuccess(result)) {
							MainThreadUtil.runOnUiThread(new Runnable() {
								public void run() {
									// The full rebind lets the row recompute follow visibility
									// from the cached stats after a successful follow.
									notifyDataSetChanged();
								}
							});
						}

					}
				});
			}
		}

	}

}
