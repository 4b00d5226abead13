/*
 * Builds request URLs for a remote content service from string-resource prefixes, fetches them,
 * and turns the JSON replies into beans, string lists or maps for the app's screens. One shared
 * instance comes from getInstance. Its constructor resolves every URL prefix and the device uid
 * once, and each query method then appends its own parameters plus "&deviceuid=" before fetching.
 * Most methods fetch through GlobalUtils.httpGet and treat a null reply as failure, while
 * queryDistsAndTypes and queryOnCate run their own HttpClient with 5-second timeouts. Failures are
 * reported by returning null rather than by throwing.
 */
package com.zalnelix.phone.android.baby.util;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.zalnelix.phone.android.analysis.utils.DeviceInfoUtil;
import com.zalnelix.phone.android.baby.R;
import com.zalnelix.phone.android.baby.bean.ColonelInfo;
import com.zalnelix.phone.android.baby.bean.ColonelInfoAndNum;
import com.zalnelix.phone.android.baby.bean.PostInfo;
import com.zalnelix.phone.android.baby.bean.PostInfoAndNum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryUtil {
	public static final String TAG = "QueryUtil";
	/**
	 * Lazily created shared instance returned by getInstance; once set it is never replaced.
	 */
	private static QueryUtil queryutil = null;
	private Context context = null;
	private GlobalUtils globalutils = null;
	 
	/**
	 * URL prefixes, each resolved from a string resource in the constructor. Several query methods
	 * append a raw value directly after a prefix with no parameter name, so those prefixes must
	 * end where that value belongs.
	 */
	private String  search_baseurl = null;
	private String view_baseurl = null;
	private String colonel_post_baseurl = null;
	private String colonel_baseurl = null;
	private String favorite_baseurl = null;
	
	private String city_cate_baseurl = null;
	private String get_school_by_city_baseurl = null;
	private String get_school_by_cate_baseurl = null;
	private String search_school_baseurl = null;
	private String search_school_score_baseurl = null;
	private String get_list2 = null;
	private String get_cate2 = null;
	private String comment_one_cate=null;
	private String get_comment_cate2 = null;
	private String get_comment_cate2_by_brand = null;
	private String get_comment_product_lis = null;
	private String get_comment_product_list_by_brand = null;
	private String get_comment_list = null;
	private String search_comment_product_list = null;
	private String topicArticleList = null;
	private String topic_cate = null;
	private String get_song_cate = null;
	private String get_song_list = null;
	private String search_song = null;
	private String get_poem_cate = null;
	private String get_poem_list = null;
	private String search_poem = null;
	private String baby_share_view = null;
	private String get_phone_rule = null;
	
	private String baby_share_second = null;
	private String story_cate_by_type = null;
	private String story_cate_by_age = null;
	private String get_story_list_by_age = null;
	private String get_story_list_by_type = null;
	private String search_story = null;
	private String music_cate_by_type = null;
	private String music_cate_by_age = null;
	private String get_music_list_by_age = null;
	private String get_music_list_by_type = null;
	private String search_music = null;
	private String try_list = null;
	private String getTryBrandList = null;
	private String doTryCount = null;
	
	/**
	 * Device uid resolved once in the constructor and sent as the deviceuid parameter on every
	 * request built here except queryPostList's "colonepost" branch.
	 */
	private String deviceInfo = null;
	
	/**
	 * Millisecond timeouts for connecting and for socket reads. They are used only by
	 * queryDistsAndTypes and queryOnCate, which build their own HttpClient; other methods rely on
	 * whatever GlobalUtils.httpGet applies.
	 */
	private final int CONNECTIONTIMEOUT = 5000;
	private final int SOTIMEOUT = 5000;

	
	/**
	 * Runs only once, from getInstance. The device uid and all prefixes are resolved here, so
	 * later query methods only concatenate strings and never touch resources, apart from the two
	 * share branches of queryColonelList.
	 */
	private QueryUtil(Context context) {
		this.context = context;
		
		deviceInfo = DeviceInfoUtil.getInstance(context).getDeviceUid();
		
		search_baseurl = this.context.getString(R.string.search_baseurl);
		view_baseurl = this.context.getString(R.string.view_baseurl);
		colonel_baseurl = this.context.getString(R.string.colonel_baseurl);
		colonel_post_baseurl = this.context.getString(R.string.colonel_post_baseurl);
		favorite_baseurl = this.context.getString(R.string.favorite_baseurl);
		
		city_cate_baseurl = this.context.getString(R.string.city_cate_baseurl);
		get_school_by_city_baseurl = this.context.getString(R.string.get_school_by_city_baseurl);
		get_school_by_cate_baseurl = this.context.getString(R.string.get_school_by_cate_baseurl);
		search_school_baseurl = this.context.getString(R.string.search_school_baseurl);
		search_school_score_baseurl = this.context.getString(R.string.search_school_score_baseurl);
		get_cate2 = this.context.getString(R.string.get_cate2);
		get_list2 = this.context.getString(R.string.get_list22);
		comment_one_cate=this.context.getString(R.string.comment_one_cate);
		get_comment_cate2 = this.context.getString(R.string.get_comment_cate2);
		get_comment_cate2_by_brand = this.context.getString(R.string.get_comment_cate2_by_brand);
		get_comment_product_lis = this.context.getString(R.string.get_comment_product_lis);
		get_comment_product_list_by_brand = this.context.getString(R.string.search_comment_product_list_by_brand);
		get_comment_list = this.context.getString(R.string.get_comment_list);
		search_comment_product_list = this.context.getString(R.string.search_comment_product_list);
		topic_cate = this.context.getString(R.string.topic_cate);
		topicArticleList = this.context.getString(R.string.topicArticleList);
		story_cate_by_type = this.context.getString(R.string.story_cate_by_type);
		story_cate_by_age = this.context.getString(R.string.story_cate_by_age);
		get_story_list_by_age = this.context.getString(R.string.get_story_list_by_age);
		get_story_list_by_type = this.context.getString(R.string.get_story_list_by_type);
		search_story = this.context.getString(R.string.search_story);
		get_song_cate = this.context.getString(R.string.get_song_cate);	
		get_song_list = this.context.getString(R.string.get_song_list);
		search_song = this.context.getString(R.string.search_song);
		get_poem_cate = this.context.getString(R.string.get_poem_cate);	
		get_poem_list = this.context.getString(R.string.get_poem_list);
		search_poem = this.context.getString(R.string.search_poem);
		music_cate_by_type = this.context.getString(R.string.music_cate_by_type);
		music_cate_by_age = this.context.getString(R.string.music_cate_by_age);
		get_music_list_by_age = this.context.getString(R.string.get_music_list_by_age);
		get_music_list_by_type = this.context.getString(R.string.get_music_list_by_type);
		search_music = this.context.getString(R.string.search_music);
		baby_share_view = this.context.getString(R.string.baby_share_view);
		get_phone_rule = this.context.getString(R.string.get_phone_rule);
		
		baby_share_second = this.context.getString(R.string.baby_share_secondClassify);
		try_list = this.context.getString(R.string.try_list);
		getTryBrandList = this.context.getString(R.string.getTryBrandList);
		doTryCount = this.context.getString(R.string.doTryCount);
		// Shared helper whose httpGet performs most fetches here; its null result is treated as
		// failure throughout.
		globalutils = GlobalUtils.getGlobalUtils();
	}

	/**
	 * Creates the instance on the first call only. Contexts passed on later calls are ignored, so
	 * the first caller's context is the one used for every resource lookup.
	 */
	public static QueryUtil getInstance(Context context){
		if(queryutil == null){
			queryutil = new QueryUtil(context);
		}
		return queryutil;
	}
	
	/**
	 * Throws unconditionally, so the shared instance cannot be duplicated through clone.
	 */
	protected @Override Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	/**
	 * Picks a URL prefix by the type string, appends paging and the matching filter values,
	 * fetches the URL and maps the reply's "content" array to ColonelInfo beans. type must not be
	 * null, because the first test calls type.equals. Any unmatched type falls to the last else,
	 * which queries get_school_by_cate_baseurl with cateName. Returns null when the fetch yields
	 * null or the reply has no "content" array. Otherwise the result carries the beans and the
	 * requested start, but no total count.
	 */
	public ColonelInfoAndNum queryColonelList(int start, int rows,String type,String cateName,String name2,String expName1,String second_classify) {
		String url = null;
		
		// start is an offset and rows a page size. For example, start=20 and rows=10 send
		// "&start=20&rows=10", the third page of ten.
		if(type.equals("SearchList")){
			url  = search_school_baseurl+"&start="+start+"&rows="+rows+"&name="+cateName+"&deviceuid="+deviceInfo;
		}
		else if(type.equals("commentSearch")){
			// In this and the similar branches below, the filter value follows the prefix
			// directly, with no "&name=" of its own.
			url = search_comment_product_list+cateName+"&start="+start+"&rows="+rows+"&deviceuid="+deviceInfo;
		}
		else if(type.equals("select")){
			url = get_list2+"&name1="+cateName+"&name2="+name2+"&start="+start+"&rows="+rows+"&deviceuid="+deviceInfo;
		}
		else if(type.equals("commentProductList")){
			url  = get_comment_product_lis+"&name1="+cateName+"&name2="+name2+"&start="+start+"&rows="+rows+"&deviceuid="+deviceInfo;
		}
		else if(type.equals("commentProductListByBrand")){
			url  = get_comment_product_list_by_brand+"&name1="+cateName+"&name2="+name2+"&start="+start+"&rows="+rows+"&deviceuid="+deviceInfo;
		}
		else if(type.equals("commentList")){
			// replace removes every "com" in name2, not just a leading one: "com42" becomes "42",
			// and "com4com2" also becomes "42".
			String url_id = name2.replace("com", "");
			url = get_comment_list+url_id+"&start="+start+"&rows="+rows+"&deviceuid="+deviceInfo;
		}
		else if(type.equals("topic")){
			// Only the category listing is requested; start and rows are not sent.
			url  = topic_cate+"&deviceuid="+deviceInfo;
		}
		else if(type.equals("topicArticleList")){
			url = topicArticleList+name2+"&start="+start+"&rows="+rows+"&deviceuid="+deviceInfo;
		}
		else if(type.equals("getStoryListByType")){
			url = get_story_list_by_type+cateName+"&start="+start+"&rows="+rows+"&deviceuid="+deviceInfo;
		}
		else if(type.equals("getStoryListByAge")){
			url = get_story_list_by_age+cateName+"&start="+start+"&rows="+rows+"&deviceuid="+deviceInfo;
		}
		else if(type.equals("storySearch")){
			url = search_story+cateName+"&start="+start+"&rows="+rows+"&deviceuid="+deviceInfo;
		}
		else if(type.equals("getMusicListByClassify")){
			url = get_music_list_by_type+cateName+"&start="+start+"&rows="+rows+"&deviceuid="+deviceInfo;
		}
		else if(type.equals("getMusicListByPTime")){
			url = get_music_list_by_age+cateName+"&start="+start+"&rows="+rows+"&deviceuid="+deviceInfo;
		}
		else if(type.equals("musicSearch")){
			url = search_music+cateName+"&start="+start+"&rows="+rows+"&deviceuid="+deviceInfo;
		}
		else if(type.equals("getSongList")){
			url = get_song_list+cateName+"&start="+start+"&rows="+rows+"&deviceuid="+deviceInfo;
		}
		else if(type.equals("searchSong")){
			url = search_song+cateName+"&start="+start+"&rows="+rows+"&deviceuid="+deviceInfo;
		}
		else if(type.equals("getPoemList")){
			url = get_poem_list+cateName+"&start="+start+"&rows="+rows+"&deviceuid="+deviceInfo;
		}
		else if(type.equals("poemSearch")){
			url = search_poem+cateName+"&start="+start+"&rows="+rows+"&deviceuid="+deviceInfo;
			
		}else if("shareView".equals(type)){
			url  = baby_share_view + "&start=" + start+"&rows="+rows+"&deviceuid="+deviceInfo;
		} else if("shareSecond".equals(type)) {
			url  = baby_share_second + "&start=" + start+"&rows="+rows+"&deviceuid="+deviceInfo + "&second_classify="+second_classify;
		} else if("shareClassified".equals(type)) {
			// This prefix and the get_share_search one are read from resources on each call rather
			// than held in a field. disting is a fixed literal, and second_classify is reused as
			// the search text in the next branch.
			url  = context.getString(R.string.get_share_classified);
			url  += "&start=" + start+"&rows="+rows+"&deviceuid="+deviceInfo+"&disting="+"萌妈分享";
		}else if("get_share_search".equals(type)) {
			url  = context.getString(R.string.get_share_search);
			url  += "&start=" + start+"&rows="+rows+"&deviceuid="+deviceInfo+"&search="+second_classify;
		}
		else if(type.equals("tryList")){
			// name2 goes out as doing and cateName as brand; the search variant below also adds
			// expName1 as trySearch.
			url = try_list+"&start="+start+"&rows="+rows+"&doing="+ name2 + "&brand=" + cateName + "&deviceuid="+deviceInfo;
		}
		else if(type.equals("tryListSearch")){
			url = try_list+"&start="+start+"&rows="+rows+"&doing="+ name2 +"&trySearch=" + expName1 + "&brand=" + cateName +"&deviceuid="+deviceInfo;
		}
		else if(type.equals("getBrandList")){
			// Only expName1 is appended; start, rows and the other filters are not sent.
			url = getTryBrandList+ expName1+"&deviceuid="+deviceInfo;
		}

		else{
			url = get_school_by_cate_baseurl+cateName+"&start="+start+"&rows="+rows+"&deviceuid="+deviceInfo;
		}
		Log.i(TAG, "queryColonelList.url="+url);
		String strResult = globalutils.httpGet(url);
		ColonelInfoAndNum lists = null;

		// An empty "content" array gives a result with a zero-length colonellist, which callers
		// can tell apart from the null returned on failure.
		if (strResult != null) {
			JSONObject json;
			String strcontent = null;
			try {
				json = new JSONObject(strResult);
				strcontent = json.getJSONArray("content").toString();
			} catch (JSONException e) {
				return lists;
			}
			Gson gson = new Gson();
			// Gson fills each ColonelInfo by matching the JSON keys to its field names.
			ColonelInfo[] msgs = gson.fromJson(strcontent, ColonelInfo[].class);

			lists = new ColonelInfoAndNum();
			lists.colonellist = msgs;
			lists.start = start;
		}

		return lists;
	}
	/**
	 * Uses the same URL and parsing as the "commentList" branch of queryColonelList, fixed to
	 * get_comment_list. The same "com" stripping applies to name2, and the same null returns
	 * apply.
	 */
	public ColonelInfoAndNum queryCommentList(int start, int rows,String type,String cateName,String name2) {
		String url = null;
		
		String url_id = name2.replace("com", "");
		url = get_comment_list+url_id+"&start="+start+"&rows="+rows+"&deviceuid="+deviceInfo;

		Log.i(TAG, "queryCommentList.url="+url);
		String strResult = globalutils.httpGet(url);
		ColonelInfoAndNum lists = null;

		if (strResult != null) {
			JSONObject json;
			String strcontent = null;
			try {
				json = new JSONObject(strResult);
				strcontent = json.getJSONArray("content").toString();
			} catch (JSONException e) {
				return lists;
			}
			Gson gson = new Gson();
			ColonelInfo[] msgs = gson.fromJson(strcontent, ColonelInfo[].class);

			lists = new ColonelInfoAndNum();
			lists.colonellist = msgs;
			lists.start = start;
		}

		return lists;
	}
	
	//搜索查询、分类查询、合作学校查询
	public PostInfoAndNum queryPostList(String type,String searchtype,String q,String post_type,int start, int rows) {
		// Builds one of three URLs. "search" sends searchtype and q, "classify" sends post_type,
		// and "colonepost" sends q as id with no deviceuid. The zero-valued filters are sent as
		// they stand. Any other type returns null before a request is made. Paging goes out as
		// start and num.
		String url = null;
		if(type.equals("search")){
			url = search_baseurl;
			url += "&type=search&search_type="+searchtype+"&q="+q+"&time_limit=0&order_type=0&topic_type=0&post_type=0&start="+
					start +"&num="+rows+"&deviceuid="+deviceInfo ;
		}
		else if(type.equals("classify")){
			url = search_baseurl;
			url += "&type=classify&post_type="+post_type+"&time_limit=0&order_type=0&topic_type=0&start="+
			start +"&num="+rows+"&deviceuid="+deviceInfo;
		}
		else if(type.equals("colonepost")){
			url = this.colonel_post_baseurl;
			url += "&id="+q+"&start="+start+"&num="+rows;
		}
		else{
			return null;
		}
		
		Log.i(TAG, "queryPostList.url="+(url!=null?url:"null"));
		String strResult = globalutils.httpGet(url);
		Log.i(TAG, "queryPostList.strResult="+(strResult!=null?strResult:"null"));

		PostInfoAndNum lists = null;
		
		if (strResult != null) {
			// The service signals status with bare strings. "-1" yields null like a failure, while
			// "-2" yields a PostInfoAndNum flagged empty with no list, so callers can tell "no
			// results" from an error.
			if(strResult.equals("-1") || strResult.equals("-2")) {
				if(strResult.equals("-2")) {
						lists = new PostInfoAndNum();
						lists.empty = true;		
				}
			} else {
				JSONObject json;
				int num = 0;
				String strcontent = null;
				try {
					json = new JSONObject(strResult);
					// response_num is the count the server reports, kept apart from the length of
					// content. A reply missing either key returns null.
					num = json.getInt("response_num");
					strcontent = json.getJSONArray("content")
							.toString();
				} catch (JSONException e) {
					return lists;
				}
				Gson gson = new Gson();
				PostInfo[] msgs = gson.fromJson(strcontent, PostInfo[].class);

				lists = new PostInfoAndNum();
				lists.postlist = msgs;
				lists.num = num;
				lists.start = start;
			}
			
		}

		return lists;
	}
	
	/**
	 * Reads a flat JSON array of alternating key and value strings and joins each pair as
	 * "key--value", dropping the first character of every key. For example, ["xA","3","xB","5"]
	 * becomes "A--3" and "B--5". The loop advances i twice per pair, so an odd-length array makes
	 * the final getString(++i) throw JSONException and null is returned. A null fetch also returns
	 * null. An empty key string throws StringIndexOutOfBoundsException, which the catch does not
	 * cover.
	 */
	public ArrayList<String> getOneClass() {
		ArrayList<String> classList = new ArrayList<String>();
		String url = city_cate_baseurl+"&deviceuid="+deviceInfo;
		String strResult = globalutils.httpGet(url);
		try {
			if (strResult != null) {
				JSONArray jsonArray = new JSONArray(strResult);
				int len = jsonArray.length();
				for (int i = 0; i < len; i++) {
					String key = jsonArray.getString(i).substring(1);
					String value = jsonArray.getString(++i);
					classList.add(key + "--" + value);
				}
			} else {
				classList = null;
			}
		} catch (JSONException e) {
			classList = null;
		}
		return classList;
	}

	/**
	 * Appends to the caller's list and returns that same list, or null on a null fetch or JSON
	 * error. Pairs added before a JSON error stay in the caller's list even though null is
	 * returned. Pairs come from the reply's "universityList" object in the order its keys iterate.
	 */
	public ArrayList<String> getOneCommentClass(ArrayList<String> oneCommentClassList) {
		String url = comment_one_cate+"&deviceuid="+deviceInfo;
		String strResult = globalutils.httpGet(url);
		try {
			if (strResult != null) {
				JSONObject json = new JSONObject(strResult);
				JSONObject classes = json.getJSONObject("universityList");
				for (Iterator<String> iter = classes.keys();iter.hasNext();) {
					String key=iter.next();
					String value = classes.getString(key);
					oneCommentClassList.add(key + "--" + value);
				}
			} else {
				oneCommentClassList = null;
			}
		} catch (JSONException e) {
			oneCommentClassList = null;
		}
		return oneCommentClassList;
	}

	
	/**
	 * className is cut at its first "(" before use. A label such as "Toys (12)", in the format
	 * queryDistsAndTypes builds, sends "Toys " with its trailing space.
	 */
	public ArrayList<String> getTwoClass(String className) {
		ArrayList<String> classList = new ArrayList<String>();
		String[] classNameParts= className.split("\\(");
		String url = get_cate2+classNameParts[0]+"&deviceuid="+deviceInfo;
		Log.i(TAG, "getTwoClass.name="+classNameParts[0]);
		String strResult = globalutils.httpGet(url);
		try {
			if (strResult != null) {
				JSONArray jsonArray = new JSONArray(strResult);
				int len = jsonArray.length();
				// For these two names each key is kept whole; for every other name the first
				// character of each key is dropped, as in getOneClass. Odd-length arrays throw
				// there as well and give null.
				if(classNameParts[0].equals("儿童疾病")||classNameParts[0].equals("妈咪健康")){
					for (int i = 0; i < len; i++) {
						String key = jsonArray.getString(i);
						String value = jsonArray.getString(++i);
						classList.add(key + "--" + value);
				}
				}else{
					for (int i = 0; i < len; i++) {
						String key = jsonArray.getString(i).substring(1);
						String value = jsonArray.getString(++i);
						classList.add(key + "--" + value);
				}
				}
				
			} else {
				classList = null;
			}
		} catch (JSONException e) {
			classList = null;
		}	
		return classList;
	}
	
	/**
	 * Uses the same "(" cut as getTwoClass, then reads key/value pairs from the reply's
	 * "universityList" object into a fresh list. Returns that list, or null on a null fetch or
	 * JSON error.
	 */
	public ArrayList<String> getCommentTwoClass(String className) {
		ArrayList<String> classList = new ArrayList<String>();
		String[] classNameParts= className.split("\\(");
		String url = get_comment_cate2+classNameParts[0]+"&deviceuid="+deviceInfo;
		String strResult = globalutils.httpGet(url);
		try {
			if (strResult != null) {
				JSONObject json = new JSONObject(strResult);
				JSONObject classes = json.getJSONObject("universityList");
				for (Iterator<String> iter = classes.keys();iter.hasNext();) {
					String key=iter.next();
					String value = classes.getString(key);
					classList.add(key + "--" + value);
				}
			} else {
				classList = null;
			}
		} catch (JSONException e) {
			classList = null;
		}	
		return classList;
	}
	/**
	 * Brand variant of getCommentTwoClass: the same "(" cut, the "universityList" parsing and the
	 * null returns, with a different prefix.
	 */
	public ArrayList<String> getCommentTwoClassByBrand(String brandName) {
		ArrayList<String> classList = new ArrayList<String>();
		String[] brandNameParts= brandName.split("\\(");
		String url = get_comment_cate2_by_brand+brandNameParts[0]+"&deviceuid="+deviceInfo;
		String strResult = globalutils.httpGet(url);
		try {
			if (strResult != null) {
				JSONObject json = new JSONObject(strResult);
				JSONObject classes = json.getJSONObject("universityList");
				for (Iterator<String> iter = classes.keys();iter.hasNext();) {
					String key=iter.next();
					String value = classes.getString(key);
					classList.add(key + "--" + value);
				}
			} else {
				classList = null;
			}
		} catch (JSONException e) {
			classList = null;
		}	
		return classList;
	}
	
	/**
	 * Fetches one page of the favourites for uid with type=get_list. It follows queryPostList's
	 * reply conventions: a null fetch or "-1" gives null, "-2" gives a result flagged empty, and
	 * anything else is parsed for response_num and content.
	 */
	public PostInfoAndNum queryFavoriteList(int uid, int start, int rows) {
		String url = favorite_baseurl + "&uid="+uid+"&type=get_list&start="+start+"&num="+ rows+"&deviceuid="+deviceInfo;
		Log.i(TAG, "queryFavoriteList.url="+(url!=null?url:"null"));
		String strResult = globalutils.httpGet(url);
		Log.i(TAG, "queryFavoriteList.strResult="+(strResult!=null?strResult:"null"));

		PostInfoAndNum lists = null;

		if (strResult != null && (!strResult.equals("-1")) && (!strResult.equals("-2"))) {
			JSONObject json;
			int calnum = 0;
			String strcontent = null;
			try {
				json = new JSONObject(strResult);
				calnum = json.getInt("response_num");
				strcontent = json.getJSONArray("content").toString();
			} catch (JSONException e) {
				return lists;
			}
			Gson gson = new Gson();
			PostInfo[] msgs = gson.fromJson(strcontent, PostInfo[].class);

			lists = new PostInfoAndNum();
			lists.postlist = msgs;
			lists.num = calnum;
			lists.start =start;
		} else {
			// Only "-2" produces the empty marker; a null reply or "-1" leaves lists null.
			if (strResult != null && strResult.equals("-2")) {
				lists = new PostInfoAndNum();
				lists.empty= true;
			}
		}

		return lists;
	}
	
	/**
	 * Fetches the city_cate_baseurl listing through a new DefaultHttpClient with the 5-second
	 * timeouts instead of GlobalUtils.httpGet. Each key of the "universityList" object of integer
	 * counts becomes a single-entry map under "dest"; for example, {"Toys":12} adds {"dest":"Toys
	 * (12)"}. Rows are appended to the caller's dists, which is also what is returned. null means
	 * failure, though rows added before a failing entry remain in dists.
	 */
	public ArrayList<HashMap<String, String>> queryDistsAndTypes(String city, ArrayList<HashMap<String, String>> dists) {
		
				JSONObject json = null;
				String url = this.city_cate_baseurl+"&deviceuid="+deviceInfo;
				HttpGet httpRequest = new HttpGet(url);	

				try {
					HttpParams httpParameters = new BasicHttpParams();

					HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTIONTIMEOUT); 
					HttpConnectionParams.setSoTimeout(httpParameters, SOTIMEOUT); 
					HttpClient httpclient = new DefaultHttpClient(httpParameters);
					HttpResponse httpResponse = httpclient.execute(httpRequest);
					
					// Any status other than 200 returns null without reading the body.
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						
						String strResult = EntityUtils.toString(httpResponse.getEntity());
						Log.i(TAG, "queryDistsAndTypes.strResult="+strResult);
						
						// An empty or "-1" body leaves json null, so the lookup below
						// fails and the catch there returns null.
						if (strResult != null && ( ! strResult.equalsIgnoreCase("") ) && ( ! strResult.equalsIgnoreCase("-1") )) {
							try {
								json = new JSONObject(strResult);
							} catch (JSONException e) {
								json = null;
								return null;
							}
						}			

					} else {
						return null;
					}

				} catch (Exception e) {
					// Connection failures, timeouts and I/O errors all land here. The request is
					// aborted so its connection is not left open, then null is returned.
					Log.e(TAG, e.getMessage(), e);
					
					if (null != httpRequest){
						httpRequest.abort();
					}
					
					return null;
				}
				
				try {
					JSONObject counts = json.getJSONObject("universityList");

					ArrayList<String> tmpList = new ArrayList<String>();
					for (Iterator<String> iter = counts.keys(); iter.hasNext();) {
						String key = iter.next();
						// getInt throws for a value that is not an integer. The catch below then
						// returns null, with the earlier rows already in dists.
						int value = counts.getInt(key);
						String v = Integer.toString(value);
						
						LinkedHashMap<String, String> nestMap = new LinkedHashMap<String, String>();
						nestMap.put("dest", key + " (" + v + ")");
						dists.add(nestMap);
						tmpList.add(key);
					}
			
					return dists;
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
					
					return null;
				}
	}
	
	
	/**
	 * Performs the same fetch and parsing as queryDistsAndTypes and also fills dists with "name
	 * (count)" rows. It returns the bare keys in the same order, e.g. ["Toys"] for {"Toys":12}.
	 * null means a failed fetch or parse, with any rows already added left in dists.
	 */
	public ArrayList<String> queryOnCate(String city, ArrayList<HashMap<String, String>> dists) {
		
		JSONObject json = null;
		String url = this.city_cate_baseurl+"&deviceuid="+deviceInfo;
		HttpGet httpRequest = new HttpGet(url);

		try {
			HttpParams httpParameters = new BasicHttpParams();

			HttpConnectionParams.setConnectionTimeout(httpParameters,CONNECTIONTIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParameters, SOTIMEOUT);
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpResponse httpResponse = httpclient.execute(httpRequest);

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				String strResult = EntityUtils.toString(httpResponse.getEntity());
				Log.i(TAG, "queryOnCate.strResult="+strResult);

				if (strResult != null	&& (!strResult.equalsIgnoreCase("")) && (!strResult.equalsIgnoreCase("-1"))) {
					try {
						json = new JSONObject(strResult);
					} catch (JSONException e) {
						json = null;
						return null;
					}
				}

			} else {
				return null;
			}

		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);

			if (null != httpRequest) {
				httpRequest.abort();
			}

			return null;
		}

		ArrayList<String> tmpList = new ArrayList<String>();
		try {
			// An empty or "-1" body leaves json null, so this lookup fails and null is
			// returned.
			JSONObject counts = json.getJSONObject("universityList");

			tmpList = new ArrayList<String>();
			for (Iterator<String> iter = counts.keys(); iter.hasNext();) {
				String key = iter.next();
				int value = counts.getInt(key);
				String v = Integer.toString(value);
				LinkedHashMap<String, String> nestMap = new LinkedHashMap<String, String>();
				nestMap.put("dest", key + " (" + v + ")");
				dists.add(nestMap);
				tmpList.add(key);
			}

			return tmpList;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);

			return null;
		}
	}
	
	// Only the first entry of each map is compared against the key
	public String getMapValue(ArrayList<HashMap<String, String>> mapList,String key) {

		// Returns the value stored under key in the first map whose first entry has that key, or
		// "0" when none matches or the list is empty. For maps built by queryDistsAndTypes, keyed
		// only by "dest", getMapValue(list, "dest") returns the first row's label. mapList must
		// not be null, and a map with no entries makes j.next() throw NoSuchElementException.
		if (!mapList.isEmpty()) {

			for (int i = 0; i < mapList.size(); ++i) {
				HashMap<String, String> tmp_map = mapList.get(i);
				Iterator<Map.Entry<String, String>> j = tmp_map.entrySet().iterator();
				Map.Entry<String, String> me = j.next();
				if (key.equals(me.getKey())) {
					return tmp_map.get(key);
				}
			}
		}
		return "0";
	};

	/**
	 * Chooses the by-type or by-age category URL from isByType, then appends "key--value" pairs
	 * from a flat alternating JSON array to the caller's list, keeping keys whole. Returns that
	 * list, or null on a null fetch or JSON error. A null isByType throws when it is unboxed.
	 */
	public ArrayList<String> getOneStoryClass(ArrayList<String> classList,Boolean isByType) {
		String url=null;
		if(isByType){
			 url = story_cate_by_type+"&deviceuid="+deviceInfo;
		}else{
			url  = story_cate_by_age +"&deviceuid="+deviceInfo;
		}
		String strResult = globalutils.httpGet(url);
		try {
			if (strResult != null) {
				JSONArray jsonArray = new JSONArray(strResult);
				int len = jsonArray.length();
				for (int i = 0; i < len; i++) {
					String key = jsonArray.getString(i);
					String value = jsonArray.getString(++i);
					classList.add(key + "--" + value);
				}
			} else {
				classList = null;
			}
		} catch (JSONException e) {
			classList = null;
		}
		return classList;
	}
	
	/**
	 * The flag selects in the opposite sense from getOneStoryClass: true picks the by-age prefix
	 * and false the by-type one. Parsing and null returns match the other single-level category
	 * methods.
	 */
	public ArrayList<String> getOneMusicClass(ArrayList<String> classList,Boolean isByPT) {
		String url=null;
		if(isByPT){
			 url = music_cate_by_age+"&deviceuid="+deviceInfo;
		}else{
			url  =music_cate_by_type +"&deviceuid="+deviceInfo;
		}
		String strResult = globalutils.httpGet(url);
		try {
			if (strResult != null) {
				JSONArray jsonArray = new JSONArray(strResult);
				int len = jsonArray.length();
				for (int i = 0; i < len; i++) {
					String key = jsonArray.getString(i);
					String value = jsonArray.getString(++i);
					classList.add(key + "--" + value);
				}
			} else {
				classList = null;
			}
		} catch (JSONException e) {
			classList = null;
		}
		return classList;
	}
	
	/**
	 * Uses a single category URL with the same alternating-pair parsing. An odd-length array ends
	 * in JSONException and null, while the pairs already added stay in classList.
	 */
	public ArrayList<String> getOneSongClass(ArrayList<String> classList) {
		String url = get_song_cate+"&deviceuid="+deviceInfo;
		String strResult = globalutils.httpGet(url);
		try {
			if (strResult != null) {
				JSONArray jsonArray = new JSONArray(strResult);
				int len = jsonArray.length();
				for (int i = 0; i < len; i++) {
					String key = jsonArray.getString(i);
					String value = jsonArray.getString(++i);
					classList.add(key + "--" + value);
				}
			} else {
				classList = null;
			}
		} catch (JSONException e) {
			classList = null;
		}
		return classList;
	}
	

	/**
	 * Poem categories use the same pair parsing and null returns as getOneSongClass.
	 */
	public ArrayList<String> getOnePoemClass(ArrayList<String> classList) {
		String url = get_poem_cate+"&deviceuid="+deviceInfo;
		String strResult = globalutils.httpGet(url);
		try {
			if (strResult != null) {
				JSONArray jsonArray = new JSONArray(strResult);
				int len = jsonArray.length();
				for (int i = 0; i < len; i++) {
					String key = jsonArray.getString(i);
					String value = jsonArray.getString(++i);
					classList.add(key + "--" + value);
				}
			} else {
				classList = null;
			}
		} catch (JSONException e) {
			classList = null;
		}
		return classList;
	}
	/**
	 * Copies every key/value of the reply's "rule_list" object into the caller's map, overwriting
	 * keys already present. channel_name follows the prefix directly. Nothing is returned, so a
	 * null fetch or a JSON error leaves the map unchanged, or holding the entries copied before
	 * the error, with no signal to the caller.
	 */
	public void getPhoneRule(HashMap<String,String> phone_rule_list,String channel_name){
		String url = get_phone_rule+channel_name+"&deviceuid="+deviceInfo;
  		String strResult = globalutils.httpGet(url);
  		try {
  			if (strResult != null) {
  				JSONObject json = new JSONObject(strResult);
  				JSONObject rules = json.getJSONObject("rule_list");
  				for (Iterator<String> iter = rules.keys();iter.hasNext();) {
  					String key=iter.next();
  					String value = rules.getString(key);
  					phone_rule_list.put(key, value);
  				}
  			}
  		} catch (JSONException e) {
			
		}
	}
	
	// Sends the try-count request for the given item; the response is ignored
	public ColonelInfoAndNum doTryCount(String groupsite,String item_url){
		
		// item_url follows the prefix directly, and null is returned whatever the server replies.
		String url = doTryCount + item_url + "&deviceuid=" + deviceInfo;
		Log.i(TAG, "doTryCount.url="+url);
  		globalutils.httpGet(url);

		return null;
	}
}
