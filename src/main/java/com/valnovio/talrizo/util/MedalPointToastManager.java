/*
 * Queues medal and point rewards and shows them one at a time once the app is in front and the top
 * screen allows it. Callers add items through showMedals or showPoints, and both then call
 * showNextPrompt. Queued medals always go ahead of queued points. Each item's icon is made
 * available locally in the background before the item is shown on the main thread. A medal opens a
 * detail screen, while a point appears as a full-screen toast for 4000 ms. The showing flags keep
 * a second prompt from starting while one is visible.
 */
package com.valnovio.talrizo.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.bean.MedalBean;
import com.talrizo.core.bean.PointBean;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.FileUtil;
import com.talrizo.core.util.MediaFileUtil;
import com.talrizo.core.util.PhotoUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.entry.splash.SplashActivity;
import com.valnovio.talrizo.module.home.BillBoardActivity;
import com.valnovio.talrizo.module.login.FirstLoginActivity;
import com.valnovio.talrizo.module.login.RegistActivity;
import com.valnovio.talrizo.module.login.RegistFlowActivity;
import com.valnovio.talrizo.module.mask.MaskPromptFeedActivity;
import com.valnovio.talrizo.module.mask.MaskPromptFeedEditActivity;
import com.valnovio.talrizo.module.mask.MaskPromptMyProfileActivity;
import com.valnovio.talrizo.module.mask.MaskPromptTrainActivity;
import com.valnovio.talrizo.module.medal.MedalDetailActivity;
import com.valnovio.talrizo.module.player.url.VideoPlayerUrlActivity;
import com.valnovio.talrizo.module.player.video.VideoPlayerActivity;
import com.valnovio.talrizo.module.setting.account.third.BindMobileForThirdLoginActivity;
import com.valnovio.talrizo.module.setting.account.third.SetPasswordForThirdLoginActivity;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class MedalPointToastManager {

    /**
     * Names of local icon files, loaded once from FileUtil storage under KEY_FILE_POINT_ICONS when
     * the class initialises; store writes the set back under the same key.
     */
    private static final Set<String> keptImageLocalNames = new HashSet<String>();

    /**
     * Items are appended with add but taken with removeLast, so the most recently queued item is
     * shown first. Access to both lists is guarded by the class lock.
     */
    private static final LinkedList<PointBean> pendingPoints = new LinkedList<PointBean>();
    private static final LinkedList<MedalBean> pendingMedals = new LinkedList<MedalBean>();
    /**
     * Written from the main thread and read from whichever thread calls isBusy, hence volatile.
     * Nothing in this class clears it; it stays true until setIsShowingMedals(false) is called.
     */
    private static volatile boolean medalShowing;
    private static volatile boolean pointShowing;
    private static boolean enabled = true;


    static {
        Set<String> re = FileUtil.loadSet(AppManager.getInstance().getAppContext(), "KEY_FILE_POINT_ICONS", String.class);

        if (re != null && re.size() > 0) {
            keptImageLocalNames.addAll(re);
        }
    }

    /**
     * Reports true at once, on the caller's thread, when there is no image name or the fixed local
     * file already exists. Otherwise the download runs on a background queue and the callback
     * fires later from there.
     */
    private static void checkAndDownloadIcon(final Context context, final String imageName, final Callback2<Boolean> callback) {
        final String fixedLocalImageName = PhotoUtil.getFixedLocalImageName(imageName);
        if (imageName == null || imageName.length() == 0 || MediaFileUtil.isMediaFileExists(context, fixedLocalImageName)) {
            if (callback != null) callback.callback(true);
        } else {
            BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
                @Override
                public void run() {
                    try {
                        String url = PhotoUtil.getUrl(imageName, "");
                        // A blank URL or any throwable gives false, so the caller does not show an
                        // item whose icon could not be fetched.
                        if(url!=null&&url.trim().length()>0){
                            PhotoUtil.downloadPhoto(AppManager.getInstance().getAppContext(), url, new Callback2<Bitmap>() {
                                @Override
                                public void callback(Bitmap result) {
                                    if (callback != null) callback.callback(result != null);
                                }
                            });
                        }else if (callback != null) {
                            callback.callback(Boolean.FALSE);
                        }
                    } catch (Throwable th) {
                        if (callback != null) {
                            callback.callback(Boolean.FALSE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Answers false when prompts are disabled, when the app is not in front, when there is no top
     * activity, or when the top activity is one of the screens listed below. If any of these
     * lookups throws, the exception is swallowed and the method answers true.
     */
    private static boolean canShowPrompt() {
        try {
            if (!enabled) return false;
            if (!AppManager.getInstance().isInFront()) return false;

            Class<? extends Activity>[] clzes = new Class[]{
                    MedalDetailActivity.class,
                    VideoPlayerActivity.class,
                    VideoPlayerUrlActivity.class,
                    SplashActivity.class,
                    RegistActivity.class,
                    RegistFlowActivity.class,
                    FirstLoginActivity.class,
                    BillBoardActivity.class,
                    BindMobileForThirdLoginActivity.class,
                    SetPasswordForThirdLoginActivity.class,
                    MaskPromptFeedActivity.class,
                    MaskPromptFeedEditActivity.class,
                    MaskPromptMyProfileActivity.class,
                    MaskPromptTrainActivity.class};
            Activity activity = AppManager.getInstance().getTopActivity();
            if (activity == null) return false;
            for (int i = 0; i < clzes.length; i++)
                if (clzes[i].isInstance(activity)) return false;
        } catch (Exception ignore) {
        }
        return true;
    }

    /**
     * Takes at most one item per call and gives a medal priority over a point. The item leaves its
     * queue before its icon check, so a false result or a failed recheck discards it, and no
     * further prompt is started from that path.
     */
    public static void showNextPrompt() {
        if (isBusy()) return;

        if (!canShowPrompt()) return;

        final Context context = AppManager.getInstance().getAppContext();
        final MedalBean medal = pollMedal();
        if (medal != null) {
            checkAndDownloadIcon(context, medal.getImageUrl(), new Callback2<Boolean>() {
                @Override
                public void callback(Boolean result) {
                    if (result)
                        MainThreadUtil.post(new Runnable() {
                            @Override
                            public void run() {
                                // Busy state and the top screen may have changed while the icon
                                // was downloading, so both checks are repeated on the main thread
                                // before anything is shown.
                                if (isBusy()) return;

                                if (!canShowPrompt()) return;

                                Activity activity = AppManager.getInstance().getTopActivity();
                                showMedalImpl(activity, medal);
                            }
                        });
                }
            });
        } else {
            final PointBean point = pollPoint();
            if (point != null) {
                checkAndDownloadIcon(context, point.getIcon(), new Callback2<Boolean>() {
                    @Override
                    public void callback(Boolean result) {
                        if (result)
                            MainThreadUtil.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (isBusy()) return;

                                    if (!canShowPrompt()) return;

                                    Activity activity = AppManager.getInstance().getTopActivity();
                                    showPointImpl(activity, point);
                                    // Chains to the next queued item after the same 4000 ms delay
                                    // that showPointImpl uses to clear pointShowing. After a
                                    // medal, by contrast, nothing here calls showNextPrompt again.
                                    MainThreadUtil.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showNextPrompt();
                                        }
                                    }, 4000);

                                }
                            });
                    }
                });
            }
        }
    }

    private static MedalBean pollMedal() {
        synchronized (MedalPointToastManager.class) {
            LinkedList<MedalBean> l = pendingMedals;
            return l.size() > 0 ? l.removeLast() : null;
        }
    }

    /**
     * Returns the live set itself, so callers' changes affect what store would save.
     */
    public static final Collection<String> getKeptImageLocalNames() {
        return keptImageLocalNames;
    }

    private static PointBean pollPoint() {
        synchronized (MedalPointToastManager.class) {
            LinkedList<PointBean> l = pendingPoints;
            return l.size() > 0 ? l.removeLast() : null;
        }
    }

    /**
     * A medal also counts as showing whenever the detail screen is on top, even if the flag has
     * already been cleared.
     */
    public static boolean isMedalShowing() {
        return medalShowing || (AppManager.getInstance().getTopActivity() instanceof MedalDetailActivity);
    }

    public static boolean isPointShowing() {
        return pointShowing;
    }

    public static boolean isBusy() {
        return isPointShowing() || isMedalShowing();
    }

    public static void setEnable(boolean enable) {
        enabled = enable;
    }

    public static void setIsShowingMedals(boolean is) {
        medalShowing = is;
    }

    /**
     * The flag is set before the screen is started, so a showNextPrompt call in between finds the
     * manager busy.
     */
    private static void showMedalImpl(Context context, MedalBean medal) {
        medalShowing = true;
        FlowUtil.startMedalDetail(AppUtil.getIContext(context), medal);
    }

    /**
     * Only medals with a positive got time are queued. A null list still triggers showNextPrompt,
     * so pending items can be shown.
     */
    public static final void showMedals(List<MedalBean> medals) {
        if (medals != null) {
            synchronized (MedalPointToastManager.class) {
                for (MedalBean m : medals) {
                    if (m.getGotTime() > 0) pendingMedals.add(m);
                }
            }
        }
        showNextPrompt();
    }

    /**
     * Called on the main thread with the top activity as context, because the toast needs its view
     * inflated there.
     */
    private static void showPointImpl(Context context, PointBean point) {
        pointShowing = true;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.point_toast, null);
        LazyLoadingImageView iconImgV = (LazyLoadingImageView) view.findViewById(R.id.icon);
        TextView titleTxv = (TextView) view.findViewById(R.id.title);
        TextView descTxv = (TextView) view.findViewById(R.id.desc);
        View scoreCon = view.findViewById(R.id.scoreContainer);
        TextView scoreTxv = (TextView) scoreCon.findViewById(R.id.score);
        View vipV = scoreCon.findViewById(R.id.vipPrompt);

        if (point.getIcon() != null && point.getIcon().trim().length() > 0)
            iconImgV.setImageId(point.getIcon(), "");
        titleTxv.setText(point.getTitle());
        descTxv.setText(point.getDesc());
        // A negative score shows an em dash and the absolute value, and any other score shows a
        // plus sign: -5 gives "—5", 5 gives "+5".
        scoreTxv.setText((point.getScore() < 0 ? "\u2014" : "+") + Math.abs(point.getScore()));
        titleTxv.setVisibility(point.getTitle() != null && point.getTitle().trim().length() > 0 ? View.VISIBLE : View.GONE);
        descTxv.setVisibility(point.getDesc() != null && point.getDesc().trim().length() > 0 ? View.VISIBLE : View.GONE);
        // A zero score hides the whole score container, including the VIP note.
        scoreCon.setVisibility(point.getScore() != 0 ? View.VISIBLE : View.GONE);

        vipV.setVisibility(ContextManager.getInstance().isVip() ? View.VISIBLE : View.GONE);

        Toast toast = new Toast(context);
        // FILL gravity lets the toast view span the screen, not sit at the default position.
        toast.setGravity(Gravity.FILL, 0, 0);
        toast.setView(view);
        toast.show();

        // Clears the flag after 4000 ms rather than on toast dismissal, so the busy window follows
        // this delay.
        MainThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                pointShowing = false;
            }
        }, 4000);
    }

    /**
     * Points are queued without filtering, and a null array still triggers showNextPrompt.
     */
    public static final void showPoints(PointBean... points) {
        if (points != null) {
            synchronized (MedalPointToastManager.class) {
                for (PointBean p : points)
                    pendingPoints.add(p);
            }
        }
        showNextPrompt();
    }

    private static void store(Context context) {
        FileUtil.save(context, "KEY_FILE_POINT_ICONS", keptImageLocalNames);
    }

}
