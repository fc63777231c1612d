/*
 * Shows the signed-in user's training summary: totals, weekly rank with neighbouring users'
 * avatars, medals and a shareable snapshot. Cached data from ContextManager, ProgramManager and
 * UserManager is drawn first. init then asks the server for the weekly rank list and medals, and
 * each success redraws the screen. loadMissingUsers then fetches any ranked users not yet cached
 * and redraws the ranking once they arrive. reloadUi is the main redraw path; it fills the totals
 * and then delegates to updateRanking and updateMedals.
 */
package com.valnovio.talrizo.module.history.all;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.FollowTrainingBean;
import com.talrizo.core.bean.MedalBean;
import com.talrizo.core.bean.ShareObjectBean;
import com.talrizo.core.bean.UnionBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserTrainingStatBean;
import com.talrizo.core.bean.response.FollowTrainingRankResponseBean;
import com.talrizo.core.bean.response.MedalsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UsersResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.BitmapUtils;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.FormatUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.FontManager;
import com.valnovio.talrizo.business.ShareBusiness;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.history.HistoryBaseFragment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@BindLayout(R.layout.history_program_all)
public class HistoryAllAllFragment extends HistoryBaseFragment {
    @BindView(R.id.preAvatarContainer)
    View preAvatarContainer;

    @BindView(R.id.preAvatar)
    LazyLoadingImageView preAvatar;

    @BindView(R.id.nextAvatar)
    LazyLoadingImageView nextAvatar;

    @BindView(R.id.myAvartar)
    LazyLoadingImageView myAvatar;

    @BindView(R.id.rankIndex)
    TextView rankIndex;

    @BindView(R.id.levelText)
    TextView levelText;

    @BindView(R.id.historyDetail)
    View historyDetail;

    @BindView(R.id.medalContainer)
    ViewGroup medalContainer;
    @BindView(R.id.medalCount)
    TextView medalCount;
    @BindView(R.id.medalUnreadFlag)
    ImageView medalUnreadFlag;
    /**
     * Filled in init from ContextManager's cached medals and used only to decide whether to query
     * medals again; updateMedals reads ContextManager directly, not this field.
     */
    List<MedalBean> medals;


    /**
     * Builds one set of user ids from both the union rank list (when a default union exists) and
     * the follows rank list, keeping only users absent from UserManager's cache; the Set drops a
     * user who appears in both lists. No request is sent when every user is already cached.
     */
    private void loadMissingUsers() {
        Set<Long> ids = new HashSet<>();

        final UnionBean unionBean = ContextManager.getInstance().getDefaultUnion();

        if (unionBean != null) {
            List<FollowTrainingBean> rankList = ProgramManager.getInstance().getWeekUnionTrains(unionBean.getId());
            if (rankList != null) {
                for (FollowTrainingBean tb : rankList) {
                    UserBean ub = UserManager.getInstance().getCachedUser(tb.getUserId());
                    if (ub == null) {
                        ids.add(tb.getUserId());
                    }
                }
            }
        }

        // The follows list is scanned whether or not a union exists, although updateRanking shows
        // only one of the two lists.
        List<FollowTrainingBean> rankList = ProgramManager.getInstance().getWeekFollowsTrains();
        for (FollowTrainingBean tb : rankList) {
            UserBean ub = UserManager.getInstance().getCachedUser(tb.getUserId());
            if (ub == null) {
                ids.add(tb.getUserId());
            }
        }

        if (ids.size() > 0) {
            UserManager.getInstance().queryUsers(getContext(), ids, new ActionTask.ResultCallback<UsersResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, UsersResponseBean result) {


                    // The result is not checked, so the ranking is redrawn after any reply and
                    // shows whatever the cache now holds; the redraw goes through MainThreadUtil
                    // so views are touched on the UI thread.
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateRanking();
                        }
                    });

                }
            });
        }
    }

    private void updateUnreadFlag() {
        // hasNewMedals decides whether the unread marker is shown or removed from layout.
        medalUnreadFlag.setVisibility(ContextManager.getInstance().hasNewMedals() == true ? View.VISIBLE : View.GONE);
    }

    /**
     * Fills at most as many medal slots as the container has children. With 3 medals and 5 slots,
     * slots 0 to 2 are shown and 3 to 4 hidden; with 7 medals and 5 slots, all 5 are shown, the
     * hiding loop does not run, and the count still reads 7.
     */
    private void updateMedals() {
        final List<MedalBean> mds = ContextManager.getInstance().getMyMedals();

        if (mds != null) {
            for (int i = 0; i < mds.size() && i < medalContainer.getChildCount(); i++) {
                View v = medalContainer.getChildAt(i);
                v.setVisibility(View.VISIBLE);
                MedalBean mb = mds.get(i);
                LazyLoadingImageView imageView = v.findViewById(R.id.medalImage);
                TextView textView = v.findViewById(R.id.medalTitle);
                // A medal with a positive gotTime counts as owned and gets its normal thumbnail;
                // otherwise the not-owned thumbnail is used.
                imageView.setImageIdOrig(mb.getGotTime() > 0 ? mb.getThumbnail() : mb.getThumbnailNotOwn());
                textView.setText(mb.getTitle());
            }
            for (int i = mds.size(); i < medalContainer.getChildCount(); i++) {
                medalContainer.getChildAt(i).setVisibility(View.GONE);
            }
            medalContainer.setVisibility(mds.size() > 0 ? View.VISIBLE : View.GONE);
            medalCount.setText(mds.size()+"");
        } else {
            // A null medal list hides the whole container but leaves the count text unchanged.
            medalContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the union list when a default union exists, else the follows list, and finds the
     * current user's 1-based position. If the user is absent or the list is null, rank stays -1
     * and both neighbours stay null.
     */
    private void updateRanking() {
        myAvatar.setImageIdSmallRound(ContextManager.getInstance().getCurrentUser().getAvatar());

        final UnionBean unionBean = ContextManager.getInstance().getDefaultUnion();

        final List<FollowTrainingBean> rankList;
        if (unionBean != null) {
            rankList = ProgramManager.getInstance().getWeekUnionTrains(unionBean.getId());
        } else {
            rankList = ProgramManager.getInstance().getWeekFollowsTrains();
        }

        Long avatarPre = null;
        Long avatarNext = null;
        int rank = -1;

        if (rankList != null) {
            long currentUserId = ContextManager.getInstance().getCurrentUser().getId();
            for (int i = 0; i < rankList.size(); i++) {
                if (rankList.get(i).getUserId() == currentUserId) {
                    rank = i + 1;
                    if (i > 0) avatarPre = rankList.get(i - 1).getUserId();
                    // rank equals i + 1 here, so this reads the entry after the user. For index 2
                    // in a 5-entry list: rank 3, previous is index 1, next is index 3. For index 0
                    // there is no previous; for index 4 there is no next.
                    if (i < rankList.size() - 1) avatarNext = rankList.get(rank).getUserId();
                    break;
                }
            }
        }

        if (avatarPre != null) {
            UserBean ub = UserManager.getInstance().getCachedUser(avatarPre);
            // An uncached neighbour gets a null image id for now; loadMissingUsers fills the cache
            // and calls this method again.
            preAvatar.setImageIdSmallRound(ub != null ? ub.getAvatar() : null);
            preAvatarContainer.setVisibility(View.VISIBLE);
        } else {
            preAvatarContainer.setVisibility(View.GONE);
        }

        if (avatarNext != null) {
            UserBean ub = UserManager.getInstance().getCachedUser(avatarNext);
            nextAvatar.setImageIdSmallRound(ub != null ? ub.getAvatar() : null);
            nextAvatar.setVisibility(View.VISIBLE);
        } else {
            // The previous neighbour hides its container, but the next neighbour hides only its
            // image view.
            nextAvatar.setVisibility(View.GONE);
        }

        rankIndex.setText(rank > 0 ? ("" + rank) : "-");
        // An unranked user sees "-" in the same colour with the alpha byte lowered from 0xFF to
        // 0x80.
        rankIndex.setTextColor(rank > 0 ? 0xFF3A3C4B : 0x803A3C4B);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        rankIndex.setTypeface(FontManager.getInstance().getPaktExtraBolod(getContext()));
        medalCount.setTypeface(FontManager.getInstance().getPaktExtraBolod(getContext()));

        historyDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlowUtil.startHistoryAll(asHost());
            }
        });

        // Draws from cached data before any query returns, so the screen is not blank while
        // waiting.
        reloadUiIfReady();

        // query rank list
        final UnionBean unionBean = ContextManager.getInstance().getDefaultUnion();

        if (unionBean != null) {
            ProgramManager.getInstance().queryUnionFollowWeekTrain(getContext(), unionBean.getId(), new ActionTask.ResultCallback<FollowTrainingRankResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, FollowTrainingRankResponseBean result) {
                    if (ResponseBean.isSuccess(result)) {
                        reloadUiIfReady();
                        loadMissingUsers();
                    }
                }
            });
        } else {
            ProgramManager.getInstance().queryFollowsWeekTrain(getContext(), new ActionTask.ResultCallback<FollowTrainingRankResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, FollowTrainingRankResponseBean result) {
                    if (ResponseBean.isSuccess(result)) {
                        reloadUiIfReady();
                        loadMissingUsers();
                    }
                }
            });
        }

        {
            // query medals
            if (medals == null || medals.size() == 0) {
                // Once this holds a non-empty cached list, later init calls skip the medal query.
                medals = ContextManager.getInstance().getMyMedals();
                ContextManager.getInstance().queryMedalsShow(getContext(), new ActionTask.ResultCallback<MedalsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, MedalsResponseBean result) {
                        if (ResponseBean.isSuccess(result)) {
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateMedals();
                                }
                            });
                        }
                    }
                });
            }
        }

        // Runs at once against the cached rank lists; it runs again after each successful rank
        // query, when the lists may have changed.
        loadMissingUsers();
    }

    @BindClick(R.id.levelText)
    public void onLevelClicked(View view) {
        FlowUtil.startTrainLevel(this);
    }

    @BindClick(R.id.medalContainer)
    public void onMedalClicked(View view) {
        EventLogger.logEvent("data_center_click_show_medal_list");

        // Opens the medal list for the current user's own id.
        FlowUtil.startMedals(this, ContextManager.getInstance().getCurrentUser().getId());
    }


    @BindClick(R.id.rankContainer)
    public void onRankClicked(View view) {
        FlowUtil.startTrainRank(asHost());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on each resume so the marker follows ContextManager's hasNewMedals state
        // whenever the fragment returns.
        updateUnreadFlag();
    }

    @Override
    protected void onShareClicked(View view) {
        View shareView = findViewById(R.id.shareView);

        // A view that has never been laid out has width 0 and would capture nothing. It is
        // measured at the full screen width with unbounded height and laid out at that size first.
        if (shareView.getWidth() == 0) {
            shareView.measure(View.MeasureSpec.makeMeasureSpec(getContext().getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            shareView.layout(0, 0, shareView.getMeasuredWidth(), shareView.getMeasuredHeight());
        }
        if (shareView.getWidth() > 0) {
            // Scales the capture to at most 720 px wide and never enlarges it: width 1080 gives
            // 0.667 and a 720 px image, while width 600 gives 1. If the width is still 0, nothing
            // is shared.
            Bitmap bitmap = BitmapUtils.captureView(shareView, Math.min(1f, 720f / shareView.getWidth()));

            ShareObjectBean sob = AppUtil.createShareObject(bitmap, "即刻运动数据中心", "快来看看我的训练数据，和我一起来锻炼吧");

            ShareBusiness.getInstance().showShareHistory((BaseActivity) getActivity(), sob);
        }
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
        UserTrainingStatBean uts = ContextManager.getInstance().getUserTrainingStat();
        // A missing stat bean is replaced by a fresh one, so the fields show that bean's default
        // values.
        if (uts == null) uts = new UserTrainingStatBean();

        UserBean ub = ContextManager.getInstance().getCurrentUser();

        LazyLoadingImageView avatarView = (LazyLoadingImageView) findViewById(R.id.shareAvatar);
        TextView nickNameView = (TextView) findViewById(R.id.shareName);
        TextView timeView = (TextView) findViewById(R.id.totalTime);
        TextView dayView = (TextView) findViewById(R.id.totalDays);
        TextView countView = (TextView) findViewById(R.id.totalCount);
        TextView kcalView = (TextView) findViewById(R.id.totalKcal);
        TextView kcalUnitView = (TextView) findViewById(R.id.totalKcalUnit);

        timeView.setTypeface(FontManager.getInstance().getPaktExtraBolod(getContext()));
        dayView.setTypeface(FontManager.getInstance().getPaktExtraBolod(getContext()));
        countView.setTypeface(FontManager.getInstance().getPaktExtraBolod(getContext()));
        kcalView.setTypeface(FontManager.getInstance().getPaktExtraBolod(getContext()));

        avatarView.setImageId(ub.getAvatar(), "small2");
        nickNameView.setText(ub.getUsername());
        // Total time is divided by 60 and printed with no decimals; 150 gives 2.5, which prints as
        // "3".
        timeView.setText(String.format("%.0f", uts.getTotalTime() / 60f));
        dayView.setText(uts.getTotalDays() + "");
        countView.setText(uts.getTotalCounts() + "");

        long kcal = uts.getTotalCal();
        long kcal2 = uts.getTotalCal();
        // Above 999999 the calorie total is divided by 10000 and paired with the ten-thousand unit
        // label. For 1,234,567 the value 123.4567 goes to formatNumberWithDecimal with 2 decimals;
        // smaller totals are passed unscaled.
        String ukcal = FormatUtil.formatNumberWithDecimal(kcal > 999999 ? (double) (kcal2 / 10000f) : kcal2, 2);
        String ukUnit = uts.getTotalCal() > 999999 ? ("万卡") : "大卡";
        kcalView.setText(ukcal);
        kcalUnitView.setText("消耗/" + ukUnit);

        // Ranking and medals are redrawn on every reload, so any successful query refreshes every
        // section.
        updateRanking();
        updateMedals();

        levelText.setTypeface(FontManager.getInstance().getPaktExtraBolod(getContext()));
        // The level is computed by UserTrainingStatBean.getLevel from the same stats bean,
        // including the replacement bean when the stats are missing.
        levelText.setText("Lv" + UserTrainingStatBean.getLevel(uts));

        updateUnreadFlag();
    }
}
