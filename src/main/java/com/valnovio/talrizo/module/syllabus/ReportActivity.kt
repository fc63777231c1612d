/*
 * Shows a training report for a range of plan days from the current syllabus: a completion
 * percentage, body measurements with trend icons, two comparison photos, and weight and waist
 * charts. init reads the day range and finishes if the range or the plan is missing. Otherwise it
 * derives the date bounds and measurement lists, shows the cached report at once, then queries the
 * server and redraws from the cache on success. reloadUi rebuilds every view from these fields.
 * Picking photos updates the report locally and uploads the ids, and each share button runs
 * through checkPhotoUpload first.
 */
package com.valnovio.talrizo.module.syllabus

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.talrizo.core.app.ModelNotifier
import com.talrizo.core.app.annotation.BindClick
import com.talrizo.core.app.annotation.BindLayout
import com.talrizo.core.app.annotation.BindView
import com.talrizo.core.bean.ShareObjectBean
import com.talrizo.core.bean.body.BodyMeasurements
import com.talrizo.core.bean.response.ResponseBean
import com.talrizo.core.bean.syllabus.UserTrainingPlanReport
import com.talrizo.core.bean.syllabus.response.UserTrainingPlanReportResponseBean
import com.talrizo.core.business.common.ContextManager
import com.talrizo.core.business.syllabus.SyllabusManager
import com.talrizo.core.business.syllabus.SyllabusPlan
import com.talrizo.core.business.syllabus.SyllabusPlanDay
import com.talrizo.core.network.action.ActionRequest
import com.talrizo.core.network.action.ActionResponse
import com.talrizo.core.network.action.ActionTask
import com.talrizo.core.thread.MainThreadUtil
import com.talrizo.core.ui.chart.ChartPoint
import com.talrizo.core.ui.chart.ChartView2
import com.talrizo.core.ui.imageview.LazyLoadingImageView
import com.talrizo.core.ui.progressbar.CircleProgressBar
import com.talrizo.core.util.FormatUtil
import com.talrizo.core.util.JsonUtil
import com.talrizo.core.util.TimeUtils
import com.valnovio.talrizo.R
import com.valnovio.talrizo.app.BaseActivityPh
import com.valnovio.talrizo.business.ShareBusiness
import com.valnovio.talrizo.module.FlowUtil

@BindLayout(R.layout.syllabus_report)
class ReportActivity : BaseActivityPh<ModelNotifier>() {

    /**
     * Intent-extra keys for the first and last plan day of the range; init reads both from the
     * bundle.
     */
    companion object {
        val KEY_I_START_DAY = "KEY_I_START_DAY"
        val KEY_I_END_DAY = "KEY_I_END_DAY"
    }

    @BindView(R.id.progressBar)
    var circleProgressBar: CircleProgressBar? = null
    @BindView(R.id.progressPercent)
    var progressPercent: TextView? = null
    @BindView(R.id.progressText)
    var progressText: TextView? = null

    @BindView(R.id.hip)
    var hip: TextView? = null
    @BindView(R.id.hipDesc)
    var hipDesc: TextView? = null
    @BindView(R.id.hipTendency)
    var hipTendency: ImageView? = null
    @BindView(R.id.hipUnit)
    var hipUnit: TextView? = null
    @BindView(R.id.thigh)
    var thigh: TextView? = null
    @BindView(R.id.thighDesc)
    var thighDesc: TextView? = null
    @BindView(R.id.thighTendency)
    var thighTendency: ImageView? = null
    @BindView(R.id.thighUnit)
    var thighUnit: TextView? = null
    @BindView(R.id.bust)
    var bust: TextView? = null
    @BindView(R.id.bustDesc)
    var bustDesc: TextView? = null
    @BindView(R.id.bustTendency)
    var bustTendency: ImageView? = null
    @BindView(R.id.bustUnit)
    var bustUnit: TextView? = null

    @BindView(R.id.upperArm)
    var upperArm: TextView? = null
    @BindView(R.id.upperArmDesc)
    var upperArmDesc: TextView? = null
    @BindView(R.id.upperArmTendency)
    var upperArmTendency: ImageView? = null
    @BindView(R.id.upperArmUnit)
    var upperArmUnit: TextView? = null

    @BindView(R.id.weight)
    var weight: TextView? = null
    @BindView(R.id.weightTendency)
    var weightTendency: ImageView? = null
    @BindView(R.id.weightUnit)
    var weightUnit: TextView? = null
    @BindView(R.id.waist)
    var waist: TextView? = null
    @BindView(R.id.waistTendency)
    var waistTendency: ImageView? = null
    @BindView(R.id.waistUnit)
    var waistUnit: TextView? = null

    @BindView(R.id.photosContainer)
    var photosContainer: View? = null
    @BindView(R.id.resetPhotos)
    var resetPhotos: View? = null
    @BindView(R.id.photo0)
    var photo0: LazyLoadingImageView? = null
    @BindView(R.id.photo1)
    var photo1: LazyLoadingImageView? = null

    /**
     * Set only in init from the syllabus manager's current syllabus; reloadUi and the photo upload
     * calls dereference it with !!.
     */
    var plan: SyllabusPlan? = null
    var startDay: Int? = null
    var endDay: Int? = null
    var planDays: List<SyllabusPlanDay>? = null
    var report: UserTrainingPlanReport? = null
    var startDate: Long? = null
    var endDate: Long? = null
    /**
     * Plan measurements whose day start lies between startDate and endDate inclusive, newest
     * first; reloadUi takes the newest positive value of each body part from here.
     */
    var allBmsInSection: List<BodyMeasurements>? = null
    /**
     * Records whether the latest photo upload from onActivityResult succeeded; checkPhotoUpload
     * skips a second upload when it is true.
     */
    private var photosUploaded: Boolean = false
    /**
     * Becomes true once the user picks a non-empty photo list; until then checkPhotoUpload never
     * uploads.
     */
    private var photosChanged: Boolean = false
    override fun init(bundle: Bundle?) {
        // Bundle.getInt returns 0 for a missing key, so these are null only when the bundle itself
        // is null.
        startDay = bundle?.getInt(KEY_I_START_DAY)
        endDay = bundle?.getInt(KEY_I_END_DAY)
        val plan = SyllabusManager.getInstance().currentSyllabus
        this.plan = plan
        // Local copies let the null check below smart-cast the mutable properties for the rest of
        // the block.
        val startDay = startDay
        val endDay = endDay
        if (startDay == null || endDay == null || plan == null) {
            finish()
        } else {
            // Inclusive range, e.g. startDay 1 and endDay 7 keep days 1 through 7.
            val days = plan.plans.filter { it.day in startDay..endDay }
            planDays = days
            // If no plan day equals startDay the lower bound becomes 0L, so every earlier
            // measurement counts. If none equals endDay the upper bound is the current time.
            startDate = days.firstOrNull{ it.day == startDay }?.time?:0L
            endDate = planDays?.firstOrNull{ it.day == endDay }?.time?:System.currentTimeMillis()
            allBmsInSection = plan.bodyMeasurements.filter {
                val bmDay = TimeUtils.getDayStartTime(it.date)
                // The !! cannot fail here because both dates were assigned non-null values just
                // above.
                bmDay >= startDate!! && bmDay<= endDate!!
            }.sortedWith(SectionMeasurementsDateComparator())
            // Unlike allBmsInSection, these lists have no lower date bound: every positive weight
            // or waist up to endDate feeds the charts.
            allBmsWeight = plan.bodyMeasurements.filter {val bmDay = TimeUtils.getDayStartTime(it.date)
                bmDay<= endDate!! && it.weight > 0
            }.sortedWith(WeightMeasurementsDateComparator())
            allBmsWaist = plan.bodyMeasurements.filter {val bmDay = TimeUtils.getDayStartTime(it.date)
                bmDay<= endDate!! && it.waist > 0
            }.sortedWith(WaistMeasurementsDateComparator())
            // Falls back to an empty report so reloadUi can draw before the server answers.
            report = SyllabusManager.getInstance().getCachedReport(plan.planId, startDay, endDay) ?: UserTrainingPlanReport()
            reloadUiNow()

            // On failure nothing happens and the cached or empty report stays on screen.
            SyllabusManager.getInstance().queryReport(this, plan.planId, startDay, endDay, object : ActionTask.ResultCallback<UserTrainingPlanReportResponseBean> {
                override fun actionFinished(action: ActionRequest?, requestObj: ActionResponse?, resObj: UserTrainingPlanReportResponseBean?) {
                    if (ResponseBean.isSuccess(resObj)) {
                        // The cached report is re-read and the UI redrawn on the main thread,
                        // because the views are touched.
                        MainThreadUtil.runOnUiThread {
                            report = SyllabusManager.getInstance().getCachedReport(this@ReportActivity.plan!!.planId, this@ReportActivity.startDay!!, this@ReportActivity.endDay!!) ?: UserTrainingPlanReport()
                            reloadUiNow()
                        }
                    }
                }
            })
        }
    }

    /**
     * Built fresh on every access, so the share link always uses the current day range and the
     * token at the time of sharing. A null startDay or endDay turns into the text null in the
     * query string.
     */
    val sharedObject: ShareObjectBean
        get() {
            val shareObject = ShareObjectBean()
            shareObject.title = "即刻减脂营报告"
            shareObject.content = "快来看看我的训练报告，和我一起来锻炼吧"
            shareObject.weixinTimelineDesc = shareObject.content
            val startDayStr = startDay.toString()
            val endDayStr = endDay.toString()
            val token = ContextManager.getInstance().token
            val downloadUrl = "http://api.report-host.example/jzy/report.html?startDay=$startDayStr&endDay=$endDayStr&token=" + token
            shareObject.url = downloadUrl
            shareObject.sinaDesc = shareObject.content + "#" + shareObject.url
            return shareObject
        }

    /**
     * Newest first, like allBmsInSection; reloadUi reverses both lists so the chart points run
     * from oldest to newest.
     */
    var allBmsWeight: List<BodyMeasurements>? = null
    var allBmsWaist: List<BodyMeasurements>? = null
    @BindView(R.id.weightChartView)
    var weightChartView: ChartView2? = null
    @BindView(R.id.waistChartView)
    var waistChartView: ChartView2? = null
    @BindView(R.id.weightNoResult)
    var weightNoResult: View? = null
    @BindView(R.id.waistNoResult)
    var waistNoResult: View? = null

    /**
     * The same code is passed to the photo picker and matched in onActivityResult.
     */
    private var photoRequestCode: Int = 101

    override fun reloadUi(modelNotifier: ModelNotifier?) {
        // Progress is a truncated percentage; 77 falls in the branch for 61 to 80, and anything
        // above 80 gets the last text.
        val progress = getProgress(planDays)
        progressPercent?.text = "" + progress
        if (progress <= 20) progressText?.text = "勤能补拙"
        else if (progress <= 40) progressText?.text = "仍需努力"
        else if (progress <= 60) progressText?.text = "再接再厉"
        else if (progress <= 80) progressText?.text = "全力以赴"
        else progressText?.text = "你最棒"
        circleProgressBar?.setProgress(progress.toFloat())

        // Assumes plan is set; init requests a redraw only after confirming it is not null.
        val bmsSorted = plan!!.bodyMeasurements
        // The last entry with a positive value in the plan's own list order, taken from all
        // measurements rather than only the section.
        val lastWeightBm = bmsSorted.lastOrNull{ it.weight > 0 }
        val lastWaistBm = bmsSorted.lastOrNull{ it.waist > 0 }

        // Because allBmsInSection is sorted newest first, this is the most recent in-section entry
        // with a positive value.
        val firstWeightBm = allBmsInSection?.firstOrNull{ it.weight > 0 }
        val firstWaistBm = allBmsInSection?.firstOrNull{ it.waist > 0 }

        val lastWeightBust = bmsSorted.lastOrNull{ it.bust > 0 }
        val lastWeightHip = bmsSorted.lastOrNull{ it.hips > 0 }
        val lastWeightUpperArm= bmsSorted.lastOrNull{ it.upperArm > 0 }
        val lastWeightThigh = bmsSorted.lastOrNull{ it.thigh > 0 }

        val firstBust = allBmsInSection?.firstOrNull{ it.bust > 0 }
        val firstHip = allBmsInSection?.firstOrNull{ it.hips > 0 }
        val firstUpperArm = allBmsInSection?.firstOrNull{ it.upperArm > 0 }
        val firstThigh = allBmsInSection?.firstOrNull{ it.thigh > 0 }

        // Stored weight is divided by 1000 and other sizes by 10, each shown with one decimal,
        // e.g. 65432 shows as 65.4. Missing data shows as dashes and hides the unit.
        weight?.text = if (firstWeightBm != null) FormatUtil.formatNumberWithDecimal(firstWeightBm.weight/1000.0, 1) else "--"
        weightUnit?.visibility = if (firstWeightBm != null) View.VISIBLE else View.GONE
        // The icon is bm_up only when the section value is larger than the last value; equal
        // values get bm_down. It is shown only when both entries exist and are not equal by
        // equals.
        weightTendency?.setImageResource(if(firstWeightBm!=null && lastWeightBm!=null && firstWeightBm.weight > lastWeightBm.weight) R.drawable.bm_up else R.drawable.bm_down)
        weightTendency?.visibility = if(firstWeightBm!=null && lastWeightBm!=null && firstWeightBm != lastWeightBm) View.VISIBLE else View.GONE
        waist?.text = if (firstWaistBm != null) FormatUtil.formatNumberWithDecimal(firstWaistBm.waist/10.0, 1) else "--"
        waistUnit?.visibility = if (firstWaistBm != null) View.VISIBLE else View.GONE
        waistTendency?.setImageResource(if(firstWaistBm!=null && lastWaistBm!=null && firstWaistBm.waist > lastWaistBm.waist) R.drawable.bm_up else R.drawable.bm_down)
        waistTendency?.visibility = if(firstWaistBm!=null && lastWaistBm!=null && firstWaistBm != lastWaistBm) View.VISIBLE else View.GONE

        bust?.text = if (firstBust != null) FormatUtil.formatNumberWithDecimal(firstBust.bust/10.0, 1) else "--"
        bustUnit?.visibility = if (firstBust != null) View.VISIBLE else View.GONE
        bustTendency?.setImageResource(if(firstBust!=null && lastWeightBust!=null && firstBust.bust > lastWeightBust.bust) R.drawable.bm_up else R.drawable.bm_down)
        bustTendency?.visibility = if(firstBust!=null && lastWeightBust!=null && firstBust != lastWeightBust) View.VISIBLE else View.GONE
        // The difference is scaled by 10 with one decimal, e.g. 652 against 640 gives 1.2 in the
        // first branch. When an entry is missing, or both lookups return the same entry, the
        // fallback text is shown.
        bustDesc?.text = if(firstBust!=null && lastWeightBust!=null && firstBust!= lastWeightBust) {
            "比开始" + if(firstBust.bust > lastWeightBust.bust) "增加" + FormatUtil.formatNumberWithDecimal((firstBust.bust-lastWeightBust.bust)/10.0, 1) + "cm" else "减少" + FormatUtil.formatNumberWithDecimal((lastWeightBust.bust-firstBust.bust)/10.0, 1) + "cm"
        } else "数据不足"

        // Hip, upper arm and thigh repeat the bust logic exactly, each with its own field.
        hip?.text = if (firstHip != null) FormatUtil.formatNumberWithDecimal(firstHip.hips/10.0, 1) else "--"
        hipUnit?.visibility = if (firstHip != null) View.VISIBLE else View.GONE
        hipTendency?.setImageResource(if(firstHip!=null && lastWeightHip!=null && firstHip.hips > lastWeightHip.hips) R.drawable.bm_up else R.drawable.bm_down)
        hipTendency?.visibility = if(firstHip!=null && lastWeightHip!=null && firstHip != lastWeightHip) View.VISIBLE else View.GONE
        hipDesc?.text = if(firstHip!=null && lastWeightHip!=null && firstHip!= lastWeightHip) {
            "比开始" + if(firstHip.hips > lastWeightHip.hips) "增加" + FormatUtil.formatNumberWithDecimal((firstHip.hips-lastWeightHip.hips)/10.0, 1) + "cm" else "减少" + FormatUtil.formatNumberWithDecimal((lastWeightHip.hips-firstHip.hips)/10.0, 1) + "cm"
        } else "数据不足"

        upperArm?.text = if (firstUpperArm != null) FormatUtil.formatNumberWithDecimal(firstUpperArm.upperArm/10.0, 1) else "--"
        upperArmUnit?.visibility = if (firstUpperArm != null) View.VISIBLE else View.GONE
        upperArmTendency?.setImageResource(if(firstUpperArm!=null && lastWeightUpperArm!=null && firstUpperArm.upperArm > lastWeightUpperArm.upperArm) R.drawable.bm_up else R.drawable.bm_down)
        upperArmTendency?.visibility = if(firstUpperArm!=null && lastWeightUpperArm!=null && firstUpperArm != lastWeightUpperArm) View.VISIBLE else View.GONE
        upperArmDesc?.text = if(firstUpperArm!=null && lastWeightUpperArm!=null && firstUpperArm!= lastWeightUpperArm) {
            "比开始" + if(firstUpperArm.upperArm > lastWeightUpperArm.upperArm) "增加" + FormatUtil.formatNumberWithDecimal((firstUpperArm.upperArm-lastWeightUpperArm.upperArm)/10.0, 1) + "cm" else "减少" + FormatUtil.formatNumberWithDecimal((lastWeightUpperArm.upperArm-firstUpperArm.upperArm)/10.0, 1) + "cm"
        } else "数据不足"

        thigh?.text = if (firstThigh != null) FormatUtil.formatNumberWithDecimal(firstThigh.thigh/10.0, 1) else "--"
        thighUnit?.visibility = if (firstThigh != null) View.VISIBLE else View.GONE
        thighTendency?.setImageResource(if(firstThigh!=null && lastWeightThigh!=null && firstThigh.thigh > lastWeightThigh.thigh) R.drawable.bm_up else R.drawable.bm_down)
        thighTendency?.visibility = if(firstThigh!=null && lastWeightThigh!=null && firstThigh != lastWeightThigh) View.VISIBLE else View.GONE
        thighDesc?.text = if(firstThigh!=null && lastWeightThigh!=null && firstThigh!= lastWeightThigh) {
            "比开始" + if(firstThigh.thigh > lastWeightThigh.thigh) "增加" + FormatUtil.formatNumberWithDecimal((firstThigh.thigh-lastWeightThigh.thigh)/10.0, 1) + "cm" else "减少" + FormatUtil.formatNumberWithDecimal((lastWeightThigh.thigh-firstThigh.thigh)/10.0, 1) + "cm"
        } else "数据不足"

        val photos = report?.photos
        // Both photos are needed: with fewer than two ids the container goes INVISIBLE and keeps
        // its space, while the reset button is removed. Any ids beyond the second are ignored.
        if (photos == null || photos.size <= 1) {
            photosContainer?.visibility = View.INVISIBLE
            resetPhotos?.visibility = View.GONE
        } else {
            photosContainer?.visibility = View.VISIBLE
            resetPhotos?.visibility = View.VISIBLE
            photo0?.setImageMedium(photos[0])
            photo1?.setImageMedium(photos[1])
        }

        val wdatas: MutableList<ChartPoint> = java.util.ArrayList<ChartPoint>()
        val awdatas = allBmsWeight
        if (awdatas !=null && awdatas.isNotEmpty()) {
            // Reversing the newest-first list plots points from oldest to newest.
            for(di in awdatas.reversed()){
                val p = ChartPoint()
                p.value = di.weight.toFloat()
                wdatas.add(p)
            }
        }
        weightChartView?.setDatas(wdatas)
        // A single point cannot form a line, so the empty-state view stays visible unless there
        // are at least two points.
        weightNoResult?.visibility = if(wdatas.size > 1) View.GONE else View.VISIBLE

        val wadatas: MutableList<ChartPoint> = java.util.ArrayList<ChartPoint>()
        val arwadatas = allBmsWaist
        if (arwadatas !=null && arwadatas.isNotEmpty()) {
            for(di in arwadatas.reversed()){
                val p = ChartPoint()
                p.value = di.waist.toFloat()
                wadatas.add(p)
            }
        }
        waistChartView?.setDatas(wadatas)
        waistNoResult?.visibility = if(wadatas.size > 1) View.GONE else View.VISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == photoRequestCode) {
            if (resultCode == RESULT_OK) {
                // The picker returns the chosen ids as a JSON array string. A null, unparsable or
                // empty result leaves the report and both flags unchanged.
                val s = data?.getStringExtra("photoIds")
                val imageIdList: List<String>? = JsonUtil.fromJsonStringToList(s, String::class.java)
                if(imageIdList != null && imageIdList.isNotEmpty()) {
                    // The report is changed locally first, so the new photos appear before the
                    // upload finishes; photosUploaded then holds only that upload's outcome.
                    photosChanged = true
                    report?.photos = imageIdList
                    reloadUiNow()
                    SyllabusManager.getInstance().requestUpdateReport(this, plan!!.planId, startDay!!, endDay!!, imageIdList, object : ActionTask.ResultCallback<ResponseBean> {
                        override fun actionFinished(action: ActionRequest?, requestObj: ActionResponse?, resObj: ResponseBean?) {
                            photosUploaded = ResponseBean.isSuccess(resObj)
                        }
                    })
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    @BindClick(R.id.pickPhoto, R.id.resetPhotos)
    fun onPickPhotoClicked(v: View) {
        FlowUtil.startBodyComparePhoto(this, photoRequestCode)
    }

    @BindClick(R.id.photo0)
    fun onPhoto0Clicked(v: View) {
        val report = report
        if(report!=null){
            // The size check guards against a report whose photo list is shorter than the tapped
            // slot.
            if(report.photos.size > 0) FlowUtil.startImagePreview(this, report.photos[0])
        }
    }

    @BindClick(R.id.photo1)
    fun onPhoto1Clicked(v: View) {
        val report = report
        if(report!=null){
            if(report.photos.size > 1) FlowUtil.startImagePreview(this, report.photos[1])
        }
    }

    /**
     * Runs callback at once if no photos were picked, or if the last upload succeeded. Otherwise
     * it uploads report.photos again and runs callback only on success. On failure it shows a
     * network error and drops the callback.
     */
    fun checkPhotoUpload(callback: Runnable) {
        if(!photosChanged || photosUploaded){
            callback.run()
        }
        else {
            SyllabusManager.getInstance().requestUpdateReport(this, plan!!.planId, startDay!!, endDay!!, report!!.photos, object : ActionTask.ResultCallback<ResponseBean> {
                override fun actionFinished(action: ActionRequest?, requestObj: ActionResponse?, resObj: ResponseBean?) {
                    if (ResponseBean.isSuccess(resObj)) {
                        callback.run()
                    }
                    else showNetworkError(resObj)
                }
            })
        }
    }

    /**
     * Sums planned and finished counts over all given days. For example, 7 finished of 9 gives 700
     * / 9 = 77.7, which truncates to 77. A null list or zero planned count gives 0, which avoids
     * division by zero.
     */
    fun getProgress(planDays: List<SyllabusPlanDay>?): Int {
        if (planDays != null) {
            var allCount = 0
            var finishedCount = 0
            for (i in planDays){
                allCount += SyllabusPlanDay.getPlanCount(i)
                finishedCount += SyllabusPlanDay.getFinishedCount(i)
            }
            return if(allCount > 0) (finishedCount * 100f / allCount).toInt() else 0
        } else {
            return 0
        }
    }

    @BindClick(R.id.wechat)
    fun onWechatClicked(v: View) {
        // Every share button goes through checkPhotoUpload, so sharing starts only once any
        // changed photos have been uploaded successfully.
        checkPhotoUpload(Runnable {
            ShareBusiness.getInstance().shareWechat(context, sharedObject, true, null, null)
        })
    }

    @BindClick(R.id.wechatFeed)
    fun onWechatFeedClicked(v: View) {
        checkPhotoUpload(Runnable {
            ShareBusiness.getInstance().shareWechatFeed(context, sharedObject, true, null, null)
        })
    }
    @BindClick(R.id.weibo)
    fun onWeiboClicked(v: View) {
        checkPhotoUpload(Runnable {
            ShareBusiness.getInstance().shareWeibo(context, sharedObject, true, null, null)
        })
    }
    @BindClick(R.id.qq)
    fun onQQClicked(v: View) {
        checkPhotoUpload(Runnable {
            ShareBusiness.getInstance().shareQQ(activity, sharedObject, true, null, null, null)
        })
    }
    @BindClick(R.id.qqSpace)
    fun onQQSpaceClicked(v: View) {
        checkPhotoUpload(Runnable {
            ShareBusiness.getInstance().shareQQZone(activity, sharedObject, true, null, null, null)
        })
    }
}
