/*
 * Stateless helpers for device and traffic data: an AppOps check of the usage-stats permission for
 * this app's own uid and package, start-of-day and start-of-month timestamps from the default
 * Calendar, the subscriber id, and 1024-based formatting of byte counts. formatSpeed returns the
 * unit and the number together, while getSizeUnit and formatSize compute the same exponent, so a
 * caller can pair their results.
 */
package com.bravavik.android.netinfo

import android.app.AppOpsManager
import android.content.Context
import android.os.Build
import android.os.Process
import android.telephony.TelephonyManager
import com.zm.common.BaseApplication
import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.Calendar
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.log10
import kotlin.math.pow

object DeviceInfo {

    /** 是否具备 UsageStats 权限 */
    fun hasUsageStatsPermission(): Boolean {
        val appOps = BaseApplication.getApp().getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // checkOpNoThrow reports a denied or default mode as a value instead of throwing; only
        // MODE_ALLOWED counts as granted.
        val mode = appOps.checkOpNoThrow(
            AppOpsManager.OPSTR_GET_USAGE_STATS,
            Process.myUid(), BaseApplication.getApp().packageName
        )
        return mode == AppOpsManager.MODE_ALLOWED
    }

    /** 今日 0 点毫秒 */
    fun getDayStartMillis(): Long = Calendar.getInstance().run {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        timeInMillis
    }

    /** 格式化速度 – 返回 [unit, number] */
    fun formatSpeed(bytes: Double): Pair<String, String> {
        if (bytes == 0.0) return Pair("Bps", "0")
        val units = listOf("Bps", "Kbps", "Mbps", "Gbps", "Tbps")
        // Example: 1600 gives pow 1 and 1600 / 1024 = 1.5625, floored to "1.5" Kbps. Below 1 the
        // logarithm is negative, so pow stays at 0 (Bps). Inputs of 1024^5 or more are past the
        // five units.
        val pow = floor(ln(bytes) / ln(1024.0)).coerceAtLeast(0.0)
        val df = DecimalFormat("0.#").apply { roundingMode = RoundingMode.FLOOR }
        val value = df.format(bytes / 1024.0.pow(pow))
        return Pair(units[pow.toInt()], value)
    }

    /** 获取容量大小对应的单位 */
    fun getSizeUnit(size: Long): String {
        if (size <= 0) return "B"
        // Example: 1536 gives a log ratio of about 1.06, truncated to group 1, so "KB"; any size
        // below 1024 stays "B".
        val digitGroups = (log10(size.toDouble()) / log10(1024.0)).toInt()
        return arrayOf("B", "KB", "MB", "GB", "TB")[digitGroups]
    }

    /**
     * Callers can see three outcomes: null on Android Q or later, an empty string when the lookup
     * throws, or the id itself.
     */
    fun getSubscriberId2(ctx: Context): String? {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return null
            }
            val telephonyManager = ctx.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            return telephonyManager.subscriberId
        } catch (e: Exception) {
            return ""
        }
    }
    fun formatSize(size: Long):String{
        if (size <= 0) return "0"
        val digitGroups = (log10(size.toDouble()) / log10(1024.0)).toInt()
        // Example: 1536 gives group 1 and 1.5, shown as "1.5"; sizes below 1024 print the raw
        // count with thousands separators.
        val df =  DecimalFormat("#,##0.#")
        return df.format(size / 1024.0.pow(digitGroups.toDouble()))
    }
    /** 本月 1 号 0 点毫秒 */
    fun getMonthStartMillis(): Long = Calendar.getInstance().run {
        set(get(Calendar.YEAR), get(Calendar.MONTH), get(Calendar.DAY_OF_MONTH), 0, 0, 0)
        set(Calendar.DAY_OF_MONTH, getActualMinimum(Calendar.DAY_OF_MONTH))
        timeInMillis
    }
}
