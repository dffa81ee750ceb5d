/*
 * Turns orientation-sensor heading readings into a rotation for a map marker. The owner registers
 * and unregisters the listener. Each reading is adjusted for screen rotation, normalized to
 * -180..180, throttled, and ignored if the change is small; only then is the marker, if set,
 * rotated.
 */
package com.garvoza.service.main.util

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.view.Surface
import android.view.WindowManager

import com.amap.api.maps.model.Marker

class SensorEventHelper(context: Context) : SensorEventListener {
    private var mSensorManager: SensorManager?
    private val context: Context
    private var mSensor: Sensor?
    private val TIME_SENSOR = 50
    private var lastTime: Long = 0


     var marker: Marker? = null//方向改变的marker

    /**
     * Last applied heading in degrees, within -180..180, or 0 after a NaN reading.
     */
    private var mAngle: Float = 0.toFloat()

    init {
        this.context = context

        mSensorManager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
        mSensor = mSensorManager?.getDefaultSensor(Sensor.TYPE_ORIENTATION)

    }

    fun registerSensorListener() {
        if (mSensorManager != null) {
            mSensorManager!!.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL)
        }
    }

    fun unRegisterSensorListener() {
        if (mSensorManager != null) {
            mSensorManager!!.unregisterListener(this, mSensor)
        }
    }

    override fun onSensorChanged(sensorEvent: SensorEvent?) {
        if (sensorEvent == null) {
            return
        }

        if (System.currentTimeMillis() - lastTime < TIME_SENSOR) {
            return
        }

        if (sensorEvent.sensor.type == Sensor.TYPE_ORIENTATION) {

            var x = sensorEvent.values[0]
            x += getScreenRotationOnPhone(context)
            // For example, a reading of 350 on a screen rotated 90 gives 440, which becomes 80; a
            // reading of 300 at rotation 0 becomes -60.
            x %= 360.0f
            if (x > 180.0f)
                x -= 360.0f
            else if (x < -180.0f)
                x += 360.0f

            // Changes under 3 degrees are dropped; a NaN reading fails this test and falls through
            // to the reset to 0.
            if (Math.abs(mAngle - x) < 3.0f) {
                return
            }

            mAngle = if (java.lang.Float.isNaN(x)) 0f else x

            if (marker != null)
                // With mAngle at -60 the marker gets 420, the same turn as 60.
                marker!!.rotateAngle = 360 - mAngle

            lastTime = System.currentTimeMillis()

        }


    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

    }

    private fun getScreenRotationOnPhone(context: Context): Int {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        when (display.rotation) {
            Surface.ROTATION_0 -> return 0
            Surface.ROTATION_90 -> return 90
            Surface.ROTATION_180 -> return 180
            // 270 maps to -90, which is the same turn modulo 360.
            Surface.ROTATION_270 -> return -90
            else -> return 0

        }//默认都是0，其他的是90，180，-90
    }


}
