// Small working replacement for the network framework's NetworkApi (not served by any reachable
// registry): builds real Retrofit services whose methods return ApiCall and send a JSONObject
// body as JSON.
package com.agile.frame.network

import com.bravavik.android.net.ApiCall
import com.bravavik.android.net.ApiResponse
import com.bravavik.android.net.Callback
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Converter
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

object NetworkApi {
    fun getInstance(): NetworkApi = this

    /** A service of [service] against the server at [baseUrl], which ends in "/". */
    fun <T> createApi(service: Class<T>, baseUrl: String): T = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(JsonBodyFactory)
        .addConverterFactory(ScalarsConverterFactory.create())
        .addCallAdapterFactory(ApiCallFactory)
        .build()
        .create(service)

    private object JsonBodyFactory : Converter.Factory() {
        override fun requestBodyConverter(
            type: Type, parameterAnnotations: Array<out Annotation>,
            methodAnnotations: Array<out Annotation>, retrofit: Retrofit
        ): Converter<*, RequestBody>? = if (type == JSONObject::class.java) {
            Converter<JSONObject, RequestBody> {
                RequestBody.create(MediaType.parse("application/json; charset=utf-8"), it.toString())
            }
        } else null
    }

    private object ApiCallFactory : CallAdapter.Factory() {
        override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
            if (getRawType(returnType) != ApiCall::class.java) return null
            val bodyType = getParameterUpperBound(0, returnType as ParameterizedType)
            return object : CallAdapter<Any, ApiCall<Any>> {
                override fun responseType(): Type = bodyType
                override fun adapt(call: Call<Any>): ApiCall<Any> = RetrofitApiCall(call)
            }
        }
    }

    private class RetrofitApiCall<T>(private val call: Call<T>) : ApiCall<T> {
        override fun enqueue(callback: Callback<T>) {
            call.enqueue(object : retrofit2.Callback<T> {
                override fun onResponse(c: Call<T>, response: Response<T>) {
                    callback.onResponse(this@RetrofitApiCall, ApiResponse { response.body() })
                }

                override fun onFailure(c: Call<T>, t: Throwable) {
                    callback.onFailure(this@RetrofitApiCall, t)
                }
            })
        }
    }
}
