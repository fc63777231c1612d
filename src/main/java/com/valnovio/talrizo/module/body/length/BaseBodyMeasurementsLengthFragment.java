/*
 * Base of the length charts: it feeds BodyMeasurementsPeriod groups from the measurements cache
 * into a ChartViewFromEnd1 and fills the chart's text indicator in cm. Subclasses provide group,
 * which builds the periods, and updatePoint and getIndicatorValue, which format them. Grouping
 * runs on a background queue and the result is swapped into PointAdapter on the UI thread. It runs
 * once in init if the adapter is empty, and again on each measurement modify or update
 * notification.
 */
package com.valnovio.talrizo.module.body.length;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.bean.body.BodyMeasurementsPeriod;
import com.talrizo.core.business.common.BodyMeasurementsCache;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.chart.ChartDataAdapter;
import com.talrizo.core.ui.chart.ChartPoint;
import com.talrizo.core.ui.chart.ChartViewFromEnd1;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.app.FontManager;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseBodyMeasurementsLengthFragment extends BaseFragmentPh implements ChartViewFromEnd1.TextIndicatorListener, NotificationCenter.NotificationListener {

    /**
     * Its points list is replaced as a whole, never changed in place, so the chart never sees a
     * partly built list.
     */
    PointAdapter pointAdapter = new PointAdapter();

    @Override
    protected void init(Bundle savedInstanceState) {
        ChartViewFromEnd1 chartView = (ChartViewFromEnd1) findViewById(R.id.chartView);
        chartView.setTextGapExtra(ViewUtil.dipToPx(chartView.getContext(), 5));
        chartView.setTextHeight(ViewUtil.dipToPx(chartView.getContext(), 42));

        chartView.setAdapter(pointAdapter);
        chartView.setTextIndicatorListener(this);
        // Skipped when the adapter already has points, for example when the view is recreated
        // while this fragment keeps its adapter.
        if (pointAdapter.getItemCount()==0) {
            BodyMeasurementsCache cache = ContextManager.getInstance().getBodyMeasurementsCache();
            if (cache.getBms().size()>0) {
                this.groupAndUpdate(cache, null);
            } else {
                // The empty view appears only once the cache has synced, so the chart is not
                // reported empty while data may still be loading.
                setNoResultVisibility(cache.isHasSynced() && pointAdapter.getItemCount()==0);
            }
        }
        // Both notifications regroup from the cache in onNotification; an empty cache leaves the
        // current points as they are.
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_BODY_MEASURES_MODIFY");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_BODY_MEASURES_UPDATE");
    }

    @Override
    public void onChartViewTextIndicatorInit(ChartViewFromEnd1 chartView, TextView textIndicatorView, TextView textIndicatorDescView) {
        textIndicatorView.setTypeface(FontManager.getInstance().getPaktExtraBolod(textIndicatorView.getContext()));
        textIndicatorDescView.setTypeface(FontManager.getInstance().getPaktExtraBolod(textIndicatorDescView.getContext()));
    }

    @Override
    public boolean onChartViewTextIndicatorUpdate(ChartViewFromEnd1 chartView, TextView textIndicatorView, TextView textIndicatorDescView, ChartPoint point, int position) {
        BodyMeasurementsPeriod item = (BodyMeasurementsPeriod)point.tag;
        String s = getIndicatorValue(item);
        // Returns true only when the text actually changed. For example, moving between two points
        // that both read "85.3" leaves the views as they are and returns false.
        if (!s.equals(textIndicatorView.getText().toString())) {
            textIndicatorView.setText(s);
            textIndicatorDescView.setText("cm");
            return true;
        }
        return false;
    }

    abstract public String getIndicatorValue(BodyMeasurementsPeriod bodyMeasurementsPeriod);

    @Override
    protected void reloadUi(ModelNotifier notifier) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.body_length, container, false);
    }

    /**
     * Builds a fresh ChartPoint on each request; tag keeps the source period so the indicator
     * callback can cast it back.
     */
    class PointAdapter extends ChartDataAdapter {

        List<BodyMeasurementsPeriod> points = new ArrayList<BodyMeasurementsPeriod>();

        @Override
        public int getItemCount() {
            return this.points.size();
        }

        @Override
        public ChartPoint getPointAtIndex(int index) {
            ChartPoint point = new ChartPoint();
            BodyMeasurementsPeriod item = this.points.get(index);
            // Set before updatePoint, so subclasses may read it, and needed by
            // onChartViewTextIndicatorUpdate.
            point.tag = item;
            updatePoint(point, item);
            return point;
        }

    }

    public abstract List<BodyMeasurementsPeriod> group(BodyMeasurementsCache cache);

    public abstract void updatePoint(ChartPoint point, BodyMeasurementsPeriod item);

    /**
     * onDone runs after the UI update, or right away when the cache has no records; the two
     * callers here pass null.
     */
    private void groupAndUpdate(final BodyMeasurementsCache cache, final Runnable onDone) {
        if (cache.getBms().size()>0) {
            // group may be heavy because it reads the whole cache, so it runs off the UI thread;
            // only the UI-thread block below touches pointAdapter.
            BackgroundExecutor.runOnDefaultQueue(new Runnable() {
                public void run() {
                    final List<BodyMeasurementsPeriod> list = group(cache);

                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The new list replaces the old one before notifying, and the empty
                            // view is shown only for a synced cache that yields no points.
                            pointAdapter.points = list;
                            pointAdapter.notifyDataSetChange(true);
                            setNoResultVisibility(ContextManager.getInstance().getBodyMeasurementsCache().isHasSynced() && pointAdapter.getItemCount() == 0);

                            if (onDone != null) {
                                onDone.run();
                            }
                        }
                    }, 0);
                }
            });
        } else {
            // With nothing to group, the existing points and the empty-view state stay unchanged.
            if (onDone != null) {
                onDone.run();
            }
        }
    }

    @Override
    public void onNotification(String name, Object data) {
        // The same two names registered in init; any other name is ignored.
        if ("NOTIFICATION_BODY_MEASURES_MODIFY".equals(name) || "NOTIFICATION_BODY_MEASURES_UPDATE".equals(name)) {
            BodyMeasurementsCache cache = ContextManager.getInstance().getBodyMeasurementsCache();
            if (cache.getBms().size() > 0) {
                this.groupAndUpdate(cache, null);
            }
        }
    }

}
