package com.zalnelix.phone.android.baby.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Log;

import com.zalnelix.phone.android.baby.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Blocking HTTP requests to the content server, the app version and HTML clean-up for article
 * text. The requests run on worker threads (AsyncTasks).
 */
public class GlobalUtils {
	public static final String TAG = "GlobalUtils";
	private static GlobalUtils globalUtils = null;
	private final int CONNECTIONTIMEOUT = 5000;
	private final int SOTIMEOUT = 10000;

	private GlobalUtils() {
	}

	public static synchronized GlobalUtils getGlobalUtils() {
		if (globalUtils == null) {
			globalUtils = new GlobalUtils();
		}
		return globalUtils;
	}

	/**
	 * The URL may hold Chinese query values; HttpGet sends them percent-encoded as UTF-8.
	 * Returns the body, or null on any failure.
	 */
	public String httpGet(String url) {
		try {
			return execute(new HttpGet(url));
		} catch (Exception e) {
			Log.e(TAG, "httpGet " + url, e);
			return null;
		}
	}

	/**
	 * Posts the parameters as a UTF-8 form. Returns the body, or null on any failure.
	 */
	public String httpPost(String url, HashMap<String, String> params) {
		try {
			HttpPost post = new HttpPost(url);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			for (Map.Entry<String, String> e : params.entrySet()) {
				pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
			}
			post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			return execute(post);
		} catch (Exception e) {
			Log.e(TAG, "httpPost " + url, e);
			return null;
		}
	}

	private String execute(HttpUriRequest request) throws Exception {
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTIONTIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, SOTIMEOUT);
		HttpResponse response = new DefaultHttpClient(httpParameters).execute(request);
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			return null;
		}
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}

	public String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Asks the server for a version newer than the given one: its download URL, or null when the
	 * given version is the latest (or the server cannot be reached).
	 */
	public String getLatestAppUrl(Context context, String version) {
		String url = httpGet(context.getString(R.string.getlatestappurl) + version);
		return StringUtil.valid(url) ? url.trim() : null;
	}

	/**
	 * Turns one HTML fragment of an article into its text: the tags go, &nbsp; becomes U+00A0 and
	 * the usual entities are decoded. Never null.
	 */
	public String replace_html(String fragment) {
		if (fragment == null) {
			return "";
		}
		return fragment.replaceAll("<[^>]*>", "").replace("&nbsp;", "\u00A0").replace("&lt;", "<")
				.replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&").trim();
	}

	public void freeArrayListBitmap(ArrayList<SoftReference<Bitmap>> bitmaps) {
		// the loaders add to the list on their own threads, under its lock
		synchronized (bitmaps) {
			for (SoftReference<Bitmap> ref : bitmaps) {
				Bitmap b = ref.get();
				if (b != null && !b.isRecycled()) {
					b.recycle();
				}
			}
			bitmaps.clear();
		}
	}

	public void freeListViewBitmap() {
		GlobalCache cache = GlobalCache.getInstance();
		// the loaders write the map and the list on their own threads, each under its lock
		synchronized (cache.getListViewImageCache()) {
			freeArrayListBitmap(new ArrayList<SoftReference<Bitmap>>(cache.getListViewImageCache().values()));
			cache.getListViewImageCache().clear();
		}
		synchronized (cache.getListUrl()) {
			cache.getListUrl().clear();
		}
	}
}
