package com.zm.sport_zy.wifi

/**
 * The kind of the default network; NONE when it is neither Wi-Fi nor mobile.
 */
enum class NetType {
    NONE, WIFI, MOBILE
}
