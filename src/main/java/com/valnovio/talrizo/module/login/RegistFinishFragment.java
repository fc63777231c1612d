/*
 * Shows up to six recommended users after registration, lets the user follow them one at a time or
 * all at once, and then leaves through the host activity. init fills the adapter from
 * UserManager's cached recommendations and fetches fresh ones only when that list is empty. Each
 * fetch spins a progress view, and a successful fetch with no rows starts a short countdown that
 * enters the main screen by itself. The adapter reads user details and follow states from
 * UserManager's cache on every bind, queries the ones that are missing, and redraws when those
 * queries or follow requests succeed.
 */
package com.valnovio.talrizo.module.login;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserStatBean;
import com.talrizo.core.bean.response.RecommendUserBean;
import com.talrizo.core.bean.response.RecommendUserResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserStatsResponseBean;
import com.talrizo.core.bean.response.UsersResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.ScheduledTask;
import com.talrizo.core.util.TaskScheduler;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.entry.splash.SplashActivity;

import java.util.ArrayList;
import java.util.List;

public class RegistFinishFragment extends BaseFragmentPh {
    @BindView(R.id.listView)
    RecyclerView listView;

    /**
     * Created with the fragment, so its row height is computed once from the display metrics at
     * construction time.
     */
    RecommendUserAdapter adapter = new RecommendUserAdapter();

    /**
     * Holds the spinner animator so that a new fetch or a finished fetch can cancel the running
     * one.
     */
    ObjectAnimator progressAnimator;
    /**
     * Holds the countdown that enters the main screen. It is cancelled in startCountdown,
     * enterMainScreen and onDestroy, so at most one runs and none outlives the fragment.
     */
    ScheduledTask countdownTask;

    @Override
    protected void init(Bundle savedInstanceState) {
        findViewById(R.id.enterButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                enterMainScreen();
            }
        });
        findViewById(R.id.refresh).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRecommendUsers2();
            }
        });
        findViewById(R.id.followAll).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                followAllUsers();
            }
        });

        listView.setBoundsEnable(false);
        listView.setAdapter(adapter);
        // Shows the cached recommendations at once, without waiting for the network.
        // setRecommendUsers keeps at most six of them and queries any user data that is not
        // cached.
        adapter.setRecommendUsers(UserManager.getInstance().getRecommendUsersCopy(false));
        adapter.notifyDataSetChanged();

        // Fetches only when the cache gave nothing; otherwise a fresh list comes only from the
        // refresh button or after everything is followed.
        if ( adapter.getRowCount()==0) {
            loadRecommendUsers2();
        }

        // Once every shown user is followed, a new batch is loaded so the list is not left with
        // nothing to follow.
        adapter.allFollowedListener = new OnAllFollowedListener() {
            @Override
            public void onAllFollowed() {
                loadRecommendUsers2();
            }
        };

        TextView enterButton = (TextView) findViewById(R.id.enterButton);
        // The button text depends on whether the fragment is hosted by SplashActivity or by
        // another activity.
        enterButton.setText(getActivity() instanceof SplashActivity ? "进入训练" : "立刻进入");

    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {

    }

    /**
     * Sends a single request for all shown user ids. It does nothing on an empty list, so no
     * loading dialog is shown for zero users.
     */
    private void followAllUsers() {
        if (adapter.getRowCount()>0) {
            showActivityLoading();
            UserManager.getInstance().requestFollowUsers(getContext(), adapter.getAllUserIds(), new ActionTask.ResultCallback<ResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean id) {
                    dismissActivityLoading();
                    // On success the rows are redrawn to show the new follow state, and a fresh
                    // batch is requested. On failure the list is kept and an error is shown.
                    if (ResponseBean.isSuccess(id)) {
                        adapter.refreshOnUiThread();
                        loadRecommendUsers2();
                    }
                    else {
                        showNetworkError(id);
                    }
                }
            });
        }
    }

    /**
     * The 6 passed to loadRecommendUsers matches the adapter's cap in setRecommendUsers and the
     * refresh threshold below.
     */
    private void loadRecommendUsers2() {
        startProgressAnimation();
        // The start time lets the callback delay hiding the spinner so that it turns for at least
        // 500 ms.
        long time = System.currentTimeMillis();
        UserManager.getInstance().loadRecommendUsers(getContext(), 6, new ActionTask.ResultCallback<RecommendUserResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, final RecommendUserResponseBean id) {
                // Delay is 500 minus the elapsed time, floored at 0. For example, a reply after
                // 120 ms waits 380 ms, and a reply after 700 ms runs at once. The spinner stops
                // even when the request fails.
                MainThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        stopProgressAnimation();
                        if (ResponseBean.isSuccess(id)) {
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Rereads the recommendations from UserManager's cache rather
                                    // than from the response bean.
                                    adapter.setRecommendUsers(UserManager.getInstance().getRecommendUsersCopy(false));
                                    adapter.notifyDataSetChanged();
                                    int rowCount = adapter.getRowCount();
                                    // An empty successful result leaves nothing to do here, so the
                                    // automatic exit countdown starts.
                                    if (rowCount==0) {
                                        startCountdown();
                                    }
                                    // Refresh is hidden when fewer than six users came back, since
                                    // a short batch suggests there are no more to offer.
                                    findViewById(R.id.refresh).setVisibility(rowCount<6 ? View.INVISIBLE : View.VISIBLE);
                                }
                            });
                        }
                    }
                }, Math.max(0, 500-(System.currentTimeMillis()-time)));
            }
        });
    }

    /**
     * Shows the no-result view and disables refresh, so a reload cannot run alongside the
     * countdown.
     */
    private void startCountdown() {
        setNoResultVisibility(true);
        findViewById(R.id.refresh).setEnabled(false);
        if (countdownTask!=null) {
            countdownTask.cancel();
        }
        // Each run lowers remaining by one before showing it. Starting from 3, the texts are 2, 1
        // and 0, and the run that reaches 0 cancels itself and enters the main screen.
        countdownTask = new ScheduledTask() {
            long remaining = 3;
            @Override
            public void run() {
                try {
                    remaining -= 1;

                    // remaining is read when this runnable executes, so the text shows the value
                    // current at that moment.
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setNoResultText(""+remaining);
                        }
                    });
                    if (remaining <=0) {
                        this.cancel();
                        enterMainScreen();
                    }
                }
                catch (Exception e) {
                }
            }
        };
        // Scheduled with the arguments 0 and 1000.
        TaskScheduler.schedule(countdownTask, 0, 1000);
    }

    public void startProgressAnimation(){
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cancels any earlier animator first so that two rotations never drive the same
                // view.
                if (progressAnimator!=null) {
                    progressAnimator.cancel();
                }
                // Rotates the progressBar view from 0 to 359.5 degrees every 500 ms, restarting
                // without end until stopProgressAnimation cancels it.
                progressAnimator = ObjectAnimator.ofFloat(findViewById(R.id.progressBar), "rotation", 0, 359.5f);
                progressAnimator.setDuration(500);
                progressAnimator.setRepeatMode(ObjectAnimator.RESTART);
                progressAnimator.setRepeatCount(ObjectAnimator .INFINITE);
                progressAnimator.start();
            }
        });
    }

    /**
     * Cleared to null so that a later start does not cancel a finished animator again.
     */
    public void stopProgressAnimation(){
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressAnimator!=null) {
                    progressAnimator.cancel();
                    progressAnimator = null;
                }
            }
        });
    }

    public interface OnAllFollowedListener {
        void onAllFollowed();
    }
    /**
     * Holds at most six recommendations and binds each one from UserManager's cached user and
     * follow state, not from the bean alone.
     */
    static class RecommendUserAdapter extends ItemAdapter<RecommendUserViewHolder> {
        /**
         * Height in pixels given to both border views of every row. It is set in the constructor
         * and reused on each bind.
         */
        int itemHeight = 0;
        RecommendUserAdapter() {
            super();
            Context context = AppManager.getInstance().getAppContext();
            int margin = ViewUtil.dipToPx(context, 2);
            int maxMargin = ViewUtil.dipToPx(context, 12);

            // Border height so that six rows fit the screen, clamped between 2dp and 12dp
            int statusBarHeight = ViewUtil.dipToPx(context, 269);
            int heightPixels = context.getResources().getDisplayMetrics().heightPixels;
            // Assuming dipToPx multiplies by 3 on a 1920-pixel screen: 269 dp is 807 px, six 40 dp
            // rows are 720 px, and (1920-807-720)/12 is 32 px. That lies between 6 and 36, so
            // itemHeight is 32. A negative result clamps to the 2 dp margin.
            int h = ViewUtil.dipToPx(context, 40)*6;
            int borderH = (heightPixels-statusBarHeight-h)/12;

            int borderM = Math.max(margin, Math.min(borderH, maxMargin));

            itemHeight = borderM;

        }
        /**
         * Set by the fragment. follow calls it only when it is non-null, after a successful follow
         * leaves every shown user followed.
         */
        OnAllFollowedListener allFollowedListener;
        List<RecommendUserBean> recommendUsers = new ArrayList<>();

        @Override
        public int getRowCount() {
            return recommendUsers.size();
        }

        List<Long> getAllUserIds() {
            List<Long> ids = new ArrayList<>(recommendUsers.size());
            for(RecommendUserBean bean : recommendUsers) {
                ids.add(bean.getUserId());
            }
            return ids;
        }

        /**
         * Replaces the list in place with the first six entries of beans. A null argument gives an
         * empty list. The caller must still call notifyDataSetChanged.
         */
        public void setRecommendUsers(List<RecommendUserBean> beans) {
            recommendUsers.clear();
            if (beans!=null) {
                for(int i=0; i<beans.size(); i++) {
                    if (i>=6) {
                        break;
                    }
                    RecommendUserBean b = beans.get(i);
                    recommendUsers.add(b);
                }
            }
            queryMissingUsers();
        }

        @Override
        public RecommendUserBean getItem(int position) {
            return recommendUsers.get(position);
        }

        /**
         * user and userState may be null until queryMissingUsers fills the cache. In that case the
         * name and avatar get null, and the sex icon is transparent.
         */
        @Override
        public void onBindViewHolder(RecommendUserViewHolder holder, int rowIndex) {
            final RecommendUserBean item = getItem(rowIndex);
            UserBean user = UserManager.getInstance().getCachedUser(item.getUserId());
            final UserStatBean userState = UserManager.getInstance().getCachedUserState(item.getUserId());
            holder.avatarView.setImageId(user!=null? user.getAvatar() : null, "medium2");
            holder.userNameView.setText(user!=null? user.getUsername() : null);
            holder.descView.setText(item.getReason());
            holder.descView.setVisibility(item.getReason()!=null && item.getReason().trim().length()>0 ? View.VISIBLE : View.GONE);
            holder.sexView.setImageResource(UserBean.isFemale(user) ? R.drawable.female : (UserBean.isMale(user) ? R.drawable.male : R.drawable.transparent));
            holder.followButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    follow(v.getContext(), userState);
                }
            });
            // Without a cached state, following is impossible, so the button is hidden. When the
            // user is already followed, it stays visible but disabled.
            holder.followButton.setVisibility(userState!=null ? View.VISIBLE : View.GONE);
            holder.followButton.setEnabled(userState!=null && !UserStatBean.isFollowed(userState));
            holder.followButton.setText(UserStatBean.isFollowed(userState) ? "已关注" : "+关注");

            // Both borders get the computed itemHeight on every bind, since recycled views may
            // come from another layout pass.
            holder.borderTopView.getLayoutParams().height = itemHeight;
            holder.borderTopView.requestLayout();
            holder.borderBottomView.getLayoutParams().height = itemHeight;
            holder.borderBottomView.requestLayout();

            holder.avatarView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlowUtil.startUserProfile(AppUtil.getIContext(v.getContext()), item.getUserId());
                }
            });
        }

        @Override
        public RecommendUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecommendUserViewHolder(parent, R.layout.regist_finish_item);
        }


        /**
         * Does nothing when the state is null. On success it redraws the rows and checks whether
         * every shown user is now followed.
         */
        private void follow(Context context, final UserStatBean userState) {
            if (userState!=null) {
                UserManager.getInstance().requestFollowUser(context, userState, new ActionTask.ResultCallback<ResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean id) {
                        if (ResponseBean.isSuccess(id)) {
                            refreshOnUiThread();
                            if (isAllFollowed()) {
                                if (allFollowedListener!=null) {
                                    allFollowedListener.onAllFollowed();
                                }
                            }
                        }
                    }
                });
            }
        }

        /**
         * Collects the ids whose user or state is not cached and sends one batch query per kind.
         * Each success triggers a full redraw. Any exception is swallowed, so the list still shows
         * with partial data.
         */
        private void queryMissingUsers() {
            try {

                List<Long> userIds = new ArrayList<>();
                List<Long> stateIds = new ArrayList<>();
                List<Long> ttIds = new ArrayList<>();
                for(RecommendUserBean b : recommendUsers) {
                    if (UserManager.getInstance().getCachedUser(b.getUserId())==null) {
                        userIds.add(b.getUserId());
                    }
                    if (UserManager.getInstance().getCachedUserState(b.getUserId())==null){
                        stateIds.add(b.getUserId());
                    }
                    if (UserManager.getInstance().getCachedUserTrainingState(b.getUserId())==null) {
                        ttIds.add(b.getUserId());
                    }
                }
                final Context context = AppManager.getInstance().getAppContext();
                if (userIds.size()>0) {
                    UserManager.getInstance().queryUsers(context, userIds, new ActionTask.ResultCallback<UsersResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest request, ActionResponse response, UsersResponseBean id) {
                            if (ResponseBean.isSuccess(id)) {
                                refreshOnUiThread();
                            }
                        }
                    });
                }
                if (stateIds.size()>0 ) {
                    UserManager.getInstance().queryUserStates(context, stateIds, new ActionTask.ResultCallback<UserStatsResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest request, ActionResponse response, UserStatsResponseBean id) {
                            if (ResponseBean.isSuccess(id)) {
                                refreshOnUiThread();
                            }
                        }
                    });
                }
            }
            catch (Exception e) {
            }
        }

        /**
         * Counts a user as not followed when its state is missing. An empty list returns true, and
         * any exception returns false.
         */
        private boolean isAllFollowed() {
            try {
                for(RecommendUserBean b : recommendUsers) {
                    UserStatBean orignalState = UserManager.getInstance().getCachedUserState(b.getUserId());
                    if (orignalState==null || !UserStatBean.isFollowed(orignalState)){
                        return false;
                    }
                }
                return true;
            }
            catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * Each field is looked up once when the holder is built from regist_finish_item.
     */
    static class RecommendUserViewHolder extends BaseViewHolder {
        LazyLoadingImageView avatarView = (LazyLoadingImageView) findViewById(R.id.avatar);
        TextView userNameView = (TextView) findViewById(R.id.userName);
        TextView descView = (TextView) findViewById(R.id.desc);
        ImageView sexView = (ImageView) findViewById(R.id.sex);
        TextView followButton = (TextView) findViewById(R.id.follow);
        View borderTopView = findViewById(R.id.borderTop);
        View borderBottomView = findViewById(R.id.borderBottom);

        public RecommendUserViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.regist_finish, container, false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides a loading dialog that followAllUsers may have left open if the fragment stops
        // before the reply.
        dismissActivityLoading();
    }

    @Override
    public void onDestroy() {
        // Cancelling here stops a pending countdown from calling enterMainScreen after the
        // fragment is gone.
        if (countdownTask!=null) {
            countdownTask.cancel();
        }
        super.onDestroy();
    }

    public interface OnRegistFinishListener {
        void onRegistFinish();
    }

    /**
     * Cancels the countdown first, so the automatic exit cannot run again after a manual tap.
     */
    void enterMainScreen() {
        if (countdownTask!=null) {
            countdownTask.cancel();
        }
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the host activity does not implement OnRegistFinishListener, the cast
                    // throws and is swallowed, so nothing happens.
                    OnRegistFinishListener l = (OnRegistFinishListener) getActivity();
                    l.onRegistFinish();
                }
                catch (Exception e) {
                }
            }
        });
        // This call is not ordered after the listener call above, which runs through
        // runOnUiThread.
        ContextManager.getInstance().updateUserState(AppManager.getInstance().getAppContext() , null );
    }
}
