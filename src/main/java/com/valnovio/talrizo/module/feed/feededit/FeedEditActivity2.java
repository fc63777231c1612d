/*
 * Hosts the steps of composing and sharing a feed post by swapping fragments in R.id.content. init
 * builds the feed from the launch intent and the bundle it receives, fills different fields for
 * each feed type, and then picks the first fragment. Back presses are routed by which fragment is
 * showing. The feed survives recreation as JSON under the "feed" key. The two confirm dialogs
 * share one prompt but differ in where confirming leads: back to the custom title step, or to the
 * base back behaviour.
 */
package com.valnovio.talrizo.module.feed.feededit;

import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.ShareObjectBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.syllabus.SyllabusManager;
import com.talrizo.core.business.syllabus.SyllabusPlan;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.EventLogger;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.util.ViewUtil;

import java.util.UUID;

public class FeedEditActivity2 extends BaseActivityPh {
    /**
     * Read in init; when true, a custom or share-life feed opens straight on the share step and
     * skips the edit step.
     */
    private boolean immediately;
    public boolean showFeedFollow;
    public String defaultPhoto;
    public String runImage;
    /**
     * The feed being built; init fills it, and the save/restore pair carries it across recreation
     * as JSON, with restore replacing this instance.
     */
    public FeedBean feed = new FeedBean();
    /**
     * Stays null unless init finds a tag in the bundle or on the current syllabus plan.
     */
    public Long tagId;
    /**
     * What the share step sends on to the other apps for a custom-training or share-life feed.
     */
    public ShareObjectBean shareObjectBean;

    @Override
    protected void reloadUi(ModelNotifier data) {
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_feed_edit_2);
        // The flags, plan id, poster and tag come from the bundle passed to init, while the type,
        // channel and most type-specific fields come from intent extras.
        immediately = savedInstanceState.getBoolean("KEY_B_IMMEDIATELY", false);
        showFeedFollow = savedInstanceState.getBoolean("KEY_B_SHOW_FEED_FOLLOW", true);
        feed.setType(getIntent().getIntExtra("KEY_NEW_FEED_TYPE", -1));
        feed.setTrainChanel(getIntent().getIntExtra("KEY_I_TRAIN_CHANEL", -1));
        feed.setUserId(ContextManager.getInstance().getCurrentUser().getId());
        // A random UUID is the default; type 1 replaces it with the one passed in KEY_S_UUID.
        feed.setUuid(UUID.randomUUID().toString());
        feed.setPlanId(savedInstanceState.getInt("KEY_I_PLAN_ID"));
        // Each type reads its own extras; a type outside 0, 1, 2, 5 and 6, including the -1
        // default, keeps only the common fields set above.
        if (feed.getType() == 1) {
            defaultPhoto = getIntent().getStringExtra("KEY_S_DEFAULT_PHOTO");
            feed.setUuid(getIntent().getStringExtra("KEY_S_UUID"));
            feed.setProgramId(getIntent().getIntExtra("KEY_I_PROGRAM_ID", -1));
            feed.setProgramDailyId(getIntent().getIntExtra("KEY_I_DAILY_ID", -1));
            feed.setVideoId(getIntent().getIntExtra("KEY_I_VIDEO_ID", -1));
            // feel is stored as the decimal text of an int, so extra 3 becomes "3", and "0" when
            // the extra is absent.
            feed.setFeel("" + getIntent().getIntExtra("KEY_I_FEEL", 0));
        } else if (feed.getType() == 2) {
            feed.setFeel("" + getIntent().getIntExtra("KEY_I_FEEL", 0));
            feed.setVideoId(getIntent().getIntExtra("KEY_I_VIDEO_ID", -1));
            defaultPhoto = getIntent().getStringExtra("KEY_S_DEFAULT_PHOTO");
        } else if (feed.getType() == 0) {
            // timer title
            feed.setTimerTitle(getIntent().getStringExtra("KEY_S_TIMER_TITLE"));
        } else if (feed.getType() == 5) {
            feed.setCreateTime(System.currentTimeMillis());
            // The long extras are narrowed by an int cast, so values beyond the int range wrap
            // instead of failing.
            feed.setUthid((int) getIntent().getLongExtra("KEY_L_UTHID", 0));
            feed.setDistance((int) getIntent().getLongExtra("KEY_L_RUN_DISTANCE", 0));
            // Only type 5 reads a run image, and it reads it from the bundle, not the intent.
            runImage = savedInstanceState.getString("KEY_S_RUN_IMAGE");
        } else if (feed.getType() == 6) {
            feed.setCreateTime(System.currentTimeMillis());
            feed.setUthid((int) getIntent().getLongExtra("KEY_L_UTHID", 0));
            feed.setTrainingType("训练");
            feed.setTrainingVolume(getIntent().getStringExtra("KEY_S_STRUCT_NAME"));
        }

        // Integer.MIN_VALUE marks an absent poster id, so any stored id, 0 included, sets both the
        // poster id and the image.
        int posterId = savedInstanceState.getInt("KEY_I_POSTOR_ID", Integer.MIN_VALUE);
        if (posterId != Integer.MIN_VALUE) {
            feed.setPosterId(posterId);
            feed.setPosterImage(savedInstanceState.getString("KEY_S_POSTOR_IMAGE", null));
        }

        // -1 marks an absent tag; this local shadows the Long field, hence this.tagId below.
        long tagId = savedInstanceState.getLong("KEY_L_TAG_ID", -1);
        if (tagId != -1) {
            this.tagId = tagId;
        }
        SyllabusPlan currentPlan = SyllabusManager.getInstance().getCurrentSyllabus();
        // This runs after the bundle tag, so the current plan's tag wins when its plan id equals
        // the feed's: bundle tag 7 and plan tag 9 on the same plan leave tagId at 9.
        if (currentPlan != null && currentPlan.getPlanId() == this.feed.getPlanId() && currentPlan.getFeedTagId() != null) {
            this.tagId = currentPlan.getFeedTagId();
        }

        // Custom or share-life feeds open FeedEditTrainOrLifeFragment unless immediately is set. Every
        // other feed opens FeedShareFragment.
        if (FeedBean.isCustomOrShareLifeType(feed) && !immediately) {
            // commitAllowingStateLoss lets the replacement go through even after state has been
            // saved, though it is then absent from that saved state.
            getSupportFragmentManager().beginTransaction().replace(R.id.content, new FeedEditTrainOrLifeFragment()).commitAllowingStateLoss();
        } else if (FeedBean.isRunDakaType(feed)) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content, new FeedShareFragment()).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.content, new FeedShareFragment()).commitAllowingStateLoss();
        }

    }

    @Override
    public void onBackPressed() {
        // Back steps the flow backwards (title choice to type choice, title entry to title choice), using the
        // left-to-right slide animations.
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.content);
        if (f instanceof FeedTrainTitleChooseFragment) {
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_ltr, R.anim.slide_out_ltr).replace(R.id.content, new FeedEditTrainOrLifeFragment()).commitAllowingStateLoss();
        } else if (f instanceof FeedAddCustomTrianTitileFragment) {
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_ltr, R.anim.slide_out_ltr).replace(R.id.content, new FeedTrainTitleChooseFragment()).commitAllowingStateLoss();
        } else if (f instanceof FeedShareFragment) {
            // FeedShareFragment handles back first. A false return means the user must confirm
            // before leaving.
            boolean b = ((FeedShareFragment) f).handleBackPressed();
            if (!b) {
                showExitDialog();
            }
        } else {
            // Any other fragment, or none, takes the base back behaviour with no prompt.
            navigateBackDirectly();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            // Reads the key that onSaveInstanceState writes; a null result or any exception keeps
            // the current feed.
            FeedBean f = JsonUtil.fromJson(savedInstanceState.getString("feed"), FeedBean.class);
            if (f != null) {
                this.feed = f;
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // If serialising throws, the key is left out and a later restore keeps whatever feed
            // the activity already holds.
            outState.putString("feed", JsonUtil.toJson(this.feed));
        } catch (Exception e) {
        }
    }

    /**
     * Same prompt as showExitDialog, but confirming returns to the custom title step with the
     * backward slide instead of leaving.
     */
    public void showDiscardDialog() {
        ViewUtil.showAlert(getHostInterface(), "确定不发布动态了吗?", "确定", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventLogger.logEvent("click_feed_publish_cancel");
                // Discarding returns to FeedAddCustomTrianTitileFragment instead of leaving the activity.
                getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_ltr, R.anim.slide_out_ltr).replace(R.id.content, new FeedAddCustomTrianTitileFragment()).commitAllowingStateLoss();
            }
        }, null);
    }

    public void showExitDialog() {
        ViewUtil.showAlert(getHostInterface(), "确定不发布动态了吗?", "确定", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventLogger.logEvent("click_feed_publish_cancel");
                // Calls the base class's onBackPressed, not this class's override, so the share
                // fragment is not asked again and the dialog does not reopen.
                FeedEditActivity2.super.onBackPressed();
            }
        }, null);
    }

    /**
     * Skips the fragment routing in onBackPressed and shows no prompt.
     */
    public void navigateBackDirectly() {
        super.onBackPressed();
    }

    /**
     * The share step's way back for a custom-training feed: to its title step.
     */
    public void doBackUp() {
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_ltr, R.anim.slide_out_ltr).replace(R.id.content, new FeedAddCustomTrianTitileFragment()).commitAllowingStateLoss();
    }

    /**
     * The share step's close: leaves without the discard question.
     */
    public void doFinish() {
        finish();
    }

    /**
     * Unlike doFinish, this goes through the base back behaviour instead of calling finish().
     */
    public void doDirectlyFinish() {
        navigateBackDirectly();
    }
}
