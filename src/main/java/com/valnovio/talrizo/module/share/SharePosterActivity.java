/*
 * Shows a swipeable set of share posters for a finished training session and lets the user send
 * the current page to a share target, open a feed editor, or save it as a photo. init parses a
 * poster list and a TrainContext from the launch bundle, builds PosterItem entries, and gives them
 * to PosterPagerAdapter, which inflates one of three page layouts per item. The adapter records
 * the page the pager marks as primary, and getShareBitmap captures that page. getShareObject turns
 * the capture into a ShareObjectBean for the share handlers. The trainContext field is set once in
 * init and read by the adapter, the share text and every click handler.
 */
package com.valnovio.talrizo.module.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.MovementBean;
import com.talrizo.core.bean.ShareObjectBean;
import com.talrizo.core.bean.SharePosterBean;
import com.talrizo.core.bean.response.UserProfileResponseBean;
import com.talrizo.core.bean.struct.StructuredTrainingBean;
import com.talrizo.core.bean.struct.StructuredTrainingItem;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.movement.MovementManager;
import com.talrizo.core.business.syllabus.SyllabusManager;
import com.talrizo.core.business.syllabus.SyllabusPlan;
import com.talrizo.core.business.syllabus.SyllabusPlanDay;
import com.talrizo.core.data.TrainContext;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.adapter.RefreshPagerAdapter;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.BitmapUtils;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.PhotoUtil;
import com.talrizo.core.util.TimeUtils;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.app.FontManager;
import com.valnovio.talrizo.business.ShareBusiness;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@BindLayout(R.layout.share_poster)
public class SharePosterActivity extends BaseActivityPh {

    @BindView(R.id.turnLeft)
    View turnLeft;
    @BindView(R.id.turnRight)
    View turnRight;

    @BindView(R.id.viewPager)
    ViewPager viewPager;

    /**
     * One adapter instance for the activity's lifetime: init fills its items and trainContext, and
     * the capture and logging code read its primaryView, runView and items.
     */
    PosterPagerAdapter pagerAdapter = new PosterPagerAdapter();

    /**
     * Ties the feed-edit flow started in onFtClicked to the branch in onActivityResult; any other
     * request code goes to the superclass.
     */
    final int requestCode = 101;

    /**
     * Parsed from the launch bundle in init; the share handlers read it without a null check,
     * which holds because init finishes the activity when parsing yields null.
     */
    TrainContext trainContext;

    @Override
    protected void init(Bundle paras) {
        // The poster list arrives as a JSON string under this key; a missing, unparsable or empty
        // list closes the screen before anything is bound.
        String listString = paras.getString("KEY_LIST_POSTER");
        List<SharePosterBean> list = JsonUtil.fromJsonStringToList(listString, SharePosterBean.class);
        if (list==null || list.size() == 0) {
            finish();
            return;
        }

        // The TrainContext is also required: without it the screen finishes here, so later code
        // can read it freely.
        trainContext = JsonUtil.fromJsonString(paras.getString("KEY_O_TRAIN_CONTEXT"), TrainContext.class);
        if (trainContext==null) {
            finish();
            return;
        }

        List<PosterItem> itemList = new ArrayList<PosterItem>();
        SyllabusPlan currentSyllabus = SyllabusManager.getInstance().getCurrentSyllabus();
        // A plan day is looked up only when the context has both a plan id and a plan item id, a
        // current syllabus exists, and the syllabus's plan id matches. For example, context plan
        // 12 with current syllabus 12 calls getItemDay, while current syllabus 7 gives null.
        SyllabusPlanDay syllabusPlanDay = (trainContext.getPlanId()==null || trainContext.getPlanItemId()==null)||currentSyllabus==null ? null : currentSyllabus.getPlanId()==trainContext.getPlanId().intValue() ? SyllabusPlan.getItemDay(currentSyllabus, trainContext.getPlanItemId()) : null;
        // Counts as free training when no matching plan day was found, or the day's tasks for this
        // plan item are not all finished; only then are the extra run and structured-training
        // pages added.
        boolean isFreeTraining = syllabusPlanDay==null || !SyllabusPlanDay.isAllTaskFinished(syllabusPlanDay, trainContext.getPlanItemId());

        //跑步和st的海报放在最前面。
        if (isFreeTraining){
            // A run page is added only for non-empty run data; an empty string is treated like
            // null.
            if ( trainContext.getRunData() !=null && trainContext.getRunData().length()>0 ) {
                PosterItem posterItem = new PosterItem();
                posterItem.runData = trainContext.getRunData();
                itemList.add(posterItem);
            }
            if (trainContext.getStId()!=null) {
                PosterItem posterItem = new PosterItem();
                // The structured-training page takes its artwork from ShareBusiness rather than
                // from the bundle's list.
                posterItem.structuredTraining = ShareBusiness.getInstance().getStructPoster();

                itemList.add(posterItem);
            }
        }
        // Bundle posters follow any run or structured-training page, so page 0 is the run page
        // whenever one exists.
        for(SharePosterBean b : list) {
            PosterItem posterItem = new PosterItem();
            posterItem.poster = b;
            itemList.add(posterItem);
        }


        // Items must be assigned before setAdapter, because getCount reads them as soon as the
        // pager attaches.
        pagerAdapter.items = itemList;
        pagerAdapter.trainContext = trainContext;
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateTurnButtons(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The listener fires only on later page changes, so the arrows for the initial page 0 are
        // set directly here.
        updateTurnButtons(0);

        ensureProfileLoaded();
    }

    /**
     * Starts a profile query only when no training stat is cached yet. When it finishes, the
     * adapter is asked to refresh on the UI thread, because the result callback is not assumed to
     * run there.
     */
    private void ensureProfileLoaded(){
        if (ContextManager.getInstance().getUserTrainingStat()==null){
            ContextManager.getInstance().queryMyProfile(this, new ActionTask.ResultCallback<UserProfileResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, UserProfileResponseBean data) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pagerAdapter.notifyDataSetChanged();
                        }
                    });

                }
            });
        }
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The requestCode parameter shadows the field, hence this.requestCode. Only RESULT_OK from
        // the feed editor is passed on as this activity's result; other result codes are dropped
        // without calling setResult.
        if (requestCode == this.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * init sets exactly one of these three fields per item, and instantiateItem picks the page
     * layout by checking them in the order runData, structuredTraining, poster.
     */
    static class PosterItem {
        SharePosterBean poster;
        String runData;
        SharePosterBean structuredTraining;
    }

    class PosterPagerAdapter extends RefreshPagerAdapter {
        List<PosterItem> items;
        TrainContext trainContext;
        /**
         * Updated by setPrimaryItem to the page the pager currently shows; getShareBitmap captures
         * this view, so capture depends on the pager having set a primary item.
         */
        View primaryView;
        PosterItem primaryItem;

        Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

        /**
         * Holds the most recently inflated run page, so the capture code can tell whether the
         * primary page is the run page by comparing references.
         */
        View runView;

        @Override
        public int getCount() {
            // Returns zero before init assigns items, so the pager can attach safely.
            return items!=null ? items.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as the key object, so identity
            // comparison is enough here.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PosterItem item = items.get(position);

            // Inflates without attaching, then adds the view explicitly so the same view can be
            // returned as the page key.
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.share_poster_page, container, false);
            container.addView(view);

            ViewGroup pageContent = (ViewGroup) view.findViewById(R.id.pageContent);
            if ( item.runData!=null ) {
                runView = view;
                ViewUtil.inflateView(pageContent, R.layout.share_poster_page_content_run, true);

                updateRun(view, item.runData, trainContext);
            }
            else if (item.structuredTraining != null) {
                ViewUtil.inflateView(pageContent, R.layout.share_poster_page_content_st, true);

                updateSt(view, item.structuredTraining, trainContext);
            }
            else {
                ViewUtil.inflateView(pageContent, R.layout.share_poster_page_content_common, true);

                updateCommon(view, item.poster, trainContext);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        /**
         * Records both the view and its PosterItem each time the pager settles on a page.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            primaryView = (View) object;
            primaryItem = items.get(position);
        }

        private void updateRun(View view, String runData, TrainContext train) {

        }

        private void updateCommon(View view, SharePosterBean item, TrainContext train) {
            LazyLoadingImageView pageImage = (LazyLoadingImageView) view.findViewById(R.id.pageImage);
            final ProgressBar progessBar = (ProgressBar) view.findViewById(R.id.pageProgessBar);

            // The spinner stays visible until the image view reports that loading has finished,
            // whether it succeeded or failed.
            progessBar.setVisibility(View.VISIBLE);
            pageImage.setImageGotListener(new LazyLoadingImageView.OnGotFinishListener() {
                @Override
                public void onGotFinish(LazyLoadingImageView lazyLoadingImageView, boolean succ) {
                    progessBar.setVisibility(View.GONE);
                }
            });
            // Local posters load their photo from app assets; all others load it as a remote
            // image.
            if ( item.isLocalPoster() ) {
                pageImage.setImageAssets(item.getPhoto());
            }
            else {
                pageImage.setImage(item.getPhoto());
            }

            TextView pageTitle = (TextView)view.findViewById(R.id.pageTitle);
            TextView pageTime = (TextView)view.findViewById(R.id.pageTime);
            TextView pageTimeUnit = (TextView)view.findViewById(R.id.pageTimeUnit);
            View pageKcalContainer = view.findViewById(R.id.pageKcalContainer);
            TextView pageKcal = (TextView)view.findViewById(R.id.pageKcal);
            TextView pageKcalUnit = (TextView)view.findViewById(R.id.pageKcalUnit);

            pageTime.setTypeface(FontManager.getInstance().getPaktExtraBolod(view.getContext()));
            pageTimeUnit.setTypeface(FontManager.getInstance().getPaktExtraBolod(view.getContext()));
            pageKcal.setTypeface(FontManager.getInstance().getPaktExtraBolod(view.getContext()));
            pageKcalUnit.setTypeface(FontManager.getInstance().getPaktExtraBolod(view.getContext()));


            // The title is the context title, plus the subtitle after a middle dot when the
            // subtitle is not blank. For example, "Core" and "Day 3" give "Core·Day 3", while a
            // blank subtitle leaves "Core".
            String title = "";
            if (train!=null) {
                String title1 = TrainContext.getTitle(train);
                title += title1;
                String title2 = TrainContext.getSubTitle(train);
                if (title2!=null && title2.trim().length()>0) {
                    if ( title.length()>0 ) title += "·";
                    title += title2;
                }
            }
            pageTitle.setText(title);

            pageKcal.setText(train!=null ? (train.getKcal() + "") : null);
            // The stored time is multiplied by 1000 before formatting, so a value of 90 is passed
            // to timeDuration2 as 90000.
            pageTime.setText(train!=null ? (TimeUtils.timeDuration2(train.getTime().intValue()*1000)) : null);
            // The calorie block is hidden when there is no context, the kcal value is null, or it
            // is zero or negative, so only positive calories are shown.
            pageKcalContainer.setVisibility(train==null || train.getKcal()==null || train.getKcal() <=0 ? View.GONE : View.VISIBLE);

        }
        private void updateSt(View view, SharePosterBean item, TrainContext train) {
            LazyLoadingImageView pageImage = (LazyLoadingImageView) view.findViewById(R.id.pageImage);
            if ( item.isLocalPoster() ) {
                pageImage.setImageAssets(item.getPhoto());
            }
            else {
                pageImage.setImage(item.getPhoto());
            }

            // Looks up the structured training by the context's stId; when that returns null, the
            // description is cleared and no items are passed to buildSubItem.
            StructuredTrainingBean st = MovementManager.getInstance().getSt(train.getStId());

            TextView stTitle = (TextView) view.findViewById(R.id.stTitle);
            TextView stMoreDesc = (TextView) view.findViewById(R.id.stMoreDesc);
            ViewGroup itemContainer = (ViewGroup) view.findViewById(R.id.stItemContainer);
            stTitle.setText(TrainContext.getTitle(train));
            // The description text is built from the number of movements in the training content.
            String title = st == null ? null : "等" + st.getContentObj().size() + "个训练动作";
            stMoreDesc.setText(title);
            // The description is shown only when the training has more than 5 movements, the same
            // 5 that is passed to buildSubItem below.
            stMoreDesc.setVisibility(st != null && st.getContentObj().size() > 5 ? View.VISIBLE : View.GONE);

            ViewUtil.buildSubItem(itemContainer, R.layout.structed_train_finish_item, st == null ? null : st.getContentObj(),
                    5, 3, new ViewUtil.ItemUpdater<StructuredTrainingItem>() {
                @Override
                public void updateUi(View itemView, Integer index, StructuredTrainingItem object) {
                    TextView nameView = (TextView) itemView.findViewById(R.id.training_name);
                    TextView amountView = (TextView) itemView.findViewById(R.id.training_amount);
                                amountView.setTypeface(FontManager.getInstance()
                            .getPaktExtraBolod(itemView.getContext()));
                    // The movement is resolved from the cache only. The amount is shown as a count
                    // such as "x12" for movement types 2 and 3, as seconds such as "30s" for type
                    // 1, and as "--" for any other type or an uncached movement.
                    MovementBean mb = MovementManager.getInstance().getCachedMovement(object.getmId());
                    if (mb != null) {
                        nameView.setText(mb.getTitle());
                        if (mb.getType() == 3) {
                            amountView.setText("x" + object.getCount());
                        } else if (mb.getType() == 2) {
                            amountView.setText("x" + object.getCount());
                        } else if (mb.getType() == 1) {
                            amountView.setText(object.getTime() + "s");
                        } else {
                            amountView.setText("--");
                        }
                    } else {
                        nameView.setText(null);
                        amountView.setText("--");
                    }
                }
            });

            TextView pageTime = (TextView)view.findViewById(R.id.pageTime);
            TextView pageTimeUnit = (TextView)view.findViewById(R.id.pageTimeUnit);
            TextView pageKcal = (TextView)view.findViewById(R.id.pageKcal);
            TextView pageKcalUnit = (TextView)view.findViewById(R.id.pageKcalUnit);

            pageTime.setTypeface(FontManager.getInstance().getPaktExtraBolod(view.getContext()));
            pageTimeUnit.setTypeface(FontManager.getInstance().getPaktExtraBolod(view.getContext()));
            pageKcal.setTypeface(FontManager.getInstance().getPaktExtraBolod(view.getContext()));
            pageKcalUnit.setTypeface(FontManager.getInstance().getPaktExtraBolod(view.getContext()));

            // Unlike updateCommon, this page assumes a non-null context and always shows kcal and
            // time; init guarantees a context.
            pageKcal.setText(train.getKcal() + "");
            pageTime.setText(TimeUtils.timeDuration2(train.getTime().intValue()*1000));
        }
    }

    /**
     * Builds the bitmap for the current page and returns it through the callback, from a runnable
     * posted to the UI thread rather than synchronously.
     */
    private void getShareBitmap(final Callback2<Bitmap> callback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // For the run page, the capture is taken from its pageBg view; for the other
                // pages, it is taken from pageContent.
                if (pagerAdapter.primaryView == pagerAdapter.runView) {
                    Bitmap bitmap = BitmapUtils.captureView(pagerAdapter.primaryView.findViewById(R.id.pageBg), 1f);

                    View capture = pagerAdapter.primaryView.findViewById(R.id.capture);

                    Canvas canvas = new Canvas(bitmap);
                    // The capture view is drawn onto the bottom edge of the page bitmap. For
                    // example, a 1600 px bitmap with a 300 px capture view is drawn starting at y
                    // = 1300.
                    canvas.translate(0, bitmap.getHeight() - capture.getHeight());
                    capture.draw(canvas);

                    if (callback != null) callback.callback(bitmap);
                } else {
                    Bitmap bitmap = BitmapUtils.captureView(pagerAdapter.primaryView.findViewById(R.id.pageContent), 1f);

                    View capture = pagerAdapter.primaryView.findViewById(R.id.capture);

                    Canvas canvas = new Canvas(bitmap);
                    canvas.translate(0, bitmap.getHeight() - capture.getHeight());
                    capture.draw(canvas);

                    if (callback != null) callback.callback(bitmap);
                }
            }
        };
        // When the run page is current and bitmapCache is empty, the capture is posted with a 1500
        // ms delay; otherwise it is posted with no delay.
        if ( pagerAdapter.primaryView == pagerAdapter.runView && pagerAdapter.bitmapCache.size()==0 ) {
            MainThreadUtil.runOnUiThread(runnable, 1500);
        }
        else {
            MainThreadUtil.runOnUiThread(runnable);
        }
    }

    /**
     * Wraps the page capture into a share object whose text contains the context title, and the
     * subtitle as a second quoted part when it is not blank.
     */
    private void getShareObject(final Callback2<ShareObjectBean> callback) {
        getShareBitmap(new Callback2<Bitmap>() {
            @Override
            public void callback(Bitmap bitmap) {
                String line1 = TrainContext.getTitle(trainContext);
                String line2 = TrainContext.getSubTitle(trainContext);
                String shareText = "我在\"健身家\"完成了『" + line1 + "』" + (line2==null || line2.trim().length()==0 ? "" : " 『"+ line2 + "』");
                ShareObjectBean shareObjectBean = AppUtil.createShareObject(bitmap, "健身家分享", shareText);

                if (callback != null) callback.callback(shareObjectBean);
            }
        });
    }

    private void logShare(int type) {
        // Uses the pager's current index rather than primaryItem. Only pages backed by a bundle
        // poster are logged; run and structured-training pages return early.
        PosterItem item = pagerAdapter.items.get(viewPager.getCurrentItem());
        if (item==null || item.poster==null)
            return;
        SharePosterBean p = item.poster;

        // The type argument identifies the share target: the handlers pass 1 through 4.
        ShareBusiness.getInstance().requestLogSharePoster(getContext(), p.getId(), type, trainContext.getType(), null);
    }

    @BindClick(R.id.wechat)
    public void onWechatClicked(View view) {
        // The event name prefix is chosen by the context type (0, 1, 5, or 6 and 7 sharing one
        // name); any other type logs no event.
        int type = trainContext.getType();
        switch (type){
            case 0 : {
                EventLogger.logEvent("timer_poster_share_to_weixin");
            }
            break;
            case 1 : {
                EventLogger.logEvent("program_poster_share_to_weixin");
            }
            break;
            case 6:
            case 7 : {
                EventLogger.logEvent("ST_poster_share_to_weixin");
            }
            break;
            case 5 : {
                EventLogger.logEvent("run_poster_share_to_weixin");
            }
            break;

        }

        // The loading indicator covers the asynchronous capture and is dismissed in the callback,
        // just before the share call.
        showLoading(false);
        getShareObject(new Callback2<ShareObjectBean>() {
            @Override
            public void callback(ShareObjectBean shareObjectBean) {
                dismissLoading();
                ShareBusiness.getInstance().shareWechat(getActivity(), shareObjectBean, false, null, null);
            }
        });
        // This runs right after getShareObject returns, without waiting for its callback, so the
        // log request does not depend on the share completing.
        logShare(1);
    }

    @BindClick(R.id.wechatFeed)
    public void onWechatFeedClicked(View view) {
        // Same per-type event pattern as the other handlers, with names for this target.
        int type = trainContext.getType();
        switch (type){
            case 0 : {
                EventLogger.logEvent("timer_poster_share_to_weixin_timeLine");
            }
            break;
            case 1 : {
                EventLogger.logEvent("program_poster_share_to_weixin_timeLine");
            }
            break;
            case 6:
            case 7 : {
                EventLogger.logEvent("ST_poster_share_to_weixin_timeLine");
            }
            break;
            case 5 : {
                EventLogger.logEvent("run_poster_share_to_weixin_timeLine");
            }
            break;

        }

        // Same flow as onWechatClicked, but hands the share object to shareWechatFeed.
        showLoading(false);
        getShareObject(new Callback2<ShareObjectBean>() {
            @Override
            public void callback(ShareObjectBean shareObjectBean) {
                dismissLoading();
                ShareBusiness.getInstance().shareWechatFeed(getActivity(), shareObjectBean, false, null, null);
            }
        });
        logShare(2);
    }

    @BindClick(R.id.sina)
    public void onSinaClicked(View view) {
        // Event logging follows the same type switch as the other share handlers.
        int type = trainContext.getType();
        switch (type){
            case 0 : {
                EventLogger.logEvent("timer_poster_share_to_weibo");
            }
            break;
            case 1 : {
                EventLogger.logEvent("program_poster_share_to_weibo");
            }
            break;
            case 6:
            case 7 : {
                EventLogger.logEvent("ST_poster_share_to_weibo");
            }
            break;
            case 5 : {
                EventLogger.logEvent("run_poster_share_to_weibo");
            }
            break;

        }


        showLoading(false);
        getShareObject(new Callback2<ShareObjectBean>() {

            @Override
            public void callback(ShareObjectBean shareObjectBean) {
                dismissLoading();
                // Only this target gets a URL set on the share object before sharing.
                shareObjectBean.setUrl("http://share-app.example/download/yg.html");
                ShareBusiness.getInstance().shareWeibo(getContext(), shareObjectBean, false, null, null);
            }
        });
        logShare(3);
    }

    @BindClick(R.id.qq)
    public void onQqClicked(View view) {
        // Same per-type event logging, with names for this target.
        int type = trainContext.getType();
        switch (type){
            case 0 : {
                EventLogger.logEvent("timer_poster_share_to_QQ");
            }
            break;
            case 1 : {
                EventLogger.logEvent("program_poster_share_to_QQ");
            }
            break;
            case 6:
            case 7 : {
                EventLogger.logEvent("ST_poster_share_to_QQ");
            }
            break;
            case 5 : {
                EventLogger.logEvent("run_poster_share_to_QQ");
            }
            break;

        }



        showLoading(false);

        getShareObject(new Callback2<ShareObjectBean>() {

            @Override
            public void callback(ShareObjectBean shareObjectBean) {
                dismissLoading();
                // This share call takes one more trailing null argument than the other targets.
                ShareBusiness.getInstance().shareQQ(getActivity(), shareObjectBean, false, null, null, null);
            }
        });
        logShare(4);
    }

    @BindClick(R.id.ft)
    public void onFtClicked(View view) {

        // Logs the per-type event and then opens the feed editor directly, with no capture and no
        // loading indicator.
        int type = trainContext.getType();
        switch (type){
            case 0 : {
                EventLogger.logEvent("timer_poster_share_to_FT");
            }
            break;
            case 1 : {
                EventLogger.logEvent("program_poster_share_to_FT");
            }
            break;
            case 6:
            case 7 : {
                EventLogger.logEvent("ST_poster_share_to_FT");
            }
            break;
            case 5 : {
                EventLogger.logEvent("run_poster_share_to_FT");
            }
            break;

        }


        // Started with requestCode so that onActivityResult can pass a successful result on as
        // this activity's result.
        FlowUtil.startFeedEdit(getHostInterface(), trainContext, requestCode);
    }


    @BindClick(R.id.save)
    public void onSaveClicked(View view) {
        // Save uses the same per-type event scheme as the share handlers.
        int type = trainContext.getType();
        switch (type){
            case 0 : {
                EventLogger.logEvent("timer_poster_save_to_local");
            }
            break;
            case 1 : {
                EventLogger.logEvent("program_poster_save_to_local");
            }
            break;
            case 6:
            case 7 : {
                EventLogger.logEvent("ST_poster_save_to_local");
            }
            break;
            case 5 : {
                EventLogger.logEvent("run_poster_save_to_local");
            }
            break;

        }

        showLoading(false);
        // Saves the same bitmap the share handlers would send, without building a share object,
        // then shows a confirmation toast.
        getShareBitmap(new Callback2<Bitmap>() {
            @Override
            public void callback(Bitmap bitmap) {
                dismissLoading();
                PhotoUtil.downloadPhotoToDCIM(bitmap);
                ViewUtil.showToast(getContext(), "保存成功");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            View runView = pagerAdapter.runView;
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            View runView = pagerAdapter.runView;
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            View runView = pagerAdapter.runView;
        } catch (Exception e) {
        }
    }


    @BindClick(R.id.turnLeft)
    public void onTurnLeftClicked(View view) {
        int i = viewPager.getCurrentItem();
        i--;
        // Clamps at the first page, so pressing left on page 0 stays on page 0.
        i = Math.max(0, i);
        viewPager.setCurrentItem(i, true);
    }

    @BindClick(R.id.turnRight)
    public void onTurnRightClicked(View view) {
        int i = viewPager.getCurrentItem();
        i++;
        // Clamps at the last page. For example, with 3 pages and current index 2, the next index 3
        // becomes 2.
        i  = Math.min(  pagerAdapter.getCount()-1, i );
        viewPager.setCurrentItem(i, true);
    }

    /**
     * Sets arrow visibility for the given page index; this is called from init and on every page
     * selection.
     */
    private void updateTurnButtons(int index) {
        int count = pagerAdapter.getCount();
        // Checked first, so a single-page list hides both arrows even though its index is 0.
        if ( count < 2) {
            turnLeft.setVisibility(View.GONE);
            turnRight.setVisibility(View.GONE);
        }
        else if (index == 0) {
            turnLeft.setVisibility(View.GONE);
            turnRight.setVisibility(View.VISIBLE);
        }
        else if (index == count-1) {
            turnLeft.setVisibility(View.VISIBLE);
            turnRight.setVisibility(View.GONE);
        }
        else {
            turnLeft.setVisibility(View.VISIBLE);
            turnRight.setVisibility(View.VISIBLE);
        }
    }

}
