/*
 * Holds one instance on the application context and registers one default-network callback while
 * listening. Each capability change is reduced to WIFI, MOBILE or NONE and told only when it
 * differs from lastType; a loss clears lastType and tells onNoNet. stopListening also drops every
 * listener, so they must be added again before the next start.
 */
package com.bravavik.android.netinfo

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import com.zm.sport_zy.wifi.NetType

/**
 * Follows Android's default network between startListening() and stopListening() and tells its
 * listeners when the network's NetType changes, or that there is none.
 */
class NetManager private constructor(context: Context) {
    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val listeners = mutableListOf<NetChangeListener>()
    private var listening = false
    /** The NetType last told; null before the first callback and after a loss. */
    private var lastType: NetType? = null

    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
            val netType = netTypeOf(capabilities)
            // For example, Wi-Fi reported twice in a row gives one onNetChanged, while Wi-Fi then
            // cellular gives two.
            if (netType != lastType) {
                lastType = netType
                // Iterating a copy lets a listener add another listener from inside its callback.
                listeners.toList().forEach { it.onNetChanged(netType) }
            }
        }

        override fun onLost(network: Network) {
            // Clearing lastType makes the first change after a loss reported even when the type is
            // unchanged.
            lastType = null
            listeners.toList().forEach { it.onNoNet() }
        }
    }

    fun addListener(listener: NetChangeListener) {
        listeners.add(listener)
    }

    fun startListening() {
        if (!listening) {
            listening = true
            connectivityManager.registerDefaultNetworkCallback(callback)
        }
    }

    fun stopListening() {
        if (listening) {
            listening = false
            lastType = null
            connectivityManager.unregisterNetworkCallback(callback)
            listeners.clear()
        }
    }

    private fun netTypeOf(capabilities: NetworkCapabilities): NetType = when {
        // Wi-Fi wins when a network has both transports; any other transport counts as NONE.
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetType.WIFI
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetType.MOBILE
        else -> NetType.NONE
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: NetManager? = null

        @JvmStatic
        fun getInstance(context: Context): NetManager =
            instance ?: NetManager(context.applicationContext).also { instance = it }
    }
}
