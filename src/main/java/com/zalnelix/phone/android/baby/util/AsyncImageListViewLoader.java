/*
 * Downloads list images over the network on a new thread per call and delivers them through a
 * Handler to ImageCallback. Each finished load records its URL in the shared list from
 * GlobalCache. It also stores a non-null bitmap in the shared soft-reference map, the same map
 * other loaders read. No cache lookup happens here, so every call downloads again; getImageCache
 * exposes the map to callers. loadDrawable always returns null.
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

public class AsyncImageListViewLoader{

	public final static String TAG = "AsyncImageListViewLoader";

	private HashMap<String, SoftReference<Bitmap>> imageCache = null;
	private ArrayList<String> listUrl = null;
	private Bitmap bb= null;
	
	public AsyncImageListViewLoader() {
		imageCache = GlobalCache.getInstance().getListViewImageCache();
		listUrl = GlobalCache.getInstance().getListUrl();
	}

	public Drawable loadDrawable(final String imageUrl, final ImageCallback callback) {

            // The Handler is created on the calling thread, so the callback runs there, and that
            // thread needs a Looper.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    callback.imageLoaded((Bitmap) msg.obj, imageUrl);
                }
            };
            new Thread() {
                @Override
                public void run() {
                    Bitmap bitmap = loadImageFromUrl(imageUrl);
                    // Moves imageUrl to the end, keeping one entry per URL in load order.
                    // Loads run on their own threads and share the list and the map, each under its own lock.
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
                    // A null bitmap, left when both downloads fail or throw, is sent as well, so
                    // callbacks must handle null.
                    handler.sendMessage(handler.obtainMessage(0, bitmap));
                    Log.i(TAG, "run() sendMessage");
                        
                }
            }.start();
            return null;
    }
	public HashMap<String, SoftReference<Bitmap>> getImageCache(){
	    return imageCache;
	}

	protected Bitmap loadImageFromUrl(String imageUrl) {

		Bitmap bb;
		try {
			// The second argument to returnBitMap is passed through as given; a null result
			// triggers one retry with the default image.
			bb = WebImageBuilder.returnBitMap(imageUrl,1);
			if(bb == null)
				bb = WebImageBuilder.returnBitMap("http://images.babyapp.example/image/default.jpg",1);
		} catch (Exception e) {
			// An exception from either attempt yields null.
			bb = null;
		}

		return bb;

	}

	public interface ImageCallback {

		public void imageLoaded(Bitmap bitmap, String imageUrl);

	}

}
