package com.zalnelix.phone.android.baby.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Loads Drawables on a new thread per call. Every result is appended to the shared GlobalCache
 * list, which is not keyed by URL and grows with each load.
 */
public class AsyncImageLoader{

	public final static String TAG = "AsyncImageLoader";

	private ArrayList<SoftReference<Drawable>> imageCache = null;
	
	
	public AsyncImageLoader() {
		
		imageCache = GlobalCache.getInstance().getImageCache();

	}

	public Drawable loadDrawable(final String imageUrl, final ImageCallback callback) {

		final Handler handler = new Handler() {

			@Override

			public void handleMessage(Message msg) {

				callback.imageLoaded((Drawable) msg.obj, imageUrl);

			}

		};

		new Thread() {

			@Override

			public void run() {

				Log.i(TAG, "loadDrawable run():"+imageUrl);

				Drawable drawable = loadImageFromUrl(imageUrl);

				// Appended whatever the result, so a null referent can be added too.
				// Loads run on their own threads and share the list.
				synchronized (imageCache) {
					imageCache.add(new SoftReference<Drawable>(drawable));
				}

				handler.sendMessage(handler.obtainMessage(0, drawable));

				Log.i(TAG, "run() sendMessage");

				
			}

		}.start();

		return null;

	}

	protected Drawable loadImageFromUrl(String imageUrl) {

		Drawable drawable;
		
		try {

			// Any failure on the given URL falls through to a fixed default image.
			drawable = Drawable.createFromStream(new URL(imageUrl).openStream(), "src");

		} catch (Exception e) {
			
			try {
				
				drawable = Drawable.createFromStream(new URL("http://images.babyapp.example/image/default.jpg").openStream(), "src");
			
			} catch (MalformedURLException e2) {

				e2.printStackTrace();
				
				// The callback gets null, as when the default image fails to load.
				return null;

			} catch (IOException e2) {
				
				// Logs the message of the first failure, not of the fallback; the callback gets null.
				Log.e(TAG, e.getMessage(), e);
				
				return null;
				
			}
		}
		
		return drawable;

	}

	public interface ImageCallback {

		public void imageLoaded(Drawable imageDrawable, String imageUrl);

	}

}
