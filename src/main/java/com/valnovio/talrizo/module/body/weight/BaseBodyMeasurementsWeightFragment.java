/*
 * Drives a chart of weight and bfr averages per time period, leaving the grouping and point
 * labelling to subclasses. init wires the chart view to a shared adapter and, if the adapter is
 * still empty, groups the cached measurements on a background queue and hands the resulting list
 * to the UI thread, which swaps it into the adapter and refreshes the chart. Two body-measure
 * notifications rerun the same regrouping. The text indicator above the chart shows the weight
 * average for subType 0 and the bfr average for subType 1, both stored scaled by 1000 and shown
 * with one decimal.
 */
package com.valnovio.talrizo.module.body.weight;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.bean.body.BodyMeasurementsPeriod;
import com.talrizo.core.business.common.BodyMeasurementsCache;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.chart.ChartDataAdapter;
import com.talrizo.core.ui.chart.ChartPoint;
import com.talrizo.core.ui.chart.ChartViewFromEnd2;
import com.talrizo.core.util.ViewUtil;
import com.talrizo.core.util.FormatUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.app.FontManager;

import java.util.ArrayList;
import java.util.List;

abstract public class BaseBodyMeasurementsWeightFragment extends BaseFragmentPh implements ChartViewFromEnd2.TextIndicatorListener, NotificationCenter.NotificationListener {

    /**
     * Single adapter shared by the chart view and groupAndUpdate; its periods list is only
     * replaced on the UI thread.
     */
    PeriodPointAdapter pointAdapter = new PeriodPointAdapter();

    /**
     * Grouping runs off the main thread and only the finished list is posted back. When the cache
     * has no measurements nothing is scheduled, the adapter keeps whatever it held, and the
     * callback runs at once.
     */
    private void groupAndUpdate(final BodyMeasurementsCache bodyMeasurementsCache, final Runnable callback) {
        if(bodyMeasurementsCache.getBms().size()>0) {
            BackgroundExecutor.runOnDefaultQueue(new Runnable() {
                @Override
                public void run() {
                    final List<BodyMeasurementsPeriod> periods = group(bodyMeasurementsCache);
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The whole list is swapped rather than edited, so the chart never
                            // reads a half-built grouping.
                            pointAdapter.periods = periods;
                            pointAdapter.notifyDataSetChange(true);
                            // The no-result view appears only once the cache reports a sync and
                            // the new grouping produced no periods; before the first sync an empty
                            // chart is not treated as "no data".
                            setNoResultVisibility(ContextManager.getInstance().getBodyMeasurementsCache().isHasSynced()&&pointAdapter.getItemCount() == 0);
                            if(callback!=null){
                                callback.run();
                            }
                        }
                    }, 0);
                }
            });
        }else{
            if(callback!=null){
                callback.run();
            }
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        ChartViewFromEnd2 chartView = (ChartViewFromEnd2)findViewById(R.id.chartView);
        chartView.setTextGapExtra(ViewUtil.dipToPx(chartView.getContext(), 5));
        chartView.setTextHeight(ViewUtil.dipToPx(chartView.getContext(), 42));
        chartView.setAdapter(pointAdapter);
        chartView.setTextIndicatorListener(this);

        // Loading happens only when the adapter is empty, so a repeated init keeps the periods
        // already grouped.
        if(pointAdapter.getItemCount()==0) {
            BodyMeasurementsCache cache = ContextManager.getInstance().getBodyMeasurementsCache();
            if(cache.getBms().size()>0) {
                groupAndUpdate(cache, null);
            }else{
                // Empty cache: no background work, just decide whether the no-result view should
                // show.
                setNoResultVisibility(cache.isHasSynced()&&pointAdapter.getItemCount() == 0);
            }
        }

        // Both names are handled identically in onNotification.
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_BODY_MEASURES_MODIFY");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_BODY_MEASURES_UPDATE");
    }

    @Override
    public void onChartViewTextIndicatorInit(ChartViewFromEnd2 v, ChartViewFromEnd2.TextIndicatorHolder holder, int type) {
        holder.textView.setTypeface(FontManager.getInstance().getPaktExtraBolod(v.getContext()));
        holder.unitView.setTypeface(FontManager.getInstance().getPaktExtraBolod(v.getContext()));
    }

    /**
     * Returns true only when a view's visibility or text actually changed; subTypes other than 0
     * and 1 change nothing and return false.
     */
    @Override
    public boolean onChartViewTextIndicatorUpdate(ChartViewFromEnd2 v, ChartViewFromEnd2.TextIndicatorHolder holder, ChartPoint point, int type, int subType) {
        BodyMeasurementsPeriod period = (BodyMeasurementsPeriod)point.tag;
        boolean result = false;
        if(subType == 0) {
            int w = BodyMeasurementsPeriod.getWeightAvg(period);
            // A zero average means the period has no weight record, so the no-record view is shown
            // instead.
            if(w!=0) {
                if(holder.noRecordView.getVisibility()!=View.GONE && holder.recordView.getVisibility()!=View.VISIBLE) {
                    holder.noRecordView.setVisibility(View.GONE);
                    holder.recordView.setVisibility(View.VISIBLE);
                    result = true;
                }
                // Stored value is scaled by 1000: 72350 becomes 72.35f before being formatted to
                // one decimal.
                String desc = FormatUtil.formatNumberWithDecimal(((float)w)/1000f, 1);
                // Text is written only when the formatted string differs, which keeps the return
                // value meaningful and avoids needless redraws.
                if(!desc.equals(holder.textView.getText().toString())) {
                    holder.textView.setText(desc);
                    holder.unitView.setText("kg");
                    result  = true;
                }
            }else{
                if(holder.noRecordView.getVisibility()!=View.VISIBLE && holder.recordView.getVisibility()!=View.GONE) {
                    holder.noRecordView.setVisibility(View.VISIBLE);
                    holder.recordView.setVisibility(View.GONE);
                    result = true;
                }
            }
        } else if(subType == 1) {
            int bfr = BodyMeasurementsPeriod.getBfrAvg(period);
            if(bfr==0) {
                if(holder.noRecordView.getVisibility()!=View.VISIBLE && holder.recordView.getVisibility()!=View.GONE) {
                    holder.noRecordView.setVisibility(View.VISIBLE);
                    holder.recordView.setVisibility(View.GONE);
                    result = true;
                }
            }else{
                if(holder.noRecordView.getVisibility()!=View.GONE && holder.recordView.getVisibility()!=View.VISIBLE) {
                    holder.noRecordView.setVisibility(View.GONE);
                    holder.recordView.setVisibility(View.VISIBLE);
                    result = true;
                }
                // Same scaling as weight: 23500 becomes 23.5f before one-decimal formatting.
                String desc = FormatUtil.formatNumberWithDecimal(((float)bfr)/1000f, 1);
                if(!desc.equals(holder.textView.getText().toString())) {
                    holder.textView.setText(desc);
                    holder.unitView.setText("% ");
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.body_weight, container, false);
    }

    public abstract List<BodyMeasurementsPeriod> group(BodyMeasurementsCache bodyMeasurementsCache);

    /**
     * Intentionally empty; data refreshes arrive through the notifications handled below.
     */
    @Override
    protected void reloadUi(ModelNotifier notifier) {

    }

    @Override
    public void onNotification(String name, Object userInfo) {
        // Either notification regroups from the current cache; an empty cache is ignored, leaving
        // the chart as it was.
        if("NOTIFICATION_BODY_MEASURES_MODIFY".equals(name) || "NOTIFICATION_BODY_MEASURES_UPDATE".equals(name)){
            BodyMeasurementsCache cache = ContextManager.getInstance().getBodyMeasurementsCache();
            if(cache.getBms().size()>0) {
                groupAndUpdate(cache, null);
            }
        }
    }

    /**
     * Builds a fresh ChartPoint for every index requested; the subclass's updatePoint fills in its
     * values and labels.
     */
    class PeriodPointAdapter extends ChartDataAdapter {
        List<BodyMeasurementsPeriod> periods = new ArrayList<>();
        @Override
        public int getItemCount() {
            return periods.size();
        }

        @Override
        public ChartPoint getPointAtIndex(int index) {
            ChartPoint point = new ChartPoint();
            // The period is kept in tag so onChartViewTextIndicatorUpdate can cast it back.
            point.tag = periods.get(index);
            updatePoint(point, (BodyMeasurementsPeriod)point.tag);
            return point;
        }
    }

    /**
     * Must set the point's position, values and labels from one period; called for each point the
     * chart asks for.
     */
    public abstract void updatePoint(ChartPoint point, BodyMeasurementsPeriod period);
}
