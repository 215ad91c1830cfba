package com.bravavik.android.netinfo

import com.zm.sport_zy.wifi.NetType

/**
 * Told by NetManager when the default network changes or goes away.
 */
interface NetChangeListener {
    fun onNetChanged(netType: NetType)

    fun onNoNet()
}
