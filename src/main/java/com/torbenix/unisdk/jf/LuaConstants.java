/*
 * Groups the string keys and fixed values used in exchanges with Lua, with one nested interface
 * per area: main configuration, cloud-game run modes, cloud_mode values, event-report parameters,
 * event blacklist types and role fields. Interface members are implicitly public static final and
 * nested interfaces are implicitly public static, so each constant is read as
 * LuaConstants.Group.NAME without any instance.
 */
package com.torbenix.unisdk.jf;

/**
 * 与 lua 通讯时的一些协议常量，统一放在这里，方便维护。
 */
public interface LuaConstants
{
	/**
	 * 主配置的参数。
	 */
	interface ConfigKey
	{

		String SRC = "src";

		String DEBUGGABLE = "debuggable";
		String CHANNEL_ID = "channel_id";
		String SUB_CHANNEL = "sub_channel_id";
		String DS_CHANNEL_ID = "ds_ch_id";
		String DS_SUB_CHANNEL_ID = "ds_sub_ch_id";
		/**
		 * This key, cloud_game_run_mode, is a different string from CLOUD_GAME_MODE below, so the
		 * two keys must not be swapped.
		 */
		String CLOUD_GAME_RUN_MODE = "cloud_game_run_mode";
		String API_SERVER = "api_server";
		String RETRY_COUNT = "retry_count";

		String BLACK_EVENT_ARR = "black_event_arr";
		String WHITE_PRIVACY_FIELDS = "white_privacy_fields";
		String WHITE_EVENT_PREFIX_ARR = "white_event_prefix_arr";

		String EXPIRE_DAY = "expire_day";
		String MAX_STORE_SIZE = "max_store_size";
		String UPLOAD_TIME = "upload_time";
		String MAX_UPLOAD_COUNT = "max_upload_count";
		String HEART_TIME = "heart_time";
		String UPLOAD_INTERNAL_EVENTS_ENABLE = "upload_internal_events_enable";

		//平台分配的appId
		String APP_ID = "app_id";
		//游戏id
		String GAME_ID = "game_id";
		//证书名称
		String CERT_NAME = "cert_name";
		//证书内容(base64编码)
		String CERT_BASE64 = "cert_base64";
		/**
		 * This is the same string DeviceInfoHelper reads to fill its cloud_mode output, so a
		 * change here must be matched there.
		 */
		String CLOUD_GAME_MODE = "cloud_game_mode";
	}

	/**
	 * 云游戏运行模式。
	 */
	interface CloudRunMode
	{
		String MODE_UNKNOWN = "run_in_unknown_mode";
		String MODE_RUN_IN_CLOUD_SIDE = "run_in_cloud_side";
		String MODE_RUN_WITH_LOCAL_RES = "run_with_local_resource";
		String MODE_RUN_CONNECT_REMOTE = "run_connect_remote";
	}

	/**
	 * cloud_mode 字段的取值。
	 */
	interface CloudMode
	{
		/**
		 * These are short plain strings, unlike the run_* strings of CloudRunMode, so the two sets
		 * of values are not interchangeable.
		 */
		String UNKNOWN = "unknown";
		String MOBILE = "mobile";
		String CLOUD = "cloud";
	}

	/**
	 * 事件上报参数。
	 */
	interface ParamKey
	{
		String EVENT_NAME = "event_name";
		String PARAMS = "params";
		String TYPE = "type";
		/**
		 * The wire key is the short form "opts", not "options".
		 */
		String OPTIONS = "opts";
		String IS_UPLOAD_NOW = "is_upload_now";
	}

	/**
	 * 事件黑名单类型。
	 */
	interface BlackEventType
	{
		/**
		 * The two type strings differ only in their suffixes, event_arr and event_prefix, so both
		 * sides must use them exactly.
		 */
		String TYPE_EVENT_ARR = "event_arr";
		String TYPE_PREFIX = "event_prefix";
	}

	/**
	 * CHANNEL_UID and CHANNEL_USER_TYPE use the strings chuid and chUserType, unlike the
	 * snake_case strings of the other keys here.
	 */
	interface RoleKey
	{
		String UID = "uid";
		String ROLE_SERVER_ID = "server_id";
		String ROLE_SERVER_NAME = "server_name";
		String ROLE_PLAYER_ID = "player_id";
		String ROLE_PLAYER_NAME = "player_name";
		String ROLE_PLAYER_LEVEL = "player_level";
		String CHANNEL_UID = "chuid";
		String CHANNEL_USER_TYPE = "chUserType";

	}
}
