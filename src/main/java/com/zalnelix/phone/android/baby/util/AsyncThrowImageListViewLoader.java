package com.zalnelix.phone.android.baby.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 带缓存的列表图片异步加载，加载失败时通过回调返回状态码
 */
public class AsyncThrowImageListViewLoader {
	public static final String TAG = "AsyncThrowImageListViewLoader";
	private Bitmap bb = null;
	private HashMap<String, SoftReference<Bitmap>> imageCache = null;
	private ArrayList<String> listUrl = null;

	public AsyncThrowImageListViewLoader() {
		imageCache = GlobalCache.getInstance().getListViewImageCache();
		listUrl = GlobalCache.getInstance().getListUrl();
	}

	public Drawable loadDrawable(final String imageUrl,
			final ImageCallback callback) {
		// A cache hit calls back synchronously with code 0 and starts no thread; a cleared or
		// recycled bitmap falls through to a fresh download.
		// Loads on other threads write the shared map and list, each under its own lock.
		synchronized (imageCache) {
			if (imageCache.containsKey(imageUrl)) {// 判断缓存中是否存在
				Bitmap b=imageCache.get(imageUrl).get();
				if(b!=null&&!b.isRecycled()){//bitmap不为空，并且没被回收，则返回bitmap
					callback.imageLoaded(b, imageUrl,0);
				    return null;
				}
			} // 如果不存在缓存中，则加入缓存
		}
		// 主线程更新ui
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				callback.imageLoaded((Bitmap) msg.obj, imageUrl, msg.what);
			}
		};
		// 副线程（子线程）请求网络连接，返回图片对象发送给handler
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = loadImageFromUrl(imageUrl);
				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					// The callback gets code -1 alone.
					handler.sendMessage(handler.obtainMessage(-1, bitmap));
					return;
				}
				// 将地址移到列表末尾
				synchronized (listUrl) {
					if(listUrl.contains(imageUrl)){
						listUrl.remove(imageUrl);
					}
					listUrl.add(imageUrl);
				}
				// Only successful downloads are cached; an exception also ends in code 0 with a
				// null bitmap.
				if (bitmap != null) {
					synchronized (imageCache) {
						imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
					}
				}
				handler.sendMessage(handler.obtainMessage(0, bitmap));
				Log.i(TAG, "run() sendMessage");
			}

		}.start();
		return null;
	}

	// 请求网络，返回网络图片
	protected Bitmap loadImageFromUrl(String imageUrl) throws Exception {
		return WebImageBuilder.returnThrowBitMap(imageUrl, 1);
	}

	public interface ImageCallback {
		public void imageLoaded(Bitmap bitmap, String imageUrl,
				int methodReturnCode);
	}
}
