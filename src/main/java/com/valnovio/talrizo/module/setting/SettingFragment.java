/*
 * Builds the account settings screen: it shows the current user's name, avatar, blurred avatar
 * background, follow and fan counts and unread-message badge, and wires buttons to screens opened
 * through FlowUtil. onCreate subscribes to five NotificationCenter names and onDestroy
 * unsubscribes them all. Each notification is posted to the UI thread and routed to reloadView,
 * reloadBadge or reloadUserState. reloadView also runs from init, after a picked photo uploads
 * successfully and after logout from the popup menu. The user stats are refreshed over the network
 * in onActivityCreated at most once every two minutes per fragment instance, unless no stats are
 * cached.
 */
package com.valnovio.talrizo.module.setting;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.talrizo.core.app.App;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.bean.ShareObjectBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserStatBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserStatResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.message.MessageManager;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.module.AppHelper;
import com.talrizo.core.module.BasePickPhotoFragment;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.network.action.UrlCacheManager;
import com.talrizo.core.ui.imageview.ImageManager;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.BitmapUtils;
import com.talrizo.core.util.LogUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.business.ShareBusiness;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.ViewUtil;

import java.lang.ref.WeakReference;

public class SettingFragment extends BasePickPhotoFragment implements NotificationCenter.NotificationListener{
    /**
     * Time in milliseconds when the last stats refresh finished. It starts at zero, so the first
     * onActivityCreated always passes the two-minute check.
     */
    private long lastUpdateTime;

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        // Any Throwable from inflation is caught, including errors such as OutOfMemoryError. The
        // image and URL memory caches are then cleared and inflation is retried once; a second
        // failure is not caught and propagates to the caller.
        try {
            view = inflater.inflate(R.layout.fragment_setting, container, false);
        }catch (Throwable t){
            // free cached images and retry once
            try{
                // Errors while clearing the caches are swallowed, so the retry below still runs.
                ImageManager.getInstance().clear();
                UrlCacheManager.getInstance().cleanupMemory();
            }catch (Throwable tt){
            }
            view = inflater.inflate(R.layout.fragment_setting, container, false);
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A single removeListener(this) call in onDestroy drops all five of these subscriptions.
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_USER_UPDATE");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_MESSAGE_NEW");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_MESSAGE_UPDATE");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_USER_STATE_UPDATE");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_FOLLOW_UPDATE");

    }

    @Override
    protected void init(Bundle args) {
        // getView() is used here, and reloadView returns at once when it is null, so binding only
        // happens once the layout exists.
        reloadView(getView());
    }

    @Override
    public void onDestroy() {
        // Unsubscribing before super.onDestroy keeps notifications from reaching this fragment
        // after it is destroyed.
        NotificationCenter.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cached counts are shown right away, before the optional network refresh below finishes.
        reloadUserState();
        // A refresh runs only if no stats are cached or more than 120000 ms have passed. For
        // example, 90000 ms after the last refresh with stats cached, nothing is fetched; after
        // 130000 ms a request is sent.
        if(ContextManager.getInstance().getUserStat()==null || System.currentTimeMillis()-lastUpdateTime>120000){
            ContextManager.getInstance().updateUserState(getContext(), new ActionTask.ResultCallback<UserStatResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, UserStatResponseBean result) {
                    // The timestamp is set whenever the request finishes, whatever the response.
                    // The view update is then posted to the UI thread before any view is touched.
                    lastUpdateTime = System.currentTimeMillis();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            reloadUserState();
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any loading indicator left showing, for example by the invite share flow or a
        // photo upload.
        hideLoading();
    }

    /**
     * No model is created, and reloadUi and onModelUpdate do nothing. The screen is refreshed only
     * by notifications and direct reload calls.
     */
    protected ModelNotifier createModel() {
        return null;
    }

    @Override
    protected void reloadUi(ModelNotifier model) {

    }

    public void onModelUpdate() {

    }

    private boolean hasLogin() {
        return ContextManager.getInstance().isLoggedIn();
    }

    /**
     * Rebinds the whole screen from ContextManager's current user. The body sits inside one
     * catch-all try, so an exception stops the remaining binding without any error shown. Calling
     * it again replaces the click listeners rather than adding more.
     */
    private void reloadView(View view){
        if(view==null)
            return;
        try{
            final LazyLoadingImageView avatar = (LazyLoadingImageView) view.findViewById(R.id.avatar);
            final TextView userName = (TextView) view.findViewById(R.id.userName);

            final View feed = view.findViewById(R.id.feedContainer);
            final View timer = view.findViewById(R.id.timerButtonContainer);
            final View fav = view.findViewById(R.id.favButtonContainer);
            final View download = view.findViewById(R.id.downloadButtonContainer);
            final View invite = view.findViewById(R.id.inviteButtonContainer);


            final ImageView background = (ImageView) view.findViewById(R.id.background);

            final View avartEventView = view.findViewById(R.id.avatarBg);
            final View more = view.findViewById(R.id.more);


            final View userAge = view.findViewById(R.id.userAge);
            final View tarento = view.findViewById(R.id.tarento);

            final View loginContainer = view.findViewById(R.id.loginButtonContainer);
            final View login = view.findViewById(R.id.loginButton);
            final View regist = view.findViewById(R.id.registButton);

            final View kcarContainer = view.findViewById(R.id.kcarContainer);
            final TextView kcarText = (TextView) view.findViewById(R.id.kcar);

            // These views are hidden on every reload and nothing in this class shows them again.
            userAge.setVisibility(View.GONE);
            tarento.setVisibility(View.GONE);
            kcarContainer.setVisibility(View.GONE);

            // Feed and favourites check login when tapped, not when bound, so a login or logout
            // after binding is still handled; guests are sent to login.
            feed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!ContextManager.getInstance().isLoggedIn()){
                        FlowUtil.startLogin(getIContext(), null);
                    }else{
                        FlowUtil.startFeedList(getIContext(), ContextManager.getInstance().getUser().getId());
                    }
                }
            });
            //收藏
            fav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!ContextManager.getInstance().isLoggedIn()){
                        FlowUtil.startLogin(getIContext(), null);
                    }else{
                        FlowUtil.startInfoFavs(getIContext(), ContextManager.getInstance().getUser().getId());
                    }
                }
            });

            //定时接口
            timer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlowUtil.startTimerList(getIContext());
                    LogUtil.logEvent(getContext(), "4_002");
                }
            });
            //下载管理
            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlowUtil.startDownloadManager(getIContext());
                    LogUtil.logEvent(getContext(), "4_003");
                }
            });

            //邀请好友
            invite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The invite button does nothing if system config has no invite share object.
                    // Otherwise the object is tagged "invite" before being handed to the share
                    // sheet.
                    ShareObjectBean shareObjectBean = SystemConfigManager.getInstance().getInviteShareObject();
                    if(shareObjectBean!=null){
                        shareObjectBean.setTag("invite");
                        // The first callback shows a loading indicator. The second hides it 4000
                        // ms later through the application handler, rather than at once.
                        ShareBusiness.getInstance().showShare(
                                (BaseActivityPh)SettingFragment.this.getActivity(),
                                "把FitTime分享给好友，大家一起来健身吧",
                                shareObjectBean,
                                false,
                                new Callback2<Void>(){
                                    @Override
                                    public void callback(Void aVoid) {
                                        showActivityLoading();
                                    }
                                },
                                new Callback2<Void>(){
                                    @Override
                                    public void callback(Void aVoid) {
                                        App.currentApp().getHandler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                hideLoading();
                                            }
                                        }, 4000);
                                    }
                                }
                        );
                    }

                }
            });


            // A failure to set the static background is ignored, so the rest of the screen still
            // binds.
            try {
                background.setImageResource(R.drawable.setting_bg);
            }catch (Throwable t){
            }

            // Rounds each loaded avatar bitmap at its own width and height. If rounding throws an
            // Exception, the unrounded bitmap is returned.
            avatar.setImageProcessor(new LazyLoadingImageView.ImageProcessor() {
                @Override
                public Bitmap progress(Bitmap bitmap) {
                    try {
                        bitmap = BitmapUtils.getRoundedCornerBitmap(
                                bitmap,
                                bitmap.getWidth(),
                                bitmap.getHeight(),
                                true);
                    } catch (Exception e) {
                    }
                    return bitmap;
                }
            });

            // Logged-in branch: hides the login and register buttons, shows the more menu and the
            // user name, and loads the avatar.
            if(hasLogin()){
                final UserBean user = ContextManager.getInstance().getUser();
                loginContainer.setVisibility(View.GONE);
                more.setVisibility(View.VISIBLE);
                userName.setText(user.getUsername());

                // On a successful avatar load, the blurred background is built. Only weak
                // references to the avatar and background are captured, so the background task
                // does not keep the views alive once they are released.
                avatar.setImageGotListener(new LazyLoadingImageView.OnGotFinishListener() {
                    @Override
                    public void onGotFinish(LazyLoadingImageView imageView, boolean success) {
                        if(success){
                            final WeakReference<LazyLoadingImageView> imageViewdRef = new WeakReference<LazyLoadingImageView>(imageView);
                            final WeakReference<ImageView> backgroundRef = new WeakReference<ImageView>(background);
                            // build the blurred avatar background off the UI thread
                            runOnAsyncThread(new Runnable() {
                                @Override
                                public void run() {
                                    try{
                                        final LazyLoadingImageView imageView = imageViewdRef.get();
                                        if(imageView!=null){

                                            // The cached blur bitmap is preferred. Otherwise the
                                            // bitmap just loaded for the view's URL is taken from
                                            // ImageManager and a new blur is made with
                                            // updateAvatarBlur. If neither yields a bitmap, the
                                            // background is left unchanged.
                                            Bitmap blurBitmap = ContextManager.getInstance().getAvatarBlurBitmap(imageView.getContext());
                                            if(blurBitmap==null){
                                                Bitmap bitmap = ImageManager.getInstance().getBitmap(imageView.getUrl());
                                                if(bitmap!=null){
                                                    blurBitmap = ContextManager.getInstance().updateAvatarBlur(imageView.getContext(), bitmap);
                                                }
                                            }
                                            if(blurBitmap!=null){
                                                final Bitmap finalBitmap = blurBitmap;
                                                // The blurred bitmap is applied on the UI thread,
                                                // and only if the background view is still
                                                // reachable.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ImageView background = backgroundRef.get();
                                                        if(background!=null) {
                                                            background.setVisibility(View.VISIBLE);
                                                            try {
                                                                background.setImageBitmap(finalBitmap);
                                                            } catch (Throwable t) {
                                                            }
                                                        }
                                                    }
                                                });
                                            }

                                        }
                                    }catch (Throwable t){

                                    }
                                }
                            });

                        }
                    }
                });

                // The avatar is requested only when the user has a non-empty avatar id, using the
                // "medium" variant.
                if(!TextUtils.isEmpty(user.getAvatar())){
                    avatar.setImageId(user.getAvatar(), "medium");
                }
            }else{
                // Guest branch: setImageBitmap(null) clears any avatar left from a previous user
                // before the default drawable is set.
                loginContainer.setVisibility(View.VISIBLE);
                userName.setText("游客");
                more.setVisibility(View.GONE);
                avatar.setImageBitmap(null);
                avatar.setImageResource(R.drawable.avatar_default);
            }

            // Tapping the avatar area does nothing for guests.
            avartEventView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(hasLogin()){
                        FlowUtil.startProfileSetting(getIContext());
                        LogUtil.logEvent(getContext(), "4_001");
                    }
                }
            });

            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMore(v);
                }
            });



            login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlowUtil.startLogin(getIContext(), null);
                }
            });
            regist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlowUtil.startRegist(getIContext(), null);
                }
            });

            // The follow and fan area is shown only when logged in, and is re-evaluated on every
            // reload.
            view.findViewById(R.id.ffContainer).setVisibility(hasLogin() ? View.VISIBLE : View.GONE);

            view.findViewById(R.id.message).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlowUtil.startMessages(getIContext());
                }
            });

            view.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlowUtil.startUserSearch(getIContext());
                }
            });

        }catch (Throwable t){
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        reloadBadge();
        reloadBgAnimation();
    }

    private void reloadBgAnimation()        {

    }


    /**
     * Shows the badge when the unread count is above zero, for example 0 gives GONE and 3 gives
     * VISIBLE. It runs in onStart and on each new-message or message-update notification.
     */
    private void reloadBadge() {
        View view = getView();
        if(view==null)
            return;

        boolean hasNewMessage = MessageManager.getInstance().getUnreadCount() > 0;
        view.findViewById(R.id.messageBadge).setVisibility(hasNewMessage
                ? View.VISIBLE
                : View.GONE);
    }


    /**
     * Fills the follow and fan counts from ContextManager's cached stats, or shows "0" for both
     * when none are cached. The click listeners are reattached on each call and read the user id
     * only when tapped.
     */
    private void reloadUserState() {
        View view = getView();
        if(view==null)
            return;

        View followButton = view.findViewById(R.id.followButton);
        View fansButton = view.findViewById(R.id.fansButton);

        TextView followCount = (TextView) view.findViewById(R.id.followCount);
        TextView fansCount = (TextView) view.findViewById(R.id.fansCount);

        UserStatBean userStatBean = ContextManager.getInstance().getUserStat();

        if(userStatBean!=null){
            // String concatenation turns the numeric counts into display text.
            followCount.setText(""+userStatBean.getFollowCount());
            fansCount.setText(""+userStatBean.getFansCount());
        }else{
            followCount.setText("0");
            fansCount.setText("0");
        }


        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlowUtil.startFollows(getIContext(), ContextManager.getInstance().getUser().getId());

                LogUtil.logEvent(getContext(), "5_26");
            }
        });

        fansButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlowUtil.startFans(getIContext(), ContextManager.getInstance().getUser().getId());

                LogUtil.logEvent(getContext(), "5_25");
            }
        });

    }


    /**
     * Each recognised name is handled on the UI thread. A user update rebuilds the whole screen,
     * message events refresh the badge, and user-state or follow events refresh the counts. Any
     * other name is ignored.
     */
    @Override
    public void onNotification(String notificationName, Object param) {
        if("NOTIFICATION_USER_UPDATE".equals(notificationName)){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View view = getView();
                    // The view can be gone by the time the posted runnable runs, so it is checked
                    // again here.
                    if(view!=null) {
                        reloadView(view);
                    }
                }
            });
        }else if("NOTIFICATION_MESSAGE_NEW".equals(notificationName) || "NOTIFICATION_MESSAGE_UPDATE".equals(notificationName)){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reloadBadge();
                }
            });
        }else if("NOTIFICATION_USER_STATE_UPDATE".equals(notificationName) || "NOTIFICATION_FOLLOW_UPDATE".equals(notificationName)){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reloadUserState();
                }
            });
        }
    }

    @Override
    protected void onPickPhotoFinish(int threadId, int resultCode, String filename) {
        // Only a successful pick uploads anything. A cancelled or failed pick leaves the screen
        // untouched and shows no loading indicator.
        if(resultCode==Activity.RESULT_OK){
            showActivityLoading();
            ContextManager.getInstance().requestModifyUserPhotoAsync(getActivity(), filename, new ActionTask.ResultCallback<ResponseBean>() {

                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, final ResponseBean result) {
                    // The loading indicator is hidden before the result is checked, so it
                    // disappears on both success and failure.
                    hideLoading();
                    if(response.isSuccess()){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // After a successful upload the whole screen is rebuilt, so the
                                // avatar is loaded again from the user that ContextManager now
                                // holds.
                                reloadView(getView());
                            }
                        });
                    }else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On failure, the response bean is passed to the shared
                                // network-error helper to show the error.
                                ViewUtil.showNetworkError(getContext(), result);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Menu clicks are matched by item title against this same array, so the three titles must stay
     * distinct. The third entry is the logout action.
     */
    private void showMore(View anchor){
        final String[] titles = new String[]{
                "建议反馈",
                "关于我们",
                "退出当前账号"
        };

        com.talrizo.core.util.ViewUtil.showPopupMenu(anchor, titles, new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String action = item.getTitle().toString();
                if(titles[0].equals(action)){
                    FlowUtil.startFeedback(getContext(), null);
                }else if(titles[1].equals(action)){
                    FlowUtil.startAbout(getContext());
                }else if(titles[2].equals(action)){
                    // Logout order: the precheck notification goes out while the real user is
                    // still set. Then resources are cleared, the user is reset to the fake user
                    // and stored, and resources are re-initialised. Finally this screen is rebuilt
                    // in its guest state, and NOTIFICATION_LOGOUT is sent last.
                    NotificationCenter.getInstance().notify("NOTIFICATION_LOGOUT_PRECHECK", null);
                    AppHelper.clearResource(getApplicationContext());
                    ContextManager.getInstance().resetToFakeUser();
                    ContextManager.getInstance().store(getContext());
                    FlowUtil.initResource(getApplicationContext());
                    reloadView(getView());
                    NotificationCenter.getInstance().notify("NOTIFICATION_LOGOUT", null);
                }
                // Returning true marks every click as handled, including titles that match none of
                // the three entries.
                return true;
            }
        });
    }

}
