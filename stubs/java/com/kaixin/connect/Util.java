// Stand-in for the Kaixin SDK helper: reads an API error out of a response, or null.
package com.kaixin.connect;

import com.kaixin.connect.exception.KaixinError;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {
	public static KaixinError parseRequestError(String response) {
		try {
			JSONObject json = new JSONObject(response);
			return json.has("error_code") ? new KaixinError(json.getInt("error_code"), json.optString("error")) : null;
		} catch (JSONException e) {
			return null;
		}
	}
}
