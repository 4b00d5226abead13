// Stand-in for the Kaixin001 sign-in and posting service, which is not rebuilt. The session lives
// in SharedPreferences; authorize signs in a local account, request("/users/me.json") answers
// that account's name and uploadContent("/records/add.json") keeps the post and answers a new
// record id. Without a session both answer an API error.
package com.kaixin.connect;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.kaixin.connect.listener.KaixinAuthListener;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Kaixin {
	private static final String TAG = "Kaixin";
	private static final String PREFS = "kaixin_session";
	private static final String LOCAL_ACCOUNT = "本机开心网账号";
	private static Kaixin instance;
	private String accessToken;
	private String accessUsername;

	public static synchronized Kaixin getInstance() {
		if (instance == null) {
			instance = new Kaixin();
		}
		return instance;
	}

	private SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public boolean loadStorage(Context context) {
		accessToken = prefs(context).getString("token", null);
		accessUsername = prefs(context).getString("username", null);
		return accessToken != null;
	}

	public void updateStorage(Context context) {
		prefs(context).edit().putString("token", accessToken).putString("username", accessUsername).commit();
	}

	public void clearStorage(Context context) {
		prefs(context).edit().clear().commit();
	}

	public boolean isSessionValid() {
		return accessToken != null;
	}

	public String getAccessUsername() {
		return accessUsername;
	}

	public void setAccessUsername(String username) {
		accessUsername = username;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	/**
	 * Signs in at once with a random token and calls only onAuthComplete, with no sign-in page,
	 * whereas the Kaixin SDK asks the user to log in.
	 */
	public void authorize(Context context, String[] permissions, KaixinAuthListener listener) {
		accessToken = UUID.randomUUID().toString();
		updateStorage(context);
		Log.i(TAG, "authorize " + LOCAL_ACCOUNT);
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		listener.onAuthComplete(values);
	}

	/**
	 * The api and params are ignored, so every signed-in call answers the same uid and name
	 * object, whereas the SDK sends the request to the named Kaixin API.
	 */
	public String request(Context context, String api, Bundle params, String method) throws IOException {
		if (!isSessionValid()) {
			return "{\"error_code\":401,\"error\":\"未登录\"}";
		}
		Log.i(TAG, method + " " + api);
		try {
			return new JSONObject().put("uid", prefs(context).getString("token", "")).put("name", LOCAL_ACCOUNT).toString();
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	public String uploadContent(Context context, String api, Bundle params, Map<String, Object> photos)
			throws IOException {
		if (!isSessionValid()) {
			return "{\"error_code\":401,\"error\":\"未登录\"}";
		}
		int rid = prefs(context).getInt("records", 0) + 1;
		prefs(context).edit().putInt("records", rid).putString("record_" + rid, params.getString("content")).commit();
		Log.i(TAG, "post " + api + " record " + rid + ": " + params.getString("content")
				+ (photos.containsKey("filename") ? " [picture]" : ""));
		return "{\"rid\":" + rid + "}";
	}
}
