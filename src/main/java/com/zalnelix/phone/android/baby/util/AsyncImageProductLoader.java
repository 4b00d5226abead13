/*
 * Downloads product images on a new thread per call and appends each result, wrapped in a soft
 * reference, to the product list from GlobalCache. The result is handed to ImageCallback through a
 * Handler created on the calling thread. There is no lookup, so the list only grows, and
 * loadDrawable always returns null.
 */
package com.zalnelix.phone.android.baby.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class AsyncImageProductLoader{

	public final static String TAG = "AsyncImageProductLoader";

	private ArrayList<SoftReference<Bitmap>> imageCache = null;
	
	private String who;
	
	private Bitmap bb= null;
	
	public AsyncImageProductLoader() {
		
		imageCache = GlobalCache.getInstance().getProductImages();
	}

	public Drawable loadDrawable(final String imageUrl, final ImageCallback callback) {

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


				// A null result is wrapped and appended as well.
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

	protected Bitmap loadImageFromUrl(String imageUrl) {

		Bitmap bb = null;
		try {
			// Any exception leaves bb null, and there is no default-image fallback here, so
			// callbacks can receive null.
			bb = WebImageBuilder.returnBitMap(imageUrl,0);
		} catch (Exception e) {
			
		}

		return bb;

	}

	public interface ImageCallback {

		public void imageLoaded(Bitmap bitmap, String imageUrl);

	}

}
