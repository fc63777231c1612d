/*
 * Runs the screen where the user writes and publishes a feed post: text with tag, mention and
 * emoji spans, up to six photos, a public or private choice, and a summary line built from a
 * TrainContext. The context comes in saved-state JSON, or from a training-history id that is
 * looked up in the history cache first and then over the network. The fields trainContext,
 * imageLocals, photoStates, forceRefreshPhotos and isPrivate are shared state, and reloadUi
 * redraws the send button, counter, privacy labels, thumbnails and summary from them. Publishing
 * turns that state into a FeedBean, sends it through the FeedManager call chosen by its type, and
 * finishes with RESULT_OK on success.
 */
package com.valnovio.talrizo.module.feed.feededit;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.FeedTagBean;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.TextExtra;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserProgramDailyHistoryStatBean;
import com.talrizo.core.bean.UserTrainingHistoryBean;
import com.talrizo.core.bean.UserVideoHistoryStatBean;
import com.talrizo.core.bean.VideoBean;
import com.talrizo.core.bean.data.TrainPlan;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserTrainingHistoryResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.business.train.TrainManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.business.video.VideoManager;
import com.talrizo.core.data.ImageLocal;
import com.talrizo.core.data.TrainContext;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.layout.FlowLayout;
import com.talrizo.core.ui.layout.RatioLayout;
import com.talrizo.core.ui.textview.spannable.EditTextForegroundColorSpan;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.BitmapUtils;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.FormatUtil;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.MediaFileUtil;
import com.talrizo.core.util.PhotoUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.EmojiUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The layout comes from the BindLayout annotation, and each BindView field is bound to the view
 * with that id; the fields are used from init onward.
 */
@BindLayout(R.layout.activity_feed_share)
public class FeedEditActivity extends BaseActivityPh {

    @BindView(R.id.done)
    LinearLayout done;
    @BindView(R.id.doneDesc)
    TextView descTextView;
    @BindView(R.id.photoAddButton)
    RatioLayout photoAddButton;
    @BindView(R.id.photoAddContainer)
    FlowLayout photoAddContainer;
    @BindView(R.id.privateText)
    TextView privateText;
    @BindView(R.id.privateDesc)
    TextView privateDesc;
    @BindView(R.id.privateIcon)
    ImageView privateIcon;
    @BindView(R.id.textCount)
    TextView textCount;
    @BindView(R.id.privateControl)
    LinearLayout privateControl;
    @BindView(R.id.editText)
    EditText editText;


    @BindView(R.id.actionBarTitle)
    TextView actionBarTitle;
    @BindView(R.id.menuBack)
    ImageView menuBack;
    @BindView(R.id.nextStep)
    TextView nextStep;
    @BindView(R.id.menuSend)
    ImageView menuSend;

    @BindView(R.id.keyboardEmoji)
    FrameLayout keyboardEmoji;
    @BindView(R.id.keyboardAt)
    FrameLayout keyboardAt;
    @BindView(R.id.keyboardTag)
    FrameLayout keyboardTag;
    /**
     * The emoji panel is shown and hidden only through EmojiUtil, and it takes turns with the soft
     * keyboard: opening one closes the other.
     */
    @BindView(R.id.keyboardEmojiPannel)
    View emojiPannel;

    /**
     * Stays null until init reads it from the bundle or loadTrainContext rebuilds it from a
     * history record; updateSendEnabled, updateDesc and buildFeedBean all handle null, but
     * applyTrainContext needs it set.
     */
    private TrainContext trainContext;
    /**
     * Holds the training-history id only when the bundle held a value other than -1; it is the key
     * for the cache lookup and the network query in loadTrainContext.
     */
    private Long historyId;

    /**
     * An opaque string returned by the photo picker or editor and passed back into
     * startPickPhotosMulti, so the picker can reopen with the state it last reported.
     */
    private String photoStates;

    /**
     * Read only by the click listener that updateDesc sets for type 5; while it is null, tapping
     * the summary does nothing.
     */
    public String imagePath;
    /**
     * Makes the next refreshPhotos reload every thumbnail even if its path tag matches;
     * refreshPhotos sets it back to false when it ends, so it lasts for one pass.
     */
    private boolean forceRefreshPhotos;
    /**
     * The request code for startPickPhotosMulti, matched again in onActivityResult to replace the
     * photo list.
     */
    private final int pickPhotoRequestCode = 9000;
    /**
     * The request code whose result also replaces the photo list; a non-OK result here reopens the
     * picker.
     */
    private final int editPhotoRequestCode = 9001;
    /**
     * Once imageLocals holds this many entries, refreshPhotos hides the add button, e.g. with 6
     * photos the button is gone and deleting one brings it back.
     */
    private final int maxPhotoCount = 6;

    /**
     * Read once when the activity is created; here it only feeds the "length/max" counter text.
     */
    private int maxTextLength = SystemConfigManager.getInstance().getFeedWordsCount();

    /**
     * Sent as priv 1 when true and 0 when false; onPriClicked flips it and updatePrivateUi shows
     * it.
     */
    private boolean isPrivate = false;

    /**
     * Wraps the tag text in a span colored with TextExtra.COLOR_TAG that also carries the tag
     * bean, then hands the span to insertSpan for the edit box; both the tag picker result and a
     * context tagId go through here.
     */
    private void editTextInsertFeedTag(FeedTagBean tagBean) {
        SpannableString spannableString = EditTextForegroundColorSpan.buildSpannable(tagBean.getTag(), TextExtra.COLOR_TAG, tagBean);
        EditTextForegroundColorSpan.insertSpan(editText, spannableString);
    }

    /**
     * Needs a login first; after that it builds the FeedBean and picks the FeedManager call by
     * type, passing the current imageLocals. Every branch shows the loading view; success
     * dismisses it, sets RESULT_OK and finishes, while failure dismisses it and shows the network
     * error, leaving the draft open for another try. A type outside 0 to 7 falls through every
     * branch, and nothing is sent or shown.
     */
    private void publish() {
        // When logged out, only the login flow starts; nothing is built or sent, so the user taps
        // send again after logging in.
        if (!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(this.getHostInterface(), null, 0);
            return;
        }

        EventLogger.logEvent("click_feed_publish_publish");
        FeedBean feedBean = buildFeedBean();
        if (feedBean.getType() == 3) {
            showDefaultLoading();
            FeedManager.getInstance().sendCustomTrainFeed(this.getContext(), feedBean, imageLocals, new ActionTask.ResultCallback<ResponseBean>() {
                @Override
                public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ResponseBean responseBean) {
                    // This branch and type 4 check both the transport result and a non-null
                    // response body before treating the call as a success.
                    if (actionResponse.isSuccess() && responseBean != null && responseBean.isSuccess()) {
                        FeedEditActivity.this.dismissLoading();
                        FeedEditActivity.this.setResult(Activity.RESULT_OK);
                        FeedEditActivity.this.finish();
                    } else {
                        FeedEditActivity.this.dismissLoading();
                        ViewUtil.showNetworkError(FeedEditActivity.this.getContext(), responseBean);
                    }
                }
            });
        } else if (feedBean.getType() == 4) {
            showDefaultLoading();
            FeedManager.getInstance().sendShareLifeFeed(this.getContext(), feedBean, imageLocals, new ActionTask.ResultCallback<ResponseBean>() {
                @Override
                public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ResponseBean responseBean) {
                    if (actionResponse.isSuccess() && responseBean != null && responseBean.isSuccess()) {
                        FeedEditActivity.this.dismissLoading();
                        FeedEditActivity.this.setResult(Activity.RESULT_OK);
                        FeedEditActivity.this.finish();
                    } else {
                        FeedEditActivity.this.dismissLoading();
                        ViewUtil.showNetworkError(FeedEditActivity.this.getContext(), responseBean);
                    }
                }
            });

        } else if (feedBean.getType() == 1) {
            showDefaultLoading();
            // Without a cached plan, mode, round and free all stay 0 and are sent that way.
            TrainPlan plan = ProgramManager.getInstance().getTrainPlan(trainContext.getProgramId());
            int planMode = 0;
            int round = 0;
            int free = 0;
            if (plan != null) {
                planMode = plan.getMode();
                round = plan.getRound();
                // The free count comes from the plan's FreeItem that matches the context's daily
                // id, if there is one.
                TrainPlan.FreeItem freeItem = TrainPlan.getFreeItem(plan, trainContext.getDailyId());
                if (freeItem != null) {
                    free = freeItem.getCount();
                }
            }
            UserProgramDailyHistoryStatBean dailyHistoryStatBean = ProgramManager.getInstance().getUserProgramDailyStat(trainContext.getDailyId());
            // A cached daily stat wins over the plan's free count, e.g. a stat with count 5 sends
            // 5, while no stat and a FreeItem count of 2 sends 2.
            int count = dailyHistoryStatBean != null?dailyHistoryStatBean.getCount():free;
            FeedManager.getInstance().sendProgramFeed(this.getContext(), feedBean, imageLocals, round, planMode, count, false, false, false, new ActionTask.ResultCallback<ResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean responseBean) {
                    if (response.isSuccess() && ResponseBean.isSuccess(responseBean)) {
                        FeedEditActivity.this.dismissLoading();
                        FeedEditActivity.this.setResult(Activity.RESULT_OK);
                        FeedEditActivity.this.finish();
                    } else {
                        FeedEditActivity.this.dismissLoading();
                        ViewUtil.showNetworkError(FeedEditActivity.this.getContext(), responseBean);
                    }
                }
            });
        } else if (feedBean.getType() == 2) {
            showDefaultLoading();
            UserVideoHistoryStatBean historyStatBean = ProgramManager.getInstance().getVideoStat(trainContext.getVideoId());
            // With no cached stat for the video, 0 is sent as the count.
            int count = historyStatBean != null?historyStatBean.getCount():0;
            FeedManager.getInstance().sendVideoFeed(this.getContext(), feedBean, imageLocals, count, new ActionTask.ResultCallback<ResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean responseBean) {
                    if (response.isSuccess() && ResponseBean.isSuccess(responseBean)) {
                        FeedEditActivity.this.dismissLoading();
                        FeedEditActivity.this.setResult(Activity.RESULT_OK);
                        FeedEditActivity.this.finish();
                    } else {
                        FeedEditActivity.this.dismissLoading();
                        ViewUtil.showNetworkError(FeedEditActivity.this.getContext(), responseBean);
                    }
                }
            });

        } else if (feedBean.getType() == 0) {
            showDefaultLoading();
            // The timer title goes both inside the FeedBean (set by buildFeedBean) and as a
            // separate argument to sendCommonFeed.
            String title = trainContext.getTimerTitle();
            FeedManager.getInstance().sendCommonFeed(this.getContext(), feedBean, imageLocals, title, new ActionTask.ResultCallback<ResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean responseBean) {
                    if (response.isSuccess() && ResponseBean.isSuccess(responseBean)) {
                        FeedEditActivity.this.dismissLoading();
                        FeedEditActivity.this.setResult(Activity.RESULT_OK);
                        FeedEditActivity.this.finish();
                    } else {
                        FeedEditActivity.this.dismissLoading();
                        ViewUtil.showNetworkError(FeedEditActivity.this.getContext(), responseBean);
                    }
                }
            });
        } else if (feedBean.getType() == 5) {
            showDefaultLoading();
            FeedManager.getInstance().sendRunFeed(this.getContext(), feedBean, imageLocals, new ActionTask.ResultCallback<ResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean responseBean) {
                    if (response.isSuccess() && ResponseBean.isSuccess(responseBean)) {
                        FeedEditActivity.this.dismissLoading();
                        FeedEditActivity.this.setResult(Activity.RESULT_OK);
                        FeedEditActivity.this.finish();
                    } else {
                        FeedEditActivity.this.dismissLoading();
                        ViewUtil.showNetworkError(FeedEditActivity.this.getContext(), responseBean);
                    }
                }
            });
        }else if (feedBean.getType() == 6 || feedBean.getType() == 7) {
            showDefaultLoading();
            FeedManager.getInstance().sendStructFeed(this.getContext(), feedBean, imageLocals, new ActionTask.ResultCallback<ResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean responseBean) {
                    if (response.isSuccess() && ResponseBean.isSuccess(responseBean)) {
                        FeedEditActivity.this.dismissLoading();
                        FeedEditActivity.this.setResult(Activity.RESULT_OK);
                        FeedEditActivity.this.finish();
                    } else {
                        FeedEditActivity.this.dismissLoading();
                        ViewUtil.showNetworkError(FeedEditActivity.this.getContext(), responseBean);
                    }
                }
            });
        }
    }

    /**
     * Maps a history record to a context: the uth, plan and plan-item ids are always copied, then
     * trainType picks the rest. 1 becomes type 1 with program, daily and video ids; 2 becomes type
     * 2 with the video; 3 becomes type 5 with distance, time, kcal and run data; 4 becomes type 6
     * with time and kcal; any other value becomes type 4 with time only. This method never
     * produces type 3.
     */
    private TrainContext getTrainContextFromHistory(UserTrainingHistoryBean historyBean) {
        TrainContext result = new TrainContext();
        result.setUthId(historyBean.getId());
        result.setPlanId(historyBean.getPlanId());
        result.setPlanItemId(historyBean.getPlanItemId());
        switch (historyBean.getTrainType()) {
            case 1:
                result.setType(1);
                result.setProgramId(historyBean.getProgramId());
                result.setDailyId(historyBean.getProgramDailyId());
                result.setVideoId(historyBean.getVideoId());
                break;
            case 2:
                result.setType(2);
                result.setVideoId(historyBean.getVideoId());
                break;
            case 3:
                result.setType(5);
                result.setRunDistance(historyBean.getDistance());
                result.setTime(historyBean.getCostTime());
                result.setKcal(historyBean.getKcal());
                result.setRunData(historyBean.getRunData());
                break;
            case 4:
                result.setType(6);
                result.setTime(historyBean.getCostTime());
                result.setKcal(historyBean.getKcal());
                break;
            default:
                result.setTime(historyBean.getCostTime());
                result.setType(4);
                break;
        }
        return result;
    }

    /**
     * Uses the cached detail history if it is there; otherwise it shows loading and queries by id.
     * A successful reply builds the context and applies it on the UI thread. A failed one shows
     * the error with two actions: one calls this method again, the other finishes the activity.
     */
    private void loadTrainContext() {
        Map<Long, UserTrainingHistoryBean> map = TrainManager.getInstance().getHistoryCache().getAllDetailHistories();
        // historyId is non-null here because init calls this only when the bundle supplied an id;
        // the boxed Long is the map key.
        final UserTrainingHistoryBean historyBean = map.get(historyId);
        if (historyBean != null) {
            trainContext = getTrainContextFromHistory(historyBean);
            applyTrainContext();
        } else {
            showDefaultLoading();
            TrainManager.getInstance().queryUserTrainingHistoryById(this, historyId, new ActionTask.ResultCallback<UserTrainingHistoryResponseBean>() {
                @Override
                public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, final UserTrainingHistoryResponseBean result) {
                    // Loading is dismissed before the result is checked, so it goes away on both
                    // success and failure.
                    FeedEditActivity.this.dismissLoading();
                    if (ResponseBean.isSuccess(result)) {
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                FeedEditActivity.this.trainContext = getTrainContextFromHistory(result.getHistory());
                                FeedEditActivity.this.applyTrainContext();
                            }
                        });
                    } else {
                        ViewUtil.showNetworkError(FeedEditActivity.this.getContext(), result, new Runnable() {
                            @Override
                            public void run() {
                                loadTrainContext();
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                FeedEditActivity.this.finish();
                            }
                        });
                    }

                }
            });
        }
    }

    /**
     * Keeps one item view per ImageLocal in photoAddContainer, always in front of the container's
     * last child, which stays last. Views are reused by index, new ones are inflated as needed,
     * and extras are hidden rather than removed. For example, with 3 item views plus the last
     * child (childCount 4): 2 photos reuse items 0 and 1 and hide item 2, while 5 photos reuse 0
     * to 2 and inflate two more at indexes 3 and 4.
     */
    private void refreshPhotos() {
        final int photoViewSize = ViewUtil.dipToPx(this.getContext(), 80);

        for (int i = 0; i < imageLocals.size(); i++) {
            View container = null;
            // Indexes below childCount - 1 are existing item views; the last index is never reused
            // as a photo item.
            if (i < photoAddContainer.getChildCount() - 1) {
                container = photoAddContainer.getChildAt(i);
            } else {
                container = LayoutInflater.from(this.getContext()).inflate(R.layout.fragment_feed_share_add_photo_item,
                        photoAddContainer, false);
            }
            // Only a freshly inflated view has no parent; inserting at childCount - 1 puts it just
            // before the trailing child.
            if (container.getParent() == null) {
                photoAddContainer.addView(container, photoAddContainer.getChildCount() - 1);
            }
            container.setVisibility(View.VISIBLE);
            final ImageLocal local = imageLocals.get(i);
            LazyLoadingImageView lazyLoadingImageView = (LazyLoadingImageView) container.findViewById(R.id.imageView);
            final View deleteView = container.findViewById(R.id.delete);

            // tag_1 stores the path the view is showing, so a reloadUi with unchanged photos skips
            // the decode; forceRefreshPhotos skips this check after the list has been replaced.
            if (forceRefreshPhotos || !local.getEffectPath().equals(lazyLoadingImageView.getTag(R.id.tag_1))) {
                lazyLoadingImageView.setTag(R.id.tag_1, local.getEffectPath());
                // Clearing first stops the previous photo showing while the new one loads.
                lazyLoadingImageView.setImageBitmap(null);

                // Remote paths go to the lazy image loader; local files are decoded on a
                // background queue, scaled to 80dp in pixels, and set back on the UI thread.
                if (local.getEffectPath().startsWith("http")) {
                    lazyLoadingImageView.setImageIdMedium(local.getEffectPath());
                } else {
                    final LazyLoadingImageView imageView = lazyLoadingImageView;
                    BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
                        @Override
                        public void run() {
                            final Bitmap bitmap = BitmapUtils.loadScaledBitmap(local.getEffectPath(), photoViewSize);
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    imageView.setImageBitmap(bitmap);
                                }
                            });
                        }
                    });
                }
            }

            // The delete and container listeners are set again on every pass so they refer to this
            // pass's ImageLocal; confirming removes that entry with List.remove, which matches by
            // equals, and redraws.
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    com.valnovio.talrizo.util.ViewUtil.showAlert(FeedEditActivity.this.getHostInterface(), "确认删除？", "确认", "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            imageLocals.remove(local);
                            reloadUiNow();
                        }
                    }, null);

                }
            });
            // Tapping a thumbnail opens the same multi-photo picker as the add button, with the
            // current selection.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAddPhotoButtonClicked(v);
                }
            });
        }
        // Item views past the last photo are made GONE but kept, so a later, longer list can reuse
        // them.
        for (int i = imageLocals.size(); i < photoAddContainer.getChildCount() - 1; i++) {
            photoAddContainer.getChildAt(i).setVisibility(View.GONE);
        }
        photoAddButton.setVisibility(imageLocals.size() < maxPhotoCount ? View.VISIBLE : View.GONE);

        forceRefreshPhotos = false;
    }

    /**
     * The labels and the icon follow isPrivate; the icon's selected state is true for public and
     * false for private.
     */
    private void updatePrivateUi() {
        if (isPrivate) {
            privateText.setText("私密");
            privateDesc.setText("（该动态仅自己可见）");
            privateIcon.setSelected(false);
        } else {
            privateText.setText("公开");
            privateDesc.setText("（该动态所有人可见）");
            privateIcon.setSelected(true);
        }
    }

    /**
     * With no context, send is disabled. Type 4 also needs some non-blank text or a photo: "  "
     * with 0 photos disables it, and the same draft under type 1 keeps it enabled.
     */
    private void updateSendEnabled() {
        String text = editText.getText().toString().trim();
        menuSend.setEnabled(trainContext != null && !(trainContext.getType() == 4 && text.length() <= 0 && imageLocals.size() <= 0));
    }

    /**
     * Counts the raw length, spaces and span text included; 12 characters with a maximum of 500
     * shows "12/500".
     */
    private void updateTextCount() {
        int textLength = editText.length();
        textCount.setText(textLength + "/" + maxTextLength);
    }

    /**
     * Fills the summary row from the context type and hides the whole row when there is nothing to
     * show; the views it touches are done and descTextView.
     */
    private void updateDesc() {
        if (trainContext == null) {
            done.setVisibility(View.GONE);
            descTextView.setText(null);
        } else if (trainContext.getType() == 3) {
            done.setVisibility(View.VISIBLE);
            // Type 3 joins training type and volume, e.g. "A" and "B" give "A · B"; an empty
            // volume leaves just the type.
            String text = trainContext.getTrainingType();
            if (!TextUtils.isEmpty(trainContext.getTrainingVolume())) {
                text = text + " · ";
                text = text + trainContext.getTrainingVolume();
            }
            descTextView.setText(text);
        } else if (trainContext.getType() == 1) {
            // Both titles come only from the local program and video caches: both present gives
            // "program · video", one shows alone, and none hides the row.
            ProgramBean program = ProgramManager.getInstance().getCachedProgram(trainContext.getProgramId());
            String programTitle = program != null ? program.getTitle() : null;
            VideoBean video = VideoManager.getInstance().getCachedVideo(trainContext.getVideoId());
            String videoTitle = video != null ? video.getTitle() : null;
            done.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(programTitle) && !TextUtils.isEmpty(videoTitle)) {
                descTextView.setText(programTitle + " · " + videoTitle);
            } else if (!TextUtils.isEmpty(programTitle)) {
                descTextView.setText(programTitle);
            } else if (!TextUtils.isEmpty(videoTitle)) {
                descTextView.setText(videoTitle);
            } else {
                descTextView.setText(null);
                done.setVisibility(View.GONE);
            }
        } else if (trainContext.getType() == 2) {
            VideoBean video = VideoManager.getInstance().getCachedVideo(trainContext.getVideoId());
            String videoTitle = video != null ? video.getTitle() : null;
            descTextView.setText(videoTitle);
            // Type 2 hides the row when the cached video, or its title, is missing.
            done.setVisibility(!TextUtils.isEmpty(videoTitle) ? View.VISIBLE : View.GONE);
        } else if (trainContext.getType() == 0) {
            String title = trainContext.getTimerTitle();
            descTextView.setText(title);
            done.setVisibility(!TextUtils.isEmpty(title) ? View.VISIBLE : View.GONE);

        } else if (trainContext.getType() == 5) {
            done.setVisibility(View.VISIBLE);
            // A positive distance adds the formatted distance after the running label; a null or
            // zero distance shows the label alone.
            String date = trainContext.getRunDistance() != null && trainContext.getRunDistance() > 0 ? "跑步 · " + FormatUtil.formatDistance(trainContext.getRunDistance()) : "跑步";

            descTextView.setText(date);
            // Only this type sets a click listener on the summary, and it is set again on each
            // updateDesc call.
            descTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imagePath != null) {
                        FlowUtil.startImagePreview(FeedEditActivity.this.getActivity(), imagePath);
                    }
                }
            });
        } else if (trainContext.getType() == 6) {
            // Whichever parts are present are joined with " · ", and the line is hidden when
            // neither is.
            String date = trainContext.getTrainingType() != null ? trainContext.getTrainingType() : "";
            if (!TextUtils.isEmpty(trainContext.getTrainingVolume())) {
                date = TextUtils.isEmpty(date) ? trainContext.getTrainingVolume() : date + " · " + trainContext.getTrainingVolume();
            }

            descTextView.setText(date);
            done.setVisibility(!TextUtils.isEmpty(date) ? View.VISIBLE : View.GONE);
        } else {
            done.setVisibility(View.GONE);
            descTextView.setText(null);
        }
    }

    /**
     * Copies only the context fields that are non-null, so the other FeedBean fields keep their
     * defaults; a null context leaves the type unset. Content, extras, creation time and priv come
     * from the editor state at call time.
     */
    FeedBean buildFeedBean() {
        FeedBean result = new FeedBean();
        if (trainContext != null) {
            result.setType(trainContext.getType());
            if (trainContext.getProgramId() != null) result.setProgramId(trainContext.getProgramId());
            if (trainContext.getDailyId() != null) result.setProgramDailyId(trainContext.getDailyId());
            if (trainContext.getVideoId() != null) result.setVideoId(trainContext.getVideoId());
            if (trainContext.getRunDistance() != null) result.setDistance(trainContext.getRunDistance());
            if (trainContext.getTime() != null) result.setStTime(trainContext.getTime());
            if (trainContext.getTimerTitle() != null) result.setTimerTitle(trainContext.getTimerTitle());
            if (trainContext.getUthId() != null) result.setUthid(trainContext.getUthId());
            if (trainContext.getPosterId() != null) result.setPosterId(trainContext.getPosterId());
            if (trainContext.getPosterImage() != null) result.setPosterImage(trainContext.getPosterImage());

            if (trainContext.getStructName() != null) result.setStTitle(trainContext.getStructName());
            // The Long id is narrowed with intValue, so a value outside int range wraps.
            if (trainContext.getStId() != null) result.setStructId(trainContext.getStId().intValue());
            if (trainContext.getStFeedId() != null) result.setSquareFeedId(trainContext.getStFeedId());
            if (trainContext.getTrainingType() != null) result.setTrainingType(trainContext.getTrainingType());
            if (trainContext.getTrainingVolume() != null) result.setTrainingVolume(trainContext.getTrainingVolume());
        }
        // Extras and content are both read from the same EditText in this call, so they describe
        // the same text.
        result.setExtraObj(AppUtil.getCommonExtras(editText));
        result.setContent(editText.getText().toString());
        result.setCreateTime(System.currentTimeMillis());
        result.setPriv(isPrivate ? 1 : 0);
        return result;
    }

    /**
     * Needs trainContext to be set. A photo in the context becomes a new ImageLocal whose name
     * PhotoUtil derives from the encoded data and whose source path is built in the media
     * directory; a cached tag for tagId is inserted into the text, and the screen is redrawn. Each
     * call appends, so a second call would add the same photo again.
     */
    public void applyTrainContext() {

        String photoBase64 = TrainContext.getPhoto(trainContext);
        if (!TextUtils.isEmpty(photoBase64)) {
            String fileName = PhotoUtil.getFixedLocalImageName(photoBase64);
            ImageLocal local = new ImageLocal();
            local.setName(fileName);
            local.setSrcPath(MediaFileUtil.getMediaFilePath(this.getContext(), fileName));
            imageLocals.add(local);

            // Forcing the refresh makes the new thumbnail decode even if a view's tag already
            // holds a matching path.
            forceRefreshPhotos = true;
            refreshPhotos();
        }

        if (trainContext.getTagId() != null) {
            FeedTagBean tagBean = FeedManager.getInstance().getCachedFeedTag(trainContext.getTagId());
            if (tagBean != null) {
                editTextInsertFeedTag(tagBean);
            }
        }
        reloadUiNow();
    }

    public void hideEmojiPanel() {
        EmojiUtil.hideEmojiKeyboard(emojiPannel);
    }

    /**
     * Reads its inputs from the given bundle: the context as JSON under KEY_O_TRAIN_CONTEXT and
     * the history id under KEY_I_UTHID. With neither, it finishes at once. Otherwise it wires the
     * editor, emoji and picker controls, then either loads the context from history or applies the
     * given one.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        EventLogger.logEvent("show_feed_publish");

        trainContext = JsonUtil.fromJsonString(savedInstanceState.getString("KEY_O_TRAIN_CONTEXT"), TrainContext.class);
        long historyId = savedInstanceState.getLong("KEY_I_UTHID", -1L);
        // -1 is the "absent" sentinel, so a stored id of -1 counts as no id.
        if (historyId != -1) {
            this.historyId = historyId;
        }
        if (trainContext == null && this.historyId == null) {
            this.finish();
            return;
        }

        menuSend.setVisibility(View.VISIBLE);
        nextStep.setVisibility(View.GONE);

        this.getView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            // Belongs to this one listener; the first layout only records a height, because the
            // check needs a previous one.
            int lastHeight = 0;

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A shrinking layout means the soft keyboard opened, so the emoji panel is hidden
                int height = bottom - top;
                if (lastHeight > 0 && height < lastHeight) {
                    FeedEditActivity.this.hideEmojiPanel();
                }
                lastHeight = height;
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit updates the send state and the counter, then AppUtil.fixEditTextSpan
                // runs on the edited text.
                FeedEditActivity.this.updateSendEnabled();
                FeedEditActivity.this.updateTextCount();
                AppUtil.fixEditTextSpan(FeedEditActivity.this.editText);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        EmojiUtil.prapareView(emojiPannel, new EmojiUtil.EmojiPickerListener() {
            @Override
            public void onEmojiClicked(String emojiText) {

                AppUtil.editTextInsertEmoji(FeedEditActivity.this.editText, emojiText);
                EventLogger.logEvent("feed_publish_insert_emoji");
            }

            // Remembers the last accepted delete tap; with 300 ms throttling, taps at 0, 200 and
            // 350 ms let only the first and third through.
            long lastClickTime = 0;

            @Override
            public void onDeleteClicked() {
                // Throttled; simulates a delete key press off the main thread
                if (System.currentTimeMillis() - lastClickTime < 300) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
                    @Override
                    public void run() {
                        // Instrumentation's sync key injection cannot run on the main thread,
                        // which is why the background queue is used; the delete key goes to the
                        // focused window, so it deletes in the edit box like the keyboard's own
                        // key.
                        new Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_DEL);
                    }
                });
            }
        });
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EmojiUtil.hideEmojiKeyboard(FeedEditActivity.this.emojiPannel);
                return false;
            }
        });

        // Swaps between the emoji panel and the soft keyboard. Both paths disable the button for
        // 150 ms against double taps. When the panel opens, the keyboard is hidden first and the
        // panel shown 75 ms later, so the keyboard starts closing before the panel appears.
        keyboardEmoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                try {
                    if (emojiPannel.getVisibility() == View.VISIBLE) {
                        v.setEnabled(false);
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                v.setEnabled(true);
                            }
                        }, 150);
                        ViewUtil.showSoftKeyboard(FeedEditActivity.this.getActivity(), FeedEditActivity.this.editText);
                        EmojiUtil.hideEmojiKeyboard(emojiPannel);
                    } else {
                        v.setEnabled(false);
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                v.setEnabled(true);
                            }
                        }, 150);
                        ViewUtil.hideSoftKeyboard(FeedEditActivity.this.getActivity());
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EmojiUtil.showEmojiKeyboard(emojiPannel);
                            }
                        }, 75);
                    }
                } catch (Exception e) {
                }
                EventLogger.logEvent("click_feed_publish_emoji");
            }
        });
        keyboardAt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // 178 is the request code that onActivityResult matches to insert the chosen
                    // user as a mention.
                    FlowUtil.startAtUserChoose(FeedEditActivity.this.getHostInterface(), 178);
                } catch (Exception e) {
                }
                EventLogger.logEvent("click_feed_publish_at");
            }
        });
        keyboardTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // 179 is the request code that onActivityResult matches to insert the chosen
                    // tag.
                    FlowUtil.startFeedTagChoose(FeedEditActivity.this.getHostInterface(), 179);
                } catch (Exception e) {
                }
                EventLogger.logEvent("click_feed_publish_tag");
            }
        });
        // With only a history id, the UI is drawn first with no context, so send stays disabled
        // and the summary hidden until loadTrainContext finishes.
        if (trainContext == null && this.historyId != null) {

            reloadUiNow();
            loadTrainContext();
        } else {
            applyTrainContext();
        }
    }

    /**
     * The ordered photo selection shared by refreshPhotos, publish, the picker launch and back
     * handling; picker and editor results replace it, and delete taps remove from it.
     */
    private List<ImageLocal> imageLocals = new ArrayList<ImageLocal>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 175 is accepted and ignored, so it never reaches super.
        if (requestCode == 175) {

        } else if (requestCode == 178) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing userId extra gives -1 for the cache lookup; if no cached user comes
                // back, nothing is inserted.
                UserBean user = UserManager.getInstance().getCachedUser(data.getLongExtra("userId", -1));
                if (user != null) {
                    EventLogger.logEvent("feed_publish_insert_at");

                    AppUtil.editTextInsertAtUser(editText, user);
                }
            }
        } else if (requestCode == 179) {
            if (resultCode == Activity.RESULT_OK) {
                FeedTagBean tagBean = FeedManager.getInstance().getCachedFeedTag(data.getLongExtra("feedTagId", -1));
                if (tagBean != null) {
                    EventLogger.logEvent("feed_publish_insert_tag");
                    editTextInsertFeedTag(tagBean);
                }
            }
        } else if (requestCode == pickPhotoRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // The picker returns the whole selection, so the list is cleared and refilled
                // rather than added to; a null parse leaves it empty.
                imageLocals.clear();
                List<ImageLocal> results = JsonUtil.fromJsonStringToList(data.getStringExtra("imageLocals"), ImageLocal.class);
                if (results != null) {
                    imageLocals.addAll(results);
                }

                photoStates = data.getStringExtra("states");
                forceRefreshPhotos = true;
                reloadUiNow();
            }
            // Only the picker branch passes its result on to super; the edit branch does not.
            super.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == editPhotoRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                imageLocals.clear();
                List<ImageLocal> results = JsonUtil.fromJsonStringToList(data.getStringExtra("imageLocals"), ImageLocal.class);
                if (results != null) {
                    imageLocals.addAll(results);
                }

                photoStates = data.getStringExtra("states");
                forceRefreshPhotos = true;
                reloadUiNow();
            } else {
                // Leaving the editor without OK reopens the multi-picker with the unchanged list.
                onAddPhotoButtonClicked(null);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @BindClick(R.id.photoAddButton)
    public void onAddPhotoButtonClicked(View view) {
        // Passes the current list and states so the picker opens with what is already chosen; its
        // result comes back under pickPhotoRequestCode.
        FlowUtil.startPickPhotosMulti(this.getHostInterface(), imageLocals, photoStates, true, pickPhotoRequestCode);
    }

    /**
     * Hides the keyboard, then leaves without asking only for types 3 or 4 with blank text and no
     * photos; any other draft, or no context, gets a confirm dialog whose positive button logs the
     * cancel and runs the normal back.
     */
    @Override
    public void onBackPressed() {
        ViewUtil.hideSoftKeyboard(this);
        try {
            if (trainContext != null && (trainContext.getType() == 3 || trainContext.getType() == 4) && editText.getText().toString().trim().length() == 0 && imageLocals.size() == 0) {
                super.onBackPressed();
                return;
            }
        } catch (Exception e) {
        }
        com.valnovio.talrizo.util.ViewUtil.showAlert(this.getHostInterface(), "确定不发布动态了吗?", "确定", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventLogger.logEvent("click_feed_publish_cancel");
                FeedEditActivity.super.onBackPressed();
            }
        }, null);
    }

    @BindClick(R.id.privateControl)
    public void onPriClicked(View view) {
        // Only the flag and labels change here; the value is read when publish builds the
        // FeedBean.
        isPrivate = !isPrivate;
        updatePrivateUi();
    }

    /**
     * Both send views go straight to publish, which does its own login check.
     */
    @BindClick({R.id.send, R.id.menuSend})
    public void onSendClicked(View view) {
        publish();
    }

    /**
     * Redraws everything from the shared state. refreshPhotos reads forceRefreshPhotos and clears
     * it, so a forced refresh lasts for one call.
     */
    @Override
    protected void reloadUi(ModelNotifier notifier) {
        updateSendEnabled();
        updateTextCount();
        updatePrivateUi();
        refreshPhotos();
        updateDesc();
    }

}
