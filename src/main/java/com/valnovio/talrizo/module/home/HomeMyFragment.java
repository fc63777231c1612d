/*
 * Builds the training home tab: a header with training minutes, level progress and the user's
 * place in the weekly ranking, a card for today's syllabus day, a daily recommendation card, a
 * dismissible text hint banner, and a list of programs and structured trainings. The data comes
 * from the singleton managers' caches, which reloadUi reads synchronously. Async queries fetch
 * only the entries missing from those caches and then redraw on the UI thread. init must run
 * first: it attaches the adapter, registers the NotificationCenter topics that trigger redraws,
 * starts every fetch, and installs the scroll listener that slides the floating history bar.
 */
package com.valnovio.talrizo.module.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindObj;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.BillboardBean;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.FollowTrainingBean;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.ProgramHistoryBean;
import com.talrizo.core.bean.ProgramStatBean;
import com.talrizo.core.bean.RecommendBean;
import com.talrizo.core.bean.UnionBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserTrainingStatBean;
import com.talrizo.core.bean.response.FeedResponseBean;
import com.talrizo.core.bean.response.FeedsResponseBean;
import com.talrizo.core.bean.response.ProgramStatsResponseBean;
import com.talrizo.core.bean.response.RecommendsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.StPurchaseResponseBean;
import com.talrizo.core.bean.response.StartUpResponseBean;
import com.talrizo.core.bean.response.UsersResponseBean;
import com.talrizo.core.bean.struct.StructuredTrainingBean;
import com.talrizo.core.bean.struct.response.StructuredTrainingsResponseBean;
import com.talrizo.core.bean.syllabus.TrainingPlanTemplateSubitem;
import com.talrizo.core.business.billing.PaymentManager;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.infos.InfoManager;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.business.movement.MovementManager;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.business.syllabus.SyllabusItem;
import com.talrizo.core.business.syllabus.SyllabusManager;
import com.talrizo.core.business.syllabus.SyllabusPlan;
import com.talrizo.core.business.syllabus.SyllabusPlanDay;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.progressbar.ColorProgressBar;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.TimeUtils;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.app.FontManager;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.MedalPointToastManager;
import com.valnovio.talrizo.util.ProtocolUrlHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Fragment for the training home tab. It also receives NotificationCenter events. Most of its
 * fields are views bound from the home_my layout; the rest are the adapter, the scroll listener
 * and the two cached recommendations.
 */
@BindLayout(R.layout.home_my)
public class HomeMyFragment extends BaseFragmentPh implements NotificationCenter.NotificationListener {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Shown only while the adapter has at least one row; reloadUi toggles it.
     */
    @BindView(R.id.myTrainHeader)
    View myTrainTitle;

    /**
     * Reference frame for the scroll math: the history header's vertical offset is measured
     * relative to this view.
     */
    @BindView(R.id.homeContent)
    View homeContent;

    /**
     * Its position on screen decides how far the floating history bar is slid in. Its
     * ViewTreeObserver also carries the scroll listener.
     */
    @BindView(R.id.headerHistoryContainer)
    View headerHistoryContainer;
    /**
     * Shows the 1-based weekly rank, or a dash with a fainter colour when the user is not in the
     * week list.
     */
    @BindView(R.id.headerTrainRankIndex)
    TextView headerTrainRankIndex;
    /**
     * Total training time in whole minutes, rounded up.
     */
    @BindView(R.id.headerTrainTime)
    TextView headerTrainTime;
    @BindView(R.id.headerLvText)
    TextView headerLvText;

    @BindView(R.id.headerRankMyAvatar)
    LazyLoadingImageView headerRankMyAvatar;
    @BindView(R.id.headerRankPreAvatar)
    LazyLoadingImageView headerRankPreAvatar;
    @BindView(R.id.headerRankNextAvatar)
    LazyLoadingImageView headerRankNextAvatar;

    /**
     * The neighbour containers are hidden when there is no user ranked directly above or below the
     * current user.
     */
    @BindView(R.id.headerRankMyAvatarContainer)
    View headerRankMyAvatarContainer;
    @BindView(R.id.headerRankPreAvatarContainer)
    View headerRankPreAvatarContainer;
    @BindView(R.id.headerRankNextAvatarContainer)
    View headerRankNextAvatarContainer;

    /**
     * Holds the four alternative syllabus panels and the item list; updateSyllabus picks which one
     * is visible.
     */
    @BindView(R.id.syllabusContainer)
    View syllabusContainer;


    /**
     * Holds the merged program and structured-training rows. Its actionListener is assigned at the
     * end of init, and every click path checks it for null.
     */
    @BindObj()
    ProgramAdapter viewAdapter;

    /**
     * Floating history bar. Its negative top margin, set by the scroll listener, hides part or all
     * of it.
     */
    @BindView(R.id.historyFloat)
    View historyFloat;
    /**
     * Percent of the way from the current level's threshold to the next one.
     */
    @BindView(R.id.historyFloatProgress)
    ColorProgressBar historyFloatProgress;
    @BindView(R.id.historyFloatText)
    TextView historyFloatText;

    @BindView(R.id.menuMore)
    ImageView menuMore;
    /**
     * Hidden for VIP users; reloadUi sets it on every redraw.
     */
    @BindView(R.id.vipPrompt)
    View vipPrompt;


    /**
     * Banner for the text hint recommendation. It is hidden when there is none or when the user
     * has closed it.
     */
    @BindView(R.id.headTextHintView)
    LinearLayout headTextHintView;

    @BindView(R.id.textHint)
    TextView headTextHint;

    @BindView(R.id.close_text_hint)
    FrameLayout headHintCloseBtn;


    /**
     * Card for the daily recommendation. It is hidden and its views are released when
     * dailyRecommend is null.
     */
    @BindView(R.id.dailyElite)
    View dailyElite;
    @BindView(R.id.dailyContainer)
    LinearLayout dailyContainer;

    /**
     * Kept in a field so that a second init and onDestroyView can detach it. Setting it to null
     * also turns the delayed calls from scheduleScrollUpdates into no-ops.
     */
    ViewTreeObserver.OnScrollChangedListener scrollListener;


    /**
     * First entry of the last successful daily recommendation fetch, or null. A non-null value on
     * a started fragment stops further fetches.
     */
    RecommendBean dailyRecommend;
    /**
     * First entry of the last successful text hint fetch. The banner's click handler reads it at
     * click time.
     */
    RecommendBean textHintRecommend;

    /**
     * Fetches the daily recommendation, but only when the fragment is not started or nothing is
     * cached yet, so a started fragment keeps its first result. On success it keeps the first
     * entry. If that entry's URL carries a non-empty fid query parameter, the feed with that id
     * must be in FeedManager's cache before the card is drawn. For example, a URL ending in
     * ?fid=42 draws at once when feed 42 is cached, and otherwise only after queryFeedById
     * succeeds.
     */
    private void loadDailyRecommends() {
        if (!isStarted() || this.dailyRecommend==null) {
            InfoManager.getInstance().queryDailyTrainRecommends(getContext(), new ActionTask.ResultCallback<RecommendsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, final RecommendsResponseBean recommendsResponse) {
                    if (ResponseBean.isSuccess(recommendsResponse)) {

                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An empty or null list clears the recommendation, and
                                // updateDailyElite then hides the card.
                                dailyRecommend = recommendsResponse.getRecommends() == null || recommendsResponse.getRecommends().size() == 0 ? null : recommendsResponse.getRecommends().get(0);
                                Uri uri = dailyRecommend != null ? Uri.parse(dailyRecommend.getUrl()) : null;
                                String fid = uri == null ? null : uri.getQueryParameter("fid");
                                // fid must be a decimal integer string, because it is passed to
                                // Integer.parseInt.
                                if (fid != null && fid.length() > 0) {
                                    FeedBean feed = FeedManager.getInstance().getCachedFeed(Integer.parseInt(fid));
                                    if (feed != null) {
                                        updateDailyElite();
                                    } else {
                                        // If this query fails, nothing redraws the card from here;
                                        // the card stays as the last reloadUi left it.
                                        FeedManager.getInstance().queryFeedById(getContext(), Integer.parseInt(fid), new ActionTask.ResultCallback<FeedResponseBean>() {
                                            @Override
                                            public void actionFinished(ActionRequest request, ActionResponse response, FeedResponseBean feedResponse) {
                                                if (ResponseBean.isSuccess(feedResponse)) {
                                                    MainThreadUtil.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            updateDailyElite();
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    }
                                } else {
                                    // With no fid, for example a pid-only URL or no recommendation
                                    // at all, the card is drawn straight away.
                                    updateDailyElite();
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Starts every network refresh for the tab. The square query's callback runs
     * loadStructuredTrainings a second time, so trainings referenced by newly fetched square feeds
     * are fetched too. The immediate call below covers feeds that are already cached.
     */
    private void refreshAll() {
        FeedManager.getInstance().queryMyStsInSquare(getContext(), new ActionTask.ResultCallback<FeedsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, FeedsResponseBean bean) {
                if (ResponseBean.isSuccess(bean)) {
                    reloadUiIfReady();
                    loadStructuredTrainings();
                }
            }
        });
        // Both loaders work from whatever is cached now and request only the user and training
        // entries that are missing.
        loadFollowUsers();
        loadStructuredTrainings();

        // Each of these two skips its request once the fragment is started and holds a result.
        loadTextHint();
        loadDailyRecommends();
    }

    /**
     * Fetches the text hint under the same gating as the daily recommendation. Its two click
     * handlers are attached again on every call, fetch or not. On success it shows the banner only
     * when a recommendation exists and InfoManager does not report it as closed. The title gets a
     * fixed suffix, and with no recommendation only the suffix is shown.
     */
    private void loadTextHint() {
        if (!isStarted() || textHintRecommend==null) {
            InfoManager.getInstance().queryTrainingHomeTextHint(getContext(), new ActionTask.ResultCallback<RecommendsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, final RecommendsResponseBean recommendsResponse) {
                    if (ResponseBean.isSuccess(recommendsResponse)) {

                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                textHintRecommend = recommendsResponse.getRecommends() == null || recommendsResponse.getRecommends().size() == 0 ? null : recommendsResponse.getRecommends().get(0);
                                headTextHintView.setVisibility(textHintRecommend != null && !InfoManager.getInstance().isHintClosedByUser(textHintRecommend) ? View.VISIBLE : View.GONE);
                                headTextHint.setText(textHintRecommend != null ? textHintRecommend.getTitle() + " 点击查看" : "点击查看");
                            }
                        });
                    }
                }
            });
        }
        // Opens the current recommendation's URL through the protocol handler, then logs the click
        // for that recommendation.
        headTextHintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProtocolUrlHandler.parseUrl((BaseActivity) getActivity(), textHintRecommend.getUrl());
                EventLogger.logRecommendClicked(textHintRecommend);
            }
        });

        // Hands the current recommendation to InfoManager and hides the banner at once. On later
        // fetches, the isHintClosedByUser check decides visibility.
        headHintCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InfoManager.getInstance().closeHomeMyHeadTextHint(getContext(), HomeMyFragment.this.textHintRecommend);
                headTextHintView.setVisibility(View.GONE);
            }

        });

    }

    /**
     * Ensures the users in this week's training list are in the user cache, so the rank neighbour
     * avatars can be drawn. It uses the default union's list when a union is set, and the followed
     * users' list otherwise. Missing ids go into a HashSet, so repeated entries for one user cost
     * one id, and a single batch query covers them. When nothing is missing, no request is made
     * and the header relies on reloadUi.
     */
    private void loadFollowUsers() {
        final UnionBean activeUnion = ContextManager.getInstance().getDefaultUnion();
        List<FollowTrainingBean> beans = activeUnion != null ? ProgramManager.getInstance().getWeekUnionTrains(activeUnion.getId()) : ProgramManager.getInstance().getWeekFollowsTrains();
        if (beans != null && beans.size() > 0) {
            Set<Long> set = new HashSet<Long>();
            for (FollowTrainingBean t : beans) {
                UserBean user = UserManager.getInstance().getCachedUser(t.getUserId());
                if (user == null) set.add(t.getUserId());
            }

            if (set.size() > 0) {
                UserManager.getInstance().queryUsers(getContext(), set, new ActionTask.ResultCallback<UsersResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, UsersResponseBean usersResponse) {
                        if (ResponseBean.isSuccess(usersResponse)) {
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Redraws only the header, which now finds the fetched users
                                    // for the neighbour avatars.
                                    updateTrainStats();
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Shows the startup billboard at most once. It first loads the billboard image into a detached
     * image view. When loading ends, successful or not, and the home activity is on top, it
     * schedules the display. The delay is 3000 ms while a medal toast is busy, and otherwise 400
     * ms minus the loading time: a load of 150 ms waits 250 ms more. onStart and the startup
     * notification can both get here, so the flag is checked again when the display runs and set
     * before it is shown.
     */
    private void showBillboard() {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final StartUpResponseBean startUp = ContextManager.getInstance().getStartUpResponse();
                final BillboardBean billboard = startUp == null ? null : startUp.getBillboard();
                if (billboard!=null && !billboard.isHasShown()) {
                    LazyLoadingImageView billboardView = new LazyLoadingImageView(getContext());

                    final BillboardBean bill = billboard;
                    billboardView.setImageGotListener(new LazyLoadingImageView.OnGotFinishListener() {

                        // Captured when the listener is created, just before the image request
                        // starts, so the elapsed time covers the image load.
                        long timeStart = System.currentTimeMillis();

                        @Override
                        public void onGotFinish(LazyLoadingImageView imageView, boolean success) {
                            if (AppManager.getInstance().getTopActivity() instanceof HomeActivity2) {
                                MainThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Checked again after the delay because the user may have
                                        // left the home activity, or another pending run may
                                        // already have shown this billboard.
                                        if (AppManager.getInstance().getTopActivity() instanceof HomeActivity2) if (!bill.isHasShown()) {
                                            bill.setHasShown(true);
                                            FlowUtil.showBillBoard(asHost(), bill);
                                        }
                                    }
                                }, MedalPointToastManager.isBusy() ? 3000 : 400 - (System.currentTimeMillis() - timeStart));
                            }
                        }
                    });
                    // Starting the load is what eventually fires onGotFinish; the view itself is
                    // never attached to the layout.
                    billboardView.setImageIdLarge(billboard.getImage());
                }
            }
        });

    }

    /**
     * Collects the structured-training ids of the user's square feeds that MovementManager has not
     * cached and fetches them in one batch. On success the whole UI is reloaded, so the new rows
     * appear. It does nothing when the square list is null or empty, or when every training is
     * already cached.
     */
    private void loadStructuredTrainings() {
        List<FeedBean> beans = FeedManager.getInstance().getMyStsInSquare();
        if (beans != null && beans.size() > 0) {
            Set<Long> set = new HashSet<Long>();
            for (FeedBean f : beans) {
                StructuredTrainingBean st = MovementManager.getInstance().getSt(f.getStId());
                if (st == null) set.add(f.getStId());
            }

            if (set.size() > 0) {
                MovementManager.getInstance().queryStructedTrainings(getContext(), set, new ActionTask.ResultCallback<StructuredTrainingsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, StructuredTrainingsResponseBean bean) {
                        if (ResponseBean.isSuccess(bean)) {
                            reloadUiIfReady();
                        }
                    }
                });
            }
        }
    }

    /**
     * Draws the daily card as a one-item sub-list built by ViewUtil.buildSubItem. The date shown
     * is the device's current date at bind time, not a date taken from the recommendation. pid and
     * fid are read once from the URL and captured for the click handler. Without a recommendation,
     * the card is hidden and ViewUtil releases its view memory.
     */
    private void updateDailyElite() {
        if (dailyRecommend != null) {
            dailyElite.setVisibility(View.VISIBLE);
            Uri uri = Uri.parse(dailyRecommend.getUrl());
            final String pid = uri.getQueryParameter("pid");
            final String fid = uri.getQueryParameter("fid");
            ViewUtil.buildSubItem(dailyContainer, R.layout.home_my_daily_elite_item, Arrays.asList(dailyRecommend), new ViewUtil.ItemUpdater<RecommendBean>() {
                @Override
                public void updateUi(View view, Integer index, final RecommendBean recommedData) {
                    ((TextView) view.findViewById(R.id.dailyEliteTitle)).setText(recommedData.getTitle());
                    ((TextView) view.findViewById(R.id.dailyEliteDate)).setText(TimeUtils.format("yyyy / MM / dd", new Date()));
                    ((LazyLoadingImageView) view.findViewById(R.id.dailyEliteImage)).setImage(recommedData.getPhoto());
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            // pid wins over fid. A URL carrying both pid=3 and fid=9 opens the
                            // daily program preview, which takes no id. A URL with neither only
                            // logs the click.
                            if(pid!=null&&pid.length()>0){
                                FlowUtil.startDailyTrainingProgramPreview(asHost());
                            }else if(fid!=null&&fid.length()>0){
                                FlowUtil.startDaliyTrainingSquareFeedDetail(getContext(), Integer.parseInt(fid));
                            }

                            EventLogger.logRecommendClicked(recommedData);
                        }
                    });
                }
            });
        } else {
            dailyElite.setVisibility(View.GONE);
            ViewUtil.clearViewMemory(dailyElite);
        }
    }

    /**
     * Runs the scroll listener three times: immediately via post, then after 200 ms and after 400
     * ms. The listener does nothing while the header or float heights are still 0, so the later
     * runs place the bar once layout has given them real sizes. Each run checks for null, so a
     * destroyed view skips it.
     */
    private void scheduleScrollUpdates() {
        MainThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (scrollListener != null) scrollListener.onScrollChanged();
                } catch (Exception e) {

                }
            }
        });
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (scrollListener != null) scrollListener.onScrollChanged();
            }
        }, 200);
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (scrollListener != null) scrollListener.onScrollChanged();
            }
        }, 400);
    }


    /**
     * Refreshes the default syllabus plan when returning to the screen, if the user has plans. The
     * callback is null, so this method does not redraw anything itself.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (ContextManager.getInstance().hasPlans()) {
            SyllabusManager.getInstance().queryDefaultPlan(getContext(), null);
        }
    }

    /**
     * Sets up the tab. The adapter is attached before refreshAll, so reloads have a target. The
     * notification topics are registered, the fetches started, and any previous scroll listener
     * swapped for a new one. The action listener is assigned last; until then, row clicks do
     * nothing.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        recyclerView.setAdapter(viewAdapter);

        // Each registered topic reaches onNotification, which redraws the parts that depend on it.
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_RANK_WEAK_UPDATE");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_USER_STATE_UPDATE");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_YILIBAO_UPDATE");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_STARTUP");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_TRAIN_RECOVERY");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_HAS_LOCAL_RUN_DATA");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_NO_LOCAL_RUN_DATA");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_MY_TRAINS_UPDATE");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_PROGRAM_CAT_UPDATE");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_RECOMMEND_ST_UPDATE");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_SYLLABUS_UPDATE");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_MEDAL_NEW");

        EventLogger.logEvent("show_my_main_3");

        refreshAll();

        // Removes a listener left by an earlier init on the same view. Otherwise several listeners
        // would fire for each scroll.
        if (scrollListener != null)
            headerHistoryContainer.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        // Slides the floating history bar in as the history header scrolls out of view
        scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                try {
                    // Once the first visible position is past the header rows, the history header
                    // is fully off screen, so the bar is shown completely with a zero margin.
                    int pos = recyclerView.getFirstVisiblePosition();
                    int hcount = recyclerView.getHeaderViewsCount();
                    if (pos >= hcount) {
                        ViewGroup.LayoutParams params = historyFloat.getLayoutParams();
                        if (params instanceof ViewGroup.MarginLayoutParams) {
                            ((ViewGroup.MarginLayoutParams) params).topMargin = 0;
                            historyFloat.requestLayout();
                        }
                        return;
                    }

                    int floatHeight = historyFloat.getHeight();
                    int historyContainerHeight = headerHistoryContainer.getHeight();
                    int top = ViewUtil.getOffsetFromViewLeftTop(headerHistoryContainer, homeContent)[1];
                    if (floatHeight > 0 && historyContainerHeight > 0) {
                        ViewGroup.LayoutParams params = historyFloat.getLayoutParams();
                        if (params instanceof ViewGroup.MarginLayoutParams) {
                            // Slides the bar in as the header moves up. With floatHeight 100,
                            // header height 300 and top -100: -(-100)/200*100 = 50, so y = -50 and
                            // half the bar shows. At top 0, y = -100 and the bar is hidden. At top
                            // -200, y = 0 and it is fully shown.
                            int y = -floatHeight + (int) ((-top / (float) (historyContainerHeight - floatHeight) * floatHeight));
                            // Clamps to 0 so the bar never moves below its resting place. At top
                            // -300 the formula gives +50, which becomes 0.
                            int mt = y <= 0 ? y : 0;
                            ((ViewGroup.MarginLayoutParams) params).topMargin = mt;
                            historyFloat.requestLayout();
                        }
                    }
                } catch (Exception e) {

                }
            }
        };
        // ViewTreeObserver scroll callbacks fire for scrolls anywhere in this view tree, including
        // the recycler view.
        headerHistoryContainer.getViewTreeObserver().addOnScrollChangedListener(scrollListener);

        scheduleScrollUpdates();

        // Routes row gestures from the adapter. A click opens program or training details. A long
        // press offers a context menu with one entry, index 0, that removes the row from the
        // user's list and reloads on success.
        viewAdapter.actionListener = new ProgramActionListener() {
            @Override
            public void onProgramClicked(ProgramBean program) {
                FlowUtil.startProgramDetail(asHost(), program.getId(), null, null);
            }

            @Override
            public void onProgramLongClicked(final ProgramBean program) {
                ViewUtil.showContextMenu(getContext(), new String[]{"退出训练"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // The loading indicator is dismissed before the result is checked, so
                            // it closes on both success and failure.
                            showActivityLoading();
                            ProgramManager.getInstance().requestQuitProgram(getContext(), program.getId(), new ActionTask.ResultCallback<ResponseBean>() {
                                @Override
                                public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean bean) {
                                    dismissActivityLoading();
                                    if (ResponseBean.isSuccess(bean)) {
                                        reloadUiIfReady();
                                    } else {
                                        showNetworkError(bean);
                                    }
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onStClicked(StructuredTrainingBean st, FeedBean feed) {
                FlowUtil.startStructedPlanPreview(asHost(), feed, st);
            }

            // A row built from a square feed is removed through FeedManager using the feed id and
            // training id. Rows taken from MovementManager's main-page list carry no feed, so
            // their status is updated to 0 instead.
            @Override
            public void onStLongClicked(final StructuredTrainingBean st, final FeedBean feed) {
                ViewUtil.showContextMenu(getContext(), new String[]{"从首页移除"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            if (feed != null) {
                                showActivityLoading();
                                FeedManager.getInstance().requestQuitStInSquare(getContext(), feed.getId(), feed.getStId(), new ActionTask.ResultCallback<ResponseBean>() {
                                    @Override
                                    public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean bean) {
                                        dismissActivityLoading();
                                        if (ResponseBean.isSuccess(bean)) {
                                            reloadUiIfReady();
                                        } else {
                                            showNetworkError(bean);
                                        }
                                    }
                                });
                            } else {
                                showActivityLoading();
                                MovementManager.getInstance().requestUpdateStructuredTrainingStatus(getContext(), st, 0, new ActionTask.ResultCallback<ResponseBean>() {
                                    @Override
                                    public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean bean) {
                                        dismissActivityLoading();
                                        if (ResponseBean.isSuccess(bean)) {
                                            reloadUiIfReady();
                                        } else {
                                            showNetworkError(bean);
                                        }
                                    }
                                });

                            }

                        }
                    }
                });
            }
        };
    }

    /**
     * Detaches the scroll listener before the view goes away; any exception from the observer is
     * ignored. Clearing the field makes the still-pending scheduleScrollUpdates runs do nothing.
     */
    @Override
    public void onDestroyView() {
        try {
            if (scrollListener != null)
                headerHistoryContainer.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        } catch (Exception e) {

        }
        scrollListener = null;
        super.onDestroyView();
    }

    /**
     * Both the floating bar and the in-list history header open the history screen.
     */
    @BindClick({R.id.historyFloat, R.id.myHistoryFloat})
    public void onHeaderHistoryContainerClicked(View view) {
        FlowUtil.startHistoryMain(this);
    }

    @BindClick(R.id.headerRankContainer)
    public void onHeaderRankContainerClicked(View view) {
        FlowUtil.startTrainRank(asHost());
    }

    /**
     * Handlers that touch views directly hop to the UI thread. New training stats and a
     * refetched week rank reload the header.
     */
    @Override
    public void onNotification(String s, Object o) {
        // A change in user state or in the weekly rank list can alter every section, so these
        // topics trigger a full reload.
        if ("NOTIFICATION_USER_STATE_UPDATE".equals(s) || "NOTIFICATION_RANK_WEAK_UPDATE".equals(s)) {
            reloadUiIfReady();
        } else if ("NOTIFICATION_YILIBAO_UPDATE".equals(s)) {
            reloadUiIfReady();
        } else if ("NOTIFICATION_STARTUP".equals(s)) {
            // Startup data may carry a new billboard, and it may change other content, so both are
            // refreshed.
            showBillboard();
            reloadUiIfReady();
        } else if ("NOTIFICATION_TRAIN_RECOVERY".equals(s)) {
            // A training recovery can change the list length, which moves the history header, so
            // the bar position is recomputed after the reload.
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reloadUiIfReady();
                    scheduleScrollUpdates();
                }
            });
        } else if ("NOTIFICATION_SYLLABUS_NEW".equals(s)) {
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateSyllabus();
                }
            });
        } else if ("NOTIFICATION_SYLLABUS_UPDATE".equals(s)) {
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateSyllabus();
                }
            });
        } else if ("NOTIFICATION_MY_TRAINS_UPDATE".equals(s)) {
            // Same as recovery, but runs on the thread that delivered the notification.
            reloadUiIfReady();
            scheduleScrollUpdates();
        } else if ("NOTIFICATION_RECOMMEND_ST_UPDATE".equals(s)) {
            reloadUiIfReady();
        } else if ("NOTIFICATION_MEDAL_NEW".equals(s)) {
        }
    }

    /**
     * Each start redraws from the caches and tries the billboard again. The billboard's hasShown
     * flag keeps it to one display.
     */
    @Override
    public void onStart() {
        super.onStart();

        reloadUiIfReady();
        showBillboard();
    }

    @BindClick(R.id.menuMore)
    public void onMenuMoreClicked(View view) {
        FlowUtil.startMenus(getActivityContext());
    }

    /**
     * Guests are sent to login first. Logged-in users get the VIP page from system config, and the
     * click is logged.
     */
    @BindClick(R.id.vipPrompt)
    public void onVipPromptClicked(View view) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(asHost(), null);
        } else {
            ProtocolUrlHandler.parseUrl((BaseActivity) getActivity(), SystemConfigManager.getInstance().getVipExclusiveUrl());
            EventLogger.logEvent("click_my_train_home_bottom_guide");
        }
    }

    /**
     * Redraws the whole tab from cached data. Each section is wrapped separately, so a failure in
     * one still lets the others draw. The list is built in a fixed order: programs from history,
     * then square trainings paired with their feed, then the remaining trainings from the
     * main-page list. For example, history [P1], square trainings 7 and 8 cached, and main-page
     * trainings [5, 7] give P1, 7 with its feed, 8 with its feed, then 5.
     */
    @Override
    protected void reloadUi(ModelNotifier modelNotifier) {
        try {
            updateSyllabus();
        } catch (Exception e) {

        }

        try {
            updateTrainStats();
        } catch (Exception e) {

        }


        List<ListItem> items = new ArrayList<ListItem>();
        try {
            List<ProgramHistoryBean> history = ProgramManager.getInstance().getProgramHistory();
            // A history entry whose program is not cached is skipped; loadProgramStates handles
            // only stats, not the programs themselves.
            if (history != null) for (ProgramHistoryBean h : history) {
                ProgramBean p = ProgramManager.getInstance().getCachedProgram(h.getProgramId());
                if (p != null) {
                    ListItem i = new ListItem();
                    i.program = p;
                    items.add(i);
                }
            }
        } catch (Exception e) {

        }

        // Ids already added from the square, used to drop duplicates from the main-page list.
        Set<Long> sts = new HashSet<Long>();
        try {
            List<FeedBean> myFeeds = FeedManager.getInstance().getMyStsInSquare();
            if (myFeeds != null) for (FeedBean f : myFeeds) {
                StructuredTrainingBean s = MovementManager.getInstance().getSt(f.getStId());
                if (s != null) {
                    ListItem i = new ListItem();
                    i.struct = s;
                    i.feed = f;
                    items.add(i);
                    sts.add(s.getId());
                }
            }
        } catch (Exception e) {

        }

        try {
            List<StructuredTrainingBean> myTrains = MovementManager.getInstance().getMyTrainsOnMain();
            // Walks backwards so that remove(i) shifts only entries already visited.
            for (int i = myTrains.size() - 1; i >= 0; i--) {
                if (sts.contains(myTrains.get(i).getId())) {
                    myTrains.remove(i);
                }
            }
            for (StructuredTrainingBean s : myTrains) {
                ListItem i = new ListItem();
                i.struct = s;
                items.add(i);
            }
        } catch (Exception e) {

        }

        try {
            // setItems copies the list and starts fetching program stats that are not cached.
            viewAdapter.setItems(items);
        } catch (Exception e) {

        }

        try {
            viewAdapter.notifyDataSetChanged();
        } catch (Exception e) {

        }
        try {
            // The empty state is shown only when there are no rows and no current syllabus,
            // because the syllabus card alone still fills the tab.
            boolean noResult = viewAdapter.items.size() == 0 && SyllabusManager.getInstance().getCurrentSyllabus() == null;
            findViewById(R.id.firstRecommendHint).setVisibility(View.GONE);
            setNoResultVisibility(noResult);
        } catch (Exception e) {

        }

        vipPrompt.setVisibility(ContextManager.getInstance().isVip() ? View.GONE : View.VISIBLE);

        myTrainTitle.setVisibility(viewAdapter.getRowCount() > 0 ? View.VISIBLE : View.GONE);

        try {
            updateDailyElite();
        } catch (Exception e) {

        }
    }

    /**
     * Chooses one of the syllabus card states. With no plan, the card is hidden. A plan not yet
     * started shows the not-started panel. A blocked plan shows the expired panel with renew and
     * choose-other actions. A plan that is finished and expired shows the finished panel with the
     * same two actions. Otherwise the card uses today's day: an empty day shows the rest panel, a
     * missing day hides the card, and a day with content lists its items.
     */
    private void updateSyllabus() {
        final View syllabusContainer = this.syllabusContainer;

        SyllabusPlan plan = SyllabusManager.getInstance().getCurrentSyllabus();
        if (plan == null) {
            syllabusContainer.setVisibility(View.GONE);
        } else {
            TextView header = (TextView) syllabusContainer.findViewById(R.id.itemTitle);
            TextView date = (TextView) syllabusContainer.findViewById(R.id.time);

            header.setText(plan.getTitle());
            // Shows the device's current date, not the date of the plan day that is listed.
            date.setText(TimeUtils.format("MM-dd", System.currentTimeMillis()));

            final ViewGroup list = (ViewGroup) syllabusContainer.findViewById(R.id.planContainer);
            ViewGroup finishContainer = (ViewGroup) syllabusContainer.findViewById(R.id.finishContainer);
            ViewGroup restContainer = (ViewGroup) syllabusContainer.findViewById(R.id.restContainer);
            ViewGroup unStartContainer = (ViewGroup) syllabusContainer.findViewById(R.id.unStartContainer);
            ViewGroup expireContainer = (ViewGroup) syllabusContainer.findViewById(R.id.expireContainer);

            if (!SyllabusPlan.isStarted(plan)) {
                syllabusContainer.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
                finishContainer.setVisibility(View.GONE);
                restContainer.setVisibility(View.GONE);
                unStartContainer.setVisibility(View.VISIBLE);
                expireContainer.setVisibility(View.GONE);
                return;
            }

            final boolean allFinish = SyllabusPlan.isAllFinish(plan);
            final boolean expired = SyllabusPlan.isExpired(plan);
            final boolean locked = plan.isBlocked();

            if (locked) {
                syllabusContainer.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
                finishContainer.setVisibility(View.GONE);
                restContainer.setVisibility(View.GONE);
                unStartContainer.setVisibility(View.GONE);
                expireContainer.setVisibility(View.VISIBLE);

                expireContainer.findViewById(R.id.expireRenew).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Renew opens the preview of this plan's template; the choose-other action
                        // opens the template chooser.
                        FlowUtil.startSyllabusPreview(asHost(), plan.getTemplateId(), null);
                    }
                });

                expireContainer.findViewById(R.id.expireOther).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FlowUtil.startSyllabusChoose(asHost(), null);
                    }
                });

            } else if (allFinish && expired) {
                syllabusContainer.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
                finishContainer.setVisibility(View.VISIBLE);
                restContainer.setVisibility(View.GONE);
                unStartContainer.setVisibility(View.GONE);
                expireContainer.setVisibility(View.GONE);

                finishContainer.findViewById(R.id.syllabusRenew).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FlowUtil.startSyllabusPreview(asHost(), plan.getTemplateId(), null);
                    }
                });
                finishContainer.findViewById(R.id.syllabusOther).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FlowUtil.startSyllabusChoose(asHost(), null);
                    }
                });

            } else {
                SyllabusPlanDay day = SyllabusPlan.getTodayPlan(plan);

                // After expiry with no entry for today, the last day in the plan is shown. This
                // requires a non-empty plan list.
                if (expired && day == null) day = plan.getPlans().get(plan.getPlans().size() - 1);

                // A day that exists but has no items counts as a rest day.
                if (day != null && SyllabusPlanDay.isEmpty(day)) {
                    syllabusContainer.setVisibility(View.VISIBLE);
                    list.setVisibility(View.GONE);
                    finishContainer.setVisibility(View.GONE);
                    restContainer.setVisibility(View.VISIBLE);
                    unStartContainer.setVisibility(View.GONE);
                    expireContainer.setVisibility(View.GONE);
                } else if (day == null || SyllabusPlanDay.isEmpty(day)) {
                    syllabusContainer.setVisibility(View.GONE);
                } else {
                    syllabusContainer.setVisibility(View.VISIBLE);
                    list.setVisibility(View.VISIBLE);
                    finishContainer.setVisibility(View.GONE);
                    restContainer.setVisibility(View.GONE);
                    unStartContainer.setVisibility(View.GONE);
                    expireContainer.setVisibility(View.GONE);

                    // Row order is the first intro only, then every info1, task, info2 and tip.
                    // For example, 2 intros, 1 info1, 3 tasks, no info2 and 1 tip give 6 rows.
                    List<SyllabusItem> items = new ArrayList<SyllabusItem>();
                    if (day.getIntros().size() > 0) items.add(day.getIntros().get(0));
                    if (day.getInfos1().size() > 0) items.addAll(day.getInfos1());
                    if (day.getTasks().size() > 0) items.addAll(day.getTasks());
                    if (day.getInfos2().size() > 0) items.addAll(day.getInfos2());
                    if (day.getTips().size() > 0) items.addAll(day.getTips());

                    // For a day later than now, items that cannot be advanced are drawn as locked.
                    boolean isAheadOfCurrentDate = day.getTime() > System.currentTimeMillis();
                    for (int i = 0; i < items.size(); i++) {
                        // Reuses the existing child at the same index and inflates only past the
                        // current child count. Inflating with attach set to false leaves the view
                        // without a parent, so it is added here.
                        View view = i < list.getChildCount() ? list.getChildAt(i) : LayoutInflater.from(getContext()).inflate(R.layout.home_my_item_syllabus_subitem, list, false);
                        if (view.getParent() == null) {
                            list.addView(view);
                        }
                        LazyLoadingImageView image = (LazyLoadingImageView) view.findViewById(R.id.subImage);
                        TextView title = (TextView) view.findViewById(R.id.subTitle);
                        TextView time = (TextView) view.findViewById(R.id.duration);
                        View tipsMaskView = view.findViewById(R.id.tipsMaskView);
                        final SyllabusItem item = items.get(i);

                        boolean isLocked = !item.isCanAdvance() && isAheadOfCurrentDate;
                        setSyllabusItemIcon(image, plan, day, item, isLocked, locked);

                        // An intro row, position 1, with a blank title gets a fixed default label;
                        // every other row uses its title as is.
                        title.setText(item.getPosition() != 1 || (item.getTitle() != null && item.getTitle().trim().length() > 0) ? item.getTitle() : "课程介绍视频");
                        title.setTextColor(syllabusContainer.getResources().getColor(item.getPosition() == 5 ? R.color.common_dark_alpha6 : R.color.common_dark));
                        // totalTime is divided by 60 with integer division, so 150 shows as 2 with
                        // the unit suffix. Zero or less clears the text.
                        time.setText(item.getTotalTime() > 0 ? (item.getTotalTime() / 60 + "分钟") : null);

                        // Tip rows, position 5, show a mask and no duration, and take the dimmer
                        // text colour.
                        tipsMaskView.setVisibility(item.getPosition() == 5 ? View.VISIBLE : View.GONE);
                        time.setVisibility(item.getPosition() == 5 ? View.GONE : View.VISIBLE);

                        // A null listener also clears any handler left on a reused row, so tip
                        // rows are not clickable.
                        view.setOnClickListener(locked || item.getPosition() == 5 ? null : new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                boolean isTpPurchased = PaymentManager.getInstance().isTpPurchased(plan.getTemplateId());

                                // Task rows, position 3, are blocked behind a dialog when all of
                                // these hold: the plan has no camp id (null or 0), is not free,
                                // its template is not purchased, and the user is not VIP. The
                                // dialog cannot be dismissed by back or an outside tap. Confirm
                                // checks the purchase with the server and opens the pay screen on
                                // success.
                                if(item.getPosition()==3 && (plan.getCampId()==null || plan.getCampId()==0) && !SyllabusPlan.isFree(plan) && !isTpPurchased && !ContextManager.getInstance().isVip()){
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                    builder.setMessage("你的训练计划无法继续使用，请续费会员或购买训练计划。");
                                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            showActivityLoading();
                                            PaymentManager.getInstance().checkTpPurchase(getContext(), plan.getTemplateId(), new ActionTask.ResultCallback<StPurchaseResponseBean>() {
                                                @Override
                                                public void actionFinished(ActionRequest request, ActionResponse response, StPurchaseResponseBean bean) {
                                                    dismissActivityLoading();
                                                    if (ResponseBean.isSuccess(bean)) {
                                                        FlowUtil.startSyllabusPay(asHost(), bean, plan.getTemplateId(), null, 0);
                                                    } else {
                                                        showNetworkError(bean);
                                                    }
                                                }
                                            });

                                        }
                                    });
                                    builder.setNegativeButton("取消", null);
                                    builder.setCancelable(false);
                                    Dialog dialog = builder.create();
                                    dialog.setCancelable(false);
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.show();
                                    // Returning here skips opening the item and skips the click
                                    // log below.
                                    return;
                                }

                                // Items with subitems open a popup menu of the subitem titles next
                                // to the duration view. A choice is matched by title. The matching
                                // subitem's id and URL are written into the shared item before its
                                // fixed URL is opened. The loop does not stop at the first match,
                                // so with two subitems of the same title both are applied in turn,
                                // each opening its URL.
                                if (item.getSubitems() != null && item.getSubitems().size() > 0) {
                                    List<String> l = new ArrayList<String>();
                                    for (TrainingPlanTemplateSubitem si : item.getSubitems()) l.add(si.getTitle());
                                    String ss[] = l.toArray(new String[l.size()]);
                                    ViewUtil.showPopupMenu(time, ss, new PopupMenu.OnMenuItemClickListener() {
                                        @Override
                                        public boolean onMenuItemClick(MenuItem menuItem) {
                                            for (TrainingPlanTemplateSubitem si : item.getSubitems()) {
                                                if (menuItem.getTitle().equals(si.getTitle())) {
                                                    item.setItemId(si.getItemId());
                                                    item.setLinkUrl(si.getUrl());

                                                    BaseActivity activity = (BaseActivity) getActivity();
                                                    ProtocolUrlHandler.parseUrl(activity, SyllabusPlan.getUrlFixed(plan, item));
                                                }

                                            }
                                            return true;
                                        }

                                    });
                                } else {
                                    BaseActivity activity = (BaseActivity) getActivity();
                                    ProtocolUrlHandler.parseUrl(activity, SyllabusPlan.getUrlFixed(plan, item));
                                }
                                EventLogger.logEvent("train_my_click_plan_item");
                            }
                        });
                    }

                    // Children left over from a longer earlier day are hidden, not removed, so
                    // they can be reused.
                    for (int i = items.size(); i < list.getChildCount(); i++) {
                        list.getChildAt(i).setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Picks a row icon in priority order. Intros (position 1) and tips (position 5) get fixed
     * icons. Other non-task rows prefer a non-blank image URL, then fall back to an info icon
     * chosen by type. Task rows (position 3) show a lock when the plan or the item is locked, and
     * a finish mark when a uthId is set or, for type 5, when the day's body weight entries are
     * filled. Only after those do they use an image URL or a type icon. For example, a type 2 task
     * with a uthId on an unlocked day shows the finish mark, not the run icon.
     */
    void setSyllabusItemIcon(LazyLoadingImageView view, SyllabusPlan plan, SyllabusPlanDay day, SyllabusItem item, boolean isLocked, boolean planLocked) {
        if (item.getPosition() == 1) {
            view.setImageResource(R.drawable.syllabus_plan_video_icon);
            return;
        }
        if (item.getPosition() == 5) {
            view.setImageResource(R.drawable.syllabus_tips_icon);
            return;
        }
        if (item.getPosition() != 3) {
            if (item.getImageUrl() != null && item.getImageUrl().trim().length() > 0) {
                view.setImageId(item.getImageUrl(), "");
                return;
            }
            int type = item.getType();
            if (type == 1) {
                view.setImageResource(R.drawable.syllabus_play_video_icon_info);
            } else if (type == 2) {
                view.setImageResource(R.drawable.syllabus_run_icon_info);
            } else if (type == 4) {
                view.setImageResource(R.drawable.syllabus_st_icon_info);
            } else if (type == 5) {
                view.setImageResource(R.drawable.syllabus_edit_icon_info);
            } else {
                view.setImageResource(R.drawable.syllabus_info_icon);
            }
        } else {
            if (planLocked) {
                view.setImageResource(R.drawable.syllabus_lock_icon);
                return;
            }
            if (isLocked) {
                view.setImageResource(R.drawable.syllabus_lock_icon);
                return;
            }
            if (item.getUthId() != null) {
                view.setImageResource(R.drawable.syllabus_finish_icon);
                return;
            }
            if (item.getType() == 5 && SyllabusPlan.isBodyMeasurementWeightFilledAllByDay(plan, day.getDayKey())) {
                view.setImageResource(R.drawable.syllabus_finish_icon);
                return;
            }
            if (item.getImageUrl() != null && item.getImageUrl().trim().length() > 0) {
                view.setImageId(item.getImageUrl(), "");
                return;
            }
            int type = item.getType();
            if (type == 2) {
                view.setImageResource(R.drawable.syllabus_run_icon);
            } else if (type == 4) {
                view.setImageResource(R.drawable.syllabus_st_icon);
            } else if (type == 5) {
                view.setImageResource(R.drawable.syllabus_edit_icon);
            } else {
                view.setImageResource(R.drawable.syllabus_play_icon);
            }
        }
    }

    /**
     * Redraws the header. The current user must be non-null, because its avatar and id are read.
     * The rank is the user's 1-based index in the same weekly list that loadFollowUsers uses.
     * Neighbour avatars come from the user cache and are blank until that loader fills it. The
     * level bar measures minutes from the current level threshold toward the next one.
     */
    private void updateTrainStats() {
        UserTrainingStatBean stat = ContextManager.getInstance().getUserTrainingStat();

        headerTrainTime.setTypeface(FontManager.getInstance().getPaktExtraBolod(getContext()));
        // Rounds up to whole minutes: 0 gives 0, 60 gives 1 and 61 gives 2.
        headerTrainTime.setText(stat == null ? "0" : ((stat.getTotalTime() + 59) / 60) + "");


        final UserBean user = ContextManager.getInstance().getCurrentUser();
        headerRankMyAvatar.setImageIdSmallRound(user.getAvatar());


        final UnionBean activeUnion = ContextManager.getInstance().getDefaultUnion();
        List<FollowTrainingBean> beans = activeUnion != null ? ProgramManager.getInstance().getWeekUnionTrains(activeUnion.getId()) : ProgramManager.getInstance().getWeekFollowsTrains();
        int myRankIndex = -1;
        Long preUserId = null;
        Long nextUserId = null;
        if (beans != null) {
            long userId = ContextManager.getInstance().getCurrentUser().getId();
            for (int i = 0; i < beans.size(); i++) {
                FollowTrainingBean rk = beans.get(i);
                // For the list [A, B, C] with the current user as B at index 1, the rank is 2, the
                // previous user is A and the next is the entry at index 2, C. The first match ends
                // the search.
                if (rk.getUserId() == userId) {
                    myRankIndex = i + 1;
                    if (i > 0) preUserId = beans.get(i - 1).getUserId();
                    if (i < beans.size() - 1) nextUserId = beans.get(myRankIndex).getUserId();
                    break;
                }

            }
        }
        if (preUserId != null) {
            UserBean preUser = UserManager.getInstance().getCachedUser(preUserId);
            headerRankPreAvatar.setImageIdSmallRound(preUser == null ? null : preUser.getAvatar());
            headerRankPreAvatarContainer.setVisibility(View.VISIBLE);
        } else {
            headerRankPreAvatarContainer.setVisibility(View.GONE);
        }
        if (nextUserId != null) {
            UserBean nextUser = UserManager.getInstance().getCachedUser(nextUserId);
            headerRankNextAvatar.setImageIdSmallRound(nextUser == null ? null : nextUser.getAvatar());
            headerRankNextAvatarContainer.setVisibility(View.VISIBLE);
        } else {
            headerRankNextAvatarContainer.setVisibility(View.GONE);
        }


        headerTrainRankIndex.setText(myRankIndex > 0 ? myRankIndex + "" : "-");
        // The same colour at 0x80 alpha versus 0xff, so an unranked header looks faded.
        headerTrainRankIndex.setTextColor(myRankIndex > 0 ? 0xff3a3c4b : 0x803a3c4b);

        int lv = UserTrainingStatBean.getLevel(stat);
        headerLvText.setTypeface(FontManager.getInstance().getPaktExtraBolod(getContext()));
        headerLvText.setText("Lv" + lv);

        // At the top level there is no next threshold, so the bar shows 0 and a fixed message.
        if (UserTrainingStatBean.isMaxLevel(stat)) {
            historyFloatProgress.setPercent(0);
            historyFloatText.setText("已达到最高级，但努力永不停息");
        } else {
            // The levels thresholds are compared with total time / 60, so they are in minutes.
            // With thresholds 100 and 300 and 250 minutes trained: total is 200, remaining is 50,
            // progress is 150, and the bar shows 75 percent.
            int thisLevel = UserTrainingStatBean.levels[lv], nextLevel = UserTrainingStatBean.levels[lv + 1];
            long total = nextLevel - thisLevel;
            long nextRemain = nextLevel - (stat == null ? 0 : stat.getTotalTime() / 60);
            long progress = total - nextRemain;
            historyFloatProgress.setPercent((int) (progress * 100f / total));
            historyFloatText.setText("还需流汗" + nextRemain + "分钟升到Lv" + (lv + 1));
        }
    }

    /**
     * Callbacks from adapter rows to the fragment; the fragment supplies the implementation in
     * init. The training callbacks receive a null feed for rows from the main-page list.
     */
    public interface ProgramActionListener {

        void onProgramClicked(ProgramBean program);

        void onProgramLongClicked(ProgramBean program);

        void onStClicked(StructuredTrainingBean st, FeedBean feed);

        void onStLongClicked(StructuredTrainingBean st, FeedBean feed);

    }

    /**
     * One list row. Either program is set, or struct is set with an optional feed; the adapter
     * checks program first.
     */
    static class ListItem {

        ProgramBean program;
        StructuredTrainingBean struct;
        FeedBean feed;
    }

    /**
     * One layout holds both a program block and a structured-training block, and binding shows
     * only one of them. The inner field initializers run after super() and before the rest of the
     * constructor body, so programViews and structViews already exist when they are filled.
     */
    static class ProgramViewHolder extends BaseViewHolder {

        public ProgramViewHolder(ViewGroup parent) {
            super(parent, R.layout.home_my_item);

            programViews.container = findViewById(R.id.program);
            programViews.borderTop = programViews.container.findViewById(R.id.borderTop);
            programViews.gapTop = programViews.container.findViewById(R.id.gapTop);
            programViews.borderBottom = programViews.container.findViewById(R.id.borderBottom);
            programViews.image = (LazyLoadingImageView) programViews.container.findViewById(R.id.itemImage);
            programViews.title = (TextView) programViews.container.findViewById(R.id.itemTitle);
            programViews.desc = (TextView) programViews.container.findViewById(R.id.itemDesc);
            programViews.feeIndicator = programViews.container.findViewById(R.id.feeIndicator);
            programViews.freeIndicator = programViews.container.findViewById(R.id.freeIndicator);

            structViews.container = findViewById(R.id.struct);
            structViews.content = structViews.container.findViewById(R.id.structContent);
            structViews.borderTop = structViews.container.findViewById(R.id.borderTop);
            structViews.borderBottom = structViews.container.findViewById(R.id.borderBottom);
            structViews.title = (TextView) structViews.container.findViewById(R.id.itemTitle);
            structViews.desc = (TextView) structViews.container.findViewById(R.id.itemDesc);
            structViews.playCount = (TextView) structViews.container.findViewById(R.id.itemPlayCount);
        }

        ProgramViews programViews = new ProgramViews();

        class ProgramViews {
            View container;
            View borderTop;
            View gapTop;
            View borderBottom;
            LazyLoadingImageView image;
            TextView title;
            TextView desc;
            View feeIndicator;
            View freeIndicator;
        }

        StructViews structViews = new StructViews();

        class StructViews {
            View container;
            View content;
            View borderTop;
            View borderBottom;
            TextView title;
            TextView desc;
            TextView playCount;
        }
    }

    /**
     * Static adapter over ListItem rows. It holds its own copy of the rows and reports user
     * gestures through actionListener.
     */
    public static class ProgramAdapter extends ItemAdapter<ProgramViewHolder> {

        List<ListItem> items = new ArrayList<ListItem>();

        ProgramActionListener actionListener;

        @Override
        public int getRowCount() {
            return items.size();
        }

        /**
         * Clears and copies rather than keeping the caller's list; null yields an empty adapter.
         * Missing program stats are then fetched.
         */
        public void setItems(List<ListItem> items) {
            this.items.clear();
            if (items != null) this.items.addAll(items);
            loadProgramStates();
        }

        /**
         * Batches the ids of programs without cached stats into a single query. It uses the
         * application context because the static adapter has no fragment. On success it refreshes
         * on the UI thread so the play counts appear.
         */
        private void loadProgramStates() {
            Set<Integer> set = new HashSet<Integer>();
            for (ListItem item : items) {
                if (item.program != null && ProgramManager.getInstance().getCachedProgramState(item.program.getId()) == null)
                    set.add(item.program.getId());
            }
            if (set.size() > 0) {
                ProgramManager.getInstance().queryProgramStates(AppManager.getInstance().getAppContext(), set, new ActionTask.ResultCallback<ProgramStatsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, ProgramStatsResponseBean bean) {
                        if (ResponseBean.isSuccess(bean)) refreshOnUiThread();
                    }
                });
            }
        }

        @Override
        public ListItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public ProgramViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ProgramViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(ProgramViewHolder holder, int position) {
            final ListItem listItem = getItem(position);

            if (listItem.program != null) {
                holder.programViews.container.setVisibility(View.VISIBLE);
                holder.structViews.container.setVisibility(View.GONE);

                updateProgram(holder, listItem.program);

                // A program row gets a top border when it is first, or when the row above is a
                // training. Otherwise it gets a gap. Only the last row gets a bottom border. For
                // [P, P, S, P]: row 0 has a border, row 1 a gap, and row 3 both a top and a bottom
                // border.
                boolean showTopBorder;
                if (position != 0) {
                    ListItem prevItem = items.get(position - 1);
                    showTopBorder = prevItem.program == null;
                } else {
                    showTopBorder = true;
                }

                boolean hasTopGap = !showTopBorder;
                boolean hasBottomBorder = position == getRowCount() - 1;

                holder.programViews.borderTop.setVisibility(showTopBorder ? View.VISIBLE : View.GONE);
                holder.programViews.gapTop.setVisibility(hasTopGap ? View.VISIBLE : View.GONE);
                holder.programViews.borderBottom.setVisibility(hasBottomBorder ? View.VISIBLE : View.GONE);

                // The fee marker is always hidden; only the free marker depends on the program.
                holder.programViews.feeIndicator.setVisibility(View.GONE);
                holder.programViews.freeIndicator.setVisibility(ProgramBean.isFree(listItem.program) ? View.VISIBLE : View.GONE);

                // Only the image responds to clicks and long presses, not the whole row.
                holder.programViews.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null) actionListener.onProgramClicked(listItem.program);
                    }
                });
                holder.programViews.image.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (actionListener != null) actionListener.onProgramLongClicked(listItem.program);
                        return true;
                    }
                });
            } else if (listItem.struct != null) {
                holder.programViews.container.setVisibility(View.GONE);
                holder.structViews.container.setVisibility(View.VISIBLE);

                // Holders are reused across row types, so the hidden program block's image memory
                // is released.
                ViewUtil.clearViewMemory(holder.programViews.container);

                updateStruct(holder, listItem.feed, listItem.struct);

                // A training row draws a bottom divider only when the next row is also a training.
                // [S, S, P] gives row 0 a divider and row 1 none.
                boolean hasBottomBorder = position != getRowCount() - 1 && getItem(position + 1).struct != null;

                holder.structViews.borderTop.setVisibility(View.GONE);
                holder.structViews.borderBottom.setVisibility(hasBottomBorder ? View.VISIBLE : View.GONE);

                holder.structViews.content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null) actionListener.onStClicked(listItem.struct, listItem.feed);
                    }
                });
                holder.structViews.content.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (actionListener != null) actionListener.onStLongClicked(listItem.struct, listItem.feed);
                        return true;
                    }
                });
            }
        }

        private void updateProgram(ProgramViewHolder holder, ProgramBean program) {
            holder.programViews.image.setImageIdLarge(program.getPhoto());
            holder.programViews.title.setText(program.getTitle());
            ProgramStatBean stat = ProgramManager.getInstance().getCachedProgramState(program.getId());
            // The play count line appears only once the program's stats are cached; the stats
            // query refreshes the rows when they arrive.
            holder.programViews.desc.setText((stat == null ? null : (stat.getPlayCount() + "人训练过")));
            holder.programViews.desc.setVisibility(stat == null ? View.GONE : View.VISIBLE);
        }

        private void updateStruct(ProgramViewHolder holder, FeedBean feed, StructuredTrainingBean st) {
            holder.structViews.title.setText(st.getTitle());
            // The description comes from StructuredTrainingBean.getDesc, joined with a full-width
            // comma.
            holder.structViews.desc.setText(StructuredTrainingBean.getDesc(st, "，", true));

            holder.structViews.playCount.setVisibility(View.GONE);
            holder.structViews.playCount.setText(feed == null ? null : (feed.getStPlayCount() + "人训练过"));
        }

    }
}
