/*
 * Shows a list of feed entries as structured-training cards with an image, title, summary and
 * difficulty text, and opens the plan preview when a card is tapped. setStFeed and setStFeeds
 * replace the rows and addStFeed appends them. Every one of these calls runs queryMissingData,
 * which requests uncached users and structured trainings for the whole list. The static
 * updateStItem overloads hold the binding logic, so it serves both onBindViewHolder and a plain
 * View that keeps its holder in a tag.
 */
package com.valnovio.talrizo.module.movement.square;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.FeedBean;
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
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.util.AppUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.ArrayList;
import java.util.List;

public class SquareFreeAdapter extends ItemAdapter<SquareFreeAdapter.FreeItemViewHolder> {

    /**
     * Set by setStFeed and addStFeed(int, List), and reset to 0 by setStFeeds.
     */
    private int offset;


    private List<FeedBean> feeds = new ArrayList<FeedBean>();


    // Loads users and structured trainings that are not cached yet
    private void queryMissingData() {
        // Rebuilds both id lists from every feed on each call, not only from newly added ones, so
        // anything still uncached is requested again on the next add or set.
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
        // 0L boxes to Long, so this removes the id value 0 rather than the element at index 0, and
        // feeds without a user id are never queried.
        missingUserIds.remove(0L);
        missingStIds.remove(0L);

        if(missingUserIds.size()>0) {
            UserManager.getInstance().queryUsers(AppManager.getInstance().getAppContext(), missingUserIds, new ActionTask.ResultCallback<UsersResponseBean>() {
                @Override
                public void actionFinished(ActionRequest action, ActionResponse actionResponse, UsersResponseBean responseBean) {
                    if(ResponseBean.isSuccess(responseBean)) {
                        // The refresh is posted to the UI thread because adapter notifications
                        // must happen there. On failure nothing is redrawn.
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SquareFreeAdapter.this.notifyDataSetChanged();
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
     * Binds a feed to a View outside the RecyclerView path. The first call wraps the view through
     * the private constructor and caches that holder under tag_view_holder, and later calls on the
     * same view reuse it.
     */
    public static final void updateStItem(final View convertView, FeedBean feed) {
        Object holder_ = convertView.getTag(R.id.tag_view_holder);
        FreeItemViewHolder holder;
        if (holder_ instanceof FreeItemViewHolder) {
            holder = (FreeItemViewHolder) holder_;
        } else {
            holder = new FreeItemViewHolder(convertView);
            convertView.setTag(R.id.tag_view_holder, holder);
        }
        updateStItem(holder, feed);
    }


    /**
     * A null list adds nothing but still triggers the missing-data scan. Here only a successful
     * user load calls notifyDataSetChanged, so callers must announce the appended rows themselves.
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

    @Override
    public Object getItem(int index) {
        return feeds.get(index);
    }

    public void setStFeed(int offset, List<FeedBean> feedPlays) {
        feeds.clear();
        addStFeed(offset, feedPlays);
    }

    public void setStFeeds(List<FeedBean> plays) {
        feeds.clear();
        this.offset = 0;
        addStFeed(plays);
    }

    @Override
    public void onBindViewHolder(FreeItemViewHolder holder, int position) {
        updateStItem(holder, feeds.get(position));
        // Hides the bottom border only on the last row. With 5 rows, position 4 gets GONE and
        // positions 0 to 3 get VISIBLE.
        holder.borderBottom.setVisibility(position==getRowCount()-1?View.GONE:View.VISIBLE);
    }

    @Override
    public FreeItemViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return new FreeItemViewHolder(parent);
    }

    public void addStFeed(int offset, List<FeedBean> plays) {
        this.offset = offset;
        addStFeed(plays);
    }


    public static class FreeItemViewHolder extends BaseViewHolder {

        public FreeItemViewHolder(ViewGroup parent) {
            super(parent, R.layout.square_free_item);
        }

        private FreeItemViewHolder(View itemView) {
            super(itemView);
        }

        @BindView(R.id.itemImage)
        LazyLoadingImageView image;

        @BindView(R.id.itemTitle)
        TextView itemTitle;

        @BindView(R.id.itemSubTitle)
        TextView itemSubTitle;

        @BindView(R.id.itemDiff)
        TextView itemDiff;

        @BindView(R.id.borderBottom)
        View borderBottom;

    }


    public static final void updateStItem(final FreeItemViewHolder holder, final FeedBean feed) {
        // A new listener capturing this feed is set on each bind, so a recycled row never opens
        // its previous feed. With a null feed a tap does nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (feed != null) {
                    FlowUtil.startStructedPlanPreview(AppUtil.getIContext(view.getContext()), feed, null);
                }
            }
        });

        holder.image.setImageMedium(feed != null ? feed.getImage() : null);
        holder.itemTitle.setText(feed!=null?feed.getStTitle():null);
        holder.itemSubTitle.setText(feed!=null?feed.getStSummary():null);
        // A null feed binds an empty image and empty texts, plus the description for difficulty 0.
        holder.itemDiff.setText(FeedBean.getDiffDesc(feed!=null?feed.getStDifficulty():0));
    }

}
