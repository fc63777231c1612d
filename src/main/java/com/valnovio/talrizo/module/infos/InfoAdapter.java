/*
 * Adapts a feed of info entries, mixed with advertisements, to a recycler view using the
 * list_item_infos layout. Info beans and advertisements are kept in separate lists; each setter or
 * appender changes one of them and then rebuildItems flattens both into items, with
 * AdvertisementManager.insertAdvList placing the ad rows according to the column count and ad page
 * size. Binding reads each row from that flattened list and takes comment, favourite and praise
 * counts from InfoManager's cache. Counts missing from the cache are requested by fetchInfoStates,
 * whose successful reply triggers a full rebind on the UI thread.
 */
package com.valnovio.talrizo.module.infos;

import android.text.Html;
import com.talrizo.core.network.action.ActionTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.App;
import com.talrizo.core.bean.Advertisement;
import com.talrizo.core.bean.InfoBean;
import com.talrizo.core.bean.InfoStatBean;
import com.talrizo.core.bean.response.InfoStatesResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.adv.AdvertisementManager;
import com.talrizo.core.business.infos.InfoManager;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.ViewHolder;
import com.talrizo.core.ui.recyclerview.ViewHolderAdapter;
import com.talrizo.core.util.FormatUtil;
import com.valnovio.talrizo.R;

import java.util.ArrayList;
import java.util.List;

public class InfoAdapter extends ViewHolderAdapter<InfoAdapter.XViewHolder> {
    /**
     * An info row holds only info, while an ad row holds the advertisement and, when the linked
     * info is cached, that info too.
     */
    public static class InfoItem {
        public InfoBean info;
        public Advertisement advertisement;
    }


    private List<InfoBean> infoBeans = new ArrayList<InfoBean>();
    private List<Advertisement> advertisements = new ArrayList<Advertisement>();
    /**
     * These defaults are handed to insertAdvList until setColumnsAndPageSize supplies positive
     * values.
     */
    private int advPageSize = 10;
    private int columnCount = 2;
    private List<InfoItem> items = new ArrayList<InfoItem>();
    /**
     * Set to 0 by setInfos and to the given value by setInfosWithAdStart, and read back only
     * through getAdStart.
     */
    private int adStart;

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public XViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new XViewHolder(parent, R.layout.list_item_infos);
    }

    @Override
    public Object getItem(int pos) {
        return getItemAt(pos);
    }

    @Override
    public void onBindViewHolder(XViewHolder holder, int pos) {
        final InfoItem item = getItemAt(pos);
        // An ad row whose linked info is cached takes this branch, so it shows the info's image
        // and text while the ad mark below still flags it as an ad.
        if (item.info != null) {
            InfoBean info = item.info;
            holder.imageView.setImageId(info.getPhoto(), "small");
            holder.title.setText(Html.fromHtml(FormatUtil.toHtml(info.getTitle())));
            holder.desc.setText(info.getContent());

            InfoStatBean stat = InfoManager.getInstance().getCachedInfoState(info.getId());
            if (stat != null) {
                // Counts above 999 are capped: 1000 shows "999+" while 999 shows "999"; the
                // empty-string prefix turns either the string or the number into text.
                holder.commentCount.setText("" + (stat.getCommentCount() > 999 ? "999+" : stat.getCommentCount()));
                holder.collectionCount.setText("" + (stat.getFavCount() > 999 ? "999+" : stat.getFavCount()));
                holder.praiseCount.setText("" + (stat.getPraiseCount() > 999 ? "999+" : stat.getPraiseCount()));
                holder.collectionCount.setSelected(InfoManager.getInstance().isFavInfo(info.getId()));
                holder.praiseCount.setSelected(InfoManager.getInstance().isPraised(info.getId()));
            }
            else {
                holder.commentCount.setText("0");
                holder.collectionCount.setText("0");
                holder.praiseCount.setText("0");
                holder.collectionCount.setSelected(false);
                holder.praiseCount.setSelected(false);
            }
        }
        else if (item.advertisement != null) {
            holder.imageView.setImageId(item.advertisement.getImageUrl(), "");
            holder.title.setText(item.advertisement.getTitle());
            holder.desc.setText(item.advertisement.getContent());
        }
        if (item.advertisement != null) {
            // A show is reported on every bind of an ad row, so binding the same row again reports
            // it again.
            AdvertisementManager.getInstance().uploadShow(item.advertisement);

            holder.advMark.setVisibility(View.VISIBLE);
            // INVISIBLE, unlike GONE, keeps the views' layout space, so ad and info rows keep the
            // same layout.
            holder.actionContainer.setVisibility(View.INVISIBLE);
        }
        else {
            holder.advMark.setVisibility(View.INVISIBLE);
            holder.actionContainer.setVisibility(View.VISIBLE);
        }


        // Ad images are stretched to fill the view, while info images are cropped to it.
        holder.imageView.setScaleType(item.advertisement != null ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.CENTER_CROP);
    }

    public void setColumnsAndPageSize(int columnCount, int advPageSize) {
        // Non-positive arguments are ignored and the previous value is kept, so (0, 20) changes
        // only the page size.
        if (columnCount>0) {
            this.columnCount = columnCount;
        }

        if (advPageSize>0) {
            this.advPageSize = advPageSize;
        }

        rebuildItems();
    }

    /**
     * Replaces the info list and resets adStart to 0; advertisements are kept.
     */
    public void setInfos(List<InfoBean> infos) {
        this.adStart = 0;
        infoBeans.clear();
        if (infos != null) {
            infoBeans.addAll(infos);
            fetchInfoStates(infoBeans);
        }
        rebuildItems();
    }

    public void setInfosWithAdStart(List<InfoBean> infos, int adStart) {
        // Appends the infos through appendInfos rather than replacing them, after storing adStart.
        this.adStart = adStart;
        appendInfos(infos);
        rebuildItems();
    }

    public InfoItem getItemAt(int pos) {
        // Throws for a position outside 0 to getCount() - 1.
        return items.get(pos);
    }

    public List<Advertisement> getAdvertisements() {
        // Returns the adapter's own list, so changes made through it show up on the next
        // rebuildItems.
        return advertisements;
    }

    public void appendInfos(List<InfoBean> infos) {
        if (infos != null) {
            infoBeans.addAll(infos);
            // The whole list is passed, but only infos with no cached state are queried.
            fetchInfoStates(infoBeans);
        }
        rebuildItems();
    }

    public void releaseAdvertisements() {
        AdvertisementManager.clearInvaidAdvs(advertisements);
    }

    public void appendAdvertisements(List<Advertisement> ads) {
        // Ads accumulate across calls; nothing here removes or deduplicates them.
        if (ads != null) advertisements.addAll(ads);
        rebuildItems();
    }

    public void rebuildItems() {
        // Starts from empty on each call; no notify is made here, so callers refresh the view
        // themselves.
        items.clear();
        if (infoBeans.size()>0) {
            List<InfoItem> infoItems = new ArrayList<InfoItem>();
            for(InfoBean info : infoBeans) {
                InfoItem item = new InfoItem();
                item.info = info;
                infoItems.add(item);
            }
            items.addAll(infoItems);
        }
        if (advertisements!=null) {
            List<InfoItem> adItems = new ArrayList<InfoItem>();
            for(Advertisement adv : advertisements) {
                InfoItem item = new InfoItem();
                item.advertisement = adv;
                // An ad with an info id takes that info from InfoManager's cache, or null when it
                // is not cached, in which case the ad's own image and text are bound.
                item.info = adv.getInfoId() != null ? InfoManager.getInstance().getCachedInfo(adv.getInfoId().intValue()) : null;

                adItems.add(item);
            }
            // Mixes the advertisement items into the info items
            AdvertisementManager.insertAdvList(items, adItems, columnCount, advPageSize, true);
        }
    }

    /**
     * Field initializers run after the super constructor returns, so findViewById already has the
     * inflated layout.
     */
    static class XViewHolder extends ViewHolder {
        LazyLoadingImageView imageView = (LazyLoadingImageView) findViewById(R.id.imageView);
        TextView title = (TextView) findViewById(R.id.title);
        TextView desc = (TextView) findViewById(R.id.desc);
        TextView commentCount = (TextView) findViewById(R.id.commentCount);
        TextView collectionCount = (TextView) findViewById(R.id.collectonCount);
        TextView praiseCount = (TextView) findViewById(R.id.praiseCount);

        View actionContainer = findViewById(R.id.actionContainer);
        View advMark = findViewById(R.id.advMark);

        public XViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }
    }

    private void fetchInfoStates(List<InfoBean> infos) {
        if (infos != null && infos.size() > 0) {
            List<Integer> ids = new ArrayList<>();
            // An exception while reading the cache ends the scan, and the ids collected before it
            // are still queried.
            try {
                for (InfoBean info : infos) {
                    InfoStatBean stat = InfoManager.getInstance().getCachedInfoState(info.getId());
                    if (stat == null) {
                        ids.add(info.getId());
                    }
                }
            }
            catch (Exception e) {}
            if (ids.size() > 0) {
                InfoManager.getInstance().queryInfoState(App.currentApp().getApplicationContext(), ids, new ActionTask.ResultCallback<InfoStatesResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse action, InfoStatesResponseBean rwb) {
                        // Only a successful reply triggers a rebind; after a failed query the rows
                        // keep showing whatever they showed before.
                        if (ResponseBean.isSuccess(rwb)) {
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The notify is posted to the UI thread, where the view
                                    // updates take place.
                                    notifyDataSetChanged();
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    public int getAdStart() {
        return adStart;
    }

    public int getLastInfoId() {
        // Returns 0 when there are no infos, else the id of the last info in append order.
        int infoId = 0;
        if (infoBeans.size()>0) {
            InfoBean info = infoBeans.get(infoBeans.size() - 1);
            infoId = info.getId();
        }
        return infoId;
    }
}
