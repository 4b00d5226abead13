/*
 * Same download-and-callback flow as the topic loader, but it always uses GlobalCache's view image
 * list and retries a failed download once. loadDrawable always returns null, and each result, null
 * included, is appended to the list as a SoftReference.
 */
package com.zalnelix.phone.android.baby.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

//请求网络加载图片
public class AsyncImageViewLoader {
	public static final String TAG = "AsyncImageViewLoader";
	
    private ArrayList <SoftReference<Bitmap>> imageCache = null;
	private Bitmap bb = null;


	public AsyncImageViewLoader() {
		imageCache= GlobalCache.getInstance().getViewImageCache();
	}

	
	// 主线程更新UI
	public Drawable loadDrawable(final String imageUrl,
			final ImageCallback callback) {
		// 主线程更新ui
		final Handler handler = new Handler() {
			// This runs on the Looper of the thread that called loadDrawable, so that thread needs
			// one.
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
		return null;
	}

	// 请求网络，返回网络图片，失败时重试一次
	protected Bitmap loadImageFromUrl(String imageUrl) {
		Bitmap bitmap;
		try {
			bitmap = WebImageBuilder.returnBitMap(imageUrl,0);
		} catch (Exception e) {
			// The retry is not inside a try. A second exception ends run() before the cache add
			// and the message, so the callback never runs.
			bitmap = WebImageBuilder.returnBitMap(imageUrl,0);
		}
		return bitmap;
	}

	public interface ImageCallback {
		public void imageLoaded(Bitmap bitmap, String imageUrl);
	}
}
