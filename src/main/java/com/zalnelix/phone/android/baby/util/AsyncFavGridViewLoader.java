/*
 * Loads favorite images for a grid from local storage, reusing bitmaps held in the app-wide
 * soft-reference cache. loadDrawable first checks the cache under its lock and answers the
 * callback at once on a live hit. Otherwise a new thread reads the file by id, records imageUrl in
 * the shared URL list, caches a non-null result and posts it to a Handler. The Handler was created
 * by the caller, so the callback runs on the caller's thread, which needs a Looper. The return
 * value is always null; results arrive only through the callback.
 */
package com.zalnelix.phone.android.baby.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

public class AsyncFavGridViewLoader{
    public static final String TAG = "AsyncFavGridViewLoader";
	private Bitmap bb = null;
	private HashMap<String, SoftReference<Bitmap>> imageCache = null;
	private ArrayList<String> listUrl = null;

	public AsyncFavGridViewLoader() {
		imageCache = GlobalCache.getInstance().getListViewImageCache();
		listUrl = GlobalCache.getInstance().getListUrl();
	}

	public Drawable loadDrawable(final FileHelper fh, final String id, final String imageUrl, final ImageCallback callback) {
            
        //添加软引用机制
        // Loads on other threads write the shared cache and list, each under its own lock.
        synchronized (imageCache) {
            if (imageCache.containsKey(imageUrl)) {
                //注意此处报错，必须是get(imageUrl).get() 因为hashmap.get(imageUrl)已经是软引用类型，再get()才是bitmap
                Bitmap temp_b = imageCache.get(imageUrl).get();
                // A cleared soft reference or a recycled bitmap falls through to a fresh read
                // instead of being returned.
                if (temp_b != null && !temp_b.isRecycled()) {
                    callback.imageLoaded(temp_b, imageUrl);
                    return null;
                }
            }
        }
        
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                callback.imageLoaded((Bitmap) msg.obj, imageUrl);
            }
        };
        new Thread() {
            @Override
            public void run() {
                // A null bitmap is not cached, but it is still sent to the callback.
                Bitmap bitmap = loadImageFromUrl(fh,id);
                synchronized (listUrl) {
                    if (listUrl.contains(imageUrl)) {
                            listUrl.remove(imageUrl);
                    }
                    listUrl.add(imageUrl);
                }
                
                //利用对软引用处理缓存
                if (bitmap != null ) {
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

    protected Bitmap loadImageFromUrl(FileHelper fh, String id) {
        // The file path is MySQLiteOpenHelper.TABLE plus "/" plus the id; imageUrl serves only as
        // the cache and list key.
        return fh.readSDFile(id, MySQLiteOpenHelper.TABLE+"/"+id);
    }
	public interface ImageCallback {
		public void imageLoaded(Bitmap bitmap, String imageUrl);
	}
}
