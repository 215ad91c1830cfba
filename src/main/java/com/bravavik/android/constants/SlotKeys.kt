/*
 * Holds si, pd and zz keys; zzPrimary is the event name that reportZzPrimary sends.
 */
package com.bravavik.android.constants

// zz/pd/si 相关键
object SlotKeys {
    const val siStatus = "si_s"
    const val pdCache = "pd_c"
    const val zzPrimary = "zz_p"
    const val zzSecondary = "zz_s"
}
