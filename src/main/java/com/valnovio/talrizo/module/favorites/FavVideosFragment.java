/*
 * Lists the user's favorite videos with pull-to-refresh and an empty-state view. The list comes
 * from ProgramManager's stored favorites and is handed to FavVideosAdapter, which fetches the
 * video details. A pull-to-refresh queries the server and reloads on the main thread when it
 * succeeds. A NOTIFICATION_USER_FAV_VIDEOS_UPDATE notification reloads the same way. If the stored
 * list is empty at init, a refresh is started automatically.
 */
package com.valnovio.talrizo.module.favorites;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindObj;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.favoritesvideos.UserFavVideo;
import com.talrizo.core.bean.favoritesvideos.response.ListFavVideoResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;

import java.util.ArrayList;
import java.util.List;

@BindLayout(R.layout.favorites_videos)
public class FavVideosFragment extends BaseFragmentPh implements NotificationCenter.NotificationListener{

    @BindObj
    private FavVideosAdapter viewAdapter;

    @BindView(R.id.favVideosRecycleView)
    RecyclerView recyclerView;
    private List<UserFavVideo> favVideos = new ArrayList<UserFavVideo>();

    private void loadFavVideos(){
        // Takes the manager's current list, which the adapter then copies in setFavs.
        favVideos = ProgramManager.getInstance().getAllUserFavVideos();
        viewAdapter.setFavs(favVideos);
        // The adapter's rows are rebuilt only by its own refresh, either after the detail fetch
        // succeeds or via reloadUi.
        viewAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-binds rows on restart so they pick up any video details cached in the meantime.
        viewAdapter.notifyDataSetChanged();
    }

    @Override
    protected void init(Bundle bundle) {
        loadFavVideos();
        recyclerView.setPullToRefreshEnable(true);
        recyclerView.setPullToRefreshSimpleListener(new RecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ProgramManager.getInstance().queryUserFavVideos(asHost().getContext(), new ActionTask.ResultCallback<ListFavVideoResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, ListFavVideoResponseBean responseBean) {
                        // Stops the loading indicator on both success and failure.
                        recyclerView.setLoading(false);
                        if(ResponseBean.isSuccess(responseBean)) {
                            // Reloading is posted to the main thread because it updates the
                            // adapter and views.
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadFavVideos();
                                    reloadUiIfReady();
                                }
                            });
                        }
                        else {
                            // On failure the current list stays and the base class reports the
                            // network error.
                            showNetworkError(responseBean);
                        }
                    }
                });
            }
        });
        recyclerView.setAdapter(viewAdapter);
        // Subscribes to favorite updates, which onNotification handles.
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_USER_FAV_VIDEOS_UPDATE");
        reloadUiIfReady();
        // An empty stored list triggers an immediate server refresh instead of waiting for a pull.
        if(favVideos.size() == 0){
            recyclerView.refresh(true);
        }
        ((TextView)findViewById(R.id.noResultText)).setText("如果你收藏了喜欢的内容，可以在这里找到喔~");
        // Hidden at the end of init. Later calls to reloadUi set it from the list size.
        findViewById(R.id.noResult).setVisibility(View.GONE);
    }

    @Override
    public void onNotification(String type, Object object) {
        // Other notification types are ignored.
        if(type.equals("NOTIFICATION_USER_FAV_VIDEOS_UPDATE")){
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadFavVideos();
                    reloadUiIfReady();
                }
            });
        }
    }

    @Override
    protected void reloadUi(ModelNotifier modelNotifier) {
        viewAdapter.refreshOnUiThread();
        // The empty-state view is visible exactly when the list has no records.
        findViewById(R.id.noResult).setVisibility(favVideos.size() == 0 ? View.VISIBLE : View.GONE);
    }
}
