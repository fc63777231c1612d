/*
 * Lists the favorited infos of one user, who is either the current user or another one. Loading is
 * a chain. loadFavs asks InfoManager for the user's favorites with a UserFavsCallback, which then
 * fetches those infos through InfosLoadCallback or, when there are none, posts
 * EmptyFavListRunnable. Each path ends in reloadUiNow on the activity. reloadUi builds the adapter
 * rows from InfoManager's cached favorites and infos, so the network steps only fill caches. A
 * favorite-change notification also triggers reloadUiNow, and a long press offers removing a
 * favorite.
 */
package com.valnovio.talrizo.module.infos;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.InfoBean;
import com.talrizo.core.bean.UserFavBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.adv.AdvertisementManager;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.infos.InfoManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.ui.OnItemClickListener;
import com.talrizo.core.ui.OnItemLongClickedListener;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.FormatUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.business.AdvClickHandler;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.ArrayList;
import java.util.List;

@BindLayout(R.layout.info_favs)
public class InfoFavActivity extends BaseActivityPh implements NotificationCenter.NotificationListener {

    @BindView(R.id.listView)
    RecyclerView listView;

    /**
     * The user whose favorites are listed; it defaults to the current user.
     */
    private long userId;
    /**
     * Picks between the own-favorites and someone-else's-favorites titles and empty texts.
     */
    private boolean isSelfPage() {
        return userId == ContextManager.getInstance().getCurrentUser().getId();
    }


    @Override
    protected void init(Bundle savedInstanceState) {
        // Requires a non-null bundle; when "KEY_L_USER_ID" is absent, the current user's id is
        // used.
        userId = savedInstanceState.getLong("KEY_L_USER_ID", ContextManager.getInstance().getCurrentUser().getId());

        // adapter is a field initializer, so it is already built when init runs.
        listView.setAdapter(adapter);

        adapter.setOnItemClickedListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(int pos, Object value, View v) {
                // Advertisement rows upload a click and go to the ad handler; other rows with an
                // info open its detail screen.
                if (value instanceof InfosAdapter.Item) {
                    InfosAdapter.Item item = (InfosAdapter.Item) value;
                    if (item.adv != null) {
                        AdvertisementManager.getInstance().uploadClick(item.adv);
                        AdvClickHandler.handleAdvClicked(InfoFavActivity.this.getActivity(), item.adv, null);
                    } else {
                        InfoBean info = item.info;
                        if (info != null) {
                            FlowUtil.startInfoDetail(InfoFavActivity.this.getHostInterface(), info);
                        }
                    }
                }
            }
        });
        adapter.setOnItemLongClickedListener(new OnItemLongClickedListener() {
            @Override
            public boolean onItemLongClicked(int pos, Object value, View v) {
                if (value instanceof InfosAdapter.Item) {
                    final InfosAdapter.Item item = (InfosAdapter.Item) value;
                    if (item.adv == null) {
                        final InfoBean info = item.info;
                        if (info != null) {
                            // A one-entry menu, so which == 0 is its only choice. The
                            // remove-favorite callback only hides loading or shows an error; it
                            // does not change the list itself.
                            ViewUtil.showContextMenu(v.getContext(), new String[]{"取消收藏"}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        InfoFavActivity.this.showDefaultLoading();
                                        InfoManager.getInstance().requestRemoveFav(getContext(), info.getId(), new ActionTask.ResultCallback<ResponseBean>() {
                                            @Override
                                            public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ResponseBean responseBean) {
                                                InfoFavActivity.this.dismissLoading();
                                                if (!ResponseBean.isSuccess(responseBean)) {
                                                    InfoFavActivity.this.showNetworkError(responseBean);
                                                }
                                            }
                                        });
                            }
                        }
                    });
                        }
                    }
                }
                // Every long press is reported as consumed, including ad rows and values that are
                // not Items.
                return true;
            }
        });

        // Removed again in onDestroy.
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_INFO_FAV_CHANGE");

        // The empty text and the title both depend on isSelfPage, so a self page and another
        // user's page get different wording.
        setNoResultText(isSelfPage() ? "快去收藏，解锁新姿势" : "Ta是个新朋友，下次再来关心Ta吧！");
        TextView titleTextView = (TextView) this.findViewById(R.id.actionBarTitle);
        titleTextView.setText(isSelfPage() ? "我的收藏" : "Ta的收藏");

        // Shows whatever favorites are already cached before the network fetch starts.
        reloadUiNow();
        loadFavs();
    }

    private void loadFavs() {
        // The callback holds this activity and reaches back into it when results arrive.
        InfoManager.getInstance().queryUserFavs(getContext(), userId, new UserFavsCallback(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NotificationCenter.getInstance().removeListener(this);
    }

    @Override
    public void onNotification(String notificationName, Object notificationObject) {
        if (notificationName.equals("NOTIFICATION_INFO_FAV_CHANGE")) {
            reloadUiNow();
        }
    }

    /**
     * Maps the user's favorite entries to cached infos in favorite order, dropping entries whose
     * info is not cached. For example, favorites for ids 5, 9 and 12 with only 5 and 12 cached
     * give two rows. getUserFavs must return a non-null list for the loop.
     */
    @Override
    protected void reloadUi(ModelNotifier modelNotifier) {
        List<InfoBean> infos = new ArrayList<InfoBean>();
        List<UserFavBean> userFavBeans = InfoManager.getInstance().getUserFavs(userId);
        for (UserFavBean ufb : userFavBeans) {
            InfoBean infoBean = InfoManager.getInstance().getCachedInfo(ufb.getInfoId());
            if (infoBean != null) {
                infos.add(infoBean);
            }
        }
        adapter.setInfos(infos);
        adapter.notifyDataSetChanged();
    }


    /**
     * The adapter shown in listView; its items carry either an ad or an info.
     */
    InfosAdapter adapter = new InfosAdapter();

    /**
     * Renders InfoBeans in a list, each row with a small image, an HTML-formatted title and the
     * content text; item ids are the info ids.
     */
    class ViewAdapter extends BaseAdapter {
        List<InfoBean> infos = new ArrayList<InfoBean>();

        @Override
        public int getCount() {
            return infos.size();
        }

        @Override
        public Object getItem(int position) {
            return infos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return infos.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when no recycled view is passed in; otherwise it rebinds the
            // recycled one.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_infos, parent, false);
            }
            LazyLoadingImageView imageView = (LazyLoadingImageView) convertView.findViewById(R.id.imageView);
            TextView titleTextView = (TextView) convertView.findViewById(R.id.title);
            TextView descTextView = (TextView) convertView.findViewById(R.id.desc);
            InfoBean info = (InfoBean) getItem(position);
            imageView.setImageId(info.getPhoto(), "small");
            titleTextView.setText(Html.fromHtml(FormatUtil.toHtml(info.getTitle())));
            descTextView.setText(info.getContent());
            return convertView;
        }

        /**
         * Copies the given items into its own list, so later changes to the caller's list do not
         * affect it; null leaves it empty.
         */
        public void setInfos(List<InfoBean> infos) {
            this.infos.clear();
            if (infos != null) {
                this.infos.addAll(infos);
            }
        }
    }
}
