/*
 * Shows a paged list of the infos a user has partaken in, with title, content, photo and comment,
 * fav and praise counts. init fills the adapter from cached pages, then wires pull-to-refresh to
 * reload page 0 and load-more to request the page after the adapter's pageIndex, both in pages of
 * 20. Whenever the adapter's items are replaced or appended, checkTopic requests any infos and
 * stats missing from InfoManager's cache and re-binds the list when they arrive. Until then, rows
 * show blank text and zero counts. A click opens an item's detail only when its info is cached.
 */
package com.valnovio.talrizo.module.infos.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.InfoBean;
import com.talrizo.core.bean.InfoStatBean;
import com.talrizo.core.bean.PartakeInfoBean;
import com.talrizo.core.bean.data.PageResult;
import com.talrizo.core.bean.response.InfoStatesResponseBean;
import com.talrizo.core.bean.response.InfosResponseBean;
import com.talrizo.core.bean.response.PartakeInfosResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.infos.InfoManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.OnItemClickListener;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.BundleBuilder;
import com.talrizo.core.util.LoadMoreUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.ArrayList;
import java.util.List;

public class PartakeInfosFragment extends BaseFragmentPh {

	@BindView(R.id.listView)
	RecyclerView listView;
	/**
	 * Holds the loaded items and the index of the last page loaded; the load-more path reads its
	 * pageIndex to choose the next page.
	 */
	PartakeInfoAdapter adapter = new PartakeInfoAdapter();
	long userId;
	/**
	 * Kept so the refresh callback can reset the load-more state.
	 */
	LoadMoreUtil.LoadMoreController loadMoreHelper;

	public static Fragment build(long userId) {
		PartakeInfosFragment f = new PartakeInfosFragment();
		Bundle bundle = BundleBuilder.create().putLong("KEY_L_USER_ID", userId).getBundle();
		f.setArguments(bundle);
		return f;
	}

	/**
	 * Builds separate id lists for missing infos and missing stats, so up to two requests go out,
	 * and each is sent only when its list is non-empty.
	 */
	private void checkTopic(List<PartakeInfoBean> infos) {
		if (infos == null || infos.size() <= 0)
			return;

		List<Integer> infoIds = new ArrayList<Integer>();
		List<Integer> infoStateIds = new ArrayList<Integer>();

		for (PartakeInfoBean info : infos) {
			if (InfoManager.getInstance().getCachedInfo(info.getInfoId()) == null) {
				infoIds.add(info.getInfoId());
			}
			if (InfoManager.getInstance().getCachedInfoState(info.getInfoId()) == null) {
				infoStateIds.add(info.getInfoId());
			}
		}

		if (infoIds.size() > 0) {
			InfoManager.getInstance().queryInfos(getContext(), infoIds, new ActionTask.ResultCallback<InfosResponseBean>() {
				@Override
				public void actionFinished(ActionRequest request, ActionResponse response,
				                           InfosResponseBean result) {
					// On failure the rows keep their placeholders; on success they are re-bound on
					// the UI thread.
					if (ResponseBean.isSuccess(result)) {
						MainThreadUtil.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								adapter.notifyDataSetChanged();
							}
						});
					}
				}
			});
		}
		if (infoStateIds.size() > 0) {
			InfoManager.getInstance().queryInfoState(getContext(), infoStateIds, new ActionTask.ResultCallback<InfoStatesResponseBean>() {
				@Override
				public void actionFinished(ActionRequest request, ActionResponse response,
				                           InfoStatesResponseBean result) {
					if (ResponseBean.isSuccess(result)) {
						MainThreadUtil.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								adapter.notifyDataSetChanged();
							}
						});
					}
				}
			});
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void init(Bundle savedBundle) {
		userId = savedBundle.getLong("KEY_L_USER_ID");

		TextView noResultText = (TextView) findViewById(R.id.noResultText);
		noResultText.setText("Ta什么也没有评论啊～  T_T");

		// The page size 20 must match the size passed to each load call and to the hasMore checks,
		// or paging would skip or repeat items.
		loadMoreHelper = LoadMoreUtil.setListViewSupportLoadMore(listView, 20, new LoadMoreUtil.LoadMoreListener() {
			@Override
			public void onStartLoadMore(RecyclerView recyclerView, LoadMoreUtil.LoadMoreCallback callback) {
				// With no cached pages, pageIndex is -1, so the first load asks for page 0. After
				// a refresh it is 0, so the next load asks for page 1.
				final int nextPage = adapter.pageIndex + 1;

				InfoManager.getInstance().loadPartakeInfos(getContext(), userId, nextPage, 20, new ActionTask.ResultCallback<PartakeInfosResponseBean>() {
					@Override
					public void actionFinished(ActionRequest request, ActionResponse response,
					                           final PartakeInfosResponseBean result) {
						boolean success = ResponseBean.isSuccess(result);
						if (success) {
							MainThreadUtil.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Appends the page and records nextPage as the last page
									// loaded.
									adapter.addItems(result.getPartakeInfos(), nextPage);
									adapter.notifyDataSetChanged();
								}
							});
						}
						// success is tested first, so result is not read when the request failed;
						// a failure also reports that there is no more to load.
						callback.setLoadMoreFinished(success, success && ResponseBean.hasMore(result.isLast(), result.getPartakeInfos(), 20));
					}
				});
			}
		});

		listView.setPullToRefreshEnable(true);
		listView.setPullToRefreshSimpleListener(new RecyclerView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh always asks for page 0 with the same page size as load-more.
				InfoManager.getInstance().loadPartakeInfos(getContext(), userId, 0, 20, new ActionTask.ResultCallback<PartakeInfosResponseBean>() {

					@Override
					public void actionFinished(ActionRequest request, ActionResponse response, final PartakeInfosResponseBean result) {
						// Stops the refresh spinner on both success and failure.
						listView.setLoading(false);
						boolean success = ResponseBean.isSuccess(result);
						if (success) {
							MainThreadUtil.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Replaces all items and resets pageIndex to 0, so load-more
									// continues from page 1.
									adapter.setAll(result.getPartakeInfos(), 0);
									adapter.notifyDataSetChanged();
									findViewById(R.id.noResult).setVisibility(adapter.getRowCount() == 0 ? View.VISIBLE : View.GONE);
								}
							});
						}
						// A failed refresh turns load-more off until a later refresh succeeds.
						loadMoreHelper.setHasMore(success && ResponseBean.hasMore(result.isLast(), result.getPartakeInfos(), 20));
					}

				});
			}
		});

		List<PageResult<PartakeInfoBean>> infoPages = InfoManager.getInstance().getCachedPartakeInfos(userId);
		// Cached pages are concatenated in list order, and pageIndex comes from the last one.
		adapter.setAll(infoPages);

		listView.setAdapter(adapter);

		if (adapter.getRowCount() == 0) {
			// Shows the list's loading state when no cached rows exist.
			listView.setLoading(true);
		}

		adapter.setOnItemClickedListener(new OnItemClickListener() {
			@Override
			public void onItemClicked(int index, Object item,
			                          View v) {
				// Items come from getItem as PartakeInfoBean; if the info is not cached yet, the
				// click does nothing.
				if (item instanceof PartakeInfoBean) {
					PartakeInfoBean partakeInfoBean = (PartakeInfoBean) item;
					InfoBean infoBean = InfoManager.getInstance().getCachedInfo(partakeInfoBean.getInfoId());
					if (infoBean != null) {
						FlowUtil.startInfoDetail(asHost(), infoBean);
					}
				}
			}
		});

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.common_listview_no_divider, container, false);
	}

	@Override
	protected void reloadUi(ModelNotifier notifier) {

	}

	class PartakeInfoAdapter extends ItemAdapter<InfoViewHolder> {
		List<PartakeInfoBean> items = new ArrayList<PartakeInfoBean>();
		/**
		 * Index of the last page loaded, or -1 after setAll with no cached pages.
		 */
		int pageIndex;

		public void addItems(List<PartakeInfoBean> items, int pageIndex) {
			// pageIndex advances even for an empty page, so the next load asks for the page after
			// it.
			this.pageIndex = pageIndex;
			if (items != null && items.size() > 0) {
				this.items.addAll(items);
			}
			// Passes only the new page, so cache checks cover just the appended items.
			checkTopic(items);
		}

		@Override
		public int getRowCount() {
			return items.size();
		}

		/**
		 * For example, cached pages 0 and 1 of 20 items each give 40 items and pageIndex 1; a null
		 * or empty list gives no items and pageIndex -1.
		 */
		public void setAll(List<PageResult<PartakeInfoBean>> infoPages) {
			items.clear();
			pageIndex = -1;
			if (infoPages!=null && infoPages.size()>0) {
				for(int i=0; i<infoPages.size(); i++)
					items.addAll(infoPages.get(i).getItems());
				pageIndex = infoPages.get(infoPages.size()-1).getPageIndex();
			}
			checkTopic(items);
		}

		@Override
		public PartakeInfoBean getItem(int position) {
			return items.get(position);
		}

		@Override
		public void onBindViewHolder(InfoViewHolder holder, int position) {
			// Each row reads InfoManager's cache on every bind, so re-binding after a fetch fills
			// in rows that were blank.
			PartakeInfoBean partakeInfo = getItem(position);
			InfoBean info = InfoManager.getInstance().getCachedInfo(partakeInfo.getInfoId());
			if (info == null) {
				holder.titleView.setText(null);
				holder.imageView.setImageBitmap(null);
				holder.descView.setText(null);
			} else {
				holder.titleView.setText(info.getTitle());
				holder.descView.setText(info.getContent());
				holder.imageView.setImageId(info.getPhoto(), "small");
			}

			InfoStatBean infoState = InfoManager.getInstance().getCachedInfoState(partakeInfo.getInfoId());
			if (infoState != null) {
				// Counts above 999 are shown as "999+", e.g. 1000 shows "999+" and 999 shows
				// "999".
				holder.commentCountView.setText("" + (infoState.getCommentCount() >999 ? "999+" : infoState.getCommentCount()));
				holder.collectCountView.setText("" + (infoState.getFavCount()>999 ? "999+" : infoState.getFavCount()));
				holder.praiseCountView.setText("" + (infoState.getPraiseCount()>999 ? "999+" : infoState.getPraiseCount()));
				// The fav and praise highlights come from InfoManager and are set only when the
				// row's stats are cached; otherwise both are cleared.
				holder.collectCountView.setSelected(InfoManager.getInstance().isFavInfo(partakeInfo.getInfoId()));
				holder.praiseCountView.setSelected(InfoManager.getInstance().isPraised(partakeInfo.getInfoId()));
			} else {
				holder.commentCountView.setText("0");
				holder.collectCountView.setText("0");
				holder.praiseCountView.setText("0");
				holder.collectCountView.setSelected(false);
				holder.praiseCountView.setSelected(false);
			}
		}

		@Override
		public InfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new InfoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_infos, parent, false));
		}

		/**
		 * Replaces the items with a single page, as refresh does, and records its index.
		 */
		public void setAll(List<PartakeInfoBean> items, int pageIndex) {
			this.items.clear();
			this.pageIndex = pageIndex;
			if (items!=null && items.size()>0) {
				this.items.addAll(items);
			}
			checkTopic(items);
		}
	}

	/**
	 * Looks up the row's views from list_item_infos once per holder, so binding only sets their
	 * contents.
	 */
	static class InfoViewHolder extends BaseViewHolder {
		TextView titleView;
		TextView descView;
		LazyLoadingImageView imageView;
		TextView commentCountView;
		TextView collectCountView;
		TextView praiseCountView;

		public InfoViewHolder(View itemView) {
			super(itemView);
			this.titleView = (TextView) findViewById(R.id.title);
			this.descView = (TextView) findViewById(R.id.desc);
			this.imageView = (LazyLoadingImageView) findViewById(R.id.imageView);
			this.commentCountView = (TextView) findViewById(R.id.commentCount);
			this.collectCountView = (TextView) findViewById(R.id.collectonCount);
			this.praiseCountView = (TextView) findViewById(R.id.praiseCount);
		}
	}
}
