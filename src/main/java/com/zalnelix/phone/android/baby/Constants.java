/*
 * Shared constants, declared as interface fields so any class can read them. They cover preference
 * keys, location timing and distance, text encodings, display strings, image size bounds, dialog
 * ids, swipe thresholds and numeric result codes.
 */
package com.zalnelix.phone.android.baby;

public interface Constants {
	public static final String packageName="com.kaixin.demo";
	
	/**
	 * 5 × 60 × 1000 = 300000 ms, that is five minutes.
	 */
	public static final int LOCATION_TIMEOUT=5*60*1000; 
	/**
	 * 3 × 1000 = 3000 ms, three seconds between location updates.
	 */
	public static final int LOCATION_INTERVAL=3*1000;  // 单位：毫秒
	public static final float LOCATION_DISTANCE_CHANGED=10f;  // 单位：米
	
	public static final String CZ_CHANNEL="常州移动定制版";
	
	public static final String PREF_RULE_DATA="rule_data";
	public static final String PREF_LOGIN_USERNAME="login_username";
	public static final String PREF_LOGIN_USERID="login_userid";
	public static final String PREF_LOGIN_PASSWORD="login_password";
	public static final String PREF_AUTO_LOADMORE="pref_auto_loadmore";  // 自动载入更多
	
	public static final String ENCODING = "UTF-8";	
	public static final String ENCODGB= "GB2312";	

	public static final String ABOUT_ZALNELIX="关于小贝";	
	public static final String CITY="北京";
	public static final String AUTO_UPDATE="自动更新";
	public static final String NONAUTO_UPDATE="手动更新";
	
	public static final String MEDICINAL_SHOP="药品商城";	
	public static final String NORESULT="noresult";
	public static final String MEDICINAL_SHOP_ADV="药品广告";	
	public static final String ERROR="ERROR";	
	
	public static final String RECOMMEND_APP="推荐应用";	
	public static final int PAGESIZE=10;	
	//标题
	public static final String TITLE_STR="掌上<font color=\"red\">药店</font>";	
	

	/**
	 * Image bounds of 800 by 600.
	 */
	public static final int IMAGE_LIMITED_WIDTH=800;
	public static final int IMAGE_LIMITED_HEIGHT=600;

	public static final int DIALOG_ID_DOWNLOADING=100;
	public static final int DIALOG_ID_UPLOADING=101;
	public static final int DIALOG_ID_GET_LOGGEDIN_USER=105;
	public static final int DIALOG_ID_SEND_NEWSFEED=106;

	public static final int SWIPE_MIN_DISTANCE = 120;
	public static final int SWIPE_MAX_OFF_PATH = 250;
	public static final int SWIPE_THRESHOLD_VELOCITY = 200;
	
	public static final int SCALE=1000000;
	/**
	 * Result codes: 0 means failure, positive values mean success of a particular call, and the
	 * negative values below name the specific failure cause.
	 */
	public static final int RESULT_FAILED=0;
	public static final int RESULT_OK=1;
	public static final String OK="OK";
	public static final int RESULT_GET_FRIENDS_OK=2;
	public static final int RESULT_GET_USERINFO_OK=3;
	public static final int RESULT_POST_RECORD_OK=4;
	public static final int RESULT_POST_RECORD_FAILED=5;
	
	/**
	 * Error codes run from -1 to -7, one for each kind of failure, from network access through
	 * argument, parsing, URL, cast and decoding errors to a bad request response.
	 */
	public static final int RESULT_FAILED_NETWORK_ERR=-1;  // 无法访问网络
	public static final int RESULT_FAILED_ARG_ERR=-2;  // 无效参数
	public static final int RESULT_FAILED_JSON_PARSE_ERR=-3;  // JSON解析错误
	public static final int RESULT_FAILED_MALFORMEDURL_ERR=-4;  // 无效URL
	public static final int RESULT_CLASS_CAST_ERR=-5;  // 类型转换错误
	public static final int RESULT_FAILED_ENCODER_ERR=-6;  // 返回结果解码错误
	public static final int RESULT_FAILED_REQUEST_ERR=-7;  // 请求返回异常
	
}
