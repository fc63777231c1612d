/*
 * Shows a body-measurement history in three tab fragments (day, week, month) and lets the user
 * edit one day's values in two bottom-sheet editors: weight with body fat and photo, or six girth
 * measurements. Both editors extend BaseSettingHelper, which loads a day's record from the shared
 * cache through JsonUtil.copyBean. It lets a shared Ruler write picked values into that record,
 * then passes the record through SaveListener to uploadMeasurements when confirm is pressed. The
 * upload callback always hides the sheet and reloads the UI, and it reports a network error when
 * the response is not a success. A bound Bluetooth scale is connected in each onStart, and its
 * events are posted to the UI thread. Live weights appear in the auto-weight overlay, and a
 * received reading opens the weight editor prefilled. init must run before the helpers are used,
 * because onBackPressed dereferences them with !!.
 */
package com.valnovio.talrizo.module.body

import android.Manifest
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.os.Parcel
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.annotation.IdRes
import com.talrizo.core.app.ModelNotifier
import com.talrizo.core.app.annotation.BindClick
import com.talrizo.core.app.annotation.BindLayout
import com.talrizo.core.bean.body.BodyMeasurements
import com.talrizo.core.bean.response.ResponseBean
import com.talrizo.core.bean.UserBean
import com.talrizo.core.business.common.ContextManager
import com.talrizo.core.business.common.SystemConfigManager
import com.talrizo.core.business.user.ScaleBindManager
import com.talrizo.core.module.BasePickPhotoActivity
import com.talrizo.core.thread.MainThreadUtil
import com.talrizo.core.ui.adapter.AdapterViewHolder
import com.talrizo.core.ui.animation.AnimationListenerAdapter
import com.talrizo.core.ui.imageview.LazyLoadingImageView
import com.talrizo.core.ui.ruler.Ruler
import com.talrizo.core.util.AppUtil
import com.talrizo.core.util.FormatUtil
import com.talrizo.core.util.JsonUtil
import com.talrizo.core.util.PermissionUtil
import com.talrizo.core.util.PhotoUtil
import com.talrizo.core.util.ViewUtil
import com.valnovio.talrizo.R
import com.valnovio.talrizo.app.FontManager
import com.valnovio.talrizo.module.FlowUtil
import com.valnovio.talrizo.module.body.combine.BaseBodyMeasurementsCombinedFragment
import com.valnovio.talrizo.module.body.combine.BodyMeasurementsDayFragment
import com.valnovio.talrizo.module.body.combine.BodyMeasurementsMonthFragment
import com.valnovio.talrizo.module.body.combine.BodyMeasurementsWeekFragment
import com.torvavio.ble.QNBleCallback
import com.torvavio.ble.QNBleDevice
import com.torvavio.ble.QNData
import com.talrizo.yolanda.BleManager
import java.lang.ref.WeakReference
import java.util.Date

/**
 * init looks up weightSetting, lengthSetting, autoWeightContainer and tabDay by id, so the bound
 * layout must contain all of them.
 */
@BindLayout(R.layout.body_measures2)
class BodyMeasurementsActivity2 : BasePickPhotoActivity<ModelNotifier>() {
    /**
     * Null until init runs; every scale runnable reaches it with ?., so a scale event that arrives
     * earlier changes nothing.
     */
    internal var autoWeight: AutoWeightHelper? = null
    /**
     * Created in init; onBackPressed, onPickPhotoFinish and the scale reading all reach the weight
     * editor through this field.
     */
    var weightSettingHelper: WeightSettingHelper? = null
    var lengthSettingHelper: LengthSettingHelper? = null

    /**
     * One instance per tab, held for the activity's life, so every tab switch passes these same
     * fragment objects to replace instead of new ones.
     */
    var day = BodyMeasurementsDayFragment()
    var week = BodyMeasurementsWeekFragment()
    var month = BodyMeasurementsMonthFragment()

    /**
     * onStart hands this callback to BleManager only inside a WeakReference, so this field is the
     * strong reference that keeps it reachable while the activity lives.
     */
    internal var qnCallback: QnCallback = BodyScaleCallback()

    /**
     * Implemented in init by both editors, which forward to uploadMeasurements; it receives the
     * helper itself and its current bodyMeasurements, which may be null.
     */
    interface SaveListener {
        fun onSaveClicked(settingHelper: BaseSettingHelper, bodyMeasurements: BodyMeasurements?)
    }

    /**
     * A null record does nothing, with no loader and no hide. Otherwise the loader stays up until
     * the upload callback returns.
     */
    private fun uploadMeasurements(b: BaseSettingHelper, bms: BodyMeasurements?) {
        if (null != bms) {
            showDefaultLoading()
            ContextManager.getInstance().requestUploadBodyMeasurements(context, bms) { request, response, bean ->
                dismissLoading()
                // Hiding the sheet and reloading touch views, so they are posted to the UI thread.
                // They run whether or not the upload succeeded, so a failed save still closes the
                // editor.
                MainThreadUtil.runOnUiThread {
                    b.hide()
                    reloadUiSafely()
                }
                if (!ResponseBean.isSuccess(bean)) {
                    showNetworkError(bean)
                }
            }
        }
    }

    /**
     * Controls one bottom-sheet editor inside root: date arrows, a row of tabs where the selected
     * tab decides which field the shared ruler edits, and confirm, cancel and mask buttons.
     * Subclasses supply allTabs and updateImpl. allTabs is read in this class's init, before any
     * subclass property initializer has run, so an override may use only root and never a subclass
     * field.
     */
    abstract class BaseSettingHelper(root: View) {
        var root: View? = root
        /**
         * The day being edited; update(date), update(bm) and the arrow buttons set it.
         */
        var date: Date = Date()
        var ruler: Ruler?
        var menuTitle: TextView?
        var menuLeft: View?
        var menuRight: View?
        var confirmButton: View?
        var cancelButton: View?
        var listener: SaveListener? = null
        /**
         * The record the ruler listeners write into and confirm sends. When it is null,
         * refreshView stops before updateImpl and tab clicks do not rebind the ruler.
         */
        var bodyMeasurements: BodyMeasurements? = null

        /**
         * onBackPressed checks this to decide whether back closes the sheet or leaves the screen.
         */
        val isShown: Boolean
            get() = root?.visibility == View.VISIBLE

        /**
         * Redraws the header for date, makes sure one tab is selected, and binds the ruler to that
         * tab through updateImpl.
         */
        fun refreshView() {
            // no stepping back before this day
            menuLeft?.visibility = if (date.compareTo(Date(1433001600000L)) > 0) View.VISIBLE else View.GONE
            // The right arrow is hidden on today and on any later date, so stepping forward stops
            // at today: on yesterday it shows, and one step forward hides it.
            menuRight?.visibility = if (date.compareTo(Date()) <= 0 && !FormatUtil.isToday(date)) View.VISIBLE else View.GONE
            // The title is the date with a two-digit year, plus a today suffix when date falls on
            // the current day.
            menuTitle?.text = date.let { FormatUtil.format("yy年MM月dd日", it).toString() } + (if (FormatUtil.isToday(date)) " 今天" else "")

            // If several tabs are marked selected, the last one in allTabs order wins.
            var selected: View? = null
            val tabs = allTabs
            for (tab in tabs) {
                if (tab.isSelected) {
                    selected = tab
                }
            }
            // When no tab is selected, such as on the first show, the first tab in allTabs is
            // selected so the ruler always has a field to edit.
            if (selected == null) {
                selected = tabs[0]
                selected.isSelected = true
            }
            // With no record, this returns here and the ruler keeps whatever binding it had
            // before.
            updateImpl(selected.id, bodyMeasurements?:return)
        }

        /**
         * Each read builds a new array with findViewById; index 0 is the default tab.
         */
        abstract val allTabs: Array<View>

        /**
         * Fills the field labels from bms and binds the ruler to the field of tabId.
         */
        abstract fun updateImpl(@IdRes tabId: Int, bms: BodyMeasurements)

        /**
         * Settling the ruler first lets a drag still in progress commit its value through the
         * change listener before the sheet closes. root becomes GONE only when the slide-out
         * animation ends, so isShown stays true while it plays.
         */
        fun hide() {
            ruler?.settleAndNotify()
            val mask = root?.findViewById<View>(R.id.maskView)
            val content = root?.findViewById<View>(R.id.content)
            mask?.animate()?.alpha(1.0f)?.start()
            val animation = AnimationUtils.loadAnimation(root?.context, R.anim.slide_down_out)
            animation.setAnimationListener(object : AnimationListenerAdapter() {
                override fun onAnimationEnd(animation: Animation) {
                    root?.visibility = View.GONE
                }
            })
            content?.startAnimation(animation)
        }

        /**
         * Reloads the record for date from the cache and disables confirm, because nothing has
         * been edited yet.
         */
        fun update(date: Date) {
            this.date = date
            bodyMeasurements = JsonUtil.copyBean(ContextManager.getInstance().bodyMeasurementsCache.getBodyMeasurementsByDay(date), BodyMeasurements::class.java)
            confirmButton?.isEnabled = false
            refreshView()
        }

        /**
         * For a record that already carries new values, such as a scale reading, confirm is
         * enabled at once so it can be saved unchanged. bm.date must be non-null, or the !!
         * throws.
         */
        fun update(bm: BodyMeasurements) {
            date = bm.date!!
            bodyMeasurements = JsonUtil.copyBean(bm, BodyMeasurements::class.java)
            confirmButton?.isEnabled = true
            refreshView()
        }

        init {
            ruler = root.findViewById<View>(R.id.ruler) as Ruler
            menuTitle = root.findViewById<View>(R.id.menuTitle) as TextView
            menuLeft = root.findViewById(R.id.menuLeft)
            menuRight = root.findViewById(R.id.menuRight)
            cancelButton = root.findViewById(R.id.cancelButton)
            confirmButton = root.findViewById(R.id.confirmButton)

            // Cancel and a tap on the mask both close the sheet without saving.
            cancelButton?.setOnClickListener { hide() }
            confirmButton?.setOnClickListener {
                val listener = listener
                if (null != listener) {
                    listener.onSaveClicked(this@BaseSettingHelper, bodyMeasurements)
                }
            }
            root.findViewById<View>(R.id.maskView).setOnClickListener { hide() }
            // Each arrow moves one day and reloads that day from the cache, so unsaved edits on
            // the current day are dropped.
            menuLeft?.setOnClickListener {
                date = FormatUtil.timeAddDays(date, -1)
                update(date)
            }
            menuRight?.setOnClickListener {
                date = FormatUtil.timeAddDays(date, 1)
                update(date)
            }

            val tabs = allTabs
            // One listener is shared by all tabs. It settles the ruler so the old field gets its
            // final value, then marks only the clicked tab selected and rebinds the ruler to it.
            val listener: View.OnClickListener = object : View.OnClickListener {
                override fun onClick(v: View) {
                    val ruler0 = ruler
                    ruler0?.settleAndNotify()
                    for (o in tabs) {
                        o.isSelected = o === v
                        if (o === v) {
                            bodyMeasurements?.let { updateImpl(v.id, it) }
                        }
                    }
                }
            }
            for (v in tabs) {
                v.setOnClickListener(listener)
            }
        }

        /**
         * With null, this opens on today's cached record; otherwise it opens on bm. The slide-in
         * starts 250 ms later and only if the sheet is not already visible. An open sheet just
         * refreshes in place.
         */
        fun show(bm: BodyMeasurements?) {
            val d = Date()
            if (null == bm) {
                update(d)
            } else {
                update(bm)
            }
            if (root?.visibility != View.VISIBLE) {
                root?.postDelayed({
                    val root0 = root
                    val mask = root0?.findViewById<View>(R.id.maskView)
                    val content = root0?.findViewById<View>(R.id.content)
                    root0?.visibility = View.VISIBLE
                    mask?.animate()?.alpha(1.0f)?.start()
                    content?.startAnimation(AnimationUtils.loadAnimation(root?.context, R.anim.slide_up_in))
                }, 250L)
            }
        }
    }

    /**
     * Edits six girths stored as whole tenths of a centimetre. Stored 865 shows as 86.5, and a
     * ruler value of 86.5 is stored as 865.
     */
    class LengthSettingHelper(root: View) : BaseSettingHelper(root) {
        var rulerValue: TextView? = null
        var rulerUnit: TextView? = null

        var bust: TextView? = null
        var waist: TextView? = null
        var hips: TextView? = null
        var upperArm: TextView? = null
        var thigh: TextView? = null
        var shin: TextView? = null
        /**
         * The clear buttons are found once here; the text labels are looked up again on every
         * updateImpl.
         */
        var bustClear = root.findViewById<View>(R.id.bustClear)
        var waistClear = root.findViewById<View>(R.id.waistClear)
        var hipsClear = root.findViewById<View>(R.id.hipsClear)
        var upperArmClear = root.findViewById<View>(R.id.upperArmClear)
        var thighClear = root.findViewById<View>(R.id.thighClear)
        var shinClear = root.findViewById<View>(R.id.shinClear)

        init {
            // Each clear button zeroes its field, which updateImpl treats as empty: the label
            // blanks and the button hides. Confirm is enabled so the zero can be uploaded.
            waistClear?.setOnClickListener {
                bodyMeasurements!!.waist = 0
                waist?.text = null
                waistClear?.visibility = View.GONE
                confirmButton?.isEnabled = true
            }
            hipsClear?.setOnClickListener {
                bodyMeasurements!!.hips = 0
                hips?.text = null
                hipsClear?.visibility = View.GONE
                confirmButton?.isEnabled = true
            }
            bustClear?.setOnClickListener {
                bodyMeasurements!!.bust = 0
                bust?.text = null
                bustClear?.visibility = View.GONE
                confirmButton?.isEnabled = true
            }
            upperArmClear?.setOnClickListener {
                bodyMeasurements!!.upperArm = 0
                upperArm?.text = null
                upperArmClear?.visibility = View.GONE
                confirmButton?.isEnabled = true
            }
            thighClear?.setOnClickListener {
                bodyMeasurements!!.thigh = 0
                thigh?.text = null
                thighClear?.visibility = View.GONE
                confirmButton?.isEnabled = true
            }
            shinClear?.setOnClickListener {
                bodyMeasurements!!.shin = 0
                shin?.text = null
                shinClear?.visibility = View.GONE
                confirmButton?.isEnabled = true
            }
        }

        /**
         * Bust comes first, so bust is the tab that refreshView selects by default.
         */
        override val allTabs: Array<View>
            get() = arrayOf(root!!.findViewById(R.id.bustContainer),
                    root!!.findViewById(R.id.waistContainer),
                    root!!.findViewById(R.id.hipsContainer),
                    root!!.findViewById(R.id.upperArmContainer),
                    root!!.findViewById(R.id.thighContainer),
                    root!!.findViewById(R.id.shinContainer))

        /**
         * Re-finds the ruler labels and the six field labels on every call, then applies the font
         * before filling them.
         */
        override fun updateImpl(tabId: Int, bms: BodyMeasurements) {
            rulerValue = root?.findViewById(R.id.rulerValue)
            rulerUnit = root?.findViewById(R.id.rulerUnit)

            bust = root?.findViewById<View>(R.id.bustContainer)?.findViewById(R.id.bust)
            waist = root?.findViewById<View>(R.id.waistContainer)?.findViewById(R.id.waist)
            hips = root?.findViewById<View>(R.id.hipsContainer)?.findViewById(R.id.hips)
            upperArm = root?.findViewById<View>(R.id.upperArmContainer)?.findViewById(R.id.upperArm)
            thigh = root?.findViewById<View>(R.id.thighContainer)?.findViewById(R.id.thigh)
            shin = root?.findViewById<View>(R.id.shinContainer)?.findViewById(R.id.shin)

            rulerValue?.typeface = FontManager.getInstance().getPaktExtraBolod(root?.context)
            rulerUnit?.typeface = FontManager.getInstance().getPaktExtraBolod(root?.context)

            // A value of zero or less shows an empty label instead of 0.0.
            bust?.text = if (bms.bust > 0) FormatUtil.formatNumberWithDecimal(bms.bust / 10.0, 1) else null
            waist?.text = if (bms.waist > 0) FormatUtil.formatNumberWithDecimal(bms.waist / 10.0, 1) else null
            hips?.text = if (bms.hips > 0) FormatUtil.formatNumberWithDecimal(bms.hips / 10.0, 1) else null
            upperArm?.text = if (bms.upperArm > 0) FormatUtil.formatNumberWithDecimal(bms.upperArm / 10.0, 1) else null
            thigh?.text = if (bms.thigh > 0) FormatUtil.formatNumberWithDecimal(bms.thigh / 10.0, 1) else null
            shin?.text = if (bms.shin > 0) FormatUtil.formatNumberWithDecimal(bms.shin / 10.0, 1) else null

            // A clear button appears only on the selected tab, and only when that field holds a
            // value.
            bustClear?.visibility = if (tabId == R.id.bustContainer && bms.bust > 0) View.VISIBLE else View.GONE
            waistClear?.visibility = if (tabId == R.id.waistContainer && bms.waist > 0) View.VISIBLE else View.GONE
            hipsClear?.visibility = if (tabId == R.id.hipsContainer && bms.hips > 0) View.VISIBLE else View.GONE
            upperArmClear?.visibility = if (tabId == R.id.upperArmContainer && bms.upperArm > 0) View.VISIBLE else View.GONE
            thighClear?.visibility = if (tabId == R.id.thighContainer && bms.thigh > 0) View.VISIBLE else View.GONE
            shinClear?.visibility = if (tabId == R.id.shinContainer && bms.shin > 0) View.VISIBLE else View.GONE

            // Each ruler starts at the value returned by the matching BodyMeasurements hint
            // method, called with bms and this cache hint. That value is in tenths, so dividing by
            // 10 gives centimetres.
            val bmh = ContextManager.getInstance().bodyMeasurementsCache.hint

            // Each branch sets the ruler's centimetre range for its field: bust 60–150, hips and
            // waist 50–200, thigh 20–150, shin and upper arm 15–150. It then sets the start value,
            // shows it with the cm unit and installs a listener that writes picked values back
            // into bms.
            when (tabId) {
                R.id.bustContainer -> {
                    val value = BodyMeasurements.getBustHint(bms, bmh) / 10f
                    ruler?.setSelectMode(Ruler.SelectMode.S)
                    ruler?.setRange(60, 150)
                    ruler?.setValue(value)

                    rulerUnit?.text = "cm"
                    rulerValue?.text = "" + (value)

                    // The tag names the label the ruler currently serves. The listener writes only
                    // while that tag still matches, so a value notified after the ruler has been
                    // rebound to another field is not stored here.
                    ruler?.setTag(R.id.tag_5, bust)
                    ruler?.setOnValueChangeListener { previous, value ->
                        if (ruler?.getTag(R.id.tag_5) == bust) {
                            bust?.text = "" + value
                            rulerValue?.text = "" + value
                            // Converts centimetres back to tenths; toInt truncates toward zero, so
                            // 86.5 becomes 865.
                            bms.bust = (value * 10).toInt()
                            confirmButton?.isEnabled = true
                            if (bustClear?.visibility != View.VISIBLE) {
                                bustClear?.visibility = View.VISIBLE
                            }
                        }
                    }
                }
                R.id.hipsContainer -> {
                    val value = BodyMeasurements.getHipsHint(bms, bmh) / 10f
                    ruler?.setSelectMode(Ruler.SelectMode.S)
                    ruler?.setRange(50, 200)
                    ruler?.setValue(value)
                    rulerUnit?.text = "cm"
                    rulerValue?.text = "" + (value)
                    ruler?.setTag(R.id.tag_5, hips)
                    ruler?.setOnValueChangeListener { previous, value ->
                        if (ruler?.getTag(R.id.tag_5) == hips) {
                            hips?.text = "" + value
                            rulerValue?.text = "" + value
                            bms.hips = (value * 10).toInt()
                            confirmButton?.isEnabled = true
                            if (hipsClear?.visibility != View.VISIBLE) {
                                hipsClear?.visibility = View.VISIBLE
                            }
                        }
                    }
                }
                R.id.shinContainer -> {
                    val value = BodyMeasurements.getShinHint(bms, bmh) / 10f
                    ruler?.setSelectMode(Ruler.SelectMode.S)
                    ruler?.setRange(15, 150)
                    ruler?.setValue(value)
                    rulerUnit?.text = "cm"
                    rulerValue?.text = "" + (value)
                    ruler?.setTag(R.id.tag_5, shin)
                    ruler?.setOnValueChangeListener { previous, value ->
                        if (ruler?.getTag(R.id.tag_5) == shin) {
                            shin?.text = "" + value
                            rulerValue?.text = "" + value
                            bms.shin = (value * 10).toInt()
                            confirmButton?.isEnabled = true
                            if (shinClear?.visibility != View.VISIBLE) {
                                shinClear?.visibility = View.VISIBLE
                            }
                        }
                    }
                }
                R.id.thighContainer -> {
                    val value = BodyMeasurements.getThighHint(bms, bmh) / 10f
                    ruler?.setSelectMode(Ruler.SelectMode.S)
                    ruler?.setRange(20, 150)
                    ruler?.setValue(value)
                    rulerUnit?.text = "cm"
                    rulerValue?.text = "" + (value)
                    ruler?.setTag(R.id.tag_5, thigh)
                    ruler?.setOnValueChangeListener { previous, value ->
                        if (ruler?.getTag(R.id.tag_5) == thigh) {
                            thigh?.text = "" + value
                            rulerValue?.text = "" + value
                            bms.thigh = (value * 10).toInt()
                            confirmButton?.isEnabled = true
                            if (thighClear?.visibility != View.VISIBLE) {
                                thighClear?.visibility = View.VISIBLE
                            }
                        }
                    }
                }
                R.id.upperArmContainer -> {
                    val value = BodyMeasurements.getUpperArmHint(bms, bmh) / 10f
                    ruler?.setSelectMode(Ruler.SelectMode.S)
                    ruler?.setRange(15, 150)
                    ruler?.setValue(value)
                    rulerUnit?.text = "cm"
                    rulerValue?.text = "" + (value)
                    ruler?.setTag(R.id.tag_5, upperArm)
                    ruler?.setOnValueChangeListener { previous, value ->
                        if (ruler?.getTag(R.id.tag_5) == upperArm) {
                            upperArm?.text = "" + value
                            rulerValue?.text = "" + value
                            bms.upperArm = (value * 10).toInt()
                            confirmButton?.isEnabled = true
                            if (upperArmClear?.visibility != View.VISIBLE) {
                                upperArmClear?.visibility = View.VISIBLE
                            }
                        }
                    }
                }
                R.id.waistContainer -> {
                    val value = BodyMeasurements.getWaistHint(bms, bmh) / 10f
                    ruler?.setSelectMode(Ruler.SelectMode.S)
                    ruler?.setRange(50, 200)
                    ruler?.setValue(value)
                    rulerUnit?.text = "cm"
                    rulerValue?.text = "" + (value)
                    ruler?.setTag(R.id.tag_5, waist)
                    ruler?.setOnValueChangeListener { previous, value ->
                        if (ruler?.getTag(R.id.tag_5) == waist) {
                            waist?.text = "" + value
                            rulerValue?.text = "" + value
                            bms.waist = (value * 10).toInt()
                            confirmButton?.isEnabled = true
                            if (waistClear?.visibility != View.VISIBLE) {
                                waistClear?.visibility = View.VISIBLE
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Edits weight, stored in grams and shown in kg (65300 shows as 65.3), and body fat, stored
     * times 1000 and shown in % (22500 shows as 22.5), plus the day's photo. Unlike the length
     * editor, its views are looked up once at construction.
     */
    class WeightSettingHelper(root: View) : BaseSettingHelper(root) {
        internal var photo: LazyLoadingImageView
        internal var rulerValue: TextView
        internal var rulerUnit: TextView

        internal var weight: TextView
        internal var btr: TextView
        internal var weightClear: View
        internal var btrClear: View

        init {
            photo = root.findViewById<View>(R.id.photo) as LazyLoadingImageView
            rulerValue = root.findViewById<View>(R.id.rulerValue) as TextView
            rulerUnit = root.findViewById<View>(R.id.rulerUnit) as TextView

            weight = root.findViewById<View>(R.id.weightContainer).findViewById<View>(R.id.weight) as TextView
            btr = root.findViewById<View>(R.id.btrContainer).findViewById<View>(R.id.btr) as TextView
            rulerValue.typeface = FontManager.getInstance().getPaktExtraBolod(root.context)
            rulerUnit.typeface = FontManager.getInstance().getPaktExtraBolod(root.context)
            weightClear = root.findViewById(R.id.weightClear)
            btrClear = root.findViewById(R.id.btrClear)

            // Photo actions work only when the view's context is a BasePickPhotoActivity, which
            // owns the camera and album calls. An image taken or picked this way comes back
            // through onPickPhotoFinish, which calls setPhoto.
            photo.setOnClickListener {v->
                if (v.context is BasePickPhotoActivity<*>) {
                    val activity = v.context as BasePickPhotoActivity<*>
                    // Delete is offered only when the record has a photoId with non-whitespace
                    // characters.
                    val items = if ((bodyMeasurements?.photoId?.trim { it <= ' ' }?.length ?: 0) > 0) arrayOf("拍照", "从手机相册选择", "删除") else arrayOf("拍照", "从手机相册选择")
                    ViewUtil.showContextMenu(v.context, items,
                            DialogInterface.OnClickListener { dialogInterface, position ->
                                when (position) {
                                    // Camera and album each check their permission first; if it is
                                    // denied, a prompt to open the permission settings is shown
                                    // instead.
                                    0 -> PermissionUtil.checkPermissionCamera(activity, { activity.startCameraCapture(0, true) }, { PermissionUtil.showPermissionSetting(AppUtil.getIContext(v.context), Manifest.permission.CAMERA, "该功能目前无法使用，请打开相机权限！") })
                                    1 -> PermissionUtil.checkPermissionStoreage(activity, { activity.startPickAlbum(0) }, { PermissionUtil.showPermissionSetting(AppUtil.getIContext(v.context), Manifest.permission.WRITE_EXTERNAL_STORAGE, "该功能目前无法使用，请打开存储权限！") })
                                    // Delete clears photoId and the image and enables confirm, but
                                    // does not call setPhotoChanged.
                                    2 -> {
                                        bodyMeasurements!!.photoId = ""
                                        photo.setImageId(null, "medium2")
                                        confirmButton?.isEnabled = true
                                    }
                                }
                            }
                    )
                }
            }
            // Zeroing a field makes updateImpl show it empty; confirm is enabled so the zero can
            // be saved.
            weightClear.setOnClickListener {
                bodyMeasurements!!.weight = 0
                weight.text = null
                weightClear.visibility = View.GONE
                confirmButton?.isEnabled = true
            }
            btrClear.setOnClickListener {
                bodyMeasurements!!.bfr = 0
                btr.text = null
                btrClear.visibility = View.GONE
                confirmButton?.isEnabled = true
            }
        }

        override val allTabs: Array<View>
            get() = arrayOf(root!!.findViewById(R.id.weightContainer),
                    root!!.findViewById(R.id.btrContainer))

        /**
         * Called after a successful pick. It stores the server image name, flags the photo as
         * changed and enables confirm, so the new photo is saved only when the user confirms.
         */
        fun setPhoto(newServerImageId: String) {
            bodyMeasurements!!.photoId = newServerImageId
            bodyMeasurements!!.setPhotoChanged(true)
            (root?.findViewById<View>(R.id.photo) as LazyLoadingImageView).setImageId(newServerImageId, "medium2")
            confirmButton?.isEnabled = true
        }

        override fun updateImpl(tabId: Int, bms: BodyMeasurements) {
            // Zero or less shows empty; otherwise the stored value is divided by 1000 and shown
            // with one decimal.
            weight.text = if (bms.weight > 0) FormatUtil.formatNumberWithDecimal(bms.weight / 1000.0, 1) else null
            btr.text = if (bms.bfr > 0) FormatUtil.formatNumberWithDecimal(bms.bfr / 1000.0, 1) else null
            weightClear.visibility = if (tabId == R.id.weightContainer && bms.weight > 0) View.VISIBLE else View.GONE
            btrClear.visibility = if (tabId == R.id.btrContainer && bms.bfr > 0) View.VISIBLE else View.GONE

            photo.setImageId(bms.photoId, "medium2")

            val bmh = ContextManager.getInstance().bodyMeasurementsCache.hint

            // Body fat uses a 2–40 % range and weight a 30–200 kg range. Start values come from
            // the hint methods and are divided by 1000.
            if (tabId == R.id.btrContainer) {
                val value = BodyMeasurements.getBfrHint(bms, bmh) / 1000f
                ruler?.setSelectMode(Ruler.SelectMode.S)
                ruler?.setRange(2, 40)
                ruler?.setValue(value)
                rulerUnit.text = "%"
                rulerValue.text = "" + (value)
                // The same ownership tag as in the length editor stops a stale notification from
                // writing body fat into weight, or weight into body fat.
                ruler?.setTag(R.id.tag_5, btr)
                ruler?.setOnValueChangeListener { previous, value ->
                    if (ruler?.getTag(R.id.tag_5) == btr) {
                        btr.text = "" + value
                        rulerValue.text = "" + value
                        // Percent back to the stored form: 22.5 becomes 22500.
                        bms.bfr = (value * 1000).toInt()
                        confirmButton?.isEnabled = true
                        if (btrClear.visibility != View.VISIBLE) {
                            btrClear.visibility = View.VISIBLE
                        }
                    }
                }
            } else if (tabId == R.id.weightContainer) {
                val value = BodyMeasurements.getWeightHint(bms, bmh) / 1000f
                ruler?.setSelectMode(Ruler.SelectMode.S)
                ruler?.setRange(30, 200)
                ruler?.setValue(value)
                rulerUnit.text = "kg"
                rulerValue.text = "" + (value)
                ruler?.setTag(R.id.tag_5, weight)
                ruler?.setOnValueChangeListener { previous, value ->
                    if (ruler?.getTag(R.id.tag_5) == weight) {
                        weight.text = "" + value
                        rulerValue.text = "" + value
                        // Kilograms back to grams: 65.3 becomes 65300, truncated by toInt.
                        bms.weight = (value * 1000).toInt()
                        confirmButton?.isEnabled = true
                        if (weightClear.visibility != View.VISIBLE) {
                            weightClear.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
    }

    /**
     * Holds the views of the overlay that shows the scale's live weight and a spinning progress
     * view.
     */
    class AutoWeightHelper(root: View) : AdapterViewHolder(root) {
        var root: View = root
        var progress: View? = findViewById(R.id.autoWeightProgress)
        var weight: TextView? = findViewById(R.id.autoWeight) as TextView?
        var weightUnit: TextView? = findViewById(R.id.weightUnit) as TextView?
    }

    /**
     * disconnectCallback runs on the UI thread after each disconnect; onStart sets it to the
     * reconnect runnable.
     */
    abstract inner class QnCallback : QNBleCallback {
        var disconnectCallback: Runnable? = null
    }

    // 蓝牙体重设备
    inner class BodyScaleCallback : QnCallback() {
        /**
         * Every event that changes the screen is posted to the UI thread as a runnable, because
         * the handlers touch views.
         */
        override fun onConnected(qnBleDevice: QNBleDevice) {
            MainThreadUtil.runOnUiThread(ConnectedRunnable())
        }

        /**
         * Completion, connect start and stored-data events are ignored.
         */
        override fun onCompete(i: Int) {}
        override fun onConnectStart(qnBleDevice: QNBleDevice) {}
        override fun onDisconnected(qnBleDevice: QNBleDevice) {
            MainThreadUtil.runOnUiThread(DisconnectedRunnable())
        }

        override fun onReceivedData(qnBleDevice: QNBleDevice, qnData: QNData) {
            MainThreadUtil.runOnUiThread(ReceivedDataRunnable(qnData))
        }

        override fun onReceivedStoreData(qnBleDevice: QNBleDevice, list: List<QNData>) {}
        override fun onUnsteadyWeight(qnBleDevice: QNBleDevice, weight: Float) {
            MainThreadUtil.runOnUiThread(UnsteadyWeightRunnable(weight))
        }

        /**
         * Shows the overlay with a zero placeholder and the display font, then starts the spinner.
         */
        inner class ConnectedRunnable : Runnable {
            override fun run() {
                autoWeight?.root?.visibility = View.VISIBLE
                autoWeight?.weight?.let {
                    it.text = "00.0"
                    it.setTypeface(FontManager.getInstance().getPaktExtraBolod(context))
                }
                autoWeight?.weightUnit?.setTypeface(FontManager.getInstance().getPaktExtraBolod(context))
                // Spins the progress view with no end; a later connect's spinner on the same view
                // cancels this one.
                val animator: ObjectAnimator = ObjectAnimator.ofFloat(autoWeight?.progress, "rotation", 359.9f)
                animator.setAutoCancel(true)
                animator.setDuration(300)
                animator.setRepeatCount(ObjectAnimator.INFINITE)
                animator.setRepeatMode(ObjectAnimator.RESTART)
                animator.start()
            }
        }

        /**
         * Hides the overlay, then runs disconnectCallback, which onStart sets to reconnect.
         */
        inner class DisconnectedRunnable : Runnable {
            override fun run() {
                autoWeight?.root?.visibility = View.GONE
                this@BodyScaleCallback.disconnectCallback?.run()
            }
        }

        /**
         * Treats the reading as final: it hides the overlay and loads today's cached record. It
         * sets the weight rounded to one decimal by formatting and parsing back, so 65.34 becomes
         * "65.3" and then 65300.
         */
        inner class ReceivedDataRunnable(val data: QNData) : Runnable {
            override fun run() {
                autoWeight?.weight?.text = "${String.format("%.1f", data.weight)}"
                autoWeight?.root?.visibility = View.GONE

                val contextManager: ContextManager = ContextManager.getInstance()
                val bodyMeasurements: BodyMeasurements? = JsonUtil.copyBean(contextManager.getBodyMeasurementsCache().getBodyMeasurementsByDay(Date()), BodyMeasurements::class.java)

                val weightStr: String = String.format("%.1f", data.weight)
                // If parsing throws, for example when the default locale formats "65,3" with a
                // comma, the unrounded reading times 1000 is used instead.
                bodyMeasurements!!.weight = try {
                    weightStr.toFloat().times(1000.0f).toInt()
                }catch (e:Exception){
                    data.weight.times(1000.0f).toInt()
                }
                // bfr is filled from the data's float value at key 4, scaled by 1000 like the
                // editor's body-fat field.
                bodyMeasurements.bfr =  data.getFloatValue(4).times(1000.0f).toInt()

                // Opens the weight editor on this record with confirm already enabled; nothing is
                // uploaded until the user saves.
                weightSettingHelper?.show(bodyMeasurements)
            }
        }

        /**
         * Shows each unsteady weight live in the overlay with one decimal.
         */
        inner class UnsteadyWeightRunnable(val weight: Float) : Runnable {
            override fun run() {
                autoWeight?.root?.visibility = View.VISIBLE
                autoWeight?.weight?.text = "${String.format("%.1f", weight)}"
            }
        }
    }

    /**
     * Shows the loader only when the cache is empty, so a refresh over cached data stays silent.
     * On success, whichever combined fragment currently sits in R.id.content reloads its data.
     */
    fun queryMeasurements() {
        val cmCache = ContextManager.getInstance().bodyMeasurementsCache
        if (cmCache.bms.size == 0) {
            showDefaultLoading()
        }
        ContextManager.getInstance().queryBodyMeasurements(context) { request, response, bean ->
            dismissLoading()
            if (!ResponseBean.isSuccess(bean)) {
                showNetworkError(bean)
            } else {
                MainThreadUtil.runOnUiThread {
                    val f = supportFragmentManager.findFragmentById(R.id.content)
                    if (f is BaseBodyMeasurementsCombinedFragment) {
                        f.loadAllData()
                    }
                }
            }
        }
    }

    override fun reloadUi(model: ModelNotifier) {
    }

    /**
     * Builds the helpers and wires both editors' save to uploadMeasurements. It then clicks
     * tabDay, the same path a user tap takes, before starting the query whose success handler
     * looks for a fragment in R.id.content.
     */
    override fun init(args: Bundle) {
        weightSettingHelper = WeightSettingHelper(findViewById(R.id.weightSetting))
        lengthSettingHelper = LengthSettingHelper(findViewById(R.id.lengthSetting))
        autoWeight = AutoWeightHelper(findViewById(R.id.autoWeightContainer))

        weightSettingHelper?.listener = object : SaveListener {
            override fun onSaveClicked(b: BaseSettingHelper, bms: BodyMeasurements?) {
                uploadMeasurements(b, bms)
            }
        }
        lengthSettingHelper?.listener = object : SaveListener {
            override fun onSaveClicked(b: BaseSettingHelper, bms: BodyMeasurements?) {
                uploadMeasurements(b, bms)
            }
        }

        findViewById<View>(R.id.tabDay).performClick()
        queryMeasurements()
    }

    /**
     * Each start connects the bound scale, rebuilt from its stored bytes, with the user's data, so
     * its weighing reaches qnCallback; each disconnect connects again for the next weighing.
     */
    override fun onStart() {
        super.onStart()
        val data = ScaleBindManager.getInstance().boundScale?.qnData
        // Returns without connecting when scale binding is disabled or the bound scale has no
        // stored bytes.
        if (!SystemConfigManager.getInstance().isBindScaleEnabled || data == null || data.isEmpty()) return
        // The stored bytes are a marshalled parcel. After unmarshall the position must be reset to
        // 0 so createFromParcel reads from the start. The parcel is recycled once the device is
        // built.
        val parcel = Parcel.obtain()
        parcel.unmarshall(data, 0, data.size)
        parcel.setDataPosition(0)
        val device = QNBleDevice.CREATOR.createFromParcel(parcel)
        parcel.recycle()
        val connect = Runnable {
            val u = ContextManager.getInstance().currentUser
            // The user's height is parsed through a float and truncated, so "172.5" gives 172;
            // anything unparsable gives 0.
            val height = try { u.height.toFloat().toInt() } catch (e: Exception) { 0 }
            BleManager.getInstance().connectDevice<Any>(context, device, "" + AppUtil.encodeUid(u.id), height,
                    u.gender, UserBean.getBirthDay(u), WeakReference<QNBleCallback>(qnCallback))
        }
        qnCallback.disconnectCallback = connect
        connect.run()
    }

    /**
     * Back closes an open editor first, checking weight before length, and leaves the screen only
     * when neither is shown.
     */
    override fun onBackPressed() {
        val wsh = weightSettingHelper!!
        if (wsh.isShown) {
            wsh.hide()
            return
        }

        val lsh = lengthSettingHelper!!
        if (lsh.isShown) {
            lsh.hide()
            return
        }

        super.onBackPressed()
    }

    /**
     * Opens the length editor on today's cached record.
     */
    fun onLengthClicked(v: View) {
        lengthSettingHelper?.show(null)
    }

    /**
     * Opens the body photos screen through FlowUtil.
     */
    fun onPhotoClicked(v: View) {
        FlowUtil.startBodyPhotos(hostInterface)
    }

    /**
     * Acts only on RESULT_OK. The image name is mapped to a server name and handed to the weight
     * editor. Any exception is swallowed, so a failure leaves the photo as it was.
     */
    override fun onPickPhotoFinish(requestCode: Int, naviToCropAction: Int, newImageName: String?) {
        if (naviToCropAction == Activity.RESULT_OK) {
            try {
                val wsh = weightSettingHelper
                if (null != wsh) {
                    val serverImageName = PhotoUtil.getFixedServerImageName(newImageName)
                    wsh.setPhoto(serverImageName)
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * commitAllowingStateLoss lets the switch run even after state is saved, at the cost of the
     * change possibly not being restored.
     */
    @BindClick(R.id.tabDay)
    fun onTabDayClicked(view:View) {
        supportFragmentManager.beginTransaction().replace(R.id.content, day).commitAllowingStateLoss()
    }

    @BindClick(R.id.tabWeek)
    fun onTabWeekClicked(view:View) {
        supportFragmentManager.beginTransaction().replace(R.id.content, week).commitAllowingStateLoss()
    }

    @BindClick(R.id.tabMonth)
    fun onTabMonthClicked(view:View) {
        supportFragmentManager.beginTransaction().replace(R.id.content, month).commitAllowingStateLoss()
    }

    /**
     * Opens the weight editor on today's cached record.
     */
    fun onWeightClicked(v: View) {
        weightSettingHelper?.show(null)
    }
}
