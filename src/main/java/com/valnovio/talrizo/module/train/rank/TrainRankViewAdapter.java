/*
 * Shows a ranked list of follow-training entries, one row per entry, with rank, trained minutes,
 * avatar and a decorated user name. setTrainings replaces the list and starts loadUserInfo, which
 * asks UserManager for any users or user stats missing from its cache. bindViewHolder reads only
 * that cache, so rows first render with blank or partial user data and are redrawn when a query
 * succeeds. RecyclerView calls reach the typed newViewHolder and bindViewHolder through the two
 * overrides at the end.
 */
package com.valnovio.talrizo.module.train.rank;

import android.content.Context;
import com.talrizo.core.network.action.ActionTask;
import androidx.recyclerview.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.App;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.bean.FollowTrainingBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserStatBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserStatsResponseBean;
import com.talrizo.core.bean.response.UsersResponseBean;
import com.talrizo.core.business.alias.AliasManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.ViewHolder;
import com.talrizo.core.ui.recyclerview.ViewHolderAdapter;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class TrainRankViewAdapter extends ViewHolderAdapter {
    /**
     * Row views are looked up in field initializers, which Java runs after super(p, resId)
     * returns, so findView works on whatever the base constructor has set up.
     */
    static class XViewHolder extends ViewHolder {
        TextView indexView = (TextView) findView(R.id.rankIndex);
        LazyLoadingImageView avatarView = (LazyLoadingImageView) findView(R.id.userAvatar);
        TextView nameView = (TextView) findView(R.id.userName);
        TextView descView = (TextView) findView(R.id.rankDesc);

        ImageView identifierView = (ImageView) findView(R.id.userIdentifier);

        public XViewHolder(ViewGroup p, int resId) {
            super(p, resId);
        }
    }

    /**
     * Backing list in rank order; a row position is a direct index into it, and the same list
     * object is cleared and refilled rather than replaced.
     */
    List<FollowTrainingBean> followTrainings = new ArrayList<FollowTrainingBean>();

    // Fetches users and user stats that are not cached yet, then refreshes the list
    private void loadUserInfo() {
        // Cache checks and request setup run on a background queue; an empty id list sends no
        // request, so when everything is already cached nothing is fetched and no refresh follows.
        BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
            public void run() {
                List<Long> listU = new ArrayList<Long>();
                List<Long> listS = new ArrayList<Long>();
                for (FollowTrainingBean b : followTrainings) {
                    if (UserManager.getInstance().getCachedUser(b.getUserId()) == null) {
                        listU.add(b.getUserId());
                    }
                    if (UserManager.getInstance().getCachedUserStat(b.getUserId()) == null) {
                        listS.add(b.getUserId());
                    }
                }
                Context context = App.currentApp().getApplicationContext();
                // The user and stat queries run independently, so the list may be redrawn twice,
                // once per successful response; a failed response leaves rows as they were, with
                // no retry.
                if (listU.size() > 0) {
                    UserManager.getInstance().queryUsers(context, listU, new ActionTask.ResultCallback<UsersResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest request, ActionResponse response, UsersResponseBean resp) {
                            if (ResponseBean.isSuccess(resp)) {
                                // notifyDataSetChanged is posted to the UI thread rather than
                                // called directly from the network callback.
                                MainThreadUtil.runOnUiThread(new Runnable() {
                                    public void run() {
                                        notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    });
                }
                if (listS.size() > 0) {
                    UserManager.getInstance().queryUserStats(context, listS, new ActionTask.ResultCallback<UserStatsResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest request, ActionResponse response, UserStatsResponseBean resp) {
                            if (ResponseBean.isSuccess(resp)) {
                                MainThreadUtil.runOnUiThread(new Runnable() {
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

    @Override
    public int getCount() {
        return this.followTrainings.size();
    }

    public XViewHolder newViewHolder(ViewGroup p, int itemViewType) {
        XViewHolder vh = new XViewHolder(p, R.layout.train_rank_item);
        return vh;
    }

    @Override
    public Object getItem(int position) {
        return getTraining(position);
    }

    /**
     * Uses only cached data: a user not loaded yet gives a null avatar and an empty name, and the
     * row fills in after one of loadUserInfo's refreshes.
     */
    public void bindViewHolder(XViewHolder holder, int position) {
        FollowTrainingBean training = getTraining(position);
        UserBean user = UserManager.getInstance().getCachedUser(training.getUserId());
        UserStatBean stat = UserManager.getInstance().getCachedUserStat(training.getUserId());

        // Rank is 1-based: position 0 shows "1".
        holder.indexView.setText("" + (position + 1));
        // Integer division truncates: a total of 125 shows 2 with the minutes suffix, and anything
        // below 60 shows 0.
        holder.descView.setText(training.getTotalTime()/60 + "分钟");
        holder.avatarView.loadImage(user != null ? user.getAvatar(): null, "small2");
        SpannableStringBuilder nameText = new SpannableStringBuilder();
        if (user != null) {
            nameText.append(user.getUsername());
            // The color span covers only the username appended so far, and
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the alias appended afterwards from taking the color.
            if (UserStatBean.isV(stat)) {
                nameText.setSpan(new ForegroundColorSpan(0xffff5566), 0, nameText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            String alias = AliasManager.getInstance().getAlias(user.getId());
            // Blank or whitespace-only aliases are skipped; otherwise the name reads, for example,
            // Ann(Coach).
            if (alias != null && alias.trim().length() > 0) {
                nameText.append("(" + alias + ")");
            }
        }
        holder.nameView.setText(nameText);
        ViewUtil.setUserIdentifier(holder.identifierView, user);
    }

    /**
     * A null argument leaves the list empty; loadUserInfo still runs, but with no entries it sends
     * nothing.
     */
    public void setTrainings(List<FollowTrainingBean> trains) {
        this.followTrainings.clear();
        if (trains != null) {
            this.followTrainings.addAll(trains);
        }
        loadUserInfo();
    }

    public FollowTrainingBean getTraining(int position) {
        return followTrainings.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((XViewHolder) holder, position);
    }

    /**
     * The int argument is the view type despite its name; newViewHolder ignores it, so every row
     * uses train_rank_item.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        return newViewHolder(viewGroup, position);
    }
}
