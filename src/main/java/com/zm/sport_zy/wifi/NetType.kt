package com.zm.sport_zy.wifi

/**
 * The kind of the default network; NONE when it is neither Wi-Fi nor mobile.
 */
enum class NetType {
    NONE, WIFI, MOBILE_2G, MOBILE_3G, MOBILE_4G, MOBILE_5G, MOBILE_UNKNOWN
}
