/*
 * Standalone device helpers for a time zone offset string, dp-to-pixel conversion, vibration and
 * hiding the soft keyboard; they share no state.
 */
package com.melvovio.app.utils

import android.content.Context
import android.os.Vibrator
import android.view.View
import android.view.inputmethod.InputMethodManager
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

object DeviceUtils {

    private val className = DeviceUtils::class.java.simpleName


    /**
     * The Date carries only an instant, so the printed offset comes from the formatter's default
     * zone; on Android the five-Z pattern yields text such as +02:00.
     */
    fun getTimeZoneOffset(): String{
        val tz = TimeZone.getTimeZone("GMT")
        val c = Calendar.getInstance(tz, Locale.getDefault())
        val date = c.time
        val formatter = SimpleDateFormat("ZZZZZ", Locale.getDefault())
        return formatter.format(date)
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline: 10f at 480 dpi gives 10 × 3 = 30f.
     */
    fun Float.dpToPx(context: Context): Float {
        return this * (context.resources.displayMetrics.densityDpi / 160f)
    }

    fun vibrate2(context: Context?, milliseconds: Long) {
        if (context == null) return
        val v = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        v.vibrate(milliseconds)
    }


    fun hideKeyboard(view: View?) {
        if (view != null) {
            val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

}
