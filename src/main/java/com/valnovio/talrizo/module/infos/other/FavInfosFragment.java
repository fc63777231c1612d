/*
 * Shows one user's favourited infos in a pull-to-refresh list. init reads the user id, fills favs
 * from InfoManager's cached favourites with repeated info ids dropped, requests any infos not yet
 * cached, and renders. reloadUi builds rows by looking up each fav's info in InfoManager's cache,
 * so a fav shows only once its info is cached. A finished info fetch, a successful refresh and a
 * fav-change notification each end in reloadUiIfReady. The listener registered in init is removed
 * in onDestroy.
 */
package com.valnovio.talrizo.module.infos.other;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.InfoBean;
import com.talrizo.core.bean.UserFavBean;
import com.talrizo.core.bean.response.InfosResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserFavResponseBean;
import com.talrizo.core.business.adv.AdvertisementManager;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.infos.InfoManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.OnItemClickListener;
import com.talrizo.core.ui.OnItemLongClickedListener;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.BundleBuilder;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.business.AdvClickHandler;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.infos.InfosAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FavInfosFragment extends BaseFragmentPh implements NotificationCenter.NotificationListener {

    @BindView(R.id.listView)
    RecyclerView listView;
    InfosAdapter adapter = new InfosAdapter();

    /**
     * Fav entries behind the rows, read by reloadUi; init sets them from trimList, and each
     * successful refresh replaces them with the server list as returned.
     */
    List<UserFavBean> favs;

    private long userId;

    /**
     * Stores the user id under KEY_L_USER_ID, the key init reads from its bundle.
     */
    public static final Fragment build(long userId) {
        FavInfosFragment ff = new FavInfosFragment();
        ff.setArguments(BundleBuilder.create().putLong("KEY_L_USER_ID", userId).getBundle());
        return ff;
    }

    /**
     * Collects the info ids of favs whose info is not cached and sends one queryInfos request for
     * them. A null list or a fully cached list sends no request.
     */
    private void checkInfos(List<UserFavBean> favs) {
        List<Integer> infoIds = new ArrayList<Integer>();
        if (favs != null) {
            for(UserFavBean ubf : favs) {
                if (InfoManager.getInstance().getCachedInfo(ubf.getInfoId()) == null) {
                    infoIds.add(ubf.getInfoId());
                }
            }
        }

        if (infoIds.size() > 0) {
            InfoManager.getInstance().queryInfos(getContext(), infoIds, new ActionTask.ResultCallback<InfosResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, InfosResponseBean result) {
                    // Only a successful reply re-renders; on failure, uncached favs stay hidden
                    // until a later reload.
                    if (ResponseBean.isSuccess(result)) {
                        reloadUiIfReady();
                    }
                }
            });
        }
    }

    private boolean isSelf() {
        return userId == ContextManager.getInstance().getCurrentUser().getId();
    }

    /**
     * Keeps the first entry for each info id and preserves order, e.g. info ids [5, 7, 5] give [5,
     * 7]. A null input gives an empty list.
     */
    private List<UserFavBean> trimList(List<UserFavBean> origin) {
        List<UserFavBean> list = new ArrayList<>();
        if (origin != null) {
            Set<Integer> infoSetIds = new HashSet<>();
            for(UserFavBean ufb : origin) {
                if (!infoSetIds.contains(ufb.getInfoId())) {
                    list.add(ufb);
                    infoSetIds.add(ufb.getInfoId());
                }
            }
        }
        return list;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-binds the existing rows so they show the current cached data; favs itself is not
        // reloaded here.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void init(Bundle bundle) {

        userId = bundle.getLong("KEY_L_USER_ID");

        // Seeded from the cache before any request, so cached favourites can render immediately.
        favs = trimList(InfoManager.getInstance().getUserFavs(userId));
        checkInfos(favs);

        listView.setAdapter(adapter);
        adapter.setOnItemClickedListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(int index, Object item, View v) {
                if (item instanceof InfosAdapter.Item) {
                    InfosAdapter.Item afi = (InfosAdapter.Item) item;
                    // Advertisement rows report the click before handing it off; other rows open
                    // the info detail only when they carry an InfoBean.
                    if (afi.adv != null) {
                        //广告点击
                        AdvertisementManager.getInstance().uploadClick(afi.adv);
                        AdvClickHandler.handleAdvClicked((BaseActivity) getActivity(), afi.adv, null);
                    } else {
                        InfoBean info = afi.info;
                        if (info != null) {
                            FlowUtil.startInfoDetail(asHost(), info);
                        }
                    }
                }
            }
        });
        adapter.setOnItemLongClickedListener(new OnItemLongClickedListener() {
            @Override
            public boolean onItemLongClicked(int index, Object obj, View v) {
                // The unfavorite menu is offered only on the current user's own list. Returning
                // true consumes the long press even when obj holds no InfoBean.
                if (userId == ContextManager.getInstance().getCurrentUser().getId()) {
                    if (obj instanceof InfosAdapter.Item && ((InfosAdapter.Item) obj).info != null) {
                        final InfoBean info = ((InfosAdapter.Item) obj).info;
                        // The menu has a single entry, so index 0 is the only choice that sends
                        // the removal request.
                        ViewUtil.showContextMenu(v.getContext(), new String[]{"取消收藏"},
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        if (i == 0) {
                                            showActivityLoading();
                                            InfoManager.getInstance().requestRemoveFav(getContext(), info.getId(), new ActionTask.ResultCallback<ResponseBean>() {
                                                @Override
                                                public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                                                    // The loading overlay is dismissed whatever the
                                                    // outcome. The row is not removed here; the list
                                                    // changes only on a later reload.
                                                    dismissActivityLoading();
                                                    if (!ResponseBean.isSuccess(result)) {
                                                        showNetworkError(result);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                    }
                    return true;
                }

                // On another user's list the long press is not consumed.
                return false;
            }
        });

        listView.setPullToRefreshEnable(true);
        listView.setPullToRefreshSimpleListener(new RecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                InfoManager.getInstance().queryUserFavs(getContext(), userId, new ActionTask.ResultCallback<UserFavResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, UserFavResponseBean result) {
                        // Stops the refresh spinner on both success and failure.
                        listView.setLoading(false);
                        // Requires both the transport response and the body to report success.
                        if (response.isSuccess() && result != null && result.isSuccess()) {
                            favs = result.getUserFavs();
                            checkInfos(favs);
                            reloadUiIfReady();

                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    View noResult = findViewById(R.id.noResult);
                                    // The empty-state view is shown only here, when a successful
                                    // refresh returns a null or empty list.
                                    noResult.setVisibility(favs == null || favs.size() == 0 ? View.VISIBLE : View.GONE);
                                }
                            });
                        } else {
                            ViewUtil.showNetworkError(getActivity(), result);
                        }
                    }
                });
            }
        });

        // Paired with removeListener in onDestroy, so notifications stop once the fragment is
        // destroyed.
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_INFO_FAV_CHANGE");

        reloadUiIfReady();

        // Shows the list's loading state when no cached row could be rendered.
        if (adapter.getRowCount() == 0) {
            listView.setLoading(true);
        }

        TextView noResultText = (TextView) findViewById(R.id.noResultText);
        boolean isSelf = isSelf();
        noResultText.setText(isSelf ? "如果你收藏了喜欢的内容，可以在这里找到喔~" : "Ta什么也没有收藏啊～  T_T");
        // Hidden at start, even when nothing is cached; only the refresh callback can reveal it.
        findViewById(R.id.noResult).setVisibility(View.GONE);
    }

    @Override
    public void onModelChanged() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_listview_no_divider, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationCenter.getInstance().removeListener(this);
    }


    @Override
    public void onNotification(String name, Object bean) {
        // Other notification names are ignored. The reload is posted to the UI thread because it
        // touches the adapter.
        if (name.equals("NOTIFICATION_INFO_FAV_CHANGE")) {
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reloadUiIfReady();
                }
            });
        }
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
        // Rows follow the order of favs, and favs whose info is not cached are skipped, e.g. favs
        // for infos 3 and 8 with only 8 cached give one row.
        List<InfoBean> infos = new ArrayList<InfoBean>();
        if (favs != null && favs.size()>0) {
            for(UserFavBean bean : favs) {
                InfoBean info = InfoManager.getInstance().getCachedInfo(bean.getInfoId());
                if (info != null) {
                    infos.add(info);
                }
            }
        }
        adapter.setInfos(infos);
        adapter.notifyDataSetChanged();
    }
}
