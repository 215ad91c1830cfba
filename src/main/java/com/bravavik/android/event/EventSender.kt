/*
 * Posts each event as JSON, asynchronously, through one shared OkHttpClient; sendEventArray and
 * sendOnEvent both end in sendEvent, the latter fixing en to "on". Responses are closed unread and
 * failures dropped.
 */
package com.bravavik.android.event

import com.bravavik.android.util.ManifestMeta
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException

/**
 * Delivers each event as one POST of {"en", "sub_en", "params"} to the report server named by the
 * manifest meta-data REPORT_SERVER.
 */
object EventSender {
    private val client = OkHttpClient()

    @JvmStatic
    fun sendEvent(en: String, subEn: String, params: List<String?>) {
        // Null elements of params become JSONObject.NULL so each keeps its slot, e.g. ["a", null]
        // is sent as ["a",null].
        val body = JSONObject()
            .put("en", en)
            .put("sub_en", subEn)
            .put("params", JSONArray().apply { params.forEach { put(it ?: JSONObject.NULL) } })
        // The URL is read from the manifest on every send; a value OkHttp cannot parse as an HTTP
        // URL makes url throw IllegalArgumentException to the caller.
        val request = Request.Builder()
            .url(ManifestMeta.getMetaString("REPORT_SERVER"))
            .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString()))
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
            }

            override fun onResponse(call: Call, response: Response) {
                response.close()
            }
        })
    }

    @JvmStatic
    fun sendEventArray(en: String, subEn: String, params: List<String>) {
        sendEvent(en, subEn, params)
    }

    @JvmStatic
    fun sendOnEvent(subEn: String, params: List<String?>) {
        sendEvent("on", subEn, params)
    }
}
