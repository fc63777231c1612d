/*
 * Shows one feed post as a full-screen photo with its text, training rating and description, and
 * buttons for comments, praise and sharing. build puts the feed id into the arguments, and init
 * reads it back. init then looks the feed up in FeedManager's cache and, on a miss, queries the
 * network before anything is drawn. Each redraw goes through reloadUiNow into reloadUi, which
 * fills the views from the feedBean field. The click handlers read that same field when clicked,
 * so they act on the feed as last loaded. Praise and unpraise requests show the loading state,
 * then hide it and redraw when they finish.
 */
package com.valnovio.talrizo.module.feed.list;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.ShareObjectBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.VideoBean;
import com.talrizo.core.bean.response.FeedResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.business.video.ICommonCallback;
import com.talrizo.core.business.video.VideoManager;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.imageview.PhotoImageView;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.BundleBuilder;
import com.talrizo.core.util.LogUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.business.ShareManager;
import com.valnovio.talrizo.module.FlowUtil;

public class FeedPhotoFragment extends BaseFragmentPh {
    /**
     * Argument key under which build stores the feed id and init reads it back.
     */
    public static final String KEY_L_FEED_ID = "KEY_L_FEED_ID";
    /**
     * Feed being shown; null until the cache lookup or the network query succeeds, and reloadUi
     * dereferences it without a check, so it must be set before any redraw.
     */
    private FeedBean feedBean;
    /**
     * The id travels in the argument bundle rather than a constructor, so the framework can
     * re-create the fragment with the same id.
     */
    public static final Fragment build(long feedId) {
        Fragment fragment = new FeedPhotoFragment();
        fragment.setArguments(BundleBuilder.create().putLong(KEY_L_FEED_ID, feedId).build());
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.feed_photo_preview, container, false);
    }

    @Override
    protected void init(Bundle args) {
        // -1 is the fallback when the argument is absent; it is then looked up like any other id.
        long feedId = args.getLong(KEY_L_FEED_ID, -1);
        feedBean = FeedManager.getInstance().getCachedFeed(feedId);
        // On a cache miss the layout stays unfilled until the query returns; on failure only a
        // network error is shown and reloadUi never runs.
        if (feedBean == null) {
            showLoading(false);
            FeedManager.getInstance().queryFeedById(getContext(), feedId, new ActionTask.ResultCallback<FeedResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, FeedResponseBean result) {
                    hideLoading();
                    if (ResponseBean.isSuccess(result)) {
                        feedBean = result.getFeed();
                        reloadUiNow();
                    } else {
                        ViewUtil.showNetworkError(getContext(), result);
                    }
                }
            });
        } else {
            reloadUiNow();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Redraws only if a feed was already loaded, but hides the loading state in both cases.
        if (feedBean != null) {
            reloadUiNow();
        }
        hideLoading();
    }

    @Override
    public void onDestroyView() {
        // Calls restoreBaseMatrix on the photo view before the superclass tears the view hierarchy
        // down, while findViewById can still reach it.
        PhotoImageView imageView = (PhotoImageView) findViewById(R.id.imageView);
        imageView.restoreBaseMatrix();
        super.onDestroyView();
    }

    @Override
    protected void reloadUi(ModelNotifier model) {
        final PhotoImageView imageView = (PhotoImageView) findViewById(R.id.imageView);
        // Loading is hidden when the image fetch ends, whether it succeeded or failed.
        imageView.setImageGotListener(new LazyLoadingImageView.OnGotFinishListener() {
            @Override
            public void onGotFinish(LazyLoadingImageView view, boolean isSuccess) {
                hideLoading();
            }
        });
        imageView.setImageIdOrig(AppUtil.getImageDefault(feedBean.getImage()));

        TextView desc = (TextView) findViewById(R.id.desc);
        View commentContainer = findViewById(R.id.commentContainer);
        TextView commentCount = (TextView) commentContainer.findViewById(R.id.commentCount);
        View praiseContainer = findViewById(R.id.praiseContainer);
        View praiseIcon = praiseContainer.findViewById(R.id.praiseIcon);
        TextView praiseCount = (TextView) praiseContainer.findViewById(R.id.praiseCount);
        View shareContainer = findViewById(R.id.shareContainer);

        desc.setText(feedBean.getContent());
        // Hidden for null or whitespace-only content; e.g. "  " trims to length 0 and gives GONE.
        desc.setVisibility(feedBean.getContent() != null && feedBean.getContent().trim().length() > 0 ? View.VISIBLE : View.GONE);

        // Counts become text through concatenation with ""; a zero count hides only the number, so
        // the container stays visible and clickable.
        commentCount.setText(feedBean.getCommentCount() + "");
        commentCount.setVisibility(feedBean.getCommentCount() > 0 ? View.VISIBLE : View.GONE);

        (praiseIcon).setSelected(feedBean.isPraised());
        praiseCount.setText(feedBean.getPraiseCount() + "");
        praiseCount.setVisibility(feedBean.getPraiseCount() > 0 ? View.VISIBLE : View.GONE);

        View trainDescContainer = findViewById(R.id.trainDescContainer);
        ImageView trainRate = (ImageView) trainDescContainer.findViewById(R.id.trainRate);
        TextView trainDesc = (TextView) trainDescContainer.findViewById(R.id.trainDesc);
        int feelResId = 0;
        // Feel codes "1", "2" and "3" pick the rate_0, rate_1 and rate_2 drawables; any other
        // value, null included, leaves feelResId at 0, and equals on the literal avoids a null
        // dereference.
        if ("1".equals(feedBean.getFeel())) {
            feelResId = R.drawable.rate_0_select_default;
        } else if ("2".equals(feedBean.getFeel())) {
            feelResId = R.drawable.rate_1_select_default;
        } else if ("3".equals(feedBean.getFeel())) {
            feelResId = R.drawable.rate_2_select_default;
        }
        if (feelResId != 0) {
            trainRate.setImageResource(feelResId);
            trainRate.setVisibility(View.VISIBLE);
        } else {
            trainRate.setVisibility(View.GONE);
        }

        ProgramBean program = null;
        VideoBean video = null;
        // Video resolution: when the feed names a program, the program's daily video is tried
        // first, then the feed's own video id; both lookups are cache-only, so either reference
        // may stay null.
        if (feedBean.getProgramId() != 0) {
            program = ProgramManager.getInstance().getCachedProgram(feedBean.getProgramId());
            video = VideoManager.getInstance().getCachedVideo(ProgramBean.getDailyVideoId(program, feedBean.getProgramDailyId()));
        }
        if (video == null && feedBean.getVideoId() != 0) {
            video = VideoManager.getInstance().getCachedVideo(feedBean.getVideoId());
        }

        String trainDescInfo = AppUtil.getFeedTrainDesc(feedBean);
        trainDesc.setText(trainDescInfo);
        // The container shows if there is text or a visible rating icon; e.g. empty text with feel
        // "2" still shows it.
        trainDescContainer.setVisibility(TextUtils.isEmpty(trainDescInfo) == false || trainRate.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);

        // Copies that the anonymous click listener can capture.
        final ProgramBean programRef = program;
        final VideoBean videoRef = video;
        trainDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Priority is program detail when the program is cached and a daily id is set,
                // then the player when a video was resolved, then the timer list only when the
                // feed has no program or video id; a feed whose program or video isn't cached does
                // nothing.
                if (programRef != null && feedBean.getProgramDailyId() != 0) {
                    LogUtil.logEvent(getContext(), "24_19");
                    FlowUtil.startProgramDetail(getIContext(), programRef.getId(), feedBean.getProgramDailyId(), null);
                } else if (videoRef != null) {
                    LogUtil.logEvent(getContext(), "24_20");
                    FlowUtil.startPlayVideo(getIContext(), videoRef, null, 0);
                } else if (feedBean.getProgramId() <= 0 && feedBean.getVideoId() <= 0) {
                    FlowUtil.startTimerList(getIContext());
                }
            }
        });

        commentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With zero comments the editor opens directly; otherwise the comment list opens.
                if (feedBean.getCommentCount() == 0) {
                    FlowUtil.startFeedCommentEdit(getActivity(), feedBean.getId(), null, null);
                } else {
                    FlowUtil.startFeedCommentList(getIContext(), feedBean.getId(), null);
                }
            }
        });
        praiseContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users go to login, and the feed's owner sees the praise list instead
                // of praising their own post; everyone else toggles on isPraised.
                if (ContextManager.getInstance().isLoggedIn() == false) {
                    FlowUtil.startLogin(getIContext(), null, 0);
                } else {
                    if (feedBean.getUserId() == ContextManager.getInstance().getCurrentUser().getId()) {
                        FlowUtil.startFeedPraiseList(getIContext(), feedBean);
                    } else if (feedBean.isPraised()) {
                        LogUtil.logEvent(getContext(), "5_13");
                        showLoading(false);
                        // Loading is hidden and the view redrawn whether or not the request
                        // succeeded, so it shows feedBean as it stands afterwards; an error
                        // appears on transport failure, a null result or a server failure.
                        FeedManager.getInstance().requestCancelPraiseFeed(getContext(), feedBean, new ActionTask.ResultCallback<ResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                                hideLoading();
                                reloadUiNow();
                                if (response.isSuccess() == false || result == null || result.isSuccess() == false) {
                                    ViewUtil.showNetworkError(getContext(), result);
                                }
                            }
                        });
                    } else {
                        LogUtil.logEvent(getContext(), "5_12");
                        showLoading(false);
                        // Same flow as the cancel branch, for adding a praise.
                        FeedManager.getInstance().requestPraiseFeed(getContext(), feedBean, new ActionTask.ResultCallback<ResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                                hideLoading();
                                reloadUiNow();
                                if (response.isSuccess() == false || result == null || result.isSuccess() == false) {
                                    ViewUtil.showNetworkError(getContext(), result);
                                }
                            }
                        });
                    }
                }
            }
        });
        shareContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs the author in UserManager's cache; if the author isn't cached, the
                // click does nothing.
                UserBean user = UserManager.getInstance().getCachedUser(feedBean.getUserId());
                if (user != null) {
                    ShareObjectBean shareObjectBean = AppUtil.getFeedShareObject(feedBean, user);
                    if (shareObjectBean == null) {
                        // Falls back to the invite share object; if that is also null, nothing is
                        // shown.
                        shareObjectBean = SystemConfigManager.getInstance().getInviteShareObject();
                    }
                    if (shareObjectBean != null) {
                        // The first callback shows the loading state and the second hides it;
                        // ShareManager decides when each is invoked.
                        ShareManager.getInstance().showShare((BaseActivity)getActivity(), "分享给朋友", shareObjectBean, new ICommonCallback<Void>() {
                            @Override
                            public void callback(Void obj) {
                                showLoading();
                            }
                        }, new ICommonCallback<Void>() {
                            @Override
                            public void callback(Void obj) {
                                hideLoading();
                            }
                        });
                    }
                }
            }
        });
    }
}
