package com.valnovio.talrizo.module.pic.filter.handle;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.thread.MainThreadUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.pic.filter.ui.FilterState;

import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FilterItemFragment extends PictureFilterBaseFragment {
    /**
     * Implemented by the host activity to learn which filter was tapped; handleFilterItemClick
     * does nothing when the activity does not implement it.
     */
    interface OnFilterClickListener {
        void onFilterClicked(final FilterEffect filter);
    }

    FilterAdapter adapter;

    /**
     * Each entry has level -1, so findFilterIndex only matches a lookup whose level is also -1;
     * the order here sets adapter positions, and position 0 is the only one that shows the left
     * border.
     */
    FilterEffect[] filters = new FilterEffect[]{
            new FilterEffect("原图", -1),
            new FilterEffect("鲜艳", -1),
            new FilterEffect("暗淡", -1),
            new FilterEffect("麻点", -1),
            new FilterEffect("鲜明", -1),
            new FilterEffect("柔光", -1),
            new FilterEffect("黑白", -1)};

    /**
     * Filled from background threads and read on the UI thread, hence a concurrent map; soft
     * references let the system reclaim thumbnails under memory pressure, after which a bind finds
     * null and renders again.
     */
    Map<String, SoftReference<Bitmap>> bitmapCache = new ConcurrentHashMap<>();



    class FilterAdapter extends RecyclerView.Adapter<FilterItemViewHolder> {
        /**
         * Position whose indicator is shown; reloadUi carries it over to each new adapter.
         */
        int selectedIndex;
        @Override
        public int getItemCount() {
            return filters.length;
        }

        @Override
        public void onBindViewHolder(final FilterItemViewHolder holder, final int position) {
            final int i = position;
            final FilterEffect filter = filters[position];

            // The tag holds the name of the filter whose thumbnail this holder already shows
            Object fv = holder.thumbnail.getTag(R.id.pic_filter_view_tag_id_1);
            // Identity comparison works because the tag is always set to the same name object
            // taken from filters, so a holder rebound to the filter it already shows skips the
            // cache lookup and rendering.
            if (fv != filter.name) {
                SoftReference<Bitmap> softReference = bitmapCache.get(filter.name);
                Bitmap bitmap = null;
                if (softReference != null)
                    bitmap = softReference.get();
                if (bitmap != null) {
                    holder.thumbnail.setImageBitmap(bitmap);
                    holder.progressBar.setVisibility(View.GONE);
                } else {
                    holder.thumbnail.setImageBitmap(null);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    // Renders the thumbnail from the activity's source bitmap away from the UI
                    // thread, caches it, then posts the result back.
                    runOnNewThread(new Runnable() {
                        @Override
                        public void run() {
                            final Bitmap bmp = filter.filter(getContext(), getSourceBitmap());
                            bitmapCache.put(filter.name, new SoftReference<Bitmap>(bmp));
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Object tag = holder.thumbnail.getTag(R.id.pic_filter_view_tag_id_1);
                                    // The holder may have been recycled for another filter while
                                    // rendering ran; the tag check keeps a late result from
                                    // overwriting a different item's thumbnail.
                                    if (tag == filter.name) {
                                        holder.thumbnail.setImageBitmap(bmp);
                                        holder.progressBar.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                    });
                }
                // Set after starting the work but before this bind returns, so the posted UI
                // callback always sees the tag for the filter bound last.
                holder.thumbnail.setTag(R.id.pic_filter_view_tag_id_1, filter.name);
            }
            holder.nameView.setText(filter.name);
            holder.borderView.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured at bind time; notifyDataSetChanged rebinds every
                    // item so the old indicator hides and the new one shows.
                    selectedIndex = position;
                    notifyDataSetChanged();
                    handleFilterItemClick(filter);
                }
            });
            holder.indicatorView.setVisibility(selectedIndex == position ? View.VISIBLE : View.GONE);
        }

        @Override
        public FilterItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new FilterItemViewHolder(inflater.inflate(R.layout.filter_item, parent, false));
        }


    }

    private void handleFilterItemClick(FilterEffect filter) {
        FragmentActivity activity = getActivity();
        if (activity instanceof OnFilterClickListener) {
            ((OnFilterClickListener)activity).onFilterClicked(filter);
        }
    }

    static class FilterItemViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        TextView nameView;
        View borderView;
        ProgressBar progressBar;
        View indicatorView;

        public FilterItemViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.imageView);
            nameView = itemView.findViewById(R.id.filterName);
            borderView = itemView.findViewById(R.id.borderLeft);
            progressBar = itemView.findViewById(R.id.progressBar);
            indicatorView = itemView.findViewById(R.id.indicator);
        }
    }

    /**
     * Linear search on both name and level, returning the first match or -1; for example the third
     * entry's name with level -1 gives 2, and any other level gives -1.
     */
    public int findFilterIndex(String filterName, int filterLevel) {
        for (int i = 0; i < filters.length; i++) {
            FilterEffect filter = filters[i];
            if (filter.name != null && filter.name.equals(filterName) && filter.level == filterLevel) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Maps a saved state to its filter, using the state's resource id as the level; returns null
     * for a null state or no match.
     */
    public FilterEffect getFiler(FilterState filterState) {
        if (filterState != null) {
            int index = findFilterIndex(filterState.getFilterName(), filterState.getFilterResId());
            if (index >= 0 && index < filters.length) {
                return filters[index];
            }
        }
        return null;
    }

    @Override
    protected void init(Bundle state) {
        super.init(state);
        // Only the horizontal layout manager is set here; the adapter is attached in reloadUi.
        RecyclerView recyclerView = getView().findViewById(R.id.items);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        this.reloadUiIfReady();
    }

    /**
     * Null when the host is not a PictureFilterActivity; every thumbnail is rendered from this one
     * bitmap.
     */
    Bitmap getSourceBitmap() {
        FragmentActivity activity = getActivity();
        if (activity instanceof PictureFilterActivity) {
            return ((PictureFilterActivity)activity).thumbBitmap;
        }
        return null;
    }

    /**
     * Rebuilds the list, then moves the indicator to the given filter; a filter not found, or a
     * null filter, selects position 0.
     */
    public void reloadFilterUi(FilterEffect filter) {
        reloadUiIfReady();
        if (filter != null) {
            int index = findFilterIndex(filter.name, filter.level);
            try {
                RecyclerView recyclerView = getView().findViewById(R.id.items);
                // Scrolls only for indexes past 4, so items near the start are left where they
                // are.
                if (index > 4) {
                    recyclerView.smoothScrollToPosition(index);
                }
            } catch (Exception ex) {
            }

            adapter.selectedIndex = Math.max(0, index);
            adapter.notifyDataSetChanged();
        } else {
            adapter.selectedIndex = 0;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
        // Cached thumbnails were made from the previous source bitmap, so they are dropped and
        // each item renders again on bind.
        bitmapCache.clear();
        // A new adapter is built each time, so the selection is copied across to keep the
        // indicator in place.
        int oldSelectedIndex = adapter != null ? adapter.selectedIndex : 0;
        adapter = new FilterAdapter();
        adapter.selectedIndex = oldSelectedIndex;
        RecyclerView recyclerView = getView().findViewById(R.id.items);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.filters, container, false);
    }

}
