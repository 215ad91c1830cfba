/*
 * Answers whether this app holds a given app operation by calling AppOpsManager.checkOpNoThrow
 * through reflection with an op code, the calling uid and the package name. isOpAllowed returns
 * true only when that call succeeds and yields MODE_ALLOWED; any other mode or any exception gives
 * false. canDrawOverlays and canPostNotifications wrap it with two of the op-code constants
 * declared below.
 */
package com.bravavik.android.device;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;

import java.lang.reflect.Method;

/**
 * AppOpsChecker：用于检查应用是否被授予某项特定权限的工具类。
 * 通过反射调用 AppOpsManager 的 checkOpNoThrow 进行检查。
 *
 */
public class AppOpsChecker {

	/**
	 * If getSystemService returns null, the getClass call inside the try throws, and the result is
	 * false.
	 */
	public static boolean isOpAllowed(Context ctx, int op) {
		String pkgName = ctx.getPackageName();
		AppOpsManager appOpsManager = (AppOpsManager) ctx.getSystemService(Context.APP_OPS_SERVICE);
		// Reflection must match the declared parameter types exactly (int, int, String), and
		// getDeclaredMethod only sees methods declared on the runtime class; if no method matches,
		// the exception is caught below and the answer is false.
		Class[] types = {int.class, int.class, String.class};
		// Binder.getCallingUid returns this process's own uid when no incoming binder call is
		// being handled, so the check normally targets this app; op is autoboxed to fit the Object
		// array.
		Object[] params = {op,
				Binder.getCallingUid(), pkgName};
		Method m = null;
		try {
			m = appOpsManager.getClass().getDeclaredMethod("checkOpNoThrow", types);
			Object obj = m.invoke(appOpsManager, params);
			if (obj != null) {
				// invoke returns the int result boxed as an Integer, unboxed here; modes such as
				// ignored, errored or default fall through to false.
				int mode = (int) obj;
				if (mode == AppOpsManager.MODE_ALLOWED) {
					return true;
				}
			}
		} catch (Exception e) {
			// Errors are only printed, so callers cannot tell a failed lookup from a denied op.
			e.printStackTrace();
		}
		return false;
	}

	//权限检测 ********************************

	public static boolean canDrawOverlays(Context context) {
		return isOpAllowed(context, OP_SYSTEM_ALERT_WINDOW);
	}

	public static boolean canPostNotifications(Context context) {
		return isOpAllowed(context, OP_POST_NOTIFICATION);
	}



	// system-level Ops
	public static final int OP_NONE = -1;
	/**
	 * Each constant is an int op code handed to isOpAllowed unchanged; OP_NONE is -1 and the rest
	 * run from 0 to 61 without gaps.
	 */
	public static final int OP_COARSE_LOCATION = 0;
	public static final int OP_FINE_LOCATION = 1;
	public static final int OP_GPS = 2;
	public static final int OP_VIBRATE = 3;
	public static final int OP_READ_CONTACTS = 4;
	public static final int OP_WRITE_CONTACTS = 5;
	public static final int OP_READ_CALL_LOG = 6;
	public static final int OP_WRITE_CALL_LOG = 7;
	public static final int OP_READ_CALENDAR = 8;
	public static final int OP_WRITE_CALENDAR = 9;
	public static final int OP_WIFI_SCAN = 10;
	public static final int OP_POST_NOTIFICATION = 11;
	public static final int OP_NEIGHBORING_CELLS = 12;
	public static final int OP_CALL_PHONE = 13;
	public static final int OP_READ_SMS = 14;
	public static final int OP_WRITE_SMS = 15;
	public static final int OP_RECEIVE_SMS = 16;
	public static final int OP_RECEIVE_EMERGENCY_SMS = 17;
	public static final int OP_RECEIVE_MMS = 18;
	public static final int OP_RECEIVE_WAP_PUSH = 19;
	public static final int OP_SEND_SMS = 20;
	public static final int OP_READ_ICC_SMS = 21;
	public static final int OP_WRITE_ICC_SMS = 22;
	public static final int OP_WRITE_SETTINGS = 23;
	public static final int OP_SYSTEM_ALERT_WINDOW = 24;
	public static final int OP_ACCESS_NOTIFICATIONS = 25;
	public static final int OP_CAMERA = 26;
	public static final int OP_RECORD_AUDIO = 27;
	public static final int OP_PLAY_AUDIO = 28;
	public static final int OP_READ_CLIPBOARD = 29;
	public static final int OP_WRITE_CLIPBOARD = 30;
	public static final int OP_TAKE_MEDIA_BUTTONS = 31;
	public static final int OP_TAKE_AUDIO_FOCUS = 32;
	public static final int OP_AUDIO_MASTER_VOLUME = 33;
	public static final int OP_AUDIO_VOICE_VOLUME = 34;
	public static final int OP_AUDIO_RING_VOLUME = 35;
	public static final int OP_AUDIO_MEDIA_VOLUME = 36;
	public static final int OP_AUDIO_ALARM_VOLUME = 37;
	public static final int OP_AUDIO_NOTIFICATION_VOLUME = 38;
	public static final int OP_AUDIO_BLUETOOTH_VOLUME = 39;
	public static final int OP_WAKE_LOCK = 40;
	public static final int OP_MONITOR_LOCATION = 41;
	public static final int OP_MONITOR_HIGH_POWER_LOCATION = 42;
	public static final int OP_GET_USAGE_STATS = 43;
	public static final int OP_MUTE_MICROPHONE = 44;
	public static final int OP_TOAST_WINDOW = 45;
	public static final int OP_PROJECT_MEDIA = 46;
	public static final int OP_ACTIVATE_VPN = 47;
	public static final int OP_WRITE_WALLPAPER = 48;
	public static final int OP_ASSIST_STRUCTURE = 49;
	public static final int OP_ASSIST_SCREENSHOT = 50;
	public static final int OP_READ_PHONE_STATE = 51;
	public static final int OP_ADD_VOICEMAIL = 52;
	public static final int OP_USE_SIP = 53;
	public static final int OP_PROCESS_OUTGOING_CALLS = 54;
	public static final int OP_USE_FINGERPRINT = 55;
	public static final int OP_BODY_SENSORS = 56;
	public static final int OP_READ_CELL_BROADCASTS = 57;
	public static final int OP_MOCK_LOCATION = 58;
	public static final int OP_READ_EXTERNAL_STORAGE = 59;
	public static final int OP_WRITE_EXTERNAL_STORAGE = 60;
	public static final int OP_TURN_SCREEN_ON = 61;

}
