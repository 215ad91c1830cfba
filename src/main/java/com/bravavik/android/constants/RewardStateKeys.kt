/*
 * Holds keys for reward display state under ks, zq and sp prefixes. Constants named Count end in
 * "_c" (except zqwcCount), constants named Success end in "_s" or "_succ", and constants named
 * Fail end in "_fail".
 */
package com.bravavik.android.constants

// 奖励展示状态键
object RewardStateKeys {
    /**
     * It has the same value, "sp", as StorageKeys.spFileName.
     */
    const val spName = "sp"
    const val ks1Main = "ks1"
    const val ks1Splash = "ks1_sp"
    const val ks1Reward = "ks1_rw"
    const val ks2Main = "ks2"
    const val ks2Splash = "ks2_sp"
    const val ks2Reward = "ks2_rw"
    const val zqSuccess = "zq_s"
    const val zqkSuccess = "zqk_s"
    const val zqallCount = "zqall_c"
    const val zqwcCount = "zqwc"
    const val zqwcCompleted = "zqwc_c"
    const val zqybCount = "zqyb_c"
    const val zqybSuccess = "zqyb_succ"
    const val zqybFail = "zqyb_fail"
    const val zqybDownloadCount = "zqyb_dw_c"
    const val zqwwcCompleted = "zqwwc_c"
    const val zqqdyFail = "zqqdy_fail"
    const val zqqdySuccess = "zqqdy_succ"
    const val ksSuccess = "ks_s"
    const val spSuccess = "sp_s"
}
