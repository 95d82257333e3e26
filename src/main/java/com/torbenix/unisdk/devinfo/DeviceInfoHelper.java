/*
 * Turns a device-description JSONObject received from Lua into two output JSONObjects with renamed
 * keys: a base set built by getBaseObject and an extra set built by getCompleteExtraObject. The
 * constructor keeps the source object as given. Each getter builds its result once, stores it in
 * its own field and returns that same instance on every later call, so later edits to the source
 * are not seen. The private LuaDevKey names the input keys and the public CONST_ names are the
 * output keys. Neither getter depends on the other, so they may be called in any order.
 */
package com.torbenix.unisdk.devinfo;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoHelper
{
	public static final String OS = "android";

	/**
	 * Values written under CONST_DEVICE_ID_TYPE to tell which identifier was copied into
	 * CONST_DEVICE_ID.
	 */
	public static final String DEVICE_ID_TYPE_IMEI = "imei";
	public static final String DEVICE_ID_TYPE_GAID = "gaid";

	// Core Key
	public static final String CONST_DEVICE_ID_TYPE = "deviceIdType";
	public static final String CONST_DEVICE_ID = "deviceId";

	// Base Key
	public static final String CONST_DEVICE_IMEI = "imei";
	public static final String CONST_DEVICE_GAID = "gaid";
	public static final String CONST_DEVICE_OAID = "oaid";
	public static final String CONST_DEVICE_UTDID = "utdid";
	public static final String CONST_DEVICE_OS = "os";
	public static final String CONST_DEVICE_BRAND = "brand";
	public static final String CONST_DEVICE_MODEL = "model";
	/**
	 * Output key whose value is "API Level-" followed by the OS version; it is present only when
	 * that version is known.
	 */
	public static final String CONST_DEVICE_FR = "fr";
	/**
	 * Output key whose value is "width*height".
	 */
	public static final String CONST_DEVICE_RES = "res";
	public static final String CONST_CLOUD_MODE = "cloud_mode";

	// Complete Extra Key
	public static final String CONST_DEVICE_ANDROID_ID = "androidID";
	public static final String CONST_DEVICE_COUNTRY = "country";
	public static final String CONST_DEVICE_LANGUAGE = "language";
	public static final String CONST_DEVICE_TIME_ZONE = "timeZone";
	public static final String CONST_IS_SIMULATOR = "isSimulator";
	public static final String CONST_UA = "ua";

	// Other
	public static final String CONST_DEVICE_HARDWARE = "hwf";
	public static final String CONST_DEVICE_RAM_SIZE = "ramSize";
	public static final String CONST_DEVICE_TOTAL_SIZE = "totalSize";
	public static final String CONST_DEVICE_SDCARD_SIZE = "sdcardSize";
	public static final String CONST_DEVICE_CPU_HARDWARE = "cpuHardware";
	public static final String CONST_DEVICE_CPU = "cpu";
	public static final String CONST_DEVICE_CPU_MAX_FREQ = "cpuMaxFreq";
	public static final String CONST_DEVICE_CPU_MIN_FREQ = "cpuMinFreq";
	public static final String CONST_DEVICE_OPENGL_VER = "oglVer";
	public static final String CONST_DEVICE_MAC = "mac";
	public static final String CONST_DEVICE_NET = "net";
	public static final String CONST_DEVICE_IP = "ip";
	public static final String CONST_DEVICE_PHONE = "phone";
	public static final String CONST_DEVICE_IMSI = "imsi";
	public static final String CONST_DEVICE_ICCID = "iccid";
	public static final String CONST_DEVICE_OPERATOR = "operator";
	public static final String CONST_DEVICE_LATITUDE = "latitude";
	public static final String CONST_DEVICE_LONGITUDE = "longitude";
	public static final String CONST_DEVICE_RUNID = "runid";
	public static final String CONST_DEVICE_TIME = "time";
	public static final String CONST_DEVICE_UUID = "uuid";

	/**
	 * Raw input held by reference; while it is null both getters return null.
	 */
	private JSONObject mEjoyDevObj;
	/**
	 * Cache for getBaseObject; it is null until the first build and is never reset afterwards.
	 */
	private JSONObject mUpdateBaseObj;
	/**
	 * Cache for getCompleteExtraObject, with the same rules as mUpdateBaseObj.
	 */
	private JSONObject mUpdateCompleteObj;

	/**
	 * Stores the reference without copying or checking it; null is accepted.
	 */
	public DeviceInfoHelper(JSONObject ejoyDevObj)
	{
		mEjoyDevObj = ejoyDevObj;
	}

	/**
	 * 获得设备基础信息 JSONObject。
	 *
	 * @return 基础信息 JSONObject。
	 */
	public JSONObject getBaseObject()
	{
		// The source is set only in the constructor, so on an instance built with null every call
		// lands here and nothing is cached.
		if (mEjoyDevObj == null)
		{
			return null;
		}

		// Callers get the cached instance itself, so any put they make on it appears in every
		// later result.
		if (mUpdateBaseObj != null)
		{
			// 已经填充过，可直接返回
			return mUpdateBaseObj;
		}

		JSONObject obj = new JSONObject();

		try
		{
			//<editor-fold desc="Write">
			{
				// optString gives an empty string for a missing key, so an absent id becomes ""
				// rather than null.
				String imei = mEjoyDevObj.optString(LuaDevKey.KEY_IMEI);
				String gaid = mEjoyDevObj.optString(LuaDevKey.KEY_GAID);
				// IMEI wins whenever it is non-empty; otherwise GAID is chosen even if it is also
				// empty. For example, imei="" and gaid="" give deviceIdType=gaid and deviceId="".
				if (!TextUtils.isEmpty(imei))
				{
					obj.put(CONST_DEVICE_ID_TYPE, DEVICE_ID_TYPE_IMEI);
					obj.put(CONST_DEVICE_ID, imei);
				}
				else
				{
					obj.put(CONST_DEVICE_ID_TYPE, DEVICE_ID_TYPE_GAID);
					obj.put(CONST_DEVICE_ID, gaid);
				}
				// Both raw ids are also written under their own keys, whichever one became
				// deviceId.
				obj.put(CONST_DEVICE_IMEI, imei);

				obj.put(CONST_DEVICE_GAID, gaid);
				obj.put(CONST_DEVICE_OAID, mEjoyDevObj.optString(LuaDevKey.KEY_OAID));
				obj.put(CONST_DEVICE_UTDID, mEjoyDevObj.optString(LuaDevKey.KEY_UTDID));
				obj.put(CONST_DEVICE_OS, OS);
				obj.put(CONST_DEVICE_BRAND, mEjoyDevObj.optString(LuaDevKey.KEY_BRAND));
				obj.put(CONST_DEVICE_MODEL, mEjoyDevObj.optString(LuaDevKey.KEY_MODEL));
				// fr is left out entirely when versions is missing or not an object, or when
				// os_version is empty. For example, os_version "30" gives "API Level-30".
				JSONObject versionsObj = mEjoyDevObj.optJSONObject(LuaDevKey.KEY_VERSIONS);
				if (versionsObj != null)
				{
					String osVer = versionsObj.optString(LuaDevKey.KEY_OS_VERSION);
					if (!TextUtils.isEmpty(osVer))
					{
						obj.put(CONST_DEVICE_FR, "API Level-" + osVer);
					}
				}

				// optInt returns 0 for missing or non-numeric values, so missing sizes give "0*0";
				// width is written first even though height is read first.
				int height = mEjoyDevObj.optInt(LuaDevKey.KEY_SCREEN_HEIGHT);
				int width = mEjoyDevObj.optInt(LuaDevKey.KEY_SCREEN_WIDTH);

				// 宽*高
				obj.put(CONST_DEVICE_RES, width + "*" + height);
				// The input key cloud_game_mode maps to the output key cloud_mode, and the value
				// is copied without checking it against LuaConstants.CloudMode.
				obj.put(CONST_CLOUD_MODE, mEjoyDevObj.optString(LuaDevKey.KEY_CLOUD_MODE));
			}
			//</editor-fold>
		}
		catch (JSONException e)
		{
			// 不可能发生异常
		}

		mUpdateBaseObj = obj;
		return obj;
	}

	/**
	 * 获取补充的设备信息对象的 JSONObject。
	 */
	public JSONObject getCompleteExtraObject()
	{
		if (mEjoyDevObj == null)
		{
			return null;
		}

		if (mUpdateCompleteObj != null)
		{
			// 已经填充过，可直接返回
			return mUpdateCompleteObj;
		}

		JSONObject obj = new JSONObject();

		try
		{
			// Every key here is always written, and missing inputs become empty strings.
			obj.put(CONST_DEVICE_ANDROID_ID, mEjoyDevObj.optString(LuaDevKey.KEY_ANDROID_ID));
			obj.put(CONST_DEVICE_COUNTRY, mEjoyDevObj.optString(LuaDevKey.KEY_COUNTRY));
			obj.put(CONST_DEVICE_LANGUAGE, mEjoyDevObj.optString(LuaDevKey.KEY_LANGUAGE));
			obj.put(CONST_DEVICE_TIME_ZONE, mEjoyDevObj.optString(LuaDevKey.KEY_TIME_ZONE));
			// optBoolean gives false when the value is missing or not boolean-like, so the stored
			// value is the string "true" or "false" and never a JSON boolean.
			obj.put(CONST_IS_SIMULATOR, String.valueOf(mEjoyDevObj.optBoolean(LuaDevKey.KEY_IS_SIMULATOR)));
			obj.put(CONST_UA, mEjoyDevObj.optString(LuaDevKey.KEY_UA));
		}
		catch (JSONException e)
		{
			// 不可能发生异常
		}

		mUpdateCompleteObj = obj;
		return obj;
	}

	/**
	 * lua 传递过来的字段列表。
	 */
	private interface LuaDevKey
	{
		/**
		 * These are the input names sent by Lua. cloud_game_mode, screen_height, screen_width,
		 * android_id, is_simulator and time_zone reach the output under different names.
		 */
		String KEY_CLOUD_MODE = "cloud_game_mode";
		String KEY_IMEI = "imei";
		String KEY_GAID = "gaid";
		String KEY_OAID = "oaid";
		String KEY_UTDID = "utdid";
		String KEY_BRAND = "brand";
		String KEY_MODEL = "model";
		String KEY_SCREEN_HEIGHT = "screen_height";
		String KEY_SCREEN_WIDTH = "screen_width";
		String KEY_ANDROID_ID = "android_id";
		String KEY_COUNTRY = "country";
		String KEY_LANGUAGE = "language";
		String KEY_IS_SIMULATOR = "is_simulator";
		String KEY_TIME_ZONE = "time_zone";
		/**
		 * versions is a nested object, and os_version is read from inside it rather than from the
		 * top level.
		 */
		String KEY_VERSIONS = "versions";
		String KEY_OS_VERSION = "os_version";
		String KEY_UA = "ua";
	}
}
