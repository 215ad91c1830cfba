/*
 * Holds qp event keys. The others come in ls, lx, rs and rx groups, each with count and success
 * forms, and some carry a d or p infix.
 */
package com.bravavik.android.constants

// qp 事件相关键
object SplashEventKeys {
    /**
     * reportQp sends this value as the event name.
     */
    const val qpKey = "qp"
    /**
     * Constants named Count end in "_c" and constants named Success end in "_s".
     */
    const val lsCount = "ls_c"
    const val lsSuccess = "ls_s"
    const val lsDSuccess = "ls_d_s"
    const val lsPCount = "ls_p_c"
    const val lsPSuccess = "ls_p_s"
    const val lxCount = "lx_c"
    const val lxSuccess = "lx_s"
    const val lxPSuccess = "lx_p_s"
    const val rsCount = "rs_c"
    const val rsSuccess = "rs_s"
    const val rsDSuccess = "rs_d_s"
    const val rsPCount = "rs_p_c"
    const val rsPSuccess = "rs_p_s"
    const val rxCount = "rx_c"
    const val rxSuccess = "rx_s"
    const val rxDSuccess = "rx_d_s"
    const val rxPCount = "rx_p_c"
    const val rxPSuccess = "rx_p_s"
}
