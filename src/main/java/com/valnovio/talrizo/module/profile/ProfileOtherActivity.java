/*
 * Shows another user's profile: a header with avatar, name, birth-sign and region line, signature,
 * gender, follower counts, follow button and identity badges, then either coach statistics with a
 * program pager or ordinary training totals, followed by feed, topic and info previews, structured
 * trainings, medals and an empty-state view. init reads the user id, leaves at once if it is the
 * signed-in user, fills the shared fields from the managers' caches, draws once, and then calls
 * loadData. loadData requests whatever is missing, and every successful callback calls
 * reloadUiNow. The shared fields are user, userStat, trainingStat, profileResponse and snsProfile.
 * Every update method reads them, and any of them may still be null when a redraw runs.
 */
package com.valnovio.talrizo.module.profile;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.CoachDescBean;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.GroupTopicBean;
import com.talrizo.core.bean.GroupTopicsResponseBean;
import com.talrizo.core.bean.InfoBean;
import com.talrizo.core.bean.MedalBean;
import com.talrizo.core.bean.PartakeInfoBean;
import com.talrizo.core.bean.PartakeTopicBean;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserStatBean;
import com.talrizo.core.bean.UserTrainingStatBean;
import com.talrizo.core.bean.response.InfosResponseBean;
import com.talrizo.core.bean.response.MedalsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserProfileResponseBean;
import com.talrizo.core.bean.response.UserSnsProfileResponseBean;
import com.talrizo.core.bean.response.UserStatResponseBean;
import com.talrizo.core.bean.response.UsersResponseBean;
import com.talrizo.core.bean.struct.StructuredTrainingBean;
import com.talrizo.core.bean.struct.response.StructuredTrainingsResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.group.GroupManager;
import com.talrizo.core.business.infos.InfoManager;
import com.talrizo.core.business.movement.MovementManager;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.ui.PageIndicator;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.FormatUtil;
import com.talrizo.core.util.TimeUtils;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.ViewUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ProfileOtherActivity extends BaseActivityPh {
    /**
     * Id of the profile being shown. It comes from the bundle in init and is used by every request
     * and every navigation call on this screen.
     */
    private long userId;
    /**
     * Seeded from UserManager's cache in init and replaced when loadUserProfile succeeds. While it
     * is null the header shows a blank name and no avatar, and the coach and common stat blocks
     * stay hidden.
     */
    private UserBean user;
    /**
     * Holds the follow relation and the fan and follow counts. While it is null the counts show
     * "-" and the follow button is disabled. toggleFollow does nothing without it.
     */
    private UserStatBean userStat;
    /**
     * Training totals used by the non-coach stat block and by updateNoResultView's empty check.
     * loadUserProfile sets it together with user.
     */
    private UserTrainingStatBean trainingStat;
    /**
     * Set only when loadUserProfile succeeds. If it is non-null while trainingStat is null,
     * updateNoResultView counts the user as having no training data.
     */
    private UserProfileResponseBean profileResponse;
    /**
     * Source of the feed, topic and info previews. While it is null, updateFeedsView hides all
     * three sections and loadData fetches it again.
     */
    private UserSnsProfileResponseBean snsProfile;


    /**
     * Asks for confirmation first, with a prompt asking whether to unfollow the user by name. The
     * name is empty if user has not loaded. Only the positive button has a listener, so the
     * negative button just closes the dialog.
     */
    private void cancelFollow(final UserStatBean userStat) {
        ViewUtil.showAlert(getHostInterface(), "是否取消对" + (user == null ? "" : user.getUsername()) + "的关注", "是", "否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelFollowImpl(userStat);
            }
        }, null);
    }

    /**
     * Sends the unfollow request behind a loading indicator. Success needs both a successful
     * transport and a non-null body that reports success. Success redraws the screen, and any
     * other result shows the network error for rb, which may be null.
     */
    private void cancelFollowImpl(UserStatBean userStat) {
        showDefaultLoading();
        UserManager.getInstance().requestCancelFollow(this, userStat, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest req, ActionResponse resp, ResponseBean rb) {
                dismissLoading();
                if (resp.isSuccess() && rb != null && rb.isSuccess()) {
                    reloadUiNow();
                } else {
                    com.talrizo.core.util.ViewUtil.showNetworkError(getContext(), rb);
                }
            }
        });
    }

    /**
     * Follow requires a login. When the user is signed out, the login flow starts and no request
     * is sent.
     */
    private void follow(UserStatBean userStat) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(AppUtil.getIContext(getContext()), null);
            return;
        }

        // A stat carrying user id 0 is stamped with this screen's userId before the request, so
        // the follow targets the displayed profile.
        if(userStat.getUserId() == 0) {
            userStat.setUserId(userId);
        }

        showDefaultLoading();
        // Uses the same success rule and redraw or error handling as cancelFollowImpl.
        UserManager.getInstance().requestFollowUser(this, userStat, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest req, ActionResponse resp, ResponseBean rb) {
                dismissLoading();
                if (resp.isSuccess() && rb != null && rb.isSuccess()) {
                    reloadUiNow();
                } else {
                    com.talrizo.core.util.ViewUtil.showNetworkError(getContext(), rb);
                }
            }
        });
    }

    /**
     * Builds the line under the name from a birth sign and a region. A birthDay of -1 means none
     * is known and gives no sign. A sign X becomes "X座". The region from formatAdcode is appended
     * after " · " only if something is already there, so sign X with region "A·B" gives "X座 ·
     * A·B". The result is "" when both are missing.
     */
    private String getUserDesc(UserBean user) {
        long birthDay = UserBean.getBirthDay(user);
        String desc = "";
        String constellaStr;
        if (birthDay != -1) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(birthDay);
            constellaStr = FormatUtil.getConstellation(calendar);
        } else {
            constellaStr = "";
        }
        if(!TextUtils.isEmpty(constellaStr)){
            desc += constellaStr;
            desc += "座";
        }

        // The region counts only if it is non-null and not blank after trimming. A blank region is
        // dropped rather than leaving a dangling separator.
        String adcode = FormatUtil.formatAdcode(user.getAdcode(),  "·");
        if (adcode != null && adcode.trim().length() > 0) {
            if(desc.length() > 0){
                desc += " · ";
            }
            desc += adcode;
        }
        return desc;
    }

    /**
     * Fires up to five independent requests for data that is stale or not cached, plus up to three
     * follow-up batch queries. Callbacks may arrive in any order. Each one acts only on success
     * and then redraws the whole screen. Failures are ignored silently, and whatever is already
     * drawn stays.
     */
    private void loadData() {
        // The profile is fetched when either the user or the training stat is missing from the
        // cache. The response overwrites both, along with profileResponse.
        if (user == null || trainingStat == null) {
            UserManager.getInstance().loadUserProfile(this, userId, new ActionTask.ResultCallback<UserProfileResponseBean>() {
                @Override
                public void actionFinished(ActionRequest req, ActionResponse resp, UserProfileResponseBean rb) {
                    if (ResponseBean.isSuccess(rb)) {
                        profileResponse = rb;
                        user = rb.getUser();
                        trainingStat = rb.getStat();
                        reloadUiNow();
                    }
                }
            });
        }
        // The relation state is requested on every call, even when init found one in the cache. A
        // stale cached stat is shown first and then replaced on success.
        UserManager.getInstance().requestUserState(this, userId, new ActionTask.ResultCallback<UserStatResponseBean>() {
            @Override
            public void actionFinished(ActionRequest req, ActionResponse resp, UserStatResponseBean rb) {
                if (ResponseBean.isSuccess(rb)) {
                    userStat = rb.getUserStat();
                    reloadUiNow();
                }
            }
        });
        // Runs only when no SNS profile is cached. With a cached profile, the follow-up lookups
        // for authors, topics and infos below are not issued either.
        if (snsProfile == null) {
            UserManager.getInstance().loadUserSnsProfile(this, userId, new ActionTask.ResultCallback<UserSnsProfileResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, final UserSnsProfileResponseBean rb) {
                    if (ResponseBean.isSuccess(rb)) {
                        snsProfile = rb;

                        // Redraws right away so counts and feed photos appear. The topic and info
                        // previews then wait for the related entities to be cached.
                        reloadUiNow();

                        // 获取相关用户数据
                        List<Long> userIds = new ArrayList<Long>();
                        // Collects only the ids that the relevant manager cannot already return
                        // from its cache, so entities that are already cached are not requested
                        // again.
                        List<Integer> infoIds = new ArrayList<Integer>();
                        List<Long> topicIds = new ArrayList<Long>();
                        if (rb.getFeeds() != null) {
                            for (FeedBean feed : rb.getFeeds()) {
                                if (UserManager.getInstance().getCachedUser(feed.getUserId()) == null) {
                                    userIds.add(feed.getUserId());
                                }
                            }
                        }
                        if (rb.getPartakeTopics() != null) {
                            for (PartakeTopicBean partakeTopic : rb.getPartakeTopics()) {
                                if (UserManager.getInstance().getCachedUser(partakeTopic.getUserId()) == null) {
                                    userIds.add(partakeTopic.getUserId());
                                }
                                if (GroupManager.getInstance().getCachedGroupTopic(partakeTopic.getTopicId()) == null) {
                                    topicIds.add(partakeTopic.getTopicId());
                                }
                            }
                        }
                        if (rb.getPartakeInfos() != null) {
                            for (PartakeInfoBean partakeInfo : rb.getPartakeInfos()) {
                                // A partaken info's user id is a nullable object and is checked
                                // before the cache lookup. An info with no user id adds no user
                                // query.
                                if (partakeInfo.getUserId() != null && UserManager.getInstance().getCachedUser(partakeInfo.getUserId()) == null) {
                                    userIds.add(partakeInfo.getUserId());
                                }
                                if (InfoManager.getInstance().getCachedInfo(partakeInfo.getInfoId()) == null) {
                                    infoIds.add(partakeInfo.getInfoId());
                                }
                            }
                        }
                        // Each batch query runs only when its list is non-empty. On success the
                        // response is not read here. The redraw picks entities up through the
                        // UserManager, GroupManager and InfoManager cache lookups that the update
                        // methods use.
                        if (userIds.size() > 0) {
                            UserManager.getInstance().queryUsers(getContext(), userIds, new ActionTask.ResultCallback<UsersResponseBean>() {
                                @Override
                                public void actionFinished(ActionRequest childReq, ActionResponse childResp, UsersResponseBean childRb) {
                                    if (ResponseBean.isSuccess(childRb)) {
                                        reloadUiNow();
                                    }
                                }
                            });
                        }
                        if (infoIds.size() > 0) {
                            InfoManager.getInstance().queryInfos(getContext(), infoIds, new ActionTask.ResultCallback<InfosResponseBean>() {
                                @Override
                                public void actionFinished(ActionRequest childReq, ActionResponse childResp, InfosResponseBean childRb) {
                                    if (ResponseBean.isSuccess(childRb)) {
                                        reloadUiNow();
                                    }
                                }
                            });
                        }
                        if (topicIds.size() > 0) {
                            GroupManager.getInstance().queryTopics(getContext(), topicIds, new ActionTask.ResultCallback<GroupTopicsResponseBean>() {
                                @Override
                                public void actionFinished(ActionRequest childReq, ActionResponse childResp, GroupTopicsResponseBean childRb) {
                                    if (ResponseBean.isSuccess(childRb)) {
                                        reloadUiNow();
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
        // Structured trainings are queried only when MovementManager returns null for this user. A
        // cached empty list counts as loaded and is not fetched again.
        if (MovementManager.getInstance().getStTrains(userId) == null) {
            MovementManager.getInstance().queryStructedTrainings(getContext(), userId, true, new ActionTask.ResultCallback<StructuredTrainingsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest req, ActionResponse resp, StructuredTrainingsResponseBean rb) {
                    if (ResponseBean.isSuccess(rb)) {
                        reloadUiNow();
                    }
                }
            });
        }
        // Unlike trainings, an empty cached medal list also triggers a new query. A user with no
        // medals is asked about again on every loadData.
        List<MedalBean> medalMedias = UserManager.getInstance().getUserMedalsShow(userId);
        if(medalMedias == null || medalMedias.size() == 0) {
            UserManager.getInstance().queryMedalsShow(getContext(), userId, new ActionTask.ResultCallback<MedalsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest req, ActionResponse resp, MedalsResponseBean rb) {
                    if (ResponseBean.isSuccess(rb)) {
                        reloadUiNow();
                    }
                }
            });
        }
    }


    /**
     * Relations 1 and 3 are drawn as "followed" and "mutual", so tapping unfollows after
     * confirmation. Relations 0 and 2 show the follow label, so tapping follows. Any other value,
     * or a null userStat, does nothing.
     */
    private void toggleFollow() {
        if (userStat != null) {
            switch (userStat.getRelation()) {
                case 1:
                    cancelFollow(userStat);
                    break;
                case 3:
                    cancelFollow(userStat);
                    break;
                case 0:
                case 2:
                    follow(userStat);
                    break;
            }
        }
    }


    /**
     * Pager over the coach's programs. updateCoachView replaces the programs field directly and
     * then calls notifyDataSetChanged, which together with positionOverride rebuilds every visible
     * page.
     */
    class ProgramPagerAdapter extends PagerAdapter {
        private List<ProgramBean> programs;

        /**
         * Stays POSITION_UNCHANGED during normal paging. It is switched to POSITION_NONE only
         * between notifyDataSetChanged and the next finishUpdate, so ViewPager discards every page
         * and re-inflates it with the new list.
         */
        int positionOverride = PagerAdapter.POSITION_UNCHANGED;

        @Override
        public int getCount() {
            // Before updateCoachView assigns a list, the pager has zero pages.
            return programs == null ? 0 : programs.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.profile_coach_program_item_content, container, false);
            // Entries may be null because updateCoachView adds uncached programs as null. Such a
            // page shows blank text and image and ignores clicks.
            final ProgramBean program = programs.get(position);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (program != null) {
                        FlowUtil.startProgramDetail(getHostInterface(), program.getId(), null, null);
                    }
                }
            });

            ((LazyLoadingImageView) view.findViewById(R.id.itemImage)).setImageIdLarge(program == null ? null : program.getPhoto());
            ((TextView) view.findViewById(R.id.itemTitle)).setText(program == null ? null : program.getTitle());
            ((TextView) view.findViewById(R.id.itemDesc)).setText(program == null ? null : program.getSubtitle());
            // The "new" badge is always hidden. The fee badge appears unless ProgramBean.isFree
            // reports the program as free.
            view.findViewById(R.id.indicatorNew).setVisibility(View.GONE);
            view.findViewById(R.id.indicatorFee).setVisibility(ProgramBean.isFree(program) ? View.GONE : View.VISIBLE);


            // The inflated view itself is the page key. isViewFromObject compares by identity, and
            // destroyItem removes that same view.
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }


        @Override
        public int getItemPosition(Object object) {
            // Returns POSITION_NONE only while a data change is being applied, and
            // POSITION_UNCHANGED otherwise.
            return positionOverride;
        }

        @Override
        public void notifyDataSetChanged() {
            // The flag is set before the superclass call, so every getItemPosition query made
            // during this data change sees POSITION_NONE.
            this.positionOverride = POSITION_NONE;
            super.notifyDataSetChanged();
        }

        @Override
        public void finishUpdate(ViewGroup view) {
            try {
                // The flag is reset at the end of an update pass, so later scrolling keeps
                // existing pages instead of recreating them.
                this.positionOverride = POSITION_UNCHANGED;
                super.finishUpdate(view);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Order matters. Layout comes first, then the id check, then cache seeding, listeners and a
     * first draw from cached data, and only then loadData. Cached content appears before any
     * request returns.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.profile_other);

        // When the bundle has no id, the signed-in user's id is used. That id, like an explicit
        // one equal to it, closes the screen, because this screen only shows other users.
        userId = savedInstanceState.getLong("KEY_L_USER_ID", ContextManager.getInstance().getCurrentUser().getId());
        if(userId == ContextManager.getInstance().getCurrentUser().getId()) {
            finish();
            return;
        }

        // Any of these cache reads may return null. The update methods and loadData treat null as
        // not loaded yet.
        user = UserManager.getInstance().getCachedUser(userId);
        userStat = UserManager.getInstance().getCachedUserState(userId);
        trainingStat = UserManager.getInstance().getCachedUserTrainingState(userId);
        snsProfile = UserManager.getInstance().getCachedUserSnsResponse(userId);

        View followButton = findViewById(R.id.followButton);
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent("click_profile_other_follow");

                // The button checks login itself before toggleFollow. Signed-out users go to login
                // even when userStat is null and toggleFollow would do nothing.
                if(!ContextManager.getInstance().isLoggedIn()){
                    FlowUtil.startLogin(getHostInterface(), null, 0);
                    return;
                }

                toggleFollow();
            }
        });

        findViewById(R.id.fansContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlowUtil.startFans(getHostInterface(), userId);
            }
        });
        findViewById(R.id.followContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlowUtil.startFollows(getHostInterface(), userId);
            }
        });

        // Draws once with the cached values so the screen is not empty while loadData's requests
        // are running.
        reloadUiNow();

        loadData();
    }

    /**
     * Redraws the header from user and userStat. Each part falls back to empty, hidden or
     * placeholder content when its source is null. Listeners are reattached on every redraw.
     */
    private void updateHeaderView() {
        LazyLoadingImageView userAvatar = (LazyLoadingImageView) findViewById(R.id.userAvatar);
        final TextView userName = (TextView) findViewById(R.id.userName);
        TextView userDesc = (TextView) findViewById(R.id.userDesc);
        TextView fansCount = (TextView) findViewById(R.id.fansCount);
        TextView followCount = (TextView) findViewById(R.id.followCount);

        final TextView userSign = (TextView) findViewById(R.id.userSign);
        final TextView userSignLarge = (TextView) findViewById(R.id.userSignLarge);
        View userSignContainer = findViewById(R.id.userSignContainer);

        ImageView userGender = (ImageView) findViewById(R.id.userGender);
        TextView followButton = (TextView) findViewById(R.id.followButton);

        com.talrizo.core.util.ViewUtil.updateUserNameTextViewColor(userName, userStat, 0xFF3A3C4B);

        if (user != null) {
            userName.setText(user.getUsername());
            userDesc.setText(getUserDesc(user));
            // The description line is hidden when getUserDesc returns an empty string.
            userDesc.setVisibility(userDesc.length() > 0 ? View.VISIBLE: View.GONE);

            userSign.setText(user.getSign());
            userSignLarge.setText(user.getSign());
            // The signature block shows only for a non-null signature that is not blank after
            // trimming. Both the short and large text views receive the same text.
            userSignContainer.setVisibility(user.getSign() != null && user.getSign().trim().length() > 0 ? View.VISIBLE : View.GONE);

            // Gender 1 selects the male icon and anything else the female icon. The icon is
            // visible only for 1 or 2, so other values hide it.
            userGender.setImageResource(user.getGender() == 1 ? R.drawable.male_1 : R.drawable.female_1);
            userGender.setVisibility(user.getGender() == 1 || user.getGender() == 2 ? View.VISIBLE : View.GONE);

            userAvatar.setImageId(user.getAvatar(), "medium2");
        } else {
            userName.setText(null);
            userDesc.setVisibility(View.GONE);
            userAvatar.setImageBitmap(null);
            userSignContainer.setVisibility(View.GONE);
        }

        // Tapping either signature view swaps which one is visible. The state lives in the views'
        // visibility, so it survives redraws even though the listener is recreated.
        View.OnClickListener signToggle = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(userSign.getVisibility() == View.VISIBLE) {
                    userSign.setVisibility(View.GONE);
                    userSignLarge.setVisibility(View.VISIBLE);
                } else {
                    userSign.setVisibility(View.VISIBLE);
                    userSignLarge.setVisibility(View.GONE);
                }
            }
        };
        userSign.setOnClickListener(signToggle);
        userSignLarge.setOnClickListener(signToggle);

        if (userStat != null) {
            fansCount.setText("" + userStat.getFansCount());
            followCount.setText("" + userStat.getFollowCount());

            followButton.setEnabled(true);
            // Follow states (0, 2) use the "+关注" label and selected styling. Followed states (1
            // followed, 3 mutual) are unselected. A value outside 0 to 3 leaves the previous text
            // and selection.
            switch (userStat.getRelation()) {
                case 0:
                    followButton.setText("+关注");
                    followButton.setSelected(true);
                    break;
                case 2:
                    followButton.setText("+关注");
                    followButton.setSelected(true);
                    break;
                case 1:
                    followButton.setText("已关注");
                    followButton.setSelected(false);
                    break;
                case 3:
                    followButton.setText("互相关注");
                    followButton.setSelected(false);
                    break;
            }
        } else {
            fansCount.setText("-");
            followCount.setText("-");
            followButton.setEnabled(false);
            followButton.setText("+关注");
            followButton.setSelected(true);
        }

        userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user != null) {
                    EventLogger.logEvent("click_profile_avatar");
                    FlowUtil.startImagePreview(getActivity(), user.getAvatar());
                }
            }
        });

        final View identifierContainer = findViewById(R.id.userIdentifierContainer);
        final View vOldFriend = identifierContainer.findViewById(R.id.userIdentifierOldFriend);
        final View vProVip = identifierContainer.findViewById(R.id.userIdentifierVip);
        final View vTutor = identifierContainer.findViewById(R.id.userIdentifierCoach);

        // Each badge is shown only when its static check passes on user or userStat, either of
        // which may be null. The click prompt reads these visibilities, so it describes exactly
        // the badges on screen.
        vOldFriend.setVisibility(UserBean.isOldFriend(user)? View.VISIBLE: View.GONE);
        vProVip.setVisibility(UserStatBean.isV(userStat)? View.VISIBLE: View.GONE);
        vTutor.setVisibility(UserBean.isCoach(user)? View.VISIBLE: View.GONE);
        identifierContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtil.showUserIdentifierContextPrompt(getHostInterface(), vOldFriend.getVisibility() == View.VISIBLE, vProVip.getVisibility() == View.VISIBLE, vTutor.getVisibility() == View.VISIBLE, false);
            }
        });
    }

    /**
     * Hides both stat blocks first and then shows at most one. The coach block is used for a coach
     * user. Otherwise the common block is used if training totals or the SNS profile have loaded.
     * Nothing is shown while user is null.
     */
    private void updateCoachView() {
        final View vCommon = findViewById(R.id.detailCommon);
        final TextView rCommonTotalCount = (TextView) vCommon.findViewById(R.id.detailCommonCount);
        final TextView rCommonTotalDay = (TextView) vCommon.findViewById(R.id.detailCommonDay);
        final TextView rCommonTotalEnergy = (TextView) vCommon.findViewById(R.id.detailCommonEnergy);
        final TextView rCommonTotalEnergyUnit = (TextView) vCommon.findViewById(R.id.detailCommonEnergyUnit);

        final View vCoach = findViewById(R.id.detailCoach);
        final TextView rCoachDesc = (TextView) vCoach.findViewById(R.id.detailCoachDesc);
        final TextView rVideoCount = (TextView) vCoach.findViewById(R.id.detailCoachVideoCount);
        final TextView rUserCount = (TextView) vCoach.findViewById(R.id.detailCoachMemberCount);
        final TextView rUserCountUnit = (TextView) vCoach.findViewById(R.id.detailCoachMemberCountUnit);
        final TextView rTotalCal = (TextView) vCoach.findViewById(R.id.detailCoachEnergy);
        final TextView rTotalCalUnit = (TextView) vCoach.findViewById(R.id.detailCoachEnergyUnit);

        final TextView programTitle = (TextView) vCoach.findViewById(R.id.detailCoachProgramTitle);

        View proLine = findViewById(R.id.itemTrain).findViewById(R.id.itemTrainDivider);

        vCommon.setVisibility(View.GONE);
        vCoach.setVisibility(View.GONE);

        if (user != null) {
            // A coach is a user whose coach value is non-null and non-zero.
            final boolean coach = user.getCoach() != null && user.getCoach().intValue() != 0;
            if (coach) {
                proLine.setVisibility(View.GONE);
                vCoach.setVisibility(View.VISIBLE);

                // Coach figures and program ids come from ProgramManager.buildCoachDesc for this
                // user, not from the profile response.
                final CoachDescBean coachDesc = ProgramManager.getInstance().buildCoachDesc(userId);

                rCoachDesc.setText(user.getUsername() + "的训练计划数据");

                rVideoCount.setText("" + coachDesc.getVideoCount());
                // Counts of 10000 or more are shown in units of 10000 (万). Two decimals are used
                // below 10 and one decimal from 10 up. For example, 15000 gives 1.5 → "1.5万人",
                // 123456 gives 12.3456 → "12.3万人", and 9999 stays "9999人".
                long u = coachDesc.getMemberCount();
                if (u >= 10000) {
                    double u1 = (double) u / 10000;
                    rUserCount.setText("" + (u1>=10? new DecimalFormat("#.#"):new DecimalFormat("#.##")).format(u1));
                    rUserCountUnit.setText("万人");
                } else {
                    rUserCount.setText("" + u);
                    rUserCountUnit.setText("人");
                }

                // Energy uses three tiers. At 100000000 and above the unit is 亿卡, at 10000 and
                // above it is 万卡, and below that the raw value is shown in 大卡. Decimals follow the
                // same rule as member counts, so 250000000 → "2.5亿卡" and 56789 → 5.6789 →
                // "5.68万卡".
                u = coachDesc.getAllEnergy();
                if (u >= 100000000) {
                    double u1 = (double) u / 100000000;
                    rTotalCal.setText("" + (u1>=10? new DecimalFormat("#.#"):new DecimalFormat("#.##")).format(u1));
                    rTotalCalUnit.setText("亿卡");
                } else if (u >= 10000) {
                    double u1 = (double) u / 10000;
                    rTotalCal.setText("" + (u1>=10? new DecimalFormat("#.#"):new DecimalFormat("#.##")).format(u1));
                    rTotalCalUnit.setText("万卡");
                } else {
                    rTotalCal.setText("" + u);
                    rTotalCalUnit.setText("大卡");
                }

                final ViewPager coachViewPager = (ViewPager) vCoach.findViewById(R.id.coachViewPager);
                final PageIndicator indicator = (PageIndicator) vCoach.findViewById(R.id.coachViewPagerIndicator);


                // The adapter is created and attached only on the first coach draw. Later redraws
                // reuse it and only swap its list.
                if (programAdapter == null) {
                    coachViewPager.setAdapter(programAdapter = new ProgramPagerAdapter());
                }

                // The title with the program count is set only when at least one program exists.
                // Otherwise the layout's own text stays.
                if(coachDesc.getPrograms().size() > 0) {
                    programTitle.setText("训练计划 (" + coachDesc.getPrograms().size() + ")");
                }

                coachViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        indicator.setCurrentItem(position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });

                // Rebuilt from ProgramManager's cache on every redraw. Uncached ids add null
                // entries, which keeps page positions aligned with the id list.
                List<ProgramBean> programs = new ArrayList<ProgramBean>();
                for (Integer pId : coachDesc.getPrograms()) {
                    ProgramBean p = ProgramManager.getInstance().getCachedProgram(pId);
                    programs.add(p);
                }
                // The list is assigned and the indicator sized before notifyDataSetChanged, so the
                // rebuilt pages and the dot count agree. The indicator keeps the pager's current
                // page.
                programAdapter.programs = programs;
                indicator.setPageSize(programAdapter.getCount());
                indicator.setCurrentItem(coachViewPager.getCurrentItem());
                programAdapter.notifyDataSetChanged();
            } else {
                // Without a training stat, an SNS profile that has loaded is taken as enough to
                // show a zero block. The energy unit text is left as it was in that case.
                if (trainingStat != null) {
                    proLine.setVisibility(View.VISIBLE);
                    vCommon.setVisibility(View.VISIBLE);

                    rCommonTotalCount.setText("" + trainingStat.getTotalCounts());
                    rCommonTotalDay.setText("" + trainingStat.getTotalDays());

                    // formatEnerge returns a pair: the number text at index 0 and its unit at
                    // index 1.
                    String[] power = FormatUtil.formatEnerge(trainingStat.getTotalCal());
                    rCommonTotalEnergy.setText(power[0]);
                    rCommonTotalEnergyUnit.setText(power[1]);
                } else if (snsProfile != null) {
                    proLine.setVisibility(View.VISIBLE);
                    vCommon.setVisibility(View.VISIBLE);

                    rCommonTotalCount.setText("0");
                    rCommonTotalDay.setText("0");
                    rCommonTotalEnergy.setText("0");
                }
            }
        }
    }

    /**
     * Redraws the feed, topic and info previews from snsProfile and the managers' caches. Click
     * targets are wired before the null check, so they exist even while the sections are hidden.
     */
    private void updateFeedsView() {
        View vFeed = findViewById(R.id.itemTrain);
        final TextView rFeedCount = (TextView) vFeed.findViewById(R.id.trainCount);
        ViewGroup rFeedPhotoContainer = (ViewGroup) vFeed.findViewById(R.id.trainPhotoContainer);
        View vTopic = findViewById(R.id.itemTopic);
        final TextView rTopicTitle = (TextView) vTopic.findViewById(R.id.itemTopicTitle);
        final TextView rTopicContent = (TextView) vTopic.findViewById(R.id.itemTopicContent);
        LazyLoadingImageView rTopicImage = (LazyLoadingImageView) vTopic.findViewById(R.id.itemTopicImg);
        final TextView rTopicTime = (TextView) vTopic.findViewById(R.id.itemTopicTime);
        View vInfo = findViewById(R.id.itemInfo);
        final TextView rInfoTitle = (TextView) vInfo.findViewById(R.id.itemInfoTitle);
        final TextView rInfoContent = (TextView) vInfo.findViewById(R.id.itemInfoContent);
        LazyLoadingImageView rInfoImage = (LazyLoadingImageView) vInfo.findViewById(R.id.itemInfoImg);
        final TextView rInfoTime = (TextView) vInfo.findViewById(R.id.itemInfoTime);
        // The outer item and the photo strip both open the same feed grid. The strip has its own
        // listener because it takes its own clicks.
        vFeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent("click_profile_feeds");
                FlowUtil.startFeedGrid(getHostInterface(), userId);
            }
        });
        rFeedPhotoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent("click_profile_feeds");
                FlowUtil.startFeedGrid(getHostInterface(), userId);
            }
        });
        vTopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlowUtil.startUserTopics(getHostInterface(), userId);
            }
        });
        vInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent("click_profile_infos");
                // Tells the info list whether the user has published info. A missing SNS profile
                // or a null flag counts as false.
                FlowUtil.startUserInfos(getHostInterface(), userId, snsProfile!=null && snsProfile.getHasPublishInfo()!=null&&snsProfile.getHasPublishInfo());
            }
        });
        // Until the SNS profile loads, none of the three preview sections is shown.
        if (snsProfile == null) {
            vFeed.setVisibility(View.GONE);
            vTopic.setVisibility(View.GONE);
            vInfo.setVisibility(View.GONE);
        } else {
            // Each section is shown only when its server-side total is positive.
            vFeed.setVisibility(snsProfile.getTotalFeeds() > 0 ? View.VISIBLE : View.GONE);
            vTopic.setVisibility(snsProfile.getTotalPublishTopics() + snsProfile.getTotalPartakeTopics()> 0 ? View.VISIBLE : View.GONE);
            vInfo.setVisibility(snsProfile.getTotalPartakeInfos() > 0 ? View.VISIBLE : View.GONE);

            vTopic.setVisibility(View.GONE);

                rFeedCount.setText("" + snsProfile.getTotalFeeds());
                List<FeedBean> feeds = snsProfile.getFeeds();
                int feedCount = feeds == null ? 0 : feeds.size();
                // One image slot exists per child of the photo container. The first feedCount
                // slots get feed images, and the rest are cleared and hidden. For example, 5 slots
                // with 2 feeds show slots 0 and 1 and hide slots 2 to 4. Every child is cast to
                // LazyLoadingImageView.
                for (int index = 0, count = rFeedPhotoContainer.getChildCount(); index < count; index++) {
                    LazyLoadingImageView item = (LazyLoadingImageView) rFeedPhotoContainer.getChildAt(index);
                    if (index < feedCount) {
                        item.setImageId(AppUtil.getImageDefault(feeds.get(index).getImage()), "small");
                        item.setVisibility(View.VISIBLE);
                    } else {
                        item.setImageBitmap(null);
                        item.setVisibility(View.GONE);
                    }
                }
                // The preview uses the most recent of the first published topic and the first
                // partaken topic. The published topic's create time is compared with the partake
                // update time. When the partaken topic is chosen, its full topic comes from
                // GroupManager's cache and is null until the batch query fills it.
                GroupTopicBean publishTopic = snsProfile.getPublishTopics() != null && snsProfile.getPublishTopics().size() > 0 ? snsProfile.getPublishTopics().get(0) : null;
                PartakeTopicBean partakeTopic = snsProfile.getPartakeTopics() != null && snsProfile.getPartakeTopics().size() > 0 ? snsProfile.getPartakeTopics().get(0) : null;
                boolean usePublishTopic = (publishTopic != null && partakeTopic == null) || (publishTopic != null && partakeTopic != null && publishTopic.getCreateTime() > partakeTopic.getUpdateTime());
                if (!usePublishTopic) {
                    publishTopic = partakeTopic != null ? GroupManager.getInstance().getCachedGroupTopic(partakeTopic.getTopicId()) : null;
                }
                if (publishTopic != null) {
                    long count = snsProfile.getTotalPartakeTopics() + snsProfile.getTotalPublishTopics();
                    // The count adds partaken and published totals. A zero total gives the title
                    // without a count.
                    rTopicTitle.setText(count>0?"参与的帖子 (" + count+ ")":"参与的帖子");
                    rTopicContent.setText(publishTopic.getContentArticele() != null ? publishTopic.getContentArticele().getTitle() : null);
                    String topicImage = GroupTopicBean.getFirstContentImage(publishTopic);
                    rTopicImage.setImageId(topicImage, "small");
                    // The topic image is hidden when the first content image is null or blank.
                    rTopicImage.setVisibility(topicImage != null && topicImage.trim().length() > 0 ? View.VISIBLE : View.GONE);
                    rTopicTime.setText(FormatUtil.timeTillNow(getContext(), publishTopic.getCreateTime()));
                } else {
                    vTopic.setVisibility(View.GONE);
                }

                // Only the first partaken info is previewed, and only once InfoManager has it
                // cached. The time shown is the partake update time, not the info's own time.
                PartakeInfoBean partakeInfo = snsProfile.getPartakeInfos() != null && snsProfile.getPartakeInfos().size() > 0 ? snsProfile.getPartakeInfos().get(0) : null;
                InfoBean info = partakeInfo != null ? InfoManager.getInstance().getCachedInfo(partakeInfo.getInfoId()) : null;
                if (info != null) {
                    rInfoTitle.setText("参与的资讯");
                    rInfoContent.setText(info.getTitle());
                    rInfoImage.setImageId(info.getPhoto(), "small");
                } else {
                    vInfo.setVisibility(View.GONE);
                }
                rInfoTime.setText(partakeInfo != null ? FormatUtil.timeTillNow(getContext(), partakeInfo.getUpdateTime()) : null);

        }
    }

    /**
     * Null until the first coach draw. After that it is shared across redraws so the pager keeps
     * its state.
     */
    ProgramPagerAdapter programAdapter;

    /**
     * Shows the user's first structured training and the total count, read from MovementManager's
     * cache. The section is hidden when the list is null or empty.
     */
    private void updateStructuredTrainView() {
        final View vST = findViewById(R.id.itemST);
        vST.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlowUtil.startUserStructedTrainings(getHostInterface(), userId);
            }
        });
        List<StructuredTrainingBean> stTrains = MovementManager.getInstance().getStTrains(userId);
        if (stTrains != null && stTrains.size() > 0) {
            vST.setVisibility(View.VISIBLE);

            TextView title = (TextView) vST.findViewById(R.id.itemSTTitle);
            TextView line1 = (TextView) vST.findViewById(R.id.itemSTContent);
            TextView line2 = (TextView) vST.findViewById(R.id.itemSTDesc);
            TextView line3 = (TextView) vST.findViewById(R.id.itemSTTime);

            StructuredTrainingBean st = stTrains.get(0);

            title.setText("创建的训练 (" + stTrains.size() + ")");
            line1.setText(st.getTitle());
            line2.setText(StructuredTrainingBean.getDesc(st, ",", false));
            // The duration comes from MovementManager.getTrainTotalTime for the first training,
            // formatted by TimeUtils.timeDuration5.
            line3.setText(TimeUtils.timeDuration5(MovementManager.getInstance().getTrainTotalTime(st,true, true)));
        } else {
            vST.setVisibility(View.GONE);
        }
    }

    /**
     * Must run after the other update methods, because it reads the visibility they have just set
     * on the train, topic and info sections.
     */
    private void updateNoResultView() {
        try {
            View vProTrainItem = findViewById(R.id.itemTrain);
            View vTopicItem = findViewById(R.id.itemTopic);
            View vInfoItem = findViewById(R.id.itemInfo);
            // Counts as no common data when the profile loaded without a training stat, or when
            // the stat has zero days, zero counts and zero calories.
            boolean noCommon = (profileResponse != null && trainingStat == null) ||
                    (trainingStat != null && (0 == trainingStat.getTotalDays() && 0 == trainingStat.getTotalCounts() && 0 == trainingStat.getTotalCal()));
            View vNoResult = findViewById(R.id.noResult);
            // The empty-state view shows only for a loaded non-coach user (coach null or not 1)
            // with no common data and with the feed, topic and info sections all hidden.
            vNoResult.setVisibility(noCommon && user != null && (user.getCoach() == null || user.getCoach() != 1) && vProTrainItem.getVisibility() == View.GONE && vTopicItem.getVisibility() == View.GONE && vInfoItem.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * Previews the first shown medal with the medal count in the title. The section stays hidden
     * while the cached list is null or empty.
     */
    private void updateMedalView() {
        final View vMedal = findViewById(R.id.itemMedal);
        List<MedalBean> medalBeans = UserManager.getInstance().getUserMedalsShow(userId);
        if (medalBeans == null || medalBeans.size() == 0) {
            vMedal.setVisibility(View.GONE);
            return;
        }

        int medalCount = medalBeans.size();
        MedalBean medalBean = medalBeans.get(0);
        if (medalCount == 0) {
            vMedal.setVisibility(View.GONE);
        } else {
            vMedal.setVisibility(View.VISIBLE);
            TextView itemTitle = (TextView) vMedal.findViewById(R.id.itemMedalTitle);
            TextView itemContent = (TextView) vMedal.findViewById(R.id.itemMedalContent);
            TextView itemDesc = (TextView) vMedal.findViewById(R.id.itemMedalDesc);
            LazyLoadingImageView itemImage = (LazyLoadingImageView) vMedal.findViewById(R.id.itemMedalImage);
            itemTitle.setText("TA的勋章" + (medalCount>0?"("+medalCount+")":""));
            itemContent.setText(medalBean != null? medalBean.getTitle():null);
            // The got time is formatted as a year-month-day date with Chinese unit characters.
            itemDesc.setText(medalBean != null? TimeUtils.format("yyyy年MM月dd日", medalBean.getGotTime()):null);
            itemImage.setImageIdOrig(medalBean != null? medalBean.getThumbnail():null);
            vMedal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventLogger.logEvent("user_profile_click_medal");
                    FlowUtil.startMedals(getHostInterface(), userId);
                }
            });
        }
    }

    /**
     * Redraws every section from the current fields and caches. updateNoResultView stays last
     * because it depends on the visibility set by the calls before it.
     */
    @Override
    protected void reloadUi(ModelNotifier n) {
        updateHeaderView();
        updateCoachView();
        updateFeedsView();
        updateStructuredTrainView();
        updateMedalView();

        updateNoResultView();
    }
}
