/*
 * Shows a single info item in the inherited web view, with a comment bar in the bottom panel, a
 * favorite button with a count, and sharing. init reads the info id from the intent, logs the
 * view, builds the comment bar and button, and starts state queries. Those queries, the favorite
 * toggle, the share lookup and two notification subscriptions all finish asynchronously. Each
 * posts its UI work through MainThreadUtil, and the work only re-reads InfoManager's caches,
 * either by refreshing the comment bar or by calling updateFavButton. The listeners registered in
 * init are removed again in onDestroy.
 */
package com.valnovio.talrizo.module.infos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.bean.InfoBean;
import com.talrizo.core.bean.InfoStatBean;
import com.talrizo.core.bean.response.BooleanResponseBean;
import com.talrizo.core.bean.response.InfosResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.infos.InfoManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.request.favorites.LogViewInfo;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.EventLogger;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.business.ShareBusiness;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.webview.WebViewActivity;
import com.valnovio.talrizo.ui.CommentBar;

import java.util.Arrays;

public class InfoDetailActivity extends WebViewActivity implements NotificationCenter.NotificationListener  {
    /**
     * Created in init and set to null in onDestroy; onResume, onNotification and the query
     * callbacks all call refresh on it.
     */
    CommentBar commentBar;

    /**
     * Read from the intent extra "KEY_I_INFO_ID", or 0 when the extra is missing. It is the key
     * for every InfoManager lookup and request on this screen.
     */
    private int infoId;


    /**
     * Runs only for a logged-in user. The response value is not read; the callback just posts a
     * comment bar refresh to the UI thread. It is triggered by the login notification.
     */
    private void refreshPraiseState() {
        if (ContextManager.getInstance().isLoggedIn()) {
            InfoManager.getInstance()
                    .queryIsPraised(this, infoId, new ActionTask.ResultCallback<BooleanResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, final BooleanResponseBean responseBean) {
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                public void run() {
                                    commentBar.refresh();
                                }
                            });
                        }
                    });
        }
    }

    @Override
    protected void onSetupExtra() {
        // Tells the WebView to use cached resources even when expired, going to the network only
        // when nothing is cached.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    }

    public void logView() {
        // Fire-and-forget: the null callback means the result of the view-log request is ignored.
        // It must run after infoId is set.
        ActionTask.execute(new LogViewInfo(getContext(), infoId), null);
    }

    @Override
    protected void showShareDialog() {
        // The cached info is shared right away. Without it, the info is fetched by id first and
        // shared only if the response has at least one entry.
        final InfoBean info = InfoManager.getInstance().getCachedInfo(infoId);
        if (info == null) {
            showLoading(false);
            InfoManager.getInstance().queryInfos(getContext(), Arrays.asList(infoId), new ActionTask.ResultCallback<InfosResponseBean>() {
                @Override
                public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, final InfosResponseBean responseBean) {
                    // Loading is dismissed on every outcome; a failed or empty response just shows
                    // no share dialog.
                    dismissLoading();
                    if (ResponseBean.isSuccess(responseBean)) {
                        if (responseBean.getInfos()!=null && responseBean.getInfos().size()>0) {

                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ShareBusiness.getInstance().showShareInfo(getActivity(), responseBean.getInfos().get(0));
                                }
                            });
                        }
                    }
                }
            });
        } else {
            ShareBusiness.getInstance().showShareInfo(getActivity(), info);
        }
        // Logged on every call, before any asynchronous share completes.
        EventLogger.logEvent("click_info_detail_share");
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        EventLogger.logEvent("show_info_detail");
        // Must come before logView and the CommentBar setup, since both use infoId.
        infoId = getIntent().getIntExtra("KEY_I_INFO_ID", 0);
        logView();

        FrameLayout bottomPanel = (FrameLayout) findViewById(R.id.bottomContent);

        commentBar = new CommentBar(this);
        bottomPanel.addView(commentBar);

        // Binds the bar to this info. The listener only logs analytics; the praise handler reads
        // the bar's current praise state to pick between the praise and cancel-praise event names.
        commentBar.setImpl(CommentBar.AbstractCommentImpl.createInfoImpl(infoId, null).setEventListener(
                new CommentBar.AbstractCommentImpl.EmptyCommentActionListener(){
                    @Override
                    public void onCommentClicked(CommentBar bar) {
                        EventLogger.logEvent("click_info_detail_comment_list");
                    }

                    @Override
                    public void onEditClicked(CommentBar bar) {
                        EventLogger.logEvent("click_info_detail_comment_edit");

                    }

                    @Override
                    public void onPriaseClicked(CommentBar bar) {
                        if (bar.getImpl().isPraised()){
                            EventLogger.logEvent("click_info_detail_cancel_praise");

                        }else {
                            EventLogger.logEvent("click_info_detail_praise");

                        }

                    }
                }));
        // Refreshes the comment bar only when a non-null stat bean comes back.
        InfoManager.getInstance().queryInfoState(this, infoId, new ActionTask.ResultCallback<InfoStatBean>() {
                    @Override
                    public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, InfoStatBean infoStatBean) {
                        if (infoStatBean != null) {
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    commentBar.refresh();
                                }
                            });
                        }
                    }
                });

        // Both subscriptions are dropped by removeListener in onDestroy.
        NotificationCenter.getInstance().addListener(this,
                "NOTIFICATION_COMMENT_UPDATE");
        NotificationCenter.getInstance().addListener(this,
                "NOTIFICATION_LOGIN");

        setContextMenuImageAction(WebViewActivity.ImageLongPressAction.SAVE);

        final View favButton = this.findViewById(R.id.favButton);
        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFavButtonClicked(view);
            }
        });
        favButton.setVisibility(View.VISIBLE);
        // Draws the button from whatever is already cached, so it shows a value before any network
        // reply.
        updateFavButton();

        // Queries state only when nothing is cached, then redraws the button on success. Any
        // exception thrown while redrawing is caught and ignored.
        if (InfoManager.getInstance().getCachedInfoState(infoId) == null) {
            InfoManager.getInstance().queryInfoState(getContext(), infoId, new ActionTask.ResultCallback<InfoStatBean>() {
                @Override
                public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, InfoStatBean infoStatBean) {
                    if (actionResponse.isSuccess()) {
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    updateFavButton();
                                } catch (Exception e) {
                                }
                            }
                        });

                    }
                }
            });
        }

    }

    /**
     * Derives the button from cached state: selected mirrors the favorite flag and the text is the
     * cached count. For example, a favorited info with a cached count of 0 shows "1"; a
     * non-favorited info with no cached state shows "0".
     */
    private void updateFavButton() {
        InfoStatBean infoStatBean = InfoManager.getInstance().getCachedInfoState(infoId);
        boolean fav = InfoManager.getInstance().isFavInfo(infoId);
        long favCount = infoStatBean==null ? 0 : infoStatBean.getFavCount();
        // a faved info shows at least one fav even if the cached count is stale
        if (fav && favCount<=0) favCount =1;

        final View favButton = this.findViewById(R.id.favButton);
        TextView favText = (TextView)favButton.findViewById(R.id.favText);
        favButton.setSelected(fav);
        // Concatenation with the empty string turns the long into display text.
        favText.setText(""+favCount);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The comment bar gets first chance at the result; when it consumes it, the superclass
        // never sees it.
        if (commentBar.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops NotificationCenter from calling back into a destroyed activity.
        NotificationCenter.getInstance().removeListener(this);
        commentBar = null;
    }

    /**
     * Logged-out users are sent to login and nothing else happens. Otherwise the current cached
     * favorite flag picks add or remove. Each request shows a loading indicator; on success the
     * button is redrawn from cache on the UI thread, and on failure a network error is shown.
     */
    public void onFavButtonClicked(View v) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(getHostInterface(), null, 0);
            return;
        }
        if (!InfoManager.getInstance().isFavInfo(infoId)) {
            EventLogger.logEvent("click_info_detail_fav");
            showDefaultLoading();
            InfoManager.getInstance().requestAddFav(getContext(), infoId, new ActionTask.ResultCallback<ResponseBean>() {
                @Override
                public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ResponseBean responseBean) {
                    dismissLoading();

                    if (ResponseBean.isSuccess(responseBean)) {
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateFavButton();
                            }
                        });
                    } else {
                        showNetworkError(responseBean);
                    }
                }
            });
        } else {
            EventLogger.logEvent("click_info_detail_cancel_fav");

            showDefaultLoading();
            InfoManager.getInstance().requestRemoveFav(getContext(), infoId, new ActionTask.ResultCallback<ResponseBean>() {
                @Override
                public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ResponseBean responseBean) {
                    dismissLoading();
                    if (ResponseBean.isSuccess(responseBean)) {
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateFavButton();
                            }
                        });
                    } else {
                        showNetworkError(responseBean);
                    }
                }
            });
        }
    }

    @Override
    public void onNotification(String notificationName, Object notificationObject) {
        // notificationName must be non-null here, since equals is called on it.
        if (notificationName.equals("NOTIFICATION_COMMENT_UPDATE")) {
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    commentBar.refresh();
                }
            });
        } else if ("NOTIFICATION_LOGIN".equals(notificationName)) {
            // After login the praise state may differ for the new user, so it is queried again.
            refreshPraiseState();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the bar every time the screen returns to the foreground.
        commentBar.refresh();
    }
}
