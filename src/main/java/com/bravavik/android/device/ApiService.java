/*
 * Declares the Retrofit endpoints for channel lookup, device save and registration, backhaul info,
 * and app start and stay reports, each returning an ApiCall of String. All but getChannelNoGet
 * send a JSONObject body, while getChannelNoGet passes its two values as headers. Every method
 * carries SkipCallbackExecutor, so Retrofit delivers results on the thread that completes the call
 * rather than through its callback executor.
 */
package com.bravavik.android.device;

import com.bravavik.android.net.ApiCall;

import org.json.JSONObject;

import retrofit2.SkipCallbackExecutor;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ApiService {

	@SkipCallbackExecutor
	@POST("common/get_channel_no")
	@Deprecated
	ApiCall<String> getChannelNo(@Body JSONObject messageId);

	@SkipCallbackExecutor
	@GET("api/get_channel_no")
	@Deprecated
	ApiCall<String> getChannelNoGet(@Header("udi") String messageId, @Header("wareId") String wareId);

	/**
	 * The path value is URL-encoded, so a slash in it becomes %2F and stays inside one path
	 * segment.
	 */
	@SkipCallbackExecutor
	@POST("{path}/save_device")
	ApiCall<String> saveDevice(@Path("path") String path, @Body JSONObject messageId);

	@SkipCallbackExecutor
	@POST("{path}/backhaul/info/v2")
	ApiCall<String> getBackhaulInfo(@Path("path") String path, @Body JSONObject messageId);


	@SkipCallbackExecutor
	@POST("{app}/action/register")
	ApiCall<String> register(@Path("app") String app, @Body JSONObject messageId);

	@SkipCallbackExecutor
	@POST("{path}/regist_device_v3")
	ApiCall<String> registerDeviceV3(@Path("path") String path, @Body JSONObject messageId);


	@SkipCallbackExecutor
	@POST("{app}/action/start_app")
	ApiCall<String> reportAppStart(@Path("app") String app, @Body JSONObject messageId);

	@SkipCallbackExecutor
	@POST("{app}/action/stay")
	ApiCall<String> reportStay(@Path("app") String app, @Body JSONObject messageId);

	@SkipCallbackExecutor
	@POST("{path}/save_device_v3")
	ApiCall<String> saveDeviceV3(@Path("path") String path, @Body JSONObject messageId);

	/**
	 * With encoded set, the path is inserted as given, so it may span several segments and carry
	 * its own escapes; postEncodedPathAlt declares the same request shape.
	 */
	@SkipCallbackExecutor
	@POST("{path}")
	ApiCall<String> postEncodedPath(@Path(value = "path", encoded = true) String path, @Body JSONObject messageId);

	@SkipCallbackExecutor
	@POST("{path}")
	ApiCall<String> postEncodedPathAlt(@Path(value = "path", encoded = true) String path, @Body JSONObject messageId);

}
