/*
 * Shows sticker groups as a row of tabs above a horizontal list of the chosen group's stickers,
 * and adds a tapped sticker to the activity's StickerPannel. Choosing a tab copies that group's
 * stickers into the adapter; binding an item tags its view with its sticker, then shows a cached
 * bitmap or starts a loader. Loaders fill the soft-reference caches and post appliers that set the
 * image only while the view's tag still matches. VIP stickers need login and then VIP status
 * before they are added.
 */
package com.valnovio.talrizo.module.pic.filter.handle;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrizo.core.bean.pick_filter.Sticker;
import com.talrizo.core.bean.pick_filter.StickerGroup;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.util.AppUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.business.StickerManager;
import com.valnovio.talrizo.module.pic.filter.ui.StickerPannel;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StickerItemFragment extends PictureFilterBaseFragment {

    StickerAdapter adapter = new StickerAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.stickers, container, false);
    }

    /**
     * Reuses tab views by index and inflates only missing ones, so fewer groups hide surplus tabs
     * rather than remove them; e.g. 3 groups over 5 existing tabs keeps tabs 0 to 2 visible and
     * sets 3 and 4 to GONE.
     */
    private void updateStickerTabs(final List<StickerGroup> stickerGroups) {
        final LinearLayout tabs = (LinearLayout) getView().findViewById(R.id.tabs);

        for(int i = 0, c = stickerGroups.size() ; i < c ; i++) {
            final StickerGroup stickerGroup = stickerGroups.get(i);

            final View tab;
            if (i < tabs.getChildCount()) {
                tab = tabs.getChildAt(i);
            } else {
                tab = LayoutInflater.from(getContext()).inflate(R.layout.sticker_tab, tabs, false);
            }
            // Only a freshly inflated tab has no parent, since inflate was called with
            // attachToRoot false; reused tabs are already children.
            if (tab.getParent()==null) {
                tabs.addView(tab);
            }
            tab.setVisibility(View.VISIBLE);
            ((TextView)tab.findViewById(R.id.text)).setText(stickerGroup.getName());
            (tab.findViewById(R.id.borderLeft)).setVisibility(i == 0 ? View.GONE : View.VISIBLE);

            // Captured so the click handler selects by index; it marks exactly one tab selected
            // and replaces the adapter's list with this group's stickers.
            final int position = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final View tab = tabs.getChildAt(position);
                    for(int j = 0 ; j < tabs.getChildCount() ; j++) {
                        tabs.getChildAt(j).setSelected(j==position);
                    }

                    adapter.setStickers(stickerGroup.getStickers());
                    adapter.notifyDataSetChanged();

                }
            });
        }
        for(int j = stickerGroups.size() ; j < tabs.getChildCount() ; j++) {
            tabs.getChildAt(j).setVisibility(View.GONE);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final List<StickerGroup> stickerGroups = StickerManager.getInstance().getExistStickers();
        updateStickerTabs(stickerGroups);
        LinearLayout tabs = (LinearLayout) getView().findViewById(R.id.tabs);
        // Runs the first tab's click handler so its group's stickers are already in the adapter
        // when it is attached below; this needs at least one tab to exist.
        tabs.getChildAt(0).callOnClick();

        RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Returns true only when the panel accepted the sticker. For a VIP sticker a logged-out user
     * is sent to login first and a logged-in non-VIP user to payment, both returning false without
     * adding.
     */
    protected boolean addSticker(final Sticker sticker) {
        if (Sticker.isVip(sticker)) {
            if (!ContextManager.getInstance().isLoggedIn()) {
                FlowUtil.startLogin(AppUtil.getIContext(getContext()), null , 0);
                return false;
            }
            if (!ContextManager.getInstance().isVip()) {
                FlowUtil.startVipPay(AppUtil.getIContext(getContext()), null , 0);
                return false;
            }
        }


        StickerPannel stickerPannel = null;
        Activity activity = getActivity();
        if (activity != null) {
            stickerPannel = (StickerPannel) activity.findViewById(R.id.stickerPannel);
        }
        // False when the fragment is detached or the activity has no panel view.
        if (stickerPannel != null) {
            return stickerPannel.addSticker(sticker);
        }
        return false;
    }

    static class StickerViewHolder extends RecyclerView.ViewHolder {
        View borderLeft, indicator, vipIndicator;
        ImageView image;
        TextView name;
        ProgressBar progressBar;

        public StickerViewHolder(View itemView) {
            super(itemView);
            this.image = (ImageView) itemView.findViewById(R.id.imageView);
            this.name = (TextView) itemView.findViewById(R.id.filterName);
            this.borderLeft = itemView.findViewById(R.id.borderLeft);
            this.indicator = itemView.findViewById(R.id.indicator);
            this.progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            this.vipIndicator = itemView.findViewById(R.id.vipIndicator);
        }
    }

    /**
     * Holds the list for the current tab plus two bitmap caches shared with the loader runnables:
     * resIdCache for local stickers keyed by resource id, imageCache for remote ones keyed by
     * image string.
     */
    class StickerAdapter extends RecyclerView.Adapter<StickerViewHolder> {

        List<Sticker> stickers = new ArrayList<Sticker>();
        /**
         * Concurrent maps because the loaders started via runOnNewThread write them while binds
         * read them; soft references let memory pressure clear a bitmap, after which a bind
         * reloads it.
         */
        Map<String, SoftReference<Bitmap>> imageCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
        Map<Integer, SoftReference<Bitmap>> resIdCache = new ConcurrentHashMap<Integer, SoftReference<Bitmap>>();

        Sticker selectedSticker ;
        @Override
        public int getItemCount() {
            return stickers.size();
        }

        /**
         * Copies the given list so later changes to the group's list do not reach the adapter;
         * null leaves it empty. Callers must notify the adapter themselves.
         */
        public void setStickers(List<Sticker> stickers) {
            this.stickers.clear();
            if (stickers != null) {
                this.stickers.addAll(stickers);
            }
        }

        @Override
        public void onBindViewHolder(final StickerViewHolder holder, int position) {
            final Sticker sticker = stickers.get(position);

            // Selection is refreshed before the early return, so it updates on every bind even
            // when the sticker is unchanged.
            holder.itemView.setSelected(sticker == this.selectedSticker);
            // Same sticker already bound to this view: image, flags and click listener are still
            // current, so rebinding is skipped.
            if (holder.itemView.getTag(R.id.pic_filter_view_tag_id_1) == sticker) {
                return;
            }
            holder.progressBar.setVisibility(View.GONE);
            // The tag must be set before updateImageView, because the appliers compare it against
            // their loader's sticker.
            holder.itemView.setTag(R.id.pic_filter_view_tag_id_1, sticker);

                holder.borderLeft.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

            updateImageView(holder, sticker);

            holder.vipIndicator.setVisibility(Sticker.isVip(sticker) ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (addSticker(sticker)) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                        // The progress bar stays visible for 1000 ms after a successful add, then
                        // hides.
                        holder.itemView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                holder.progressBar.setVisibility(View.GONE);
                            }
                        }, 1000);
                    }

                }
            });
        }

        /**
         * do/while(false) runs once; each break just leaves the block. On a cache miss the image
         * is cleared first so a recycled view never shows the previous sticker's bitmap while the
         * loader runs.
         */
        private void updateImageView(final StickerViewHolder holder, final Sticker sticker) {
            do {
                if (sticker == null) {
                    holder.image.setImageBitmap(null);
                } else if (Sticker.isLocal(sticker)) {
                    SoftReference<Bitmap> ref = resIdCache.get(sticker.getResId());
                    // In both branches, a missing entry or a cleared soft reference gives null
                    // here, and either case starts a new load.
                    Bitmap bitmap = ref != null ? ref.get() : null;
                    if (bitmap != null) {
                        holder.image.setImageBitmap(bitmap);
                    } else {
                        holder.image.setImageBitmap(null);
                        runOnNewThread(new LocalBitmapLoader(this, sticker, holder));
                    }
                    break;
                } else {
                    SoftReference<Bitmap> ref = imageCache.get(sticker.getImage());
                    Bitmap bitmap = ref != null ? ref.get() : null;
                    if (bitmap != null) {
                        holder.image.setImageBitmap(bitmap);
                    } else {
                        holder.image.setImageBitmap(null);
                        runOnNewThread(new RemoteBitmapLoader(this, sticker, holder));
                    }
                    break;
                }
            } while (false);

        }

        @Override
        public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StickerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_item, parent, false));
        }
    }
}
