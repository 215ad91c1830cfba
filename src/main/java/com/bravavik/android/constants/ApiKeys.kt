/*
 * Holds the string key "api" for API requests.
 */
package com.bravavik.android.constants

// API/请求相关键
object ApiKeys {
    const val apiKey = "api"
}
