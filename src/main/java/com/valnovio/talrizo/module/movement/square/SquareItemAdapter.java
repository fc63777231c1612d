/*
 * Shows feed entries as structured-training cards with the author, title, summary, play count,
 * rating, colored label tags and update date, and opens the plan preview when a card is tapped.
 * Five flags, changed through setters, choose which optional parts appear and are passed into the
 * static updateStItem on each bind. setStFeed, setStFeeds and addStFeed change the row list, and
 * each call runs queryMissingData. That method requests users and structured trainings that are
 * not cached yet, and after a successful user load it redraws, so rows then show avatars and
 * names. getLastId and getOffset expose the current list end and the stored offset.
 */
package com.valnovio.talrizo.module.movement.square;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.ColorPalette;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UsersResponseBean;
import com.talrizo.core.bean.struct.response.StructuredTrainingsResponseBean;
import com.talrizo.core.business.movement.MovementManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.data.UniqueList;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.RatingBar;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.TimeUtils;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.ArrayList;
import java.util.List;

public class SquareItemAdapter extends ItemAdapter<SquareItemAdapter.SquareItemViewHolder> {

    private int offset;
    private List<FeedBean> feeds = new ArrayList<FeedBean>();

    private boolean showUser = true;
    private boolean showLabels = true;
    private boolean showPlayCountAtLine1 = true;
    private boolean showPlayCountAtLine2 = false;
    private boolean showUpdateTime = true;



    // Loads users and structured trainings that are not cached yet
    private void queryMissingData() {
        // Scans every feed on each call and skips ids that are already cached, so only
        // still-missing users and trainings are requested.
        final UniqueList<Long> missingUserIds = new UniqueList<Long>();
        final UniqueList<Long> missingStIds = new UniqueList<Long>();
        for(FeedBean fb : feeds) {
            if(UserManager.getInstance().getCachedUser(fb.getUserId())==null) {
                missingUserIds.add(fb.getUserId());
            }
            if(fb.getStId()!=0 && MovementManager.getInstance().getSt(fb.getStId())==null) {
                missingStIds.add(fb.getStId());
            }
        }
        // 0L boxes to Long, so this removes the id value 0, not the element at index 0.
        missingUserIds.remove(0L);
        missingStIds.remove(0L);

        if(missingUserIds.size()>0) {
            UserManager.getInstance().queryUsers(AppManager.getInstance().getAppContext(), missingUserIds, new ActionTask.ResultCallback<UsersResponseBean>() {
                @Override
                public void actionFinished(ActionRequest action, ActionResponse actionResponse, UsersResponseBean responseBean) {
                    if(ResponseBean.isSuccess(responseBean)) {
                        // Posted to the UI thread because adapter notifications must happen there.
                        // The rebind then finds the newly cached users and fills in avatar and
                        // name.
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SquareItemAdapter.this.notifyDataSetChanged();
                            }
                        });
                    }
                }
            });
        }
        if(missingStIds.size()>0) {
            MovementManager.getInstance().queryStructedTrainings(AppManager.getInstance().getAppContext(), missingStIds, new ActionTask.ResultCallback<StructuredTrainingsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest action, ActionResponse actionResponse, StructuredTrainingsResponseBean responseBean) {

                }
            });
        }
    }





    /**
     * Binds a plain View outside the RecyclerView path. The holder is created once through the
     * private constructor, stored under tag_view_holder and reused on later calls for the same
     * view.
     */
    public static final void updateStItem(final View convertView, FeedBean feed, boolean showUser, boolean showLabels, boolean showPlayCountAtLine1, boolean showPlayCountAtLine2, boolean showUpdateTime) {
        Object holder_ = convertView.getTag(R.id.tag_view_holder);
        SquareItemViewHolder holder;
        if (holder_ instanceof SquareItemViewHolder) {
            holder = (SquareItemViewHolder) holder_;
        } else {
            holder = new SquareItemViewHolder(convertView);
            convertView.setTag(R.id.tag_view_holder, holder);
        }
        updateStItem(holder, feed, showUser, showLabels, showPlayCountAtLine1, showPlayCountAtLine2, showUpdateTime);
    }


    /**
     * A null list adds nothing but still runs the scan. Callers must notify the adapter of the
     * appended rows themselves, because only a successful user load triggers a redraw here.
     */
    public void addStFeed(List<FeedBean> feedPlays) {
        if (feedPlays != null) {
            feeds.addAll(feedPlays);
        }
        queryMissingData();
    }

    @Override
    public int getRowCount() {
        return feeds.size();
    }

    public long getLastId() {
        // Returns 0 when the list is empty.
        return feeds.size() > 0 ? feeds.get(feeds.size() - 1).getId() : 0;
    }

    public int getOffset() {
        return offset;
    }

    @Override
    public Object getItem(int index) {
        return feeds.get(index);
    }

    public void setShowLabels(boolean showLabels) {
        this.showLabels = showLabels;
    }

    public void setShowPlayCountAtLine1(boolean showPlayCountAtLine1) {
        this.showPlayCountAtLine1 = showPlayCountAtLine1;
    }

    public void setShowPlayCountAtLine2(boolean showPlayCountAtLine2) {
        this.showPlayCountAtLine2 = showPlayCountAtLine2;
    }

    public void setShowUpdateTime(boolean showUpdateTime) {
        this.showUpdateTime = showUpdateTime;
    }

    public void setShowUser(boolean showUser) {
        this.showUser = showUser;
    }

    public void setStFeed(int offset, List<FeedBean> feedPlays) {
        feeds.clear();
        addStFeed(offset, feedPlays);
    }

    /**
     * Unlike setStFeed, this resets offset to 0 before appending.
     */
    public void setStFeeds(List<FeedBean> plays) {
        feeds.clear();
        this.offset = 0;
        addStFeed(plays);
    }

    @Override
    public void onBindViewHolder(SquareItemViewHolder holder, int position) {
        updateStItem(holder, feeds.get(position), showUser, showLabels, showPlayCountAtLine1, showPlayCountAtLine2, showUpdateTime);
    }

    @Override
    public SquareItemViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return new SquareItemViewHolder(parent);
    }

    public void addStFeed(int offset, List<FeedBean> plays) {
        this.offset = offset;
        addStFeed(plays);
    }


    public static class SquareItemViewHolder extends BaseViewHolder {

        public SquareItemViewHolder(ViewGroup parent) {
            super(parent, R.layout.square_item);
        }

        private SquareItemViewHolder(View itemView) {
            super(itemView);
        }

        @BindView(R.id.itemAvatar)
        LazyLoadingImageView avatar;

        @BindView(R.id.itemName)
        TextView userName;

        @BindView(R.id.itemUserContainer)
        View userContainer;

        @BindView(R.id.itemTitle)
        TextView stTitle;

        @BindView(R.id.itemDesc)
        TextView stDesc;

        @BindView(R.id.itemPlayCount)
        TextView playCount;

        @BindView(R.id.itemPlayCount2)
        TextView playCount2;

        @BindView(R.id.itemRate)
        RatingBar ratingBar;

        @BindView(R.id.itemTags)
        ViewGroup itemTags;

        @BindView(R.id.itemUpdateTime)
        TextView updateTime;

    }


    public static final void updateStItem(final SquareItemViewHolder holder, final FeedBean feed, boolean showUser, boolean showLabels, boolean showPlayCountAtLine1, boolean showPlayCountAtLine2, boolean showUpdateTime) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (feed != null) {
                    FlowUtil.startStructedPlanPreview(AppUtil.getIContext(view.getContext()), feed, null);
                }
            }
        });

        // User data comes only from the cache. Until queryUsers succeeds, avatar and name are
        // bound empty.
        UserBean feedUser = feed != null ? UserManager.getInstance().getCachedUser(feed.getUserId()) : null;
        holder.avatar.setImageIdSmallRound(feedUser != null ? feedUser.getAvatar() : null);
        holder.userName.setText(feedUser != null ? feedUser.getUsername() : null);
        holder.stTitle.setText(feed!=null?feed.getStTitle():null);
        holder.stDesc.setText(feed!=null?feed.getStSummary():null);
        // Only the container's visibility depends on showUser. Avatar and name are filled in
        // either way.
        holder.userContainer.setVisibility(showUser ? View.VISIBLE : View.GONE);
        holder.playCount.setText(feed!=null?feed.getStPlayCount()+"人练过":null);
        holder.playCount2.setText(feed!=null?feed.getStPlayCount()+"人练过":null);
        // Each count line needs its own flag and a count above 0. With a count of 0, both lines
        // are GONE even when their flags are set.
        holder.playCount.setVisibility(showPlayCountAtLine1 && feed!=null && feed.getStPlayCount()>0 ?View.VISIBLE : View.GONE);
        holder.playCount2.setVisibility(showPlayCountAtLine2 && feed!=null && feed.getStPlayCount()>0 ?View.VISIBLE : View.GONE);
        // A null rating shows 5 steps. For a Float or Double, intValue truncates, so 4.8 shows 4.
        holder.ratingBar.setStep(feed!=null && feed.getStRating()!=null?feed.getStRating().intValue():5);
        // Must follow the playCount visibility set above, since it reads it. With line1 off and a
        // rating set, the bar is VISIBLE. With line1 on and a count of 12 it is GONE. With line1
        // on and a count of 0 it is INVISIBLE, which keeps its space.
        holder.ratingBar.setVisibility(!showPlayCountAtLine1 && feed!=null && feed.getStRating()!=null?View.VISIBLE:(holder.playCount.getVisibility()==View.VISIBLE?View.GONE:View.INVISIBLE));

        // split drops trailing empty strings, so "a,b," yields two labels. An empty label string
        // yields one empty label and still shows the tag row.
        String[] labels = showLabels && feed!=null && feed.getStLabel() != null ? feed.getStLabel().split(",") : null;
        if (labels != null && labels.length > 0) {
            // The colors depend on the label text's hash code and the label count, and colors[i]
            // is used for label i.
            int[] colors = ViewUtil.getRandomColors(feed.getStLabel().hashCode(), labels.length, ColorPalette.colors);
            for (int i = 0; i < labels.length; i++) {
                // Existing tag children are reused by position. New ones are inflated unattached,
                // so only they have a null parent and are added exactly once.
                View tagView = i < holder.itemTags.getChildCount() ? holder.itemTags.getChildAt(i) : LayoutInflater.from(holder.itemView.getContext()).inflate(R.layout.square_item_tag, holder.itemTags, false);
                if (tagView.getParent() == null) {
                    holder.itemTags.addView(tagView);
                }
                tagView.setVisibility(View.VISIBLE);

                String label = labels[i] != null ? labels[i] : "";
                TextView tagText = (TextView) tagView.findViewById(R.id.tagText);
                tagText.setTextColor(colors[i]);
                Drawable bg = tagView.getBackground();
                // The 1dp outline gets the text's color only when the background is a
                // GradientDrawable.
                if (bg != null && bg instanceof GradientDrawable) {
                    ((GradientDrawable) bg).setStroke(ViewUtil.dipToPx(holder.itemTags.getContext(), 1), colors[i]);
                }
                tagText.setText(label);
            }
            // 隐藏残留的view
            for (int i = labels.length; i < holder.itemTags.getChildCount(); i++) {
                // These children stay attached so that a later bind with more labels can reuse
                // them.
                holder.itemTags.getChildAt(i).setVisibility(View.GONE);
            }

            holder.itemTags.setVisibility(View.VISIBLE);
        } else {
            holder.itemTags.setVisibility(View.GONE);
        }

        // The date text is set whenever a date exists, but it is shown only when showUpdateTime is
        // also true.
        holder.updateTime.setText(feed!=null&&feed.getUpdateTime()!=null?TimeUtils.format("MM月dd日", feed.getUpdateTime()) + "更新" : null);
        holder.updateTime.setVisibility(feed!=null && showUpdateTime && feed.getUpdateTime()!=null?View.VISIBLE:View.GONE);

    }

}
