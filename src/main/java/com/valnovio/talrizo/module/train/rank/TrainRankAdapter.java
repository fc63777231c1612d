/*
 * Shows a ranked list of follow-training entries in which each row has its 1-based position, total
 * time in minutes, an avatar, the user's name and an identifier icon. Rows are bound only from
 * UserManager's user and user-state caches, so the name stays empty until the user is cached.
 * setFollows refills the list, refreshes the rows, then starts a background pass that collects the
 * ids missing from either cache and queries them. Each successful query posts a full refresh to
 * the UI thread, so the rows rebind from the now-filled cache.
 */
package com.valnovio.talrizo.module.train.rank;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.bean.FollowTrainingBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserStatBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserStatsResponseBean;
import com.talrizo.core.bean.response.UsersResponseBean;
import com.talrizo.core.business.addressbook.AddressBookManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class TrainRankAdapter extends ItemAdapter<TrainRankAdapter.TrainRankViewHolder> {
 /**
  * Looks up the row's views by id once, when the holder is created from the inflated layout.
  */
 static class TrainRankViewHolder extends BaseViewHolder {
        TextView indexView;
        LazyLoadingImageView avatarView ;
        TextView nameView;
        TextView descView;
        ImageView identifierView;

        public TrainRankViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);

            indexView = (TextView)findViewById(R.id.rankIndex);
            avatarView = (LazyLoadingImageView)findViewById(R.id.userAvatar);
            nameView = (TextView)findViewById(R.id.userName);
            descView = (TextView)findViewById(R.id.rankDesc);
            identifierView = (ImageView)findViewById(R.id.userIdentifier);
        }
    }

    /**
     * The adapter owns this list. setFollows refills it in place and never swaps the reference;
     * the background lookup iterates a copy taken on the calling thread.
     */
    List<FollowTrainingBean> follows = new ArrayList<FollowTrainingBean>();

    @Override
    public int getRowCount() {
        // The count is 0 until setFollows has been called with a non-empty list.
        return follows.size();
    }

    public void setFollows(List<FollowTrainingBean> follows) {
        // Clearing and re-adding keeps the same list object, and a null argument simply leaves the
        // list empty.
        this.follows.clear();
        if (follows != null) {
            this.follows.addAll(follows);
        }
        // Rows refresh first with whatever is cached, and then the lookup runs; every call starts
        // a new background pass over its own snapshot.
        notifyDataSetChanged();
        queryMissingUserInfo();
    }

    @Override
    public FollowTrainingBean getItem(int position) {
        return follows.get(position);
    }

    @Override
    public void onBindViewHolder(TrainRankViewHolder vh, int position) {
        FollowTrainingBean fs = getItem(position);
        // Either lookup may return null. Binding never triggers a fetch and relies on
        // queryMissingUserInfo having filled the cache.
        UserBean userInfo = UserManager.getInstance().getCachedUser(fs.getUserId());
        UserStatBean uinfo = UserManager.getInstance().getCachedUserState(fs.getUserId());

        // The position is shown 1-based, so row 0 displays "1".
        vh.indexView.setText(""+(position+1));
        // Integer division truncates, so a total of 150 displays as "2分钟".
        vh.descView.setText((fs.getTotalTime()/60)+"分钟");
        vh.avatarView.setImageId(userInfo == null ? null : userInfo.getAvatar(), "small2");

        // The name stays empty when the user is not yet cached.
        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (userInfo != null) {
            sb.append(userInfo.getUsername());
            boolean isV= UserStatBean.isV(uinfo);

            if (isV) {
                // The span is set before the contact is appended, so it colours only the username.
                // For "Ann" it covers 0..3, and an appended "(Bob)" stays uncoloured because
                // exclusive spans do not grow.
                sb.setSpan(new ForegroundColorSpan(0xffff5566), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            String contact = AddressBookManager.getInstance().getContactName(userInfo.getId());
            // Blank contact names are skipped, and a non-blank name is appended untrimmed inside
            // parentheses.
            if (contact != null && contact.trim().length() > 0) {
                sb.append("(" + contact + ")");
            }
        }
        vh.nameView.setText(sb);

        // This runs even when userInfo is null, so the identifier view is updated on every bind.
        ViewUtil.updateUserIdentifier(vh.identifierView, userInfo);
    }

    @Override
    public TrainRankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TrainRankViewHolder(parent, R.layout.train_rank_item);
    }

    // Fetches users and user states that are not cached yet, then refreshes the list
    private void queryMissingUserInfo() {
        // The copy is taken on the calling thread, before the task is queued, so later setFollows
        // calls cannot change what this pass iterates.
        final List<FollowTrainingBean> snapshot = new ArrayList<>(follows);
        BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
            @Override
            public void run() {
                // Users and user states are cached separately, so the same id can land in one
                // list, both lists or neither.
                List<Long> userIds = new ArrayList<>();
                List<Long> uinfoUserIds = new ArrayList<>();
                // An id that appears in several entries is added once per entry.
                for(FollowTrainingBean fs : snapshot) {
                    if (UserManager.getInstance().getCachedUser(fs.getUserId()) == null) {
                        userIds.add(fs.getUserId());
                    }

                    if (UserManager.getInstance().getCachedUserState(fs.getUserId()) == null) {
                        uinfoUserIds.add(fs.getUserId());
                    }
                }

                // The application context is used, not one tied to a screen.
                Context context = AppManager.getInstance().getAppContext();
                // No request is sent when every user is already cached.
                if (userIds.size()>0) {
                    UserManager.getInstance().queryUsers(context, userIds, new ActionTask.ResultCallback<UsersResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest request, ActionResponse actionResponse, UsersResponseBean response) {
                            // A failed response is ignored, and the missing entries are retried
                            // only on the next setFollows.
                            if (ResponseBean.isSuccess(response)) {
                                // Adapter notifications are posted to the UI thread, where
                                // RecyclerView expects them.
                                MainThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    });
                }

                // This request runs independently of the users query. Either may finish first, and
                // each success triggers its own full refresh.
                if (uinfoUserIds.size()>0) {
                    UserManager.getInstance().queryUserStates(context, uinfoUserIds, new ActionTask.ResultCallback<UserStatsResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest request, ActionResponse actionResponse, UserStatsResponseBean response) {
                            if (ResponseBean.isSuccess(response)) {
                                MainThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }
}
