/*
 * Shows eight body-measurement series as rows of one list, each with its current value, unit, time
 * text and an expandable chart. Subclasses supply the per-series loaders, record times and label
 * text. init registers for two notifications, marks the "体重" row expanded and starts loadAllData,
 * which loads each series and builds its chart adapter on background threads, then stores the
 * adapter in adapterMap on the main thread. reloadUi reads the lastX fields and adapterMap to fill
 * each row, while chart drags write back into the lastX fields and row clicks change expandItems.
 * A modify or update notification clears the cache and the adapters and starts the whole load
 * again.
 */
package com.valnovio.talrizo.module.body.combine

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.talrizo.core.app.ModelNotifier
import com.talrizo.core.app.NotificationCenter
import com.talrizo.core.app.annotation.BindLayout
import com.talrizo.core.app.annotation.BindView
import com.talrizo.core.bean.body.BodyMeasurementsPeriod
import com.talrizo.core.business.common.ContextManager
import com.talrizo.core.thread.BackgroundExecutor
import com.talrizo.core.thread.MainThreadUtil
import com.talrizo.core.ui.chart.ChartDataAdapter
import com.talrizo.core.ui.chart.ChartPoint
import com.talrizo.core.ui.chart.ChartViewFromEnd3
import com.talrizo.core.util.FormatUtil
import com.talrizo.core.util.ViewUtil
import com.valnovio.talrizo.R
import com.valnovio.talrizo.app.BaseFragmentPh
import java.util.Date

/**
 *
 * @Description:----身体数值组合界面----
 */
@BindLayout(R.layout.body_measures_combined_content)
abstract class BaseBodyMeasurementsCombinedFragment : BaseFragmentPh<ModelNotifier>(), NotificationCenter.NotificationListener {
    /**
     * Cached root view; when it is already set, onCreateView returns it instead of inflating
     * again.
     */
    var _view: View? = null
    /**
     * Full series lists, filled by loadAllData's background jobs; each stays null until its job
     * has run.
     */
    var allWeights: List<BodyMeasurementsPeriod>? = null
    var allBfrs: List<BodyMeasurementsPeriod>? = null
    @BindView(R.id.items)
    var items: ViewGroup? = null

    var allBusts: List<BodyMeasurementsPeriod>? = null
    var allWaists: List<BodyMeasurementsPeriod>? = null
    var allHips: List<BodyMeasurementsPeriod>? = null
    var allUpperArms: List<BodyMeasurementsPeriod>? = null
    var allThighs: List<BodyMeasurementsPeriod>? = null
    var allShins: List<BodyMeasurementsPeriod>? = null

    /**
     * Record shown in each row's value and time text. It is set to the first element of its list
     * on load (null for an empty list) and is then moved by chart drags through updateLastBm.
     */
    var lastWeight: BodyMeasurementsPeriod? = null
    var lastBfr: BodyMeasurementsPeriod? = null
    var lastBust: BodyMeasurementsPeriod? = null
    var lastWaist: BodyMeasurementsPeriod? = null
    var lastHip: BodyMeasurementsPeriod? = null
    var lastUpperArm: BodyMeasurementsPeriod? = null
    var lastThigh: BodyMeasurementsPeriod? = null
    var lastShin: BodyMeasurementsPeriod? = null


    /**
     * Keys of expanded rows. init adds "体重", and toggleItemExpand clears the set before adding, so
     * after any toggle the set holds at most one key.
     */
    var expandItems: HashSet<String> = HashSet()

    /**
     * Chart adapter per row key, written only on the main thread. A key is missing until its
     * background build finishes, and again after a notification clears the map.
     */
    var adapterMap: HashMap<String, ChartDataAdapter> = HashMap()

    override fun init(args: Bundle) {
        // Listeners are registered before the first load starts, so a change that arrives while
        // loading is in progress still triggers a reload.
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_BODY_MEASURES_MODIFY")
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_BODY_MEASURES_UPDATE")

        expandItems.add("体重");
        loadAllData()
    }


    abstract fun loadAllWeights(): List<BodyMeasurementsPeriod>
    abstract fun loadAllBfrs(): List<BodyMeasurementsPeriod>
    abstract fun loadAllBusts(): List<BodyMeasurementsPeriod>
    abstract fun loadAllWaists(): List<BodyMeasurementsPeriod>
    abstract fun loadAllHips(): List<BodyMeasurementsPeriod>
    abstract fun loadAllThighs(): List<BodyMeasurementsPeriod>
    abstract fun loadAllShins(): List<BodyMeasurementsPeriod>
    abstract fun loadAllUpperArms(): List<BodyMeasurementsPeriod>

    /**
     * Maps a row key to its subclass loader; an unknown key gives null, which createAdapter turns
     * into an EmptyChartAdapter.
     */
    fun loadData(item: String): List<BodyMeasurementsPeriod>? {
        return when (item) {
            "体重" -> {
                loadAllWeights()
            }
            "体脂" -> {
                loadAllBfrs()
            }
            "胸围" -> {
                loadAllBusts()
            }
            "腰围" -> {
                loadAllWaists()
            }
            "臀围" -> {
                loadAllHips()
            }
            "手臂围" -> {
                loadAllUpperArms()
            }
            "大腿围" -> {
                loadAllThighs()
            }
            "小腿围" -> {
                loadAllShins()
            }
            else -> {
                null;
            }
        }
    }

    /**
     * Time of a record, used as the chart's x value; updatePoint requires it to be non-null for
     * every record.
     */
    abstract fun getTime(bm: BodyMeasurementsPeriod): Date?

    fun loadAllData() {
        // Each of the eight series loads in its own job, so they can finish in any order. Each job
        // reads its list, takes the first element as the row's current record and builds the
        // adapter off the main thread. It then posts the map write and reloadUiIfReady to the main
        // thread, so rows fill in as their data arrives.
        BackgroundExecutor.runOnMultiThreadQueue {
            allWeights = loadAllWeights()
            lastWeight = allWeights?.firstOrNull()
            val adapter = createAdapter("体重")
            MainThreadUtil.runOnUiThread {
                adapterMap.put("体重", adapter)
                reloadUiIfReady()
            }
        }
        BackgroundExecutor.runOnMultiThreadQueue {
            allBfrs = loadAllBfrs()
            lastBfr = allBfrs?.firstOrNull()
            val adapter = createAdapter("体脂")
            MainThreadUtil.runOnUiThread {
                adapterMap.put("体脂", adapter)
                reloadUiIfReady()
            }
        }
        BackgroundExecutor.runOnMultiThreadQueue {
            allBusts = loadAllBusts()
            lastBust = allBusts?.firstOrNull()
            val adapter = createAdapter("胸围")
            MainThreadUtil.runOnUiThread {
                adapterMap.put("胸围", adapter)
                reloadUiIfReady()
            }
        }
        BackgroundExecutor.runOnMultiThreadQueue {
            allWaists = loadAllWaists()
            lastWaist = allWaists?.firstOrNull()
            val adapter = createAdapter("腰围")
            MainThreadUtil.runOnUiThread {
                adapterMap.put("腰围", adapter)
                reloadUiIfReady()
            }
        }
        BackgroundExecutor.runOnMultiThreadQueue {
            allHips = loadAllHips()
            lastHip = allHips?.firstOrNull()
            val adapter = createAdapter("臀围")
            MainThreadUtil.runOnUiThread {
                adapterMap.put("臀围", adapter)
                reloadUiIfReady()
            }
        }
        BackgroundExecutor.runOnMultiThreadQueue {
            allUpperArms = loadAllUpperArms()
            lastUpperArm = allUpperArms?.firstOrNull()
            val adapter = createAdapter("手臂围")
            MainThreadUtil.runOnUiThread {
                adapterMap.put("手臂围", adapter)
                reloadUiIfReady()
            }
        }
        BackgroundExecutor.runOnMultiThreadQueue {
            allThighs = loadAllThighs()
            lastThigh = allThighs?.firstOrNull()
            val adapter = createAdapter("大腿围")
            MainThreadUtil.runOnUiThread {
                adapterMap.put("大腿围", adapter)
                reloadUiIfReady()
            }
        }
        BackgroundExecutor.runOnMultiThreadQueue {
            allShins = loadAllShins()
            lastShin = allShins?.firstOrNull()
            val adapter = createAdapter("小腿围")
            MainThreadUtil.runOnUiThread {
                adapterMap.put("小腿围", adapter)
                reloadUiIfReady()
            }
        }
    }

    /**
     * Reuses the cached view, so repeated view creation keeps the same row views and the charts
     * already set on them.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (_view != null) {
            return _view
        }
        _view = inflater.inflate(R.layout.body_measures_combined_content, container, false)
        return _view
    }

    override fun onNotification(notificationName: String?, exInfo: Any?) {
        // Both notifications are handled the same way. The work is posted to the main thread,
        // where loadAllData's jobs also write the map, so the clear and those writes run on one
        // thread. After the clear, rows have no chart adapter until the new jobs finish.
        if ("NOTIFICATION_BODY_MEASURES_MODIFY" == notificationName || "NOTIFICATION_BODY_MEASURES_UPDATE" == notificationName) {
            MainThreadUtil.runOnUiThread {
                ContextManager.getInstance().bodyMeasurementsCache.clearMemory()
                adapterMap.clear();
                loadAllData()
            }
        }
    }

    override fun reloadUi(model: ModelNotifier) {
        // Row order is fixed by this list; ViewUtil.buildSubItem binds one item layout per key
        // using the updater below.
        val items: List<String> = listOf<String>("体重", "体脂", "胸围", "腰围", "臀围", "手臂围", "大腿围", "小腿围")
        ViewUtil.buildSubItem(this.items, R.layout.body_measures_combined_content_item, items, object : ViewUtil.ItemUpdater<String?> {
            override fun updateUi(arg0: View?, arg1: Int?, item: String?) {
                val view = arg0!!
                val itemTitle = view.findViewById<TextView>(R.id.itemTitle)
                val itemCount = view.findViewById<TextView>(R.id.itemCount)
                val itemUnit = view.findViewById<TextView>(R.id.itemUnit)
                val itemTime = view.findViewById<TextView>(R.id.itemTime)
                val chart = view.findViewById<ChartViewFromEnd3>(R.id.itemChart)
                val noResult = view.findViewById<View>(R.id.noResult)
                val lastBm = getLastBm(item!!)
                val adapter = adapterMap.get(item)
                itemTitle.text = item
                itemCount.text = getCount(item, lastBm)
                itemUnit.text = getUnit(item)
                itemTime.text = getTimeDesc(lastBm)
                val expand = expandItems.contains(item)
                // The chart is given the map's adapter whenever it has none, has an empty one or
                // holds a different one. This keeps it following adapterMap, including a missing
                // entry after a reload has started.
                if (chart.getAdapter() == null || chart.getAdapter()!!.itemCount == 0 || chart.getAdapter() != adapter) {
                    chart.setAdapter(adapter)
                }


                // Expanded rows hide the time text. The chart shows while the adapter is still
                // missing or has more than one point; with one point or none (EmptyChartAdapter),
                // noResult shows instead. For example, an expanded row with a 1-point adapter gets
                // chart GONE and noResult VISIBLE; a collapsed row hides both.
                itemTime.visibility = if (expand) View.GONE else View.VISIBLE
                chart.visibility =
                    if (expand && (adapter == null || adapter.itemCount > 1)) View.VISIBLE else View.GONE
                noResult.visibility =
                    if (expand && (adapter != null && adapter.itemCount <= 1)) View.VISIBLE else View.GONE

                // A new calculator is attached on each bind, so the anchor offset uses this row
                // view's context.
                chart.setAnchorCalculator(AnchorOffsetCalculator(view));

                //拖动图表时更新当前数值
                chart.setOnChartDragChangeListener(object : ChartViewFromEnd3.OnChartScrollListener {
                    // Each point's tag is the record set in createAdapter, which lets the cast
                    // work for ListChartAdapter points. The dragged record becomes the row's
                    // current one, so later rebinds show it too.
                    override fun onChartScrollPositionChange(position: Int) {
                        val point: ChartPoint = chart.getAdapter()!!.getPoint(position)
                        var bm = point.tag as BodyMeasurementsPeriod
                        updateLastBm(item, bm)
                        itemCount.text = getCount(item, bm)
                        itemTime.text = getTimeDesc(lastBm)
                    }

                    // Applies the same update as during a drag once more, at the position where
                    // scrolling ends.
                    override fun onChartScrollStop(position: Int) {
                        val point: ChartPoint = chart.getAdapter()!!.getPoint(position)
                        var bm = point.tag as BodyMeasurementsPeriod
                        updateLastBm(item, bm)
                        itemCount.text = getCount(item, bm)
                        itemTime.text = getTimeDesc(lastBm)
                    }
                })

                // Clicking anywhere on the row toggles its expansion.
                view.setOnClickListener { v: View? -> toggleItemExpand(item, chart) }
            }
        })
    }


    /**
     * Clicking the expanded row collapses it, leaving no row expanded; clicking another row makes
     * it the only expanded one.
     */
    private fun toggleItemExpand(item: String, chart: ChartViewFromEnd3) {
        if (expandItems.contains(item)) {
            expandItems.remove(item)
        } else {
            expandItems.clear()
            expandItems.add(item)
        }
        reloadUiIfReady()

        // If the newly expanded chart has no adapter or an empty one, the adapter is rebuilt on
        // the default queue behind a loading indicator. Because EmptyChartAdapter reports 0 items,
        // a series with no data is rebuilt on every expand.
        if (expandItems.contains(item) && (chart.getAdapter() == null || chart.getAdapter()?.itemCount == 0)) {
            showActivityLoading()
            BackgroundExecutor.runOnDefaultQueue {
                val adapter = createAdapter(item)
                MainThreadUtil.runOnUiThread {
                    dismissActivityLoading()

                    // The adapter is set on the chart directly as well as stored in the map, and
                    // then the rows are rebound.
                    chart.setAdapter(adapter)
                    adapterMap.put(item, adapter)
                    reloadUiIfReady()
                }
            }
        }
    }

    /**
     * Builds one point per record in list order and gives each point its neighbours. For a 3-item
     * list, index 0 gets prev null and next item 1, and index 2 gets prev item 1 and next null. A
     * null or empty list gives an EmptyChartAdapter rather than null.
     */
    private fun createAdapter(item: String): ChartDataAdapter {
        val bms = loadData(item)
        if (bms != null && bms.size > 0) {
            val points = ArrayList<ChartPoint>()
            for (i in 0 until bms.size) {
                val bm = bms.get(i)
                val point = ChartPoint()
                point.tag = bm
                val prev = if (i > 0) bms.get(i - 1) else null;
                val next = if (i < bms.size - 1) bms.get(i + 1) else null;

                updatePoint(item, point, bm, prev, next)
                points.add(point)
            }
            return ListChartAdapter(points)
        }
        return EmptyChartAdapter()
    }

    /**
     * Label text for a point; updatePoint passes the following record as next and the preceding
     * record as prev.
     */
    abstract fun getXDesc(
        bm: BodyMeasurementsPeriod,
        next: BodyMeasurementsPeriod?,
        prev: BodyMeasurementsPeriod?
    ): String

    /**
     * Weight uses kg and body fat uses %; every other key, including unknown ones, uses cm.
     */
    fun getUnit(item: String): String {
        var itemUnit = when (item) {
            "体重" -> {
                "kg"
            }
            "体脂" -> {
                "%"
            }
            else -> {
                "cm"
            }
        }
        return itemUnit
    }

    /**
     * Formats the record's average for the row. Weight and body fat are divided by 1000.0 and
     * circumferences by 10.0, and each result is passed to FormatUtil with 1. For example, a bust
     * average of 865 becomes 86.5 before formatting. A null record or an unknown key gives "--".
     */
    fun getCount(item: String, bm: BodyMeasurementsPeriod?): String {
        if (bm == null) {
            return "--";
        }
        var itemCount = when (item) {
            "体重" -> {
                val avg = BodyMeasurementsPeriod.getWeightAvg(bm)
                FormatUtil.formatNumberWithDecimal(
                    avg / 1000.0,
                    1
                );
            }
            "体脂" -> {
                val avg = BodyMeasurementsPeriod.getBfrAvg(bm)
                FormatUtil.formatNumberWithDecimal(
                    avg / 1000.0,
                    1
                );
            }
            "胸围" -> {
                val avg = BodyMeasurementsPeriod.getBustAvg(bm)
                FormatUtil.formatNumberWithDecimal(
                    avg / 10.0,
                    1
                );
            }
            "腰围" -> {
                val avg = BodyMeasurementsPeriod.getWaistAvg(bm)
                FormatUtil.formatNumberWithDecimal(
                    avg / 10.0,
                    1
                );
            }
            "臀围" -> {
                val avg = BodyMeasurementsPeriod.getHipsAvg(bm)
                FormatUtil.formatNumberWithDecimal(
                    avg / 10.0,
                    1
                );
            }
            "大腿围" -> {
                val avg = BodyMeasurementsPeriod.getThighAvg(bm)
                FormatUtil.formatNumberWithDecimal(
                    avg / 10.0,
                    1
                );
            }
            "小腿围" -> {
                val avg = BodyMeasurementsPeriod.getShinAvg(bm)
                FormatUtil.formatNumberWithDecimal(
                    avg / 10.0,
                    1
                );
            }
            "手臂围" -> {
                val avg = BodyMeasurementsPeriod.getUpperArmAvg(bm)
                FormatUtil.formatNumberWithDecimal(
                    avg / 10.0,
                    1
                );
            }
            else -> {
                "--"
            }
        }
        return itemCount
    }

    abstract fun getTimeDesc(lastBm: BodyMeasurementsPeriod?): String

    /**
     * Current record for a row key; it is null for an unknown key, before that series has loaded,
     * or when its list is empty.
     */
    fun getLastBm(item: String): BodyMeasurementsPeriod? {
        return when (item) {
            "体重" -> {
                lastWeight
            }
            "体脂" -> {
                lastBfr
            }
            "胸围" -> {
                lastBust
            }
            "腰围" -> {
                lastWaist
            }
            "臀围" -> {
                lastHip
            }
            "手臂围" -> {
                lastUpperArm
            }
            "大腿围" -> {
                lastThigh
            }
            "小腿围" -> {
                lastShin
            }
            else -> {
                null
            }
        }
    }

    /**
     * Stores a dragged record as the row's current one; unknown keys are ignored.
     */
    fun updateLastBm(item: String, bm: BodyMeasurementsPeriod) {
        when (item) {
            "体重" -> {
                lastWeight = bm
            }
            "体脂" -> {
                lastBfr = bm
            }
            "胸围" -> {
                lastBust = bm
            }
            "腰围" -> {
                lastWaist = bm
            }
            "臀围" -> {
                lastHip = bm
            }
            "手臂围" -> {
                lastUpperArm = bm
            }
            "大腿围" -> {
                lastThigh = bm
            }
            "小腿围" -> {
                lastShin = bm
            }
        }
    }

    /**
     * The x value is the record time in milliseconds as a Float, and y is the raw average,
     * unscaled unlike in getCount; an unknown key plots 0. The label comes from getXDesc. A null
     * time from getTime throws here.
     */
    fun updatePoint(item: String, point: ChartPoint, bm: BodyMeasurementsPeriod, prev: BodyMeasurementsPeriod?, next: BodyMeasurementsPeriod?) {
        point.primaryValue = getTime(bm)!!.time.toFloat()
        point.value = when (item) {
            "体重" -> {
                BodyMeasurementsPeriod.getWeightAvg(bm)
            }
            "体脂" -> {
                BodyMeasurementsPeriod.getBfrAvg(bm)
            }
            "胸围" -> {
                BodyMeasurementsPeriod.getBustAvg(bm)
            }
            "腰围" -> {
                BodyMeasurementsPeriod.getWaistAvg(bm)
            }
            "臀围" -> {
                BodyMeasurementsPeriod.getHipsAvg(bm)
            }
            "大腿围" -> {
                BodyMeasurementsPeriod.getThighAvg(bm)
            }
            "小腿围" -> {
                BodyMeasurementsPeriod.getShinAvg(bm)
            }
            "手臂围" -> {
                BodyMeasurementsPeriod.getUpperArmAvg(bm)
            }
            else -> {
                0
            }
        }.toFloat()

        point.label = getXDesc(bm, next, prev)
    }
}
