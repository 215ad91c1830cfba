package com.bravavik.android.netinfo

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager
import com.zm.sport_zy.wifi.NetType

/**
 * Follows Android's default network between startListening() and stopListening() and tells its
 * listeners the network's NetType, or that there is none.
 */
class NetManager private constructor(private val context: Context) {
    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val listeners = mutableListOf<NetChangeListener>()
    private var listening = false

    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
            val netType = netTypeOf(capabilities)
            listeners.toList().forEach { it.onNetChanged(netType) }
        }

        override fun onLost(network: Network) {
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
            connectivityManager.unregisterNetworkCallback(callback)
            listeners.clear()
        }
    }

    private fun netTypeOf(capabilities: NetworkCapabilities): NetType = when {
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetType.WIFI
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> mobileType()
        else -> NetType.NONE
    }

    @SuppressLint("MissingPermission")
    private fun mobileType(): NetType {
        val networkType = try {
            (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).dataNetworkType
        } catch (e: SecurityException) {
            TelephonyManager.NETWORK_TYPE_UNKNOWN
        }
        return when (networkType) {
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE,
            TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT,
            TelephonyManager.NETWORK_TYPE_GSM -> NetType.MOBILE_2G
            TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0,
            TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_HSDPA,
            TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_TD_SCDMA -> NetType.MOBILE_3G
            TelephonyManager.NETWORK_TYPE_LTE -> NetType.MOBILE_4G
            TelephonyManager.NETWORK_TYPE_NR -> NetType.MOBILE_5G
            else -> NetType.MOBILE_UNKNOWN
        }
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: NetManager? = null

        @JvmStatic
        fun getInstance(context: Context): NetManager =
            instance ?: NetManager(context.applicationContext).also { instance = it }
    }
}
