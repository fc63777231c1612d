/*
 * Shows a recommendations screen: a paged carousel of recommended items plus food, action, Q&A and
 * encouragement cards. The inflated layout is cached in a field and handed back on every
 * onCreateView. onActivityCreated calls reloadView only while needReload is set. reloadView first
 * paints cached data from InfosManager, then requests fresh recommendations and encouragement and
 * applies successful results on the UI thread. reloadImpl binds a recommend response to the pager,
 * indicator and cards, and the inner ViewPagerAdapter inflates and keeps one page view per
 * recommend.
 */
package com.valnovio.talrizo.module.recommend;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.EncourageBean;
import com.talrizo.core.bean.InfoBean;
import com.talrizo.core.bean.RecommendBean;
import com.talrizo.core.bean.ShareObjectBean;
import com.talrizo.core.bean.response.EncourageResponseBean;
import com.talrizo.core.bean.response.RecommendsResponseBean;
import com.talrizo.core.business.infos.InfosManager;
import com.talrizo.core.network.action.HttpRequest;
import com.talrizo.core.network.action.HttpResponse;
import com.talrizo.core.network.action.NetworkTask;
import com.talrizo.core.ui.PageIndicator;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.LogUtil;
import com.talrizo.core.util.FormatUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.ProtocolUrlHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RecommendsFragment extends BaseFragmentPh {

    /**
     * The base-class hooks are empty and createModel returns null, so all data binding happens in
     * reloadView and its network callbacks.
     */
    @Override
    protected void init(Bundle savedInstanceState) {

    }

    @Override
    protected ModelNotifier createModel() {
        return null;
    }

    @Override
    protected void reloadUi(ModelNotifier m) {

    }

    @Override
    public void onModelChanged() {

    }

    /**
     * Root view kept across onCreateView calls, so the inflated layout and its bound content
     * outlive a recreation of the fragment's view; reloadEncourage reads this field directly.
     */
    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = this.view;
        // needReload is forced on only when the layout is first inflated, so a freshly built view
        // always gets populated.
        if (view==null) {
            needReload = true;
            view = inflater.inflate(R.layout.fragment_recomend, container, false);
            this.view = view;
        }

        // A reused view may still be attached to the container from an earlier pass, and Android
        // refuses to add a child that already has a parent, so it is detached first; any exception
        // from this is ignored.
        try {if (view.getParent()!=null) {((ViewGroup)view.getParent()).removeView(view);}} catch (Exception e) {}
        view.postInvalidate();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs only on first inflation or after an earlier request failed; otherwise the cached
        // view keeps its previous content.
        if (needReload) reloadView(getView());
    }

    /**
     * Cleared at the start of reloadView and set back to true by any failed request.
     */
    private boolean needReload = true;
    private void reloadView(View view) {
        // Stays hidden until some recommend data exists: cached data shows it at once, otherwise
        // it appears only when the network result arrives.
        view.setVisibility(View.GONE);
        needReload = false;
        RecommendsResponseBean result = InfosManager.getInstance().getCachedRecommends();
        if (result!=null) {
            view.setVisibility(View.VISIBLE);
            reloadImpl(result);
        }
        // With both a cached and a fresh result, reloadImpl runs twice, and the second run
        // rebuilds the pager from the fresh data. Views are only touched inside runOnUiThread.
        InfosManager.getInstance().requestRecommends(view.getContext(), new NetworkTask.INetworkListener<RecommendsResponseBean>() {
            @Override
            public void actionFinished(HttpRequest req, HttpResponse rsp, final RecommendsResponseBean result) {
                if (rsp.isStatusOK() && result != null && result.isSuccess()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.setVisibility(View.VISIBLE);
                            reloadImpl(result);
                        }
                    });
                } else {
                    // Cached content, if any, stays visible; the flag makes the next
                    // onActivityCreated fetch again.
                    needReload=true;
                }
            }
        });

        // The encouragement card is loaded independently and never changes the root view's
        // visibility.
        EncourageBean encourageBean = InfosManager.getInstance().getCachedEncourage();
        if (encourageBean!=null) reloadEncourage(encourageBean);

        InfosManager.getInstance().requestEncourage(view.getContext(), new NetworkTask.INetworkListener<EncourageResponseBean>() {
            @Override
            public void actionFinished(HttpRequest request, HttpResponse resp, final EncourageResponseBean result) {
                if (resp.isStatusOK() && result != null && result.isSuccess()) {
                    runOnUiThread(new Runnable () {
                        @Override
                        public void run() {
                            reloadEncourage(result.getEncourage());
                        }
                    });
                } else {
                    needReload=true;
                }
            }
        });
    }

    private void reloadImpl(RecommendsResponseBean result) {

        View rootView = getView();
        // The fragment's view can be gone by the time a network result is posted, so binding is
        // skipped then.
        if (rootView==null) return;

        final ViewPager viewPager = (ViewPager)rootView.findViewById(R.id.viewPager);
        final PageIndicator pageIndicator = (PageIndicator)rootView.findViewById(R.id.pageIndicator);

        final View foodActionContainer = rootView.findViewById(R.id.foodActionContainer);
        View foodContainer = foodActionContainer.findViewById(R.id.foodContainer);
        LazyLoadingImageView foodImage = (LazyLoadingImageView)getView().findViewById(R.id.foodImage);
        TextView foodText = (TextView)getView().findViewById(R.id.foodText);
        View actionContainer = foodActionContainer.findViewById(R.id.actionContainer);
        LazyLoadingImageView actionImage = (LazyLoadingImageView)getView().findViewById(R.id.actionImage);
        TextView actionText = (TextView)getView().findViewById(R.id.actionText);

        TextView qaTitle = (TextView)rootView.findViewById(R.id.qaTitle);
        TextView qaAuther = (TextView)rootView.findViewById(R.id.qaAuther);
        TextView qaContent = (TextView)rootView.findViewById(R.id.qaContent);

        // A new adapter and listener are made on every call, so a second call replaces all pages
        // and returns to page 0.
        ViewPagerAdapter adapter = new ViewPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pageIndicator.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        adapter.setRecommends(result.getRecommends());
        adapter.notifyDataSetChanged();

        viewPager.setCurrentItem(0);
        // The indicator's page count follows the adapter, e.g. three recommends give three pages
        // with the first selected.
        pageIndicator.setPageSize(adapter.getCount());
        pageIndicator.setCurrentItem(0);

        final InfoBean foodInfo = result.getRecommendFoodInfo();
        // Each card is bound only when its info is present; otherwise it keeps whatever it showed
        // before. All three cards open the same infos sub-tabs screen.
        if (foodInfo!=null){
            foodImage.setImageId(foodInfo.getPhoto(), "small");
            foodText.setText(foodInfo.getTitle());
            foodContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FlowUtil.startInfosSubTabs(getActivityContext());
                }
            });
        }

        final InfoBean actionInfo = result.getRecommendActionInfo();
        if (actionInfo!=null){
            actionImage.setImageId(actionInfo.getPhoto(), "small");
            actionText.setText(actionInfo.getTitle());
            actionContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FlowUtil.startInfosSubTabs(getActivityContext());
                }
            });
        }

        final InfoBean qaInfo = result.getRecommendQaInfo();
        if (qaInfo!=null) {
            // The author is shown with an "@" prefix only when non-null, so a null author leaves
            // the previous text in place.
            if (qaInfo.getAuthor()!=null) qaAuther.setText("@"+qaInfo.getAuthor());
            qaContent.setText(qaInfo.getContent());
            qaContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FlowUtil.startInfosSubTabs(getActivityContext());
                }
            });

            qaTitle.setText(qaInfo.getTitle());
            ViewUtil.setItalic(qaTitle);
            ViewUtil.setItalic(qaAuther);
        }

    }

    class ViewPagerAdapter extends PagerAdapter {

        /**
         * The list the adapter reads from; setRecommends may swap it for the caller's list or for
         * null, which is why getCount checks for null.
         */
        List<RecommendBean> recommends = new ArrayList<RecommendBean>();

        /**
         * Copies the items into the current list, then replaces that list with the caller's
         * reference, so afterwards the adapter reads the caller's list directly, or null.
         */
        public void setRecommends(List<RecommendBean> recommends){
            this.recommends.clear();
            if (recommends!=null) this.recommends.addAll(recommends);
            this.recommends = recommends;
        }

        @Override
        public int getCount() {
            // A null list, e.g. after setRecommends(null), yields zero pages.
            return recommends==null ? 0 : recommends.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view==o;
        }

        /**
         * Cache of inflated pages by position. It is reallocated, dropping every kept page,
         * whenever its length differs from the list size, e.g. when the list grows from 3 to 4.
         */
        private View[] views;
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (views==null || views.length!=recommends.size()) {
                views = new View[recommends.size()];
            }

            View view = views[position];
            // Only a newly inflated page gets its image, texts and click handler; a kept page
            // reuses the bindings from its first creation.
            if (view==null) {
                view = LayoutInflater.from(container.getContext()).inflate(R.layout.viewpager_recommends_item, container, false);

                LazyLoadingImageView itemImage = (LazyLoadingImageView)view.findViewById(R.id.itemImage);
                TextView itemTitle = (TextView)view.findViewById(R.id.itemTitle);
                TextView itemContent = (TextView)view.findViewById(R.id.itemContent);

                final RecommendBean recommend = this.recommends.get(position);
                itemImage.setImageId(recommend.getPhoto(), "medium");
                itemTitle.setText(recommend.getTitle());
                itemContent.setText(recommend.getSubtitle());

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the item's URL, passing its share object parsed from a JSON
                        // string.
                        ProtocolUrlHandler.parseUrl((BaseActivityPh) getActivity(), recommend.getUrl(), null, JsonUtil.fromJsonString(recommend.getShareObject(), ShareObjectBean.class));
                    }
                });
            }

            // The date fields are refreshed on every instantiation, including kept pages, so they
            // always show the current date.
            TextView time = (TextView)view.findViewById(R.id.time);
            TextView weekday = (TextView)view.findViewById(R.id.weekday);

            time.setText(DateFormat.format("yyyy.MM.dd", new Date()));
            // Calendar.DAY_OF_WEEK runs 1 (Sunday) to 7, so subtracting 1 gives 0–6; Wednesday, 4,
            // becomes 3.
            weekday.setText("星期"+FormatUtil.formateDayInWeek(container.getContext(), Calendar.getInstance().get(Calendar.DAY_OF_WEEK)-1));

            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page is only detached; it stays in the views array, so instantiateItem adds the
            // same instance again.
            container.removeView((View)object);
        }
    }

    private void reloadEncourage(EncourageBean encourage) {
        // Reads the cached view field rather than getView(), so it relies on onCreateView having
        // run.
        TextView content = (TextView)view.findViewById(R.id.encourageContent);
        TextView auther = (TextView)view.findViewById(R.id.encourageAuther);
        content.setText(encourage.getContent());
        // The author gets a "--" prefix only when non-null.
        if (encourage.getAuthor()!=null) auther.setText("--"+encourage.getAuthor());
        view.findViewById(R.id.encourageCotainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlowUtil.startInfosSubTabs(getActivityContext());
                // Records a click event under a fixed event id after starting the same infos
                // screen as the other cards.
                LogUtil.logEvent(getContext(), "2_3");
            }
        });
    }
}
