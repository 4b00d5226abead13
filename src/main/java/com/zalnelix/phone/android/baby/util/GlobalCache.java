/*
 * Process-wide singleton that holds shared data: soft-referenced bitmap and drawable caches, a
 * list of dialogs, a URL list, a string map, a UserInfo object and two placeholder bitmaps.
 * getInstance creates the instance on its first call and returns that same object afterwards. The
 * getters hand out the live collections, so callers add and remove entries directly and every
 * caller sees the same contents. setLoadBitmap must run with a Context before getLoadBitmap and
 * getLoadFailBitmap return non-null. The garbage collector may clear SoftReference entries under
 * memory pressure, so get() on them can return null.
 */
package com.zalnelix.phone.android.baby.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.zalnelix.phone.android.baby.R;
import com.zalnelix.phone.android.baby.bean.UserInfo;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 存储全局缓存数据
 * 
 */
public class GlobalCache {

	public static final String TAG = "GlobalCache";
	private static GlobalCache instance;
	private ArrayList<SoftReference<Bitmap>> viewImageCache = null;
	private ArrayList<SoftReference<Bitmap>> topicImageCache = null;
	private ArrayList<SoftReference<Bitmap>> topicDetailImageCache = null;
	/**
	 * topicCateContents, clotheList, oneClassList and oneCommentClassList are never assigned in
	 * this class, so their getters return null.
	 */
	private ArrayList<SoftReference<Drawable>> imageCache = null;
	private HashMap<String, SoftReference<Bitmap>> listViewimageCache = null;
	private ArrayList<HashMap<String, Object>> topicCateContents = null;
	private ArrayList<SoftReference<Bitmap>> productImages = null;
	private ArrayList<String> clotheList = null;
	//dialog存放list
	private ArrayList<Dialog> dialogArrList = null;
	private HashMap<String, String> phoneRule = null;
	private ArrayList<String> listUrl = null;
	private ArrayList<String> oneClassList;
	private ArrayList<String> oneCommentClassList;
	private Bitmap loadBitmap = null;
	private Bitmap loadFailBitmap = null;
	private Context context = null;
	/**
	 * Created with the field, so getUserInfo never returns null and all callers fill in and read
	 * the same object.
	 */
	private UserInfo userinfo = new UserInfo();

	/**
	 * The private constructor stops other classes from creating instances. It fills in only the
	 * collections created here; the remaining collection fields stay null.
	 */
	private GlobalCache() {
		viewImageCache = new ArrayList<SoftReference<Bitmap>>();
		imageCache = new ArrayList<SoftReference<Drawable>>();
		listViewimageCache = new HashMap<String, SoftReference<Bitmap>>();
		topicImageCache = new ArrayList<SoftReference<Bitmap>>();
		topicDetailImageCache = new ArrayList<SoftReference<Bitmap>>();
		productImages = new ArrayList<SoftReference<Bitmap>>();
		dialogArrList = new ArrayList<Dialog>();
		listUrl = new ArrayList<String>();
		phoneRule = new HashMap<String, String>();
	}

	public HashMap<String, String> getPhoneRule() {
		return phoneRule;
	}

	public ArrayList<String> getListUrl() {
		return listUrl;
	}

	public void setLoadBitmap(Context context) {
		this.context = context;
		// Both bitmaps are decoded from the same drawable img_loading. Each call decodes them
		// again and replaces the previous ones.
		loadBitmap = BitmapFactory.decodeResource(this.context.getResources(),
				R.drawable.img_loading);
		loadFailBitmap = BitmapFactory.decodeResource(
				this.context.getResources(), R.drawable.img_loading);
	}

	public Bitmap getLoadBitmap() {
		return loadBitmap;
	}

	public Bitmap getLoadFailBitmap() {
		return loadFailBitmap;
	}

	public static GlobalCache getInstance() {
		Log.i(TAG, "getInstance");

		// Created on the first call; every later call returns the same object.
		if (instance == null)
			instance = new GlobalCache();

		return instance;
	}

	// 存放dialog对象
	public ArrayList<Dialog> getDialogList() {
		return dialogArrList;
	}

	@Override
	public Object clone() {
		// Overriding clone to throw makes any clone call fail, so no second copy comes from it.
		throw new RuntimeException("GlobalCache should not be cloned!");
	}

	// 用户基本信息
	public UserInfo getUserInfo() {
		return userinfo;
	}

	// /** 二级查看缓存图片*/
	public ArrayList<SoftReference<Bitmap>> getViewImageCache() {
		return viewImageCache;
	}

	/** 主题包图片缓存*/
	public ArrayList<SoftReference<Bitmap>> getTopicImageCache() {
		return topicImageCache;
	}

	// /**磁吸主题包图片*/
	public ArrayList<SoftReference<Bitmap>> getTopicDetailImageCache() {
		return topicDetailImageCache;
	}

	// 一级类目引用列表drawable
	public ArrayList<SoftReference<Drawable>> getImageCache() {
		return imageCache;
	}

	// 品牌列表图片缓存
	public HashMap<String, SoftReference<Bitmap>> getListViewImageCache() {
		return listViewimageCache;
	}

	// 品牌课程分类列表数据
	public ArrayList<String> getOneClassList() {
		return oneClassList;
	}

	public ArrayList<String> getOneCommentClassList() {
		return oneCommentClassList;
	}

	public ArrayList<SoftReference<Bitmap>> getProductImages() {
		return productImages;
	}

	public ArrayList<String> getClotheList() {
		return clotheList;
	}
}
