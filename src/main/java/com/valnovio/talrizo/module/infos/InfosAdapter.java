/*
 * Backs the info RecyclerView with one merged row list of info entries and ad entries. Infos and
 * ads are kept in separate lists; adding infos or ads, or changing ad config, calls rebuildItems,
 * which recreates the rows with one Item per info and lets AdvertisementManager.insertAdvList
 * splice ad Items in using the start index and interval. When infos arrive, stats missing from
 * InfoManager's cache are requested, and a successful reply triggers a full rebind. Binding reads
 * stats from that cache and reports each bound ad as shown.
 */
package com.valnovio.talrizo.module.infos;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.bean.Advertisement;
import com.talrizo.core.bean.InfoBean;
import com.talrizo.core.bean.InfoStatBean;
import com.talrizo.core.bean.response.InfoStatesResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.adv.AdvertisementManager;
import com.talrizo.core.business.infos.InfoManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.util.FormatUtil;
import com.valnovio.talrizo.R;

import java.util.ArrayList;
import java.util.List;

public class InfosAdapter extends ItemAdapter<InfosAdapter.ViewHolder> {

    /**
     * Views are looked up by field initializers, which Java runs after the superclass constructor
     * returns, so the base holder must have its item view ready by then.
     */
    static class ViewHolder extends BaseViewHolder {
        LazyLoadingImageView coverImage = (LazyLoadingImageView) findViewById(R.id.imageView);
        TextView title = (TextView) findViewById(R.id.title);
        TextView desc = (TextView) findViewById(R.id.desc);


        TextView commentCount = (TextView) findViewById(R.id.commentCount);
        TextView collectCount = (TextView) findViewById(R.id.collectonCount);
        TextView praiseCount = (TextView) findViewById(R.id.praiseCount);

        View actionContainer = findViewById(R.id.actionContainer);

        View advMark = findViewById(R.id.advMark);

        public ViewHolder(ViewGroup parent, int layoutResId) {
            super(parent, layoutResId);
        }
    }

    /**
     * Set by addInfos(infos, page) and reset to 0 by setInfos; it is only read back through
     * getPage.
     */
    private int page;
    private List<InfoBean> infos = new ArrayList<InfoBean>();
    private List<Advertisement> advs = new ArrayList<Advertisement>();
    /**
     * Defaults used until setAdvConfig receives positive values; both are passed unchanged to
     * AdvertisementManager.insertAdvList.
     */
    private int advStartIndex = 2;
    private int advInterval = 10;
    /**
     * The rows the RecyclerView sees; getItem and getRowCount index this list, so it must be
     * rebuilt after infos or advs change.
     */
    private List<Item> items = new ArrayList<Item>();

    /**
     * Appends to the ads already held instead of replacing them; null leaves them unchanged but
     * still rebuilds rows.
     */
    public void addAdvs(List<Advertisement> advs) {
        if (advs != null) {
            this.advs.addAll(advs);
        }
        rebuildItems();
    }

    public void addInfos(List<InfoBean> infos) {
        if (infos != null) {
            this.infos.addAll(infos);
            // Checks the whole accumulated list, not just the new batch; ids with cached stats are
            // skipped inside.
            checkInfoState(this.infos);
        }
        rebuildItems();
    }

    @Override
    public int getRowCount() {
        return this.items.size();
    }

    /**
     * Hands the ad list to AdvertisementManager for pruning without rebuilding rows; in
     * AdvApplyTask the following setAdvConfig does the rebuild.
     */
    public void clearInvalidAdvs() {
        AdvertisementManager.clearInvaidAdvs(this.advs);
    }

    public int getLastInfoId() {
        // Id of the last info in load order, used as the load-more cursor; 0 when none are loaded.
        // E.g. infos with ids 50, 42, 37 give 37.
        return this.infos.size() > 0 ? this.infos.get(this.infos.size() - 1).getId() : 0;
    }

    public int getPage() {
        return this.page;
    }

    public List<Advertisement> getAdvs() {
        return advs;
    }

    /**
     * Collects ids whose stats are not cached and queries them in one request. The reply body is
     * not read here; on success the adapter only rebinds, and onBindViewHolder reads counts from
     * InfoManager's cache.
     */
    private void checkInfoState(List<InfoBean> infos) {
        if (infos != null && infos.size() > 0) {
            List<Integer> ids = new ArrayList<Integer>();
            // An exception while scanning is swallowed; ids gathered before it are still queried.
            try {
                for (InfoBean infoBean : infos) {
                    if (InfoManager.getInstance().getCachedInfoState(infoBean.getId()) == null) {
                        ids.add(infoBean.getId());
                    }
                }
            }
            catch (Exception e) {

            }
            if (ids.size() > 0) {
                InfoManager.getInstance().queryInfoState(AppManager.getInstance().getAppContext(), ids, new ActionTask.ResultCallback<InfoStatesResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, InfoStatesResponseBean infoStatesResponseBean) {
                        if (ResponseBean.isSuccess(infoStatesResponseBean)) {
                            // Posting keeps the adapter notification on the main thread whatever
                            // thread delivers the result.
                            MainThreadUtil.post(new Runnable() {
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
    }


    /**
     * Rebuilds from scratch every call, so cost grows with total infos and ads. It does not notify
     * the view; callers must do that.
     */
    public void rebuildItems() {
        this.items.clear();

        if (this.infos.size() > 0) {
            List<Item> list1 = new ArrayList<Item>();
            for(InfoBean infoBean : this.infos) {
                Item item = new Item();
                item.info = infoBean;
                list1.add(item);
            }
            this.items.addAll(list1);
        }

        if (advs != null) {
            List<Item> list2 = new ArrayList<Item>();
            for(Advertisement advertisement : this.advs) {
                Item item = new Item();
                item.adv = advertisement;
                // An ad linked to an info carries that cached info and binds with the info's
                // content; a cache miss leaves it drawn as a plain ad.
                item.info = advertisement.getInfoId() != null ? InfoManager.getInstance().getCachedInfo(advertisement.getInfoId()) : null;
                list2.add(item);
            }
            // Ad Items are merged into items by AdvertisementManager using the current start index
            // and interval.
            AdvertisementManager.insertAdvList(this.items, list2, advStartIndex, advInterval, true);
        }
    }

    /**
     * Non-positive values keep the previous setting, e.g. setAdvConfig(0, 5) keeps the start index
     * and sets the interval to 5.
     */
    public void setAdvConfig(int startIndex, int interval) {
        if (startIndex > 0) {
            this.advStartIndex = startIndex;
        }
        if (interval > 0) {
            this.advInterval = interval;
        }

        rebuildItems();
    }


    /**
     * Replaces all infos and resets page to 0; ads are kept and re-spliced into the new rows.
     */
    public void setInfos(List<InfoBean> infos) {
        this.page = 0;
        this.infos.clear();
        if (infos != null) {
            this.infos.addAll(infos);
            checkInfoState(this.infos);
        }
        rebuildItems();
    }

    @Override
    public Item getItem(int row) {
        return this.items.get(row);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int row) {
        Item item = getItem(row);

        InfoBean infoBean = item.info;
        // Info content takes priority: an ad Item with a linked info is drawn as that info, with
        // the ad marker applied below.
        if (infoBean != null) {
            holder.coverImage.setImageId(infoBean.getPhoto(), "small");
            holder.title.setText(Html.fromHtml(FormatUtil.toHtml(infoBean.getTitle())));
            holder.desc.setText(infoBean.getContent());

            InfoStatBean cachedInfoState = InfoManager.getInstance().getCachedInfoState(infoBean.getId());

            if (cachedInfoState != null) {
                // Counts above 999 show as "999+", e.g. 1200 gives "999+" while 999 gives "999".
                holder.commentCount.setText("" + (cachedInfoState.getCommentCount() > 999 ? "999+" : cachedInfoState.getCommentCount()));
                holder.collectCount.setText("" + (cachedInfoState.getFavCount() > 999 ? "999+" : cachedInfoState.getFavCount()));
                holder.praiseCount.setText("" + (cachedInfoState.getPraiseCount() > 999 ? "999+" : cachedInfoState.getPraiseCount()));

                holder.collectCount.setSelected(InfoManager.getInstance().isFavInfo(infoBean.getId()));
                holder.praiseCount.setSelected(InfoManager.getInstance().isPraised(infoBean.getId()));
            } else {
                holder.commentCount.setText("" + 0);
                holder.collectCount.setText("" + 0);
                holder.praiseCount.setText("" + 0);

                holder.collectCount.setSelected(false);
                holder.praiseCount.setSelected(false);
            }
        }
        else if (item.adv != null){
            holder.coverImage.setImageId(item.adv.getImageUrl(), "");
            holder.title.setText(item.adv.getTitle());
            holder.desc.setText(item.adv.getContent());
        }

        if (item.adv != null) {
            // Reports a show each time an ad row is bound, including rebinds from scrolling or
            // notifyDataSetChanged.
            AdvertisementManager.getInstance().uploadShow(item.adv);
            holder.advMark.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the space the action row takes.
            holder.actionContainer.setVisibility(View.INVISIBLE);
        }
        else {
            holder.advMark.setVisibility(View.INVISIBLE);
            holder.actionContainer.setVisibility(View.VISIBLE);
        }

        // Ad images are stretched to fill the view; info covers are center-cropped.
        holder.coverImage.setScaleType(item.adv != null ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.CENTER_CROP);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return new ViewHolder(parent, R.layout.list_item_infos);
    }

    /**
     * Sets page before delegating; addInfos already rebuilds, so rows are rebuilt twice.
     */
    public void addInfos(List<InfoBean> infos, int page) {
        this.page = page;
        addInfos(infos);
        rebuildItems();
    }

    /**
     * One row: an info, an ad, or an ad linked to an info.
     */
    public static class Item {
        public InfoBean info;
        public Advertisement adv;
    }

}
