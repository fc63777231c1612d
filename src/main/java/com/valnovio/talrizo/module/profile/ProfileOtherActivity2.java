/*
 * Shows another user's profile screen: a header with name, subtitle, signature, badges and follow
 * state, a training or coach statistics block, and previews of the user's feeds, topics and infos.
 * init reads the target id, fills the fields from UserManager caches, binds once and then starts
 * up to three network loads. Each successful response stores its piece in a shared field and calls
 * reloadUiNow, which runs reloadUi so every bind method redraws from the current fields. Follow
 * and unfollow use the same refresh path after success. The nested static classes hold the
 * activity and repeat the same listener and callback actions as standalone types.
 */
package com.valnovio.talrizo.module.profile;

import android.os.Bundle;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionTask;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.CoachDescBean;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.InfoBean;
import com.talrizo.core.bean.InfoFavBean;
import com.talrizo.core.bean.InfoPartakeBean;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.TopicBean;
import com.talrizo.core.bean.TopicPartakeBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserStatBean;
import com.talrizo.core.bean.UserTrainingStatBean;
import com.talrizo.core.bean.response.CommunityStatResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserProfileResponseBean;
import com.talrizo.core.bean.response.UserStatResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.infos.InfoManager;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.business.topic.TopicManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.ui.PageIndicator;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.FormatUtil;
import com.talrizo.core.util.PhotoUtil;
import com.talrizo.core.util.JsonUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.DialogHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/*
 * 他人的个人中心
 */
public class ProfileOtherActivity2 extends BaseActivity {

    /**
     * Profile of the viewed user. It is taken from the cache in init and replaced by the profile
     * response; null means the header shows empty or hidden values.
     */
    UserBean user;
    /**
     * Id of the viewed user, read in init. Every request and every navigation from this screen
     * targets it.
     */
    long userId;
    /**
     * Training totals from the profile response. They drive the common statistics block and the
     * no-result check.
     */
    UserTrainingStatBean trainStat;
    /**
     * Follow relation and fan/follow counts. Null disables the follow button and shows "-" counts.
     */
    UserStatBean userStat;
    /**
     * Feed, topic and info summaries. Null hides all three activity sections.
     */
    CommunityStatResponseBean communityStat;

    /**
     * Created once on the first coach bind and then reused, so later refreshes only swap its
     * program list.
     */
    CoachProgramAdapter coachAdapter;

    /**
     * Non-null only after a successful profile load. updateNoResultView uses it to tell "loaded
     * but no stats" apart from "not loaded yet".
     */
    UserProfileResponseBean profileResponse;

    /**
     * Joins the constellation (from the birthday) and the formatted address with " · ". For
     * example, constellation "X" and address "A·B" give "X座 · A·B"; with no birthday the result is
     * just "A·B", and with neither it is "".
     */
    private String buildUserSubtitle(UserBean user) {
        String content = "";
        {
            // -1 marks a missing birthday, so the constellation part is skipped.
            long td = UserBean.getBirthDay(user);
            if (td != -1) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(td);
                String ns = FormatUtil.getConstellation(cal);
                if (!TextUtils.isEmpty(ns))
                    content += ns;
            }
            // The 座 suffix is added only when a constellation was found, so an empty subtitle
            // never becomes a bare "座".
            if (!TextUtils.isEmpty(content)) {
                content += "座";
            }
        }
        String addr = FormatUtil.formatAddress(user.getAdcode(), "·");
        if (addr != null && addr.trim().length() > 0) {
            // The separator goes in only between two non-empty parts.
            if (content.length() > 0) {
                content += " · ";
            }
            content += addr;
        }
        return content;
    }

    /**
     * Sends a follow request, then rebinds on success so the button label and the counts follow
     * the new relation. Failure only dismisses the loading indicator.
     */
    private void followUser(final UserStatBean d) {
        // A stat with id 0 is filled with the viewed user's id so the request targets this
        // profile.
        if (d.getUserId() == 0) {
            d.setUserId(userId);
        }
        showDefaultLoading();
        UserManager.getInstance().requestFollowUser(ProfileOtherActivity2.this, d, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean resp) {
                dismissLoading();
                if (ResponseBean.isSuccess(resp)) {
                    reloadUiNow();
                }
            }
        });
    }

    /**
     * Asks for confirmation with a prompt that names the user. Only the "是" button triggers
     * unfollowUser; the null second listener makes "否" do nothing beyond the dialog's own
     * handling.
     */
    private void confirmUnfollow(final UserStatBean d) {
        DialogHelper.showConfirmDialog(getActivity(), "是否取消对" + user.getUsername() + "的关注", "是", "否", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unfollowUser(d);
            }
        }, null);
    }

    /**
     * Mirrors followUser for cancelling, without the id fill-in, and refreshes the screen on
     * success.
     */
    private void unfollowUser(UserStatBean d) {
        showDefaultLoading();
        UserManager.getInstance().requestCancelFollow(ProfileOtherActivity2.this, d, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean resp) {
                dismissLoading();
                if (ResponseBean.isSuccess(resp)) {
                    reloadUiNow();
                }
            }
        });
    }

    /**
     * Starts the loads that are still needed: the profile only when the user or the training stats
     * are missing, the community summary only when absent, and the follow state every time. The
     * callbacks may finish in any order, because each one stores its own field and triggers a full
     * rebind.
     */
    private void loadUserData() {

        if (user == null || trainStat == null) {
            UserManager.getInstance().loadUserProfile(ProfileOtherActivity2.this, userId, new ActionTask.ResultCallback<UserProfileResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, UserProfileResponseBean resp) {
                    // Failed responses leave the cached values and the current UI unchanged.
                    if (ResponseBean.isSuccess(resp)) {
                        profileResponse = resp;
                        user = resp.getUser();
                        trainStat = resp.getStat();
                        reloadUiNow();
                    }
                }
            });
        }

        UserManager.getInstance().requestUserState(ProfileOtherActivity2.this, userId, new ActionTask.ResultCallback<UserStatResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, UserStatResponseBean resp) {
                if (ResponseBean.isSuccess(resp)) {
                    userStat = resp.getUserStat();
                    reloadUiNow();
                }
            }
        });

        if (communityStat == null) {
            UserManager.getInstance().queryCommunityStat(ProfileOtherActivity2.this, userId, new ActionTask.ResultCallback<CommunityStatResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, CommunityStatResponseBean resp) {
                    if (ResponseBean.isSuccess(resp)) {
                        communityStat = resp;
                        reloadUiNow();
                    }
                }
            });
        }
    }

    /**
     * Fills the header from user and userStat. Both may be null, since this runs before any
     * network load completes, so each has a fallback branch.
     */
    private void bindUserInfo() {
        LazyLoadingImageView userAvatar = (LazyLoadingImageView) findViewById(R.id.userAvatar);
        TextView userName = (TextView) findViewById(R.id.userName);
        TextView userDesc = (TextView) findViewById(R.id.userDesc);

        TextView fansCount = (TextView) findViewById(R.id.fansCount);
        TextView followCount = (TextView) findViewById(R.id.followCount);
        TextView userSign = (TextView) findViewById(R.id.userSign);
        TextView userSignLarge = (TextView) findViewById(R.id.userSignLarge);
        View userSignContainer = findViewById(R.id.userSignContainer);

        ImageView userGender = (ImageView) findViewById(R.id.userGender);
        TextView followButton = (TextView) findViewById(R.id.followButton);

        // Colors the name from userStat, with 0xff3a3c4b passed as the default color.
        DialogHelper.setUserNameColor(userName, userStat, 0xff3a3c4b);
        {
            if (user != null) {
                userName.setText(user.getUsername());
                userDesc.setText(this.buildUserSubtitle(user));
                // Hidden when buildUserSubtitle returned an empty string.
                userDesc.setVisibility(
                        userDesc.length() > 0 ? View.VISIBLE : View.GONE);
                userSign.setText(user.getSign());
                userSignLarge.setText(user.getSign());

                // A null or whitespace-only signature hides the whole signature area.
                userSignContainer.setVisibility(
                        user.getSign() == null || user.getSign().trim().length() == 0 ? View.GONE : View.VISIBLE);

                // Gender 1 selects the male icon and any other value the female icon, but the icon
                // is visible only for 1 or 2, so other values show nothing.
                userGender.setImageResource(
                        user.getGender() == 1 ? R.drawable.male_1 : R.drawable.female_1);
                userGender
                        .setVisibility(user.getGender() == 1 || user.getGender() == 2 ? View.VISIBLE : View.GONE);

                userAvatar.setImageId(user.getAvatar(), "small2");


            } else {
                // No user yet: clear the name and avatar and hide the subtitle and signature.
                userName.setText(null);
                userDesc.setVisibility(View.GONE);
                userAvatar.setImageBitmap(null);
                userSignContainer.setVisibility(View.GONE);
            }

            // Toggles between the short and the large signature view. The large one is chosen when
            // the short view's height has reached maxLines times lineHeight, or when the text is
            // empty. The same listener is set on both views so either can switch back.
            View.OnClickListener l = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean showLarge = userSign.getHeight() >= userSign.getMaxLines() * userSign.getLineHeight() || TextUtils.isEmpty(userSign.getText());

                    userSignLarge.setVisibility(showLarge ? View.VISIBLE : View.GONE);
                    userSign.setVisibility(showLarge ? View.GONE : View.VISIBLE);

                }
            };
            userSign.setOnClickListener(l);
            userSignLarge.setOnClickListener(l);

            if (userStat != null) {
                fansCount.setText("" + userStat.getFansCount());
                followCount.setText("" + userStat.getFollowCount());

                followButton.setEnabled(true);
                // Relations 0 and 2 show "+关注" in the selected state, and 1 and 3 show a followed
                // label. Any other value keeps the text and selection from the previous bind while
                // still enabling the button.
                switch (userStat.getRelation()) {
                    case 0:
                        followButton.setText("+关注");
                        followButton.setSelected(true);
                        break;
                    case 1:
                        followButton.setText("已关注");
                        followButton.setSelected(false);
                        break;
                    case 2:
                        followButton.setText("+关注");
                        followButton.setSelected(true);
                        break;
                    case 3:
                        followButton.setText("互相关注");
                        followButton.setSelected(false);
                        break;
                }
            } else {
                // No follow state yet: placeholders, and a disabled button so onFollowClicked
                // cannot run without a relation.
                fansCount.setText("-");
                followCount.setText("-");
                followButton.setEnabled(false);
                followButton.setText("+关注");
                followButton.setSelected(true);
            }

            userAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            View userIdentifierTemp = findViewById(R.id.userIdentifierContainer);
            View userIdentifierOldFriend = userIdentifierTemp.findViewById(R.id.userIdentifierOldFriend);
            View userIdentifierVip = userIdentifierTemp.findViewById(R.id.userIdentifierVip);
            View userIdentifierCoach = userIdentifierTemp.findViewById(R.id.userIdentifierCoach);

            // Each badge is shown only if its check passes. These static checks receive user and
            // userStat even when they are still null.
            userIdentifierOldFriend.setVisibility(UserBean.isOldFriend(user) ? View.VISIBLE : View.GONE);
            userIdentifierVip.setVisibility(UserStatBean.isVip(userStat) ? View.VISIBLE : View.GONE);
            userIdentifierCoach.setVisibility(UserBean.isCoach(user) ? View.VISIBLE : View.GONE);

            // Opens the badge explanation dialog only when at least one badge is visible, passing
            // which ones are shown.
            userIdentifierTemp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean oldFriend = userIdentifierOldFriend.getVisibility() == View.VISIBLE;
                    boolean vip = userIdentifierVip.getVisibility() == View.VISIBLE;
                    boolean coach = userIdentifierCoach.getVisibility() == View.VISIBLE;
                    if (oldFriend || vip || coach) {
                        DialogHelper.showIdentifierDialog(getActivity(), oldFriend, vip, coach);
                    }
                }
            });
        }
    }

    /**
     * Shows at most one statistics block. Both are hidden first, then chosen in order: the coach
     * block when the user's coach flag is non-null and non-zero, the common block with trainStat,
     * or the common block with zeros when only communityStat exists. With no user both stay
     * hidden.
     */
    private void bindTrainInfo() {
        // 公开教练显示教练数据，其他用户显示训练统计

        View detailCommonView = findViewById(R.id.detailCommon);
        TextView detailCommonDescView = (TextView) detailCommonView.findViewById(R.id.detailCommonDesc);
        TextView detailCommonCountView = (TextView) detailCommonView.findViewById(R.id.detailCommonCount);
        TextView detailCommonDayView = (TextView) detailCommonView.findViewById(R.id.detailCommonDay);
        TextView detailCommonEnergyView = (TextView) detailCommonView.findViewById(R.id.detailCommonEnergy);

        View detailCoachView = findViewById(R.id.detailCoach);
        TextView detailCoachDescView = (TextView) detailCoachView.findViewById(R.id.detailCoachDesc);
        TextView detailCoachVideoView = (TextView) detailCoachView.findViewById(R.id.detailCoachVideoCount);
        TextView detailCoachMemberView = (TextView) detailCoachView.findViewById(R.id.detailCoachMemberCount);
        TextView detailCoachMemberUnitView = (TextView) detailCoachView.findViewById(R.id.detailCoachMemberCountUnit);
        TextView detailCoachEnergyView = (TextView) detailCoachView.findViewById(R.id.detailCoachEnergy);
        TextView detailCoachEnergyUnitView = (TextView) detailCoachView.findViewById(R.id.detailCoachEnergyUnit);

        TextView detailCoachProgramTitleView = (TextView) detailCoachView.findViewById(R.id.detailCoachProgramTitle);

        View trainDivider = findViewById(R.id.itemTrain).findViewById(R.id.itemTrainDivider);

        detailCommonView.setVisibility(View.GONE);
        detailCoachView.setVisibility(View.GONE);

        if (user != null) {
            boolean pubCoach = user.getCoach() != null && user.getCoach() != 0;

            if (pubCoach) {
                trainDivider.setVisibility(View.GONE);
                detailCoachView.setVisibility(View.VISIBLE);
                CoachDescBean coach = ProgramManager.getInstance().buildCoachDesc(userId);

                detailCoachDescView.setText(user.getUsername() + "的训练计划数据");
                detailCoachVideoView.setText("" + coach.getVideoCount());

                // Member counts below 10,000 are shown as-is with 人. Larger counts are divided by
                // 10,000 and shown with 万人, with two decimals under 10 and one above. For example,
                // 12,345 gives 1.2345, shown as "1.23", and 123,456 gives 12.3456, shown as
                // "12.3".
                if (coach.getMemberCount() < 10 * 1000) {
                    detailCoachMemberView.setText("" + coach.getMemberCount());
                    detailCoachMemberUnitView.setText("人");
                } else {
                    double total = coach.getMemberCount() / 10000.0;
                    DecimalFormat format = total < 10 ? new DecimalFormat("#.##") : new DecimalFormat("#.#");
                    detailCoachMemberView.setText("" + format.format(total));
                    detailCoachMemberUnitView.setText("万人");
                }

                // Energy uses three scales: raw 大卡 below 10,000, 万卡 below 100,000,000, and 亿卡
                // above. For example, 250,000,000 / 100,000,000 = 2.5, shown as "2.5" 亿卡. The same
                // rule gives two decimals under 10 and one above.
                if (coach.getAllEnergy() < 10000) {
                    detailCoachEnergyView.setText("" + coach.getAllEnergy());
                    detailCoachEnergyUnitView.setText("大卡");
                } else if (coach.getAllEnergy() < 10000 * 10000) {
                    double total = coach.getAllEnergy() / 10000.0;
                    DecimalFormat format = total < 10 ? new DecimalFormat("#.##") : new DecimalFormat("#.#");
                    detailCoachEnergyView.setText("" + format.format(total));
                    detailCoachEnergyUnitView.setText("万卡");
                } else {
                    double total = coach.getAllEnergy() / (10000.0 * 10000.0);
                    DecimalFormat format = total < 10 ? new DecimalFormat("#.##") : new DecimalFormat("#.#");
                    detailCoachEnergyView.setText("" + format.format(total));
                    detailCoachEnergyUnitView.setText("亿卡");
                }

                ViewPager viewPager = (ViewPager) detailCoachView.findViewById(R.id.coachViewPager);
                final PageIndicator pageIndicator = (PageIndicator) detailCoachView.findViewById(R.id.coachViewPagerIndicator);

                // The adapter is attached only when first created. Later binds only replace its
                // data.
                if (coachAdapter == null) {
                    coachAdapter = new CoachProgramAdapter(this);
                    viewPager.setAdapter(coachAdapter);
                }
                // The count is written into the title only when there are programs; otherwise the
                // title keeps its layout text.
                if (coach.getPrograms().size() > 0) {
                    detailCoachProgramTitleView.setText("训练计划 (" + coach.getPrograms().size() + ")");
                }
                // setOnPageChangeListener replaces the previous listener, so repeated rebinds do
                // not stack listeners. The listener keeps the indicator in step with the current
                // page.
                viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        pageIndicator.setCurrentItem(position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
                // Looks up each program id in ProgramManager's cache, in the order the coach
                // description lists them.
                List programs = new ArrayList();
                for (Integer i : coach.getPrograms()) {
                    ProgramBean p = ProgramManager.getInstance().getCachedProgram(i);
                    if (programs != null)
                        programs.add(p);
                }
                coachAdapter.programs = programs;

                // The indicator is resized after the list swap and re-pointed at the pager's
                // current page, then the adapter is told its data changed.
                pageIndicator.setPageSize(coachAdapter.getCount());
                pageIndicator.setCurrentItem(viewPager.getCurrentItem());
                coachAdapter.notifyDataSetChanged();

            } else if (trainStat != null) {
                trainDivider.setVisibility(View.VISIBLE);
                detailCommonView.setVisibility(View.VISIBLE);
                // getExceed is inserted as a percentage in the description; the three totals are
                // shown as raw numbers.
                detailCommonDescView.setText("训练次数超过" + trainStat.getExceed() + "%的人");

                detailCommonCountView.setText("" + trainStat.getTotalCounts());
                detailCommonDayView.setText("" + trainStat.getTotalDays());
                detailCommonEnergyView.setText("" + trainStat.getTotalCal());
            } else if (communityStat != null) {
                // Without training stats the common block still appears if community data exists,
                // with zero totals.
                trainDivider.setVisibility(View.VISIBLE);
                detailCommonView.setVisibility(View.VISIBLE);
                detailCommonDescView.setText(user.getUsername() + "的训练计划数据");

                detailCommonCountView.setText("" + 0);
                detailCommonDayView.setText("" + 0);
                detailCommonEnergyView.setText("" + 0);
            }
        }
    }

    /**
     * Binds the feed, topic and info preview rows from communityStat. Rows are hidden when the
     * summary is missing or its counts are zero, and each row opens the matching full list for
     * this user. The topic and info rows can also be hidden later in the method when their preview
     * item cannot be resolved.
     */
    private void bindActivityItems() {
        View itemTrainTitle = findViewById(R.id.itemTrain);
        TextView trainCountView = (TextView) itemTrainTitle.findViewById(R.id.trainCount);
        final ViewGroup trainPhotoContainer = (ViewGroup) itemTrainTitle.findViewById(R.id.trainPhotoContainer);

        View itemTopicTitle = findViewById(R.id.itemTopic);
        TextView itemTopicTitleTitleView = (TextView) itemTopicTitle.findViewById(R.id.itemTopicTitle);
        TextView itemTopicContentView = (TextView) itemTopicTitle.findViewById(R.id.itemTopicContent);
        LazyLoadingImageView itemTopicImgView = (LazyLoadingImageView) itemTopicTitle.findViewById(R.id.itemTopicImg);
        TextView itemTopicTimeView = (TextView) itemTopicTitle.findViewById(R.id.itemTopicTime);

        View itemInfoTitle = findViewById(R.id.itemInfo);
        TextView itemInfoTitleView = (TextView) itemInfoTitle.findViewById(R.id.itemInfoTitle);
        TextView itemInfoContentView = (TextView) itemInfoTitle.findViewById(R.id.itemInfoContent);
        LazyLoadingImageView itemInfoImgView = (LazyLoadingImageView) itemInfoTitle.findViewById(R.id.itemInfoImg);
        TextView itemInfoTimeView = (TextView) itemInfoTitle.findViewById(R.id.itemInfoTime);

        itemTrainTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlowUtil.startFeedList(getActivity(), userId);
            }
        });

        trainPhotoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlowUtil.startFeedList(getActivity(), userId);
            }
        });

        itemTopicTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlowUtil.startUserTopics(getActivity(), userId);
            }
        });

        itemInfoTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlowUtil.startUserInfos(getActivity(), userId, false);
            }
        });

        if (communityStat == null) {
            itemTrainTitle.setVisibility(View.GONE);
            itemTopicTitle.setVisibility(View.GONE);
            itemInfoTitle.setVisibility(View.GONE);
        } else {
            // The topic row counts published and joined topics together. The info row is shown for
            // joined infos or for any favourite-info value at all.
            itemTrainTitle.setVisibility(communityStat.getTotalFeeds() > 0 ? View.VISIBLE : View.GONE);
            itemTopicTitle.setVisibility(communityStat.getTotalPublishTopics() + communityStat.getTotalPartakeTopics() > 0 ? View.VISIBLE : View.GONE);
            itemInfoTitle.setVisibility(communityStat.getTotalPartakeInfos() > 0 || communityStat.getFavInfo() != null ? View.VISIBLE : View.GONE);

            trainCountView.setText("" + communityStat.getTotalFeeds());

            List<FeedBean> feeds = communityStat.getFeeds();
            int feedsSize = feeds != null ? feeds.size() : 0;
            // Fills the container's fixed image children from the first feeds in order and clears
            // and hides the rest. For example, 4 children and 2 feeds show 2 photos and hide 2.
            // Every child is cast to LazyLoadingImageView.
            for (int i = 0, n = trainPhotoContainer.getChildCount(); i < n; i++) {
                LazyLoadingImageView lazyLoadingImageView = (LazyLoadingImageView) trainPhotoContainer.getChildAt(i);
                if (i < feedsSize) {
                    lazyLoadingImageView.setImageId(PhotoUtil.getUrl(feeds.get(i).getImage(), ""), "small");
                    lazyLoadingImageView.setVisibility(View.VISIBLE);
                } else {
                    lazyLoadingImageView.setImageBitmap(null);
                    lazyLoadingImageView.setVisibility(View.GONE);
                }
            }

            TopicBean topic = null;
            // Only the first entry of each list is used as the preview candidate.
            TopicBean publishTopic = communityStat.getPublishTopics() == null || communityStat.getPublishTopics().size() == 0 ? null : communityStat.getPublishTopics().get(0);
            TopicPartakeBean partakeTopic = communityStat.getPartakeTopics() == null || communityStat.getPartakeTopics().size() == 0 ? null : communityStat.getPartakeTopics().get(0);
            // The published topic wins when there is no joined topic or when its creation time is
            // later than the joined topic's update time. For example, 200 > 150 picks the
            // published one, while equal times fall back to the joined topic looked up in
            // TopicManager's cache.
            if (publishTopic != null && partakeTopic == null || (publishTopic != null && partakeTopic != null && publishTopic.getCreateTime() > partakeTopic.getUpdateTime())) {
                topic = publishTopic;
            } else {
                topic = partakeTopic == null ? null : TopicManager.getInstance().getCachedTopic(partakeTopic.getTopicId());
            }

            // An unresolved topic, for example one not in the cache, hides the row even if the
            // counts are positive.
            if (topic != null) {
                long total = communityStat.getTotalPartakeTopics() + communityStat.getTotalPublishTopics();
                itemTopicTitleTitleView.setText(total > 0 ? ("参与的帖子 (" + total + ")") : "参与的帖子");
                itemTopicContentView.setText(topic.getContentArticele() == null ? null : topic.getContentArticele().getTitle());
                String temp = TopicBean.getFirstContentImage(topic);
                itemTopicImgView.setImageId(temp, "small");
                itemTopicImgView.setVisibility(temp == null || temp.trim().length() == 0 ? View.GONE : View.VISIBLE);
                itemTopicTimeView.setText(FormatUtil.formatTime(getContext(), topic.getCreateTime()));
            } else {
                itemTopicTitle.setVisibility(View.GONE);
            }

            InfoBean info = null;

            // The favourite infos are parsed from communityStat's value with JsonUtil into
            // InfoFavBean items. Only the first one can serve as a preview.
            List<InfoFavBean> infosFav = JsonUtil.parseList(communityStat.getFavInfo(), InfoFavBean.class);
            InfoFavBean infoFav = infosFav == null || infosFav.size() == 0 ? null : infosFav.get(0);

            InfoPartakeBean infoPartake = communityStat.getPartakeInfos() == null || communityStat.getPartakeInfos().size() == 0 ? null : communityStat.getPartakeInfos().get(0);
            // A joined info takes priority over a favourite, and either one is resolved through
            // InfoManager's cache.
            if (infoPartake != null) {
                info = InfoManager.getInstance().getCachedInfo(infoPartake.getInfoId());
            } else if (infoFav != null) {
                info = InfoManager.getInstance().getCachedInfo(infoFav.getId());
            }

            if (info != null) {
                // Total is joined infos plus parsed favourites. For example, 3 joined and 2
                // favourites give "参与的资讯 (5)".
                long total = communityStat.getTotalPartakeInfos();
                if (infosFav != null)
                    total += infosFav.size();
                itemInfoTitleView.setText(total > 0 ? ("参与的资讯 (" + total + ")") : "参与的资讯");
                itemInfoContentView.setText(info.getTitle());
                itemInfoImgView.setImageId(info.getPhoto(), "small");
            } else {
                itemInfoTitle.setVisibility(View.GONE);
            }
            // The time is shown only for a joined info; with only a favourite it is cleared.
            itemInfoTimeView.setText(infoPartake == null ? null : FormatUtil.formatTime(getContext(), infoPartake.getUpdateTime()));
        }
    }

    /**
     * Shows the empty-state view only when stats are known to be empty, the user is loaded, the
     * coach flag is not 1, and all three activity rows are hidden. It reads row visibility, so it
     * must run after bindActivityItems. Any exception is ignored, which leaves the view as it was.
     */
    private void updateNoResultView() {
        try {
            View itemTopicTitle = findViewById(R.id.itemTopic);
            View itemInfoTitle = findViewById(R.id.itemInfo);
            // Empty means either a loaded profile that has no training stats, or training stats
            // whose days, counts and calories are all zero.
            boolean noResult = profileResponse != null && trainStat == null ||
                    trainStat != null && (trainStat.getTotalDays() == 0 && trainStat.getTotalCounts() == 0 && trainStat.getTotalCal() == 0);
            View itemTrainTitle = findViewById(R.id.itemTrain);
            findViewById(R.id.noResult).setVisibility(
                    noResult && user != null && (user.getCoach() == null || user.getCoach() != 1) &&
                            itemTrainTitle.getVisibility() == View.GONE &&
                            itemTopicTitle.getVisibility() == View.GONE &&
                            itemInfoTitle.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
        }

    }

    /**
     * Chooses the action from the current relation: 0 or 2 follow directly, 1 or 3 ask before
     * unfollowing. Each path logs its own two events. A null stat or any other relation does
     * nothing.
     */
    final void onFollowClicked() {
        UserStatBean d = userStat;
        if (d != null) {
            switch (d.getRelation()) {
                case 0:
                case 2:
                    followUser(d);//关注
                    EventLogger.logEvent(getContext(), "5_19");
                    EventLogger.logEvent("0__251_175");
                    break;
                case 1:
                case 3:
                    confirmUnfollow(d);//取消关注
                    EventLogger.logEvent(getContext(), "5_20");
                    EventLogger.logEvent("0__251_176");
                    break;
            }
        }
    }

    /**
     * Rebuilds the whole screen from the fields in a fixed order. updateNoResultView comes last
     * because it depends on the visibility that the earlier binds set.
     */
    @Override
    protected void reloadUi(ModelNotifier eventType) {
        this.bindUserInfo();
        this.bindTrainInfo();
        this.bindActivityItems();
        this.updateNoResultView();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.profile_other1);
        userId = savedInstanceState.getLong("KEY_L_USER_ID", ContextManager.getInstance().getCurrentUser().getId());
        if (userId == ContextManager.getInstance().getCurrentUser().getId()) {
            finish();
        } else {
            user = UserManager.getInstance().getCachedUser(userId);
            userStat = UserManager.getInstance().getCachedUserState(userId);
            trainStat = UserManager.getInstance().getCachedUserTrainingState(userId);
            communityStat = UserManager.getInstance().getCachedCommunityStat(userId);

            findViewById(R.id.followButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logged-out users are sent to login instead of following.
                    if (!ContextManager.getInstance().isLoggedIn()) {
                        FlowUtil.startLogin(getActivity(), (String) null, 0);
                    } else {
                        onFollowClicked();
                    }
                }
            });
            findViewById(R.id.fansContainer).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlowUtil.startFans(getActivity(), userId);
                    EventLogger.logEvent(getContext(), "5_21");
                }
            });
            findViewById(R.id.followContainer).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlowUtil.startFollows(getActivity(), userId);
                    EventLogger.logEvent(getContext(), "5_22");
                }
            });
            // The first bind comes before loadUserData, so cached values appear before any
            // response arrives.
            reloadUiNow();

            loadUserData();

        }
    }

    /**
     * Standalone form of the follow button listener: it redirects to login when logged out and
     * otherwise delegates to onFollowClicked on the held activity.
     */
    static class FollowClickListener implements View.OnClickListener {
        final ProfileOtherActivity2 activity;

        FollowClickListener(ProfileOtherActivity2 activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            if (!ContextManager.getInstance().isLoggedIn()) {
                FlowUtil.startLogin(this.activity.getActivity(), (String) null, 0);
            } else {
                this.activity.onFollowClicked();
            }
        }
    }

    /**
     * Opens the fans list of the activity's viewed user and logs the same event as the inline fans
     * listener.
     */
    static class FansClickListener implements View.OnClickListener {
        final ProfileOtherActivity2 activity;

        FansClickListener(ProfileOtherActivity2 activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            FlowUtil.startFans(this.activity.getActivity(), this.activity.userId);
            EventLogger.logEvent(this.activity.getContext(), "5_21");
        }
    }

    /**
     * Opens the follows list of the activity's viewed user and logs the same event as the inline
     * follows listener.
     */
    static class FollowsClickListener implements View.OnClickListener {
        final ProfileOtherActivity2 activity;

        FollowsClickListener(ProfileOtherActivity2 activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            FlowUtil.startFollows(this.activity.getActivity(), this.activity.userId);
            EventLogger.logEvent(this.activity.getContext(), "5_22");
        }
    }

    /**
     * Standalone form of the profile callback: on success it stores the response, user and
     * training stats on the activity and rebinds. Failure changes nothing.
     */
    static class UserProfileCallback implements ActionTask.ResultCallback<UserProfileResponseBean> {
        final ProfileOtherActivity2 activity;

        UserProfileCallback(ProfileOtherActivity2 activity) {
            this.activity = activity;
        }

        @Override
        public void actionFinished(ActionRequest req, ActionResponse evt, UserProfileResponseBean rsp) {
            if (ResponseBean.isSuccess(rsp)) {
                this.activity.profileResponse = rsp;
                this.activity.user = rsp.getUser();
                this.activity.trainStat = rsp.getStat();
                this.activity.reloadUiNow();
            }
        }
    }

    /**
     * On success it replaces the activity's follow state and rebinds. A failed response keeps the
     * old state.
     */
    static class UserStatCallback implements ActionTask.ResultCallback<UserStatResponseBean> {
        final ProfileOtherActivity2 activity;

        UserStatCallback(ProfileOtherActivity2 activity) {
            this.activity = activity;
        }

        @Override
        public void actionFinished(ActionRequest req, ActionResponse evt, UserStatResponseBean rsp) {
            if (ResponseBean.isSuccess(rsp)) {
                this.activity.userStat = rsp.getUserStat();
                this.activity.reloadUiNow();
            }
        }
    }

    /**
     * Parent of the three refresh-on-success callbacks FirstRefreshCallback, SecondRefreshCallback
     * and ThirdRefreshCallback: holds the screen they refresh.
     */
    static class RefreshHolder {
        final ProfileOtherActivity2 activity;

        RefreshHolder(ProfileOtherActivity2 activity) {
            this.activity = activity;
        }
    }

    /**
     * Rebinds the holder's activity on a successful response and ignores failures.
     */
    static class FirstRefreshCallback implements ActionTask.ResultCallback<ResponseBean> {
        final RefreshHolder parent;

        FirstRefreshCallback(RefreshHolder parent) {
            this.parent = parent;
        }

        @Override
        public void actionFinished(ActionRequest req, ActionResponse evt, ResponseBean rsp) {
            if (ResponseBean.isSuccess(rsp)) {
                this.parent.activity.reloadUiNow();
            }
        }
    }

    /**
     * Same behavior as FirstRefreshCallback: on success it rebinds through the shared holder.
     */
    static class SecondRefreshCallback implements ActionTask.ResultCallback<ResponseBean> {
        final RefreshHolder parent;

        SecondRefreshCallback(RefreshHolder parent) {
            this.parent = parent;
        }

        @Override
        public void actionFinished(ActionRequest req, ActionResponse evt, ResponseBean rsp) {
            if (ResponseBean.isSuccess(rsp)) {
                this.parent.activity.reloadUiNow();
            }
        }
    }

    /**
     * Same behavior as the other two refresh callbacks: a successful response triggers reloadUiNow
     * on the holder's activity.
     */
    static class ThirdRefreshCallback implements ActionTask.ResultCallback<ResponseBean> {
        final RefreshHolder parent;

        ThirdRefreshCallback(RefreshHolder parent) {
            this.parent = parent;
        }

        @Override
        public void actionFinished(ActionRequest req, ActionResponse evt, ResponseBean rsp) {
            if (ResponseBean.isSuccess(rsp)) {
                this.parent.activity.reloadUiNow();
            }
        }
    }
}
