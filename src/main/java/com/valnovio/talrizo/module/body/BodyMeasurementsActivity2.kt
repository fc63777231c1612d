package com.valnovio.talrizo.module.body

import android.animation.ObjectAnimator
import android.view.View
import com.talrizo.core.bean.body.BodyMeasurements
import com.talrizo.core.business.common.ContextManager
import com.talrizo.core.thread.MainThreadUtil
import com.talrizo.core.util.JsonUtil
import com.valnovio.talrizo.app.FontManager
import com.torvavio.ble.QNBleDevice
import com.torvavio.ble.QNData
import java.util.Date

class BodyMeasurementsActivity2 {

    // 蓝牙体重设备
    inner class BodyScaleCallback : QnCallback() {
        /**
         * Scale callbacks are reposted to the UI thread because every handler below touches views.
         */
        override fun onConnected(qnBleDevice: QNBleDevice) {
            MainThreadUtil.runOnUiThread(ConnectedRunnable())
        }

        /**
         * These scale events cause no UI change.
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

        inner class ConnectedRunnable : Runnable {
            override fun run() {
                autoWeight?.root?.visibility = View.VISIBLE
                autoWeight?.weight?.let {
                    it.text = "00.0"
                    it.setTypeface(FontManager.getInstance().getPaktExtraBolod(context))
                }
                autoWeight?.weightUnit?.setTypeface(FontManager.getInstance().getPaktExtraBolod(context))
                // Spins the progress view with no end; this animator is never kept or cancelled
                // here.
                val animator: ObjectAnimator = ObjectAnimator.ofFloat(autoWeight?.progress, "rotation", 359.9f)
                animator.setDuration(300)
                animator.setRepeatCount(ObjectAnimator.INFINITE)
                animator.setRepeatMode(ObjectAnimator.RESTART)
                animator.start()
            }
        }

        inner class DisconnectedRunnable : Runnable {
            override fun run() {
                autoWeight?.root?.visibility = View.GONE
                // Hides the overlay first, then hands the disconnect on to disconnectCallback if
                // one is set.
                this@BodyScaleCallback.disconnectCallback?.run()
            }
        }

        inner class ReceivedDataRunnable(val data: QNData) : Runnable {
            override fun run() {
                autoWeight?.weight?.text = "${String.format("%.1f", data.weight)}"
                // A final reading hides the live overlay that UnsteadyWeightRunnable showed.
                autoWeight?.root?.visibility = View.GONE

                val contextManager: ContextManager = ContextManager.getInstance()
                // Starts from today's cached measurements; the `!!` below throws if this is null.
                val bodyMeasurements: BodyMeasurements? = JsonUtil.copyBean(contextManager.getBodyMeasurementsCache().getBodyMeasurementsByDay(Date()), BodyMeasurements::class.java)

                // Rounds to one decimal before scaling so the stored value matches the shown one,
                // e.g. 62.37 shows "62.4" and stores 62400.
                val weightStr: String = String.format("%.1f", data.weight)
                bodyMeasurements!!.weight = try {
                    weightStr.toFloat().times(1000.0f).toInt()
                }catch (e:Exception){
                    data.weight.times(1000.0f).toInt()
                }
                // Scaled by 1000 like weight; toInt truncates toward zero.
                bodyMeasurements.bfr =  data.getFloatValue(4).times(1000.0f).toInt()

                weightSettingHelper?.show(bodyMeasurements)
            }
        }

        inner class UnsteadyWeightRunnable(val weight: Float) : Runnable {
            override fun run() {
                autoWeight?.root?.visibility = View.VISIBLE
                autoWeight?.weight?.text = "${String.format("%.1f", weight)}"
            }
        }
    }

}
