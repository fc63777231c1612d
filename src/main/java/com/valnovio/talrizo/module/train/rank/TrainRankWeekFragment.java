/*
 * Shows the signed-in user's weekly training ranking, either among followed users or, when a union
 * is set, within that union. Pull-to-refresh queries the server, and on success reloadUi redraws
 * the list, the header rank and the invite prompt from the weekly lists cached in ProgramManager.
 * The union field decides which data set each of these paths reads, and updateUnion may set it
 * before the view exists or switch it later on the UI thread. Sharing loads the monthly ranking
 * first, then requests a share id and builds the share card with the weekly rank.
 */
package com.valnovio.talrizo.module.train.rank;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindObj;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.FollowTrainingBean;
import com.talrizo.core.bean.ShareObjectBean;
import com.talrizo.core.bean.UnionBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.response.FollowTrainingRankResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.StringIdResponseBean;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.OnItemClickListener;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.ui.recyclerview.RecyclerViewImpl;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.business.ShareBusiness;
import com.valnovio.talrizo.module.FlowUtil;

/**
 * Shares its layout with the monthly fragment, so the same view ids are looked up here.
 */
@BindLayout(R.layout.train_rank_content)
public class TrainRankWeekFragment extends BaseFragmentPh implements NotificationCenter.NotificationListener {

    @BindView(R.id.listView)
    RecyclerView listView;

    @BindObj
    TrainRankAdapter viewAdapter;

    /**
     * Null selects the followed-users weekly ranking; otherwise every query, cache read and share
     * text uses this union.
     */
    UnionBean union;

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to the screen only redraws from cached data; fresh data needs a pull or
        // refreshNow.
        reloadUiIfReady();
    }


    @Override
    protected void init(Bundle savedInstanceState) {
        // Listens for contact sync updates so rows are re-bound when contact data changes.
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_SYNC_CONTACT_UPDATE");

        FragmentActivity a = getActivity();
        // The host activity, when it implements the pre-handle interface, gets list events before
        // the list does.
        if (a instanceof RecyclerViewImpl.PreHandleListener) {
            listView.setPreHandleEventListener((RecyclerViewImpl.PreHandleListener) a);
        }

        listView.setAdapter(viewAdapter);
        listView.setPullToRefreshEnable(true);
        listView.setPullToRefreshSimpleListener(new RecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The union is checked at pull time, so a union set through updateUnion after init
                // applies to the next refresh.
                if (union != null) {
                    ProgramManager.getInstance().queryUnionFollowWeekTrain(getContext(), union.getId(), new ActionTask.ResultCallback<FollowTrainingRankResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, FollowTrainingRankResponseBean resp) {
                            // Stops the spinner whatever the outcome; a failed response leaves the
                            // previously drawn rows unchanged.
                            listView.setLoading(false);
                            if (ResponseBean.isSuccess(resp)) {
                                reloadUiIfReady();
                            }
                        }
                    });
                } else {
                    ProgramManager.getInstance().queryFollowsWeekTrain(getContext(), new ActionTask.ResultCallback<FollowTrainingRankResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, FollowTrainingRankResponseBean resp) {
                            listView.setLoading(false);
                            if (ResponseBean.isSuccess(resp)) {
                                reloadUiIfReady();
                            }
                        }
                    });
                }
            }
        });

        viewAdapter.setOnItemClickedListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(int rowIndex, Object object, View view) {
                if (object instanceof FollowTrainingBean) {
                    FlowUtil.startUserProfile(asHost(), ((FollowTrainingBean) object).getUserId());
                    EventLogger.logEvent("click_rank_user");
                }
            }
        });

        // Fills the list from cache before deciding whether a network refresh is needed.
        reloadUiIfReady();

        // Refreshes automatically only when the cache gave no rows and no refresh is already
        // running; with cached rows the user must pull.
        if (!listView.isHeaderRefreshing() && viewAdapter.getRowCount() == 0) {
            listView.refreshNow();
        }

        // Opens the recommend-user flow; the prompt is visible only without a union.
        findViewById(R.id.invitePrompt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlowUtil.startRecommendUser(asHost());
                EventLogger.logEvent("click_rank_add_friend");
            }
        });


    }

    @Override
    public void onNotification(String name, Object sender) {
        if ("NOTIFICATION_SYNC_CONTACT_UPDATE".equals(name)) {
            // Posts to the UI thread so the adapter is re-bound there, not on the notifying
            // thread.
            MainThreadUtil.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    viewAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    public void onShareButtonClicked(View v) {
        EventLogger.logEvent("share_rank_week");
        // Share data carries both the weekly and the monthly ranking, so load the monthly one first
        if (union != null) {
            // The spinner stays up through both calls and is dismissed in the share-data callback.
            showActivityLoading();
            ProgramManager.getInstance().queryUnionFollowMonthTrain(getContext(), union.getId(), new ActionTask.ResultCallback<FollowTrainingRankResponseBean>() {
                @Override
                public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, FollowTrainingRankResponseBean resp) {
                    // Proceeds without checking the monthly query's result, passing the cached
                    // weekly and monthly union lists to the share request.
                    ProgramManager.getInstance().requestRankShareData(getApplicationContext(), union, ProgramManager.getInstance().getWeekUnionTrains(union.getId()), ProgramManager.getInstance().getMonthUnionTrains(union.getId()), new ActionTask.ResultCallback<StringIdResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, StringIdResponseBean resp) {
                            dismissActivityLoading();
                            if (ResponseBean.isSuccess(resp)) {
                                // The share sheet gets show and dismiss callbacks for the activity
                                // spinner around its own work.
                                ShareBusiness.getInstance().showShare((BaseActivity) getActivity(), "分享给朋友", getShareObject(resp.getId()), true, new Callback2<Void>() {
                                    @Override
                                    public void callback(Void aVoid) {
                                        showActivityLoading();
                                    }
                                }, new Callback2<Void>() {
                                    @Override
                                    public void callback(Void aVoid) {
                                        dismissActivityLoading();
                                    }
                                });
                            } else {
                                // No share sheet is opened when the share-data request fails; the
                                // error is shown instead.
                                showNetworkError(resp);
                            }
                        }
                    });
                }
            });
        } else {
            showActivityLoading();
            ProgramManager.getInstance().queryFollowsMonthTrain(getContext(), new ActionTask.ResultCallback<FollowTrainingRankResponseBean>() {
                @Override
                public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, FollowTrainingRankResponseBean resp) {
                    // Passing null as the union selects the followed-users lists for the share
                    // request.
                    ProgramManager.getInstance().requestRankShareData(getApplicationContext(), null, ProgramManager.getInstance().getWeekFollowsTrains(), ProgramManager.getInstance().getMonthFollowsTrains(), new ActionTask.ResultCallback<StringIdResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, StringIdResponseBean resp) {
                            dismissActivityLoading();
                            if (ResponseBean.isSuccess(resp)) {
                                ShareBusiness.getInstance().showShare((BaseActivity) getActivity(), "分享给朋友", getShareObject(resp.getId()), true, new Callback2<Void>() {
                                    @Override
                                    public void callback(Void aVoid) {
                                        showActivityLoading();
                                    }
                                }, new Callback2<Void>() {
                                    @Override
                                    public void callback(Void aVoid) {
                                        dismissActivityLoading();
                                    }
                                });
                            } else {
                                showNetworkError(resp);
                            }
                        }
                    });
                }
            });
        }
    }


    /**
     * Builds the share card for a server share id; title and text change with the union and with
     * the user's weekly rank.
     */
    private ShareObjectBean getShareObject(String id) {
        ShareObjectBean vo = new ShareObjectBean();
        vo.setTitle(union != null ? (union.getName() + "排名") : "即刻运动好友排名");
        // Example: id "7" gives the configured rank URL with "?id=7" appended.
        vo.setUrl(SystemConfigManager.getInstance().getRankUrl() + "?id=" + id);
        int rank = 0;
        if (union != null) {
            rank = ProgramManager.getInstance().getWeekRankInUnion(union.getId());
        } else {
            rank = ProgramManager.getInstance().getWeekRank();
        }
        // Non-positive ranks fall back to a fixed invitation; a positive rank such as 2 is placed
        // in the sentence together with the union name or, with no union, a friends label.
        String content = rank <= 0 ? "我在即刻运动等你一起来PK！" : ("我在即刻运动本周训练" + (union != null ? union.getName() : "好友") + "排名第" + rank + "，来挑战我吧！");
        vo.setContent(content);
        // Reuses the content string as the timeline description.
        vo.setWeixinTimelineDesc(vo.getContent());
        vo.setTag("rank");
        return vo;
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
        // Weekly list for the union or for followed users; notifyDataSetChanged makes the list
        // redraw from it.
        viewAdapter.setFollows(union != null ? ProgramManager.getInstance().getWeekUnionTrains(union.getId()) : ProgramManager.getInstance().getWeekFollowsTrains());
        viewAdapter.notifyDataSetChanged();

        View headerView = findViewById(R.id.header);
        LazyLoadingImageView avatarView = headerView.findViewById(R.id.avatar);
        TextView nameView = headerView.findViewById(R.id.name);
        TextView rankView = headerView.findViewById(R.id.rank);

        // Reads the current user without a null check, so a signed-in user is required when this
        // runs.
        UserBean user = ContextManager.getInstance().getCurrentUser();
        avatarView.setImageId(user.getAvatar(), "small2");
        nameView.setText(user.getUsername());
        ViewUtil.updateUserNameTextViewColor(nameView, ContextManager.getInstance().getUserStat(), 0xFF3A3C4B);

        // Only positive ranks are shown, e.g. 5 becomes "第5名"; 0 or less shows "-".
        int rank = union != null ? ProgramManager.getInstance().getWeekRankInUnion(union.getId()) : ProgramManager.getInstance().getWeekRank();
        rankView.setText(rank > 0 ? ("第" + rank + "名") : "-");

        View invitePromptView = findViewById(R.id.invitePrompt);
        // Union mode hides the invite prompt.
        invitePromptView.setVisibility(union == null ? View.VISIBLE : View.GONE);
        // The yellow background marks an empty ranking; any row switches to the translucent white
        // one.
        invitePromptView.setBackgroundResource(viewAdapter.getRowCount() == 0 ? R.drawable.common_btn_yellow_rect : R.drawable.common_btn_white_alpha9_rect);
    }

    /**
     * Stores the union directly before attachment, otherwise switches it on the UI thread and
     * redraws.
     */
    public void updateUnion(final UnionBean union) {
        // Before attachment only the field is set; init uses it when the view is built.
        if (getActivity() == null) {
            this.union = union;
        } else {
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TrainRankWeekFragment.this.union = union;
                    reloadUiIfReady();
                    // An empty list after the switch shows the loading indicator; the rows arrive
                    // with the next refresh, not from this method.
                    if (viewAdapter.getRowCount() == 0) {
                        listView.setLoading(true);
                    }
                }
            });
        }
    }

}
