/*
 * Shows a share card with the current user's avatar, name, gender and training figures, then
 * shares a picture of it to Weibo or WeChat. reloadUi fills two copies of the layout through
 * updateContent: the visible content view and the share view. buildShareObject later captures the
 * share view as a bitmap, so that view must be filled before a share button is tapped. Coaches see
 * pupil, program, video and energy totals, and everyone else sees their own training totals. The
 * loading indicator raised by the share buttons is cleared on stop and again two seconds after
 * resume.
 */
package com.valnovio.talrizo.module.share;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.BaseUserTrainingStatBean;
import com.talrizo.core.bean.CoachDescBean;
import com.talrizo.core.bean.ShareObjectBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserTrainingStatBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserProfileResponseBean;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.BitmapUtils;
import com.talrizo.core.util.FormatUtil;
import com.talrizo.core.util.MediaFileUtil;
import com.talrizo.core.util.PhotoUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.business.ShareBusiness;
import com.valnovio.talrizo.util.ViewUtil;

import java.util.UUID;

public class ShareTrainDialogActivity extends BaseActivityPh {
    /**
     * Built once on the first coach draw and then reused by every later reload, so later changes
     * to the coach's programs are not picked up while the screen stays open.
     */
    private CoachDescBean coachDesc;

    /**
     * Runs on the calling thread and does view capture and file storage before the share call
     * starts, which is why the click handlers raise the loading indicator first.
     */
    private ShareObjectBean buildShareObject() {
        Bitmap bitmap = BitmapUtils.captureView(findViewById(R.id.share), 1f);
        // A random UUID name gives each share its own stored file, so repeated shares do not
        // overwrite one another.
        String serverImageName = UUID.randomUUID().toString() + ".jpg";
        String shareImage = PhotoUtil.getFixedServerImageName(serverImageName);
        MediaFileUtil.store(getContext(), serverImageName, bitmap);

        ShareObjectBean shareObject = new ShareObjectBean();
        shareObject.setImage(shareImage);

        String url = SystemConfigManager.getInstance().getShareUserUrl();
        // Only a configured URL ending in "id=" gets the current user's id appended, so a URL
        // ending "?id=" becomes "?id=42" for user 42; any other URL is used as it is.
        shareObject.setUrl(url.endsWith("id=") ? (url + ContextManager.getInstance().getCurrentUser().getId()) : url);

        BaseUserTrainingStatBean trainingStat = ContextManager.getInstance().getUserTrainingStat();
        // A missing training stat is replaced by a fresh bean, so the text below can still be
        // built before the profile query in init returns.
        if (trainingStat == null) {
            trainingStat = new UserTrainingStatBean();
        }
        String kcal[] = FormatUtil.formatEnerge(trainingStat.getTotalCal());
        // Total time is divided by 60 with integer division, so 150 becomes 2 minutes;
        // formatEnerge returns the number in slot 0 and its unit in slot 1.
        shareObject.setWeixinTimelineDesc("我在\"活力健身\"训练了" + (trainingStat.getTotalTime() / 60L) + "分钟，消耗了" + kcal[0] + kcal[1] + "，你也一起来吧！");
        shareObject.setSinaDesc("@活力健身 我在\"活力健身\"训练了" + (trainingStat.getTotalTime() / 60L) + "分钟，消耗了" + kcal[0] + kcal[1] + "，你也一起来吧！");

        return shareObject;
    }

    private void updateContent(View content) {
        UserBean user = ContextManager.getInstance().getCurrentUser();

        LazyLoadingImageView avatar = (LazyLoadingImageView) content.findViewById(R.id.avatar);
        TextView userName = (TextView) content.findViewById(R.id.userName);
        ImageView gender = (ImageView)content.findViewById(R.id.userGender);
        ImageView userIdentifier = (ImageView) content.findViewById(R.id.userIdentifier);
        ViewUtil.updateUserIdentifier(userIdentifier, user);

        com.talrizo.core.util.ViewUtil.updateUserNameTextViewColor(userName, ContextManager.getInstance().getUserStat(), -12960693);
        avatar.setImageId(user.getAvatar(), "small2");
        userName.setText(user.getUsername());
        // Gender 1 uses the male icon and every other value the female icon, but the icon is shown
        // only for 1 or 2 and is hidden for any other value.
        gender.setImageResource(user.getGender() == 1 ? R.drawable.male_1 : R.drawable.female_1);
        gender.setVisibility(user.getGender() == 1 || user.getGender() == 2 ? View.VISIBLE : View.GONE);

        TextView descTitle = (TextView) content.findViewById(R.id.descTitle);
        TextView descText = (TextView) content.findViewById(R.id.descText);
        TextView descUnit = (TextView) content.findViewById(R.id.descUnit);
        TextView title0 = (TextView) content.findViewById(R.id.title0);
        TextView count0 = (TextView) content.findViewById(R.id.count0);
        TextView unit0 = (TextView) content.findViewById(R.id.unit0);
        TextView title1 = (TextView) content.findViewById(R.id.title1);
        TextView count1 = (TextView) content.findViewById(R.id.count1);
        TextView unit1 = (TextView) content.findViewById(R.id.unit1);
        TextView title2 = (TextView) content.findViewById(R.id.title2);
        TextView count2 = (TextView) content.findViewById(R.id.count2);
        TextView unit2 = (TextView) content.findViewById(R.id.unit2);

        boolean isCoach = UserBean.isCoach(user);
        if (isCoach) {
            if (coachDesc == null) {
                coachDesc = ProgramManager.getInstance().buildCoachDesc(user.getId());
            }
            descTitle.setText("训练学员");
            descText.setText("" + coachDesc.getMemberCount());
            descUnit.setText("个");

            title0.setText("训练计划");
            count0.setText("" + coachDesc.getPrograms().size());
            unit0.setText("个");

            title1.setText("训练视频");
            count1.setText("" + coachDesc.getVideoCount());
            unit1.setText("个");

            String energy[] = FormatUtil.formatEnerge(coachDesc.getAllEnergy());
            title2.setText("帮助消耗");
            count2.setText(energy[0]);
            unit2.setText(energy[1]);

        } else {
            BaseUserTrainingStatBean trainingStat = ContextManager.getInstance().getUserTrainingStat();
            if (trainingStat == null) {
                trainingStat = new UserTrainingStatBean();
            }

            descTitle.setText("训练时长");
            descText.setText("" + trainingStat.getTotalTime() / 60L);
            descUnit.setText("分钟");

            title0.setText("累计训练");
            count0.setText("" + trainingStat.getTotalDays());
            unit0.setText("天");

            title1.setText("完成训练");
            count1.setText("" + trainingStat.getTotalCounts());
            unit1.setText("次");

            String enger[] = FormatUtil.formatEnerge(trainingStat.getTotalCal());
            title2.setText("消耗能量");
            count2.setText(enger[0]);
            unit2.setText(enger[1]);
        }
    }

    @Override
    public void finish() {
        super.finish();
        exitFadeTransition();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.share_train_dialog);

        // The first reloadUiNow below always runs at once, using the fallback bean if needed; the
        // profile query only triggers a second draw, and only when it succeeds.
        if (ContextManager.getInstance().getUserTrainingStat() == null) {
            ContextManager.getInstance().queryMyProfile(this, new ActionTask.ResultCallback<UserProfileResponseBean>(){
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, UserProfileResponseBean result) {
                    if (ResponseBean.isSuccess(result)) {
                        reloadUiNow();
                    }
                }
            });
        }
        reloadUiNow();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Hides the loading indicator two seconds after the screen comes back, for example on
        // return from the share target.
        MainThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
            }
        }, 2000L);
    }

    @Override
    protected void onStop() {
        super.onStop();

        dismissLoading();
    }

    public void onWbShareClicked(View view) {
        showLoading(false);
        ShareBusiness.getInstance().shareWeibo(this, buildShareObject(), true, new Callback2<Void>() {
            @Override
            public void callback(Void result) {
                showLoading(false);
            }
        }, new Callback2<Void>() {
            @Override
            public void callback(Void result) {
            }
        });
    }

    public void onWxShareClicked(View view) {
        showLoading(false);
        ShareBusiness.getInstance().shareWechatFeed(this, buildShareObject(), true, new Callback2<Void>() {
            @Override
            public void callback(Void result) {
                showLoading(false);
            }
        }, new Callback2<Void>() {
            @Override
            public void callback(Void result) {
            }
        });
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
        // Both copies are filled so the captured share image always matches the figures shown on
        // screen.
        updateContent(findViewById(R.id.content));
        updateContent(findViewById(R.id.share));
    }
}
