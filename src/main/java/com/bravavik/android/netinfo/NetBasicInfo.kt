/*
 * Immutable value pairing whether a network is available with its NetType.
 */
package com.bravavik.android.netinfo

import com.zm.sport_zy.wifi.NetType

data class NetBasicInfo(
    val hasNet: Boolean,
    val netType: NetType,
)
