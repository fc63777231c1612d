/*
 * Adapts a list of favorite-video records to RecyclerView rows. setFavs copies the records and
 * asks VideoManager to fetch details for their ids. On success, refreshOnUiThread rebuilds the row
 * list from the records. Rows are bound from VideoManager's cache, so a video missing from the
 * cache shows an empty title and duration and a null image. favs is the source list and items the
 * displayed rows; items changes only in refreshOnUiThread, so the row count reflects the last
 * refresh, not the last setFavs.
 */
package com.valnovio.talrizo.module.favorites;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.VideoBean;
import com.talrizo.core.bean.favoritesvideos.UserFavVideo;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.VideosResponseBean;
import com.talrizo.core.business.video.VideoManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.TimeUtils;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.ArrayList;
import java.util.List;

public class FavVideosAdapter extends ItemAdapter<FavVideosAdapter.FavVideoViewHolder> {

    static class FavVideoViewHolder extends BaseViewHolder {

        @BindView(R.id.favVideoDuration)
        TextView duration;

        @BindView(R.id.favVideoPhoto)
        LazyLoadingImageView photo;

        @BindView(R.id.favVideoTitle)
        TextView title;

        @BindView(R.id.borderBottom)
        View bottomView;

        public FavVideoViewHolder(ViewGroup parent) {
            super(parent, R.layout.list_item_fav_videos);
        }
    }

    public static class FavVideoItem{
        public UserFavVideo video;
    }

    private List<FavVideoItem> items = new ArrayList<FavVideoItem>();

    /**
     * Collects ids in the same order as favs, keeping duplicates, and requests their details in
     * one fetch.
     */
    private void fetchFavVideos(){
        List<Integer> videoIds = new ArrayList<Integer>();
        for(UserFavVideo f : favs){
            videoIds.add(f.getVideoId());
        }
        VideoManager.getInstance().fetchVideos(AppManager.getInstance().getAppContext(), videoIds, new ActionTask.DualResultCallback<VideosResponseBean, Boolean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, VideosResponseBean responseBean, Boolean v) {
                // On a failed response nothing is rebuilt, and the rows keep whatever the previous
                // refresh produced.
                if(ResponseBean.isSuccess(responseBean)){
                    refreshOnUiThread();
                }
            }
        });
    }

    @Override
    public int getRowCount() {
        return items.size();
    }

    @Override
    public void refreshOnUiThread() {
        // Rows are rebuilt from scratch each time, one per record. For example, 3 favs give rows
        // at positions 0 to 2.
        items.clear();
        if(favs.size() > 0){
            for(UserFavVideo f : favs){
                FavVideoItem item = new FavVideoItem();
                item.video = f;
                items.add(item);
            }
        }
        // The base refresh runs after items is rebuilt, so it sees the new row count.
        super.refreshOnUiThread();
    }

    private List<UserFavVideo> favs = new ArrayList<UserFavVideo>();

    /**
     * Replaces the contents of the adapter's own list instead of keeping the caller's list, then
     * starts the detail fetch.
     */
    public void setFavs(List<UserFavVideo> favs) {
        this.favs.clear();
        this.favs.addAll(favs);
        fetchFavVideos();
    }

    @Override
    public FavVideoItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(FavVideoViewHolder holder, int position) {
        final FavVideoItem item = getItem(position);

        // Reads only from the cache, and this may be null if the fetch has not finished or failed.
        VideoBean v = VideoManager.getInstance().getCachedVideo(item.video.getVideoId());

        holder.photo.setImage(v != null ? v.getPhoto() : null);
        holder.title.setText(v != null ? v.getTitle() : "");
        // getTime is treated as seconds and multiplied by the long 1000l, so the product is
        // computed in long. For example, 95 becomes 95000 milliseconds.
        holder.duration.setText(v != null ? TimeUtils.formatDuration("mm:ss", v.getTime() * 1000l) : "");
        holder.photo.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Shows the bottom border only on the last row. With 3 rows it appears at position 2.
        holder.bottomView.setVisibility(position == getRowCount() - 1 ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the program ids from the favorite record rather than from the cached bean,
                // so the click works even when no cached details exist.
                FlowUtil.startProgramDetail(AppUtil.getIContext(view.getContext()), item.video.getProgramId(), item.video.getProgramDailyId(), null);
            }
        });
    }

    @Override
    public FavVideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new FavVideoViewHolder(viewGroup);
    }
}
