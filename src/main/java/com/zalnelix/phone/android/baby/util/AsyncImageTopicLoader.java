/*
 * Downloads an image on a new thread and hands the bitmap to an ImageCallback on the thread that
 * called loadDrawable. The constructor picks one of two shared GlobalCache lists by key. Each
 * finished load appends a SoftReference to that list, even when the bitmap is null, and nothing
 * here reads the list back.
 */
package com.zalnelix.phone.android.baby.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * 按列表区分缓存的异步图片加载
 */
public class AsyncImageTopicLoader {
	public static final String TAG = "AsyncImageTopicLoader";
	private String who = null;// 用来区分，那个列表的缓存
	private Bitmap bb = null;
	private ArrayList <SoftReference<Bitmap>> imageCache = null;
	
	public AsyncImageTopicLoader(String who) {
		this.who = who;//标记在列表中的缓存
		// Callers must pass "topic" or "topicDetail". Any other key leaves imageCache null, and
		// the download thread cannot lock it.
		if("topic".equals(who)) {
			imageCache= GlobalCache.getInstance().getTopicImageCache();
		} else if("topicDetail".equals(who)) {
			imageCache= GlobalCache.getInstance().getTopicDetailImageCache();
		}
	}
	
	// 主线程更新UI
	public Drawable loadDrawable(final String imageUrl,
			final ImageCallback callback) {
		// 主线程更新ui
		final Handler handler = new Handler() {
			// The Handler binds to the Looper of the thread that built it, so loadDrawable must
			// run on a thread with a Looper, normally the UI thread.
			public void handleMessage(Message msg) {
				callback.imageLoaded((Bitmap) msg.obj, imageUrl);
			}
		};
		// 副线程（子线程）请求网络连接，返回图片对象发送给handler
		new Thread() {
			public void run() {
				Bitmap bitmap = loadImageFromUrl(imageUrl);
				// Loads run on their own threads and share the list.
				synchronized (imageCache) {
					imageCache.add(new SoftReference<Bitmap>(bitmap));
				}
				handler.sendMessage(handler.obtainMessage(0, bitmap));
				Log.i(TAG, "run() sendMessage");
			}
		}.start();
		// The result only ever arrives through the callback.
		return null;
	}

	// 请求网络，返回网络图片
	protected Bitmap loadImageFromUrl(String imageUrl) {
		Bitmap bb = null;
		try {
			// Any exception is swallowed here, so a failed download reaches the callback as null.
			bb = WebImageBuilder.returnBitMap(imageUrl,0);
		} catch (Exception e) {
		}
		return bb;
	}

	public interface ImageCallback {
		public void imageLoaded(Bitmap bitmap, String imageUrl);
	}
}
