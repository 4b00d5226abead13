/*
 * Fills a three-column scrolling wall with images downloaded one at a time from a fixed URL list.
 * Each GetShareList task fetches one bitmap on a worker thread and passes it to MyHandler.
 * MyHandler appends the image to the shortest column and starts the next task, so loads form a
 * chain. The chain stops when a task returns null, either at index 20 or after a failed download,
 * and this clears chainRunning. The touch listener then starts a new chain when the user nears the
 * bottom, with index, chainRunning and mLastY shared between these parts.
 */
package com.zalnelix.phone.android.baby;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zalnelix.phone.android.baby.util.WebImageBuilder;

public class BabyShare extends Activity {

	private LinearLayout mLeftLayout;
	private LinearLayout mMiddleLayout;
	private LinearLayout mRightLayout;
	private ScrollView mScrollView;
	private int index=0;
	/**
	 * True while a load chain runs; a touch starts a new one only after it has ended.
	 */
	private boolean chainRunning=true;
	/**
	 * Scroll offset recorded at the last finger lift; the touch check below compares this value,
	 * not the live offset.
	 */
	private int mLastY=0;
	/**
	 * Created during field initialization on the thread that builds the activity, so its messages
	 * are handled on that thread's looper.
	 */
	private MyHandler mHandler=new MyHandler();
	private Context mContext;
	
	/**
	 * There are 14 entries, picked by index % IMAGES.length.
	 */
	private final String[]IMAGES=new String[]{
			"http://img.example/ad/test/p01.png",
			"http://img.example/ad/test/p02.png",
			"http://img.example/ad/test/p03.png",
			"http://img.example/ad/test/p04.png",
			"http://img.example/ad/test/p05.png",
			"http://img.example/ad/test/p06.png",
			"http://img.example/ad/test/p07.png",
			"http://img.example/ad/test/p08.png",
			"http://img.example/ad/test/p09.png",
			"http://img.example/ad/test/p10.png",
			"http://img.example/ad/test/p11.png",
			"http://img.example/ad/test/p12.png",
			"http://img.example/ad/test/p13.png",
			"http://img.example/ad/test/p14.png"
			};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		setContentView(R.layout.baby_share);
		mScrollView=(ScrollView) findViewById(R.id.share_scroll);
		mLeftLayout=(LinearLayout) findViewById(R.id.left_layout);
		mRightLayout=(LinearLayout) findViewById(R.id.right_layout);
		mMiddleLayout=(LinearLayout) findViewById(R.id.middle_layout);
		// Starts the first chain; chainRunning is already true, so touches cannot start another
		// until this one ends.
		new GetShareList().execute();
		mScrollView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_UP)
				{
					mLastY=mScrollView.getScrollY();
				}
				// When the visible bottom passes the height of the shortest column and no chain
				// runs, index is set back to 10, allowing up to ten more loads.
				if(!chainRunning && mLastY+mScrollView.getHeight()>getBestLayoutForPlaceImage().getHeight())
				{
					chainRunning=true;
					index=10;
					new GetShareList().execute();
				}
				// Returning false leaves the event to the ScrollView, so scrolling still works.
				return false;
			}
		});
	}
	
	private int getLayoutHeight(LinearLayout layout)
	{
		// Reads the laid-out height, which is 0 before the first layout pass.
		return layout.getHeight();
	}
	
	
	
	/**
	 * Picks the shortest column, with ties going to left, then middle. Example: heights 300, 200
	 * and 250 pick middle, since 200 is not more than 250.
	 */
	private LinearLayout getBestLayoutForPlaceImage()
	{
		int leftH=getLayoutHeight(mLeftLayout);
		int rightH=getLayoutHeight(mRightLayout);
		int middleH=getLayoutHeight(mMiddleLayout);
		LinearLayout retLayout=(leftH<=middleH)?mLeftLayout:mMiddleLayout;
		if(retLayout.getHeight()>rightH)
		{
			retLayout=mRightLayout;
		}
		return retLayout;
	}
	
	
	private class MyHandler extends Handler
	{
		public void handleMessage(Message msg) {
			// Each image becomes an ImageButton with its background removed, whose click only
			// logs.
			getBestLayoutForPlaceImage().addView(new ImageButton(mContext)
			{
				{
					setImageBitmap((Bitmap)msg.obj);
					setBackgroundResource(0);
					setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Log.e("BabyShare", "image clicked");
						}
					});
				}
			});
			// The next load starts only after this image is placed, keeping one task of the chain
			// in flight at a time.
			new GetShareList().execute();
		};
	}
	
	
	
	public class GetShareList extends AsyncTask <String, Integer, Bitmap> {
		 
		@Override
		protected void onPreExecute() {
		}
	 
		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap=null;
			// index is raised after use, so the first image is IMAGES[0]. At 20 the task returns
			// null, which ends the chain.
			if(index<20)
			{
				// With 14 URLs, index 14 wraps back to IMAGES[0]. A chain restarted at 10 loads
				// IMAGES[10] to IMAGES[13] and then IMAGES[0] to IMAGES[5].
				bitmap=loadImageFromUrl(IMAGES[index++%IMAGES.length]);
			}
			return bitmap;
		}
	 
		@Override
		protected void onPostExecute(Bitmap result) {
			if(result!=null)
			{
				// onPostExecute already runs on the UI thread; sending through the handler defers
				// placement to a later message.
				mHandler.sendMessage(mHandler.obtainMessage(0, result));
			}
			else
			{
				// Reached both at index 20 and after a failed download, so either ends the chain
				// and lets a touch start a new one.
				chainRunning=false;
			}
		}
			public Bitmap loadImageFromUrl(String imageUrl) {
				Bitmap bb = null;
				// Any exception from WebImageBuilder is logged and turned into null, which ends
				// the chain.
				try {
					bb = WebImageBuilder.returnBitMap(imageUrl, 1);
				} catch (Exception e) {
					Log.e("LoadImageFromUrl", e.getMessage(), e);
				}
				return bb;
			}
		}
}
