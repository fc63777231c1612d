package com.valnovio.talrizo.module.share;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.talrizo.core.bean.SharePosterBean;
import com.talrizo.core.business.poster.PosterManager;
import com.valnovio.talrizo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The poster pages of ShareFlowActivity, one a poster, each its image under the flow's data: the
 * run map's figures on the map poster, the run's figures in the run flow, the structured
 * training's list on its own poster, the training's name, kcal and time on the others. Pages are
 * built again on every change, so an image fetched later shows.
 */
class PosterPagerAdapter extends PagerAdapter {
    final ShareFlowActivity activity;
    List<SharePosterBean> posters = new ArrayList<SharePosterBean>();
    int shareFlow;

    PosterPagerAdapter(ShareFlowActivity activity) {
        this.activity = activity;
    }

    void setShareFlow(int shareFlow) {
        this.shareFlow = shareFlow;
    }

    void setPosters(List<SharePosterBean> posters) {
        this.posters = new ArrayList<SharePosterBean>(posters);
    }

    /**
     * Pages before the first poster: none, every page is a poster.
     */
    int getHeaderCount() {
        return 0;
    }

    void release() {
        posters.clear();
    }

    @Override
    public int getCount() {
        return getHeaderCount() + posters.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        SharePosterBean poster = posters.get(position - getHeaderCount());
        View page = View.inflate(container.getContext(), R.layout.share_poster_screenshot, null);
        int[] overlays = {R.id.struct_data_detail, R.id.struct_bottom, R.id.train_data_layout, R.id.run_data_layout, R.id.run_map_layout, R.id.qrcode_img};
        for (int id : overlays) {
            page.findViewById(id).setVisibility(View.GONE);
        }
        if (poster.isRunMapPoster()) {
            show(page, R.id.run_map_layout);
            activity.setupRunMap(page.findViewById(R.id.run_map_layout));
        } else if (shareFlow == 3) {
            show(page, R.id.run_data_layout);
            activity.setupRunData(page.findViewById(R.id.run_data_layout));
        } else if (shareFlow == 4 && poster.isLocalPoster()) {
            show(page, R.id.struct_bottom);
            show(page, R.id.struct_data_detail);
            activity.setupStructView(page.findViewById(R.id.struct_bottom), page.findViewById(R.id.struct_data_detail));
        } else {
            show(page, R.id.train_data_layout);
            activity.setupTrainLayout(page.findViewById(R.id.train_data_layout));
        }
        // a plain server poster (weight 0) shows no data, as on the shared image
        if (!poster.isLocalPoster() && !poster.isRunMapPoster() && poster.getWeight() == 0) {
            for (int id : overlays) {
                page.findViewById(id).setVisibility(View.GONE);
            }
        }
        Bitmap bitmap = poster.isLocalPoster() ? PosterManager.getInstance().getLocalPosterBitmap(poster.getPhoto())
                : poster.isRunMapPoster() ? PosterManager.getInstance().getLocalPosterBitmap(poster.getPhoto())
                : PosterManager.getInstance().getCachedPosterBitmap(poster.getPhoto());
        ((ImageView) page.findViewById(R.id.poster_img)).setImageBitmap(bitmap);
        container.addView(page);
        return page;
    }

    private static void show(View page, int id) {
        page.findViewById(id).setVisibility(View.VISIBLE);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
