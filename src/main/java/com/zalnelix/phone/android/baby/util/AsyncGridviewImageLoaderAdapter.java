/*
 * Adapter that lays rows out as a three-column cascade. On each getView call it moves the row's
 * image out of its row, places it in one of three LinearLayouts in turn, and starts an async load
 * for it. A loaded bitmap is resized to casecadeWidth with its aspect ratio kept, and a failed
 * load shows the shared failure bitmap. Views are tagged with their URL, so a callback only paints
 * a view that still expects that URL. When the setting_open_listimg preference is off, getView
 * hides the image.
 */
package com.zalnelix.phone.android.baby.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AsyncGridviewImageLoaderAdapter extends SimpleAdapter {
    public static final String TAG = "AsyncGridviewImageLoaderAdapter";
	
	private LayoutInflater mInflater;

	private List<? extends Map<String, ?>> mData;

	private int mResource;

	private String[] mFrom;

	private int[] mTo;

	private SimpleAdapter.ViewBinder mViewBinder;

	/**
	 * Each adapter has its own loader, but all loaders share one cache and URL list through
	 * GlobalCache.
	 */
	private AsyncImageListViewLoader imageLoader = new AsyncImageListViewLoader();
	
	private Map<Integer, View> viewMap = new HashMap<Integer, View>();

	private String url = null;

	private Context context = null; 

	private String who;
	
	private SharedPreferences cfg;

	private LinearLayout llCcasecade;
	
	private LinearLayout lvCasecade1;
	
	private LinearLayout lvCasecade2;
	
	private LinearLayout lvCasecade3;
	
	private int imgCount = 0;

	public int loadImg;
	private int viewCount = 0;
	private int column = 0;
	private int casecadeWidth = 0;	
	public AsyncGridviewImageLoaderAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, LinearLayout llCcasecade, LinearLayout lvCasecade1,LinearLayout lvCasecade2,LinearLayout lvCasecade3, int casecadeWidth) {
		super(context, data, resource, from, to);

		this.mData = data;

		this.mResource = resource;

		this.mFrom = from;

		this.mTo = to;

		this.viewCount = 0;

		this.llCcasecade = llCcasecade;
		
		this.lvCasecade1 = lvCasecade1;
		
		this.lvCasecade2 = lvCasecade2;
		
		this.lvCasecade3 = lvCasecade3;
		
		this.casecadeWidth =casecadeWidth;
		
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The default preferences hold setting_open_listimg, which is read on each getView call
		// with true as the default.
		cfg = PreferenceManager.getDefaultSharedPreferences(context);

	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
	    View view = super.getView(position, convertView, parent);
	    // Only the first mapped view is treated as the image, and mFrom[0] names the URL key in
	    // each row map.
	    final ImageView iv = (ImageView) view.findViewById(mTo[0]);
		
		// distribute the images over the three columns in turn
		addImgToCasecade(position,column,iv);
		// column advances with getView calls, not positions, so columns follow call order. Six calls fill
		// columns 1, 2, 3, 1, 2, 3.
		column++;
		if(column >= 3) column = 0;
		if (cfg.getBoolean("setting_open_listimg",true)) {
    			
    		iv.setVisibility(View.VISIBLE);
			url = (String) mData.get(position).get(mFrom[0]);

			// This placeholder shows until the callback arrives.
			iv.setImageBitmap(GlobalCache.getInstance().getLoadBitmap());

			// The tag is compared with the callback's URL, and a result for a URL the view no
			// longer carries is dropped.
			iv.setTag(url);

			imageLoader.loadDrawable(url,

					new AsyncImageListViewLoader.ImageCallback() {

						@Override
						public void imageLoaded(Bitmap bitmap,
								String imageUrl) {
					    	
					    	if (bitmap != null) {
				                 
					    		if (imageUrl != null && imageUrl.equals(iv.getTag().toString())) {
		
							    iv.setImageBitmap(bitmap);
								            
								}
				                
				            } else if (imageUrl != null && imageUrl.equals(iv.getTag().toString())) {
				            
				                iv.setImageBitmap(
				                        
				                        GlobalCache.getInstance().getLoadFailBitmap());
				                
				            }

						}
					});

		} else {

			iv.setVisibility(View.GONE);

		}
		
		viewCount++;
		return view;
			
	}
	/**
	 * column 0 is the first, 1 the second, anything else the third. iv is taken out
	 * of its row first, since addView requires a view without a parent.
	 */
	private void addImgToCasecade(int position,int column,final ImageView iv) {
		if (iv.getParent() != null) {
			((ViewGroup) iv.getParent()).removeView(iv);
		}
		if(column == 0) {
			lvCasecade1.addView(iv);
		}
		else if(column == 1) {
			lvCasecade2.addView(iv);
		}
		else {
			lvCasecade3.addView(iv);
		}
		// Uses the same URL key as getView; the tag set here is the one the callback below checks
		// against.
		url = (String) mData.get(position).get(mFrom[0]);

		iv.setImageBitmap(GlobalCache.getInstance().getLoadBitmap());

		iv.setTag(url);

		imageLoader.loadDrawable(url,

				new AsyncImageListViewLoader.ImageCallback() {

					@Override
					public void imageLoaded(Bitmap bitmap,
							String imageUrl) {
				    	
				    	if (bitmap != null) {
			                 
				    		if (imageUrl != null && imageUrl.equals(iv.getTag().toString())) {
	
				    		int oldwidth = bitmap.getWidth();
				    		
				    		int oldheight = bitmap.getHeight();

				    		ViewGroup.LayoutParams lp = iv.getLayoutParams();
				    		
				    		// The height keeps the bitmap's aspect ratio at the column width. For
				    		// example, a 400x600 bitmap with casecadeWidth 200 gets 200*600/400 =
				    		// 300. The multiply comes before the integer divide so less precision
				    		// is lost.
				    		lp.height =  casecadeWidth * oldheight / oldwidth;
				    		
				    		// Two pixels of top padding separate the images stacked in a column.
				    		iv.setPadding(0, 2, 0, 0);
				    		
				    		//改变原先的位图jpg片大小
				    		
				    		iv.setLayoutParams(lp);
								            
							iv.setImageBitmap(bitmap);
				    		
							}
			                
			            } else if (imageUrl != null && imageUrl.equals(iv.getTag().toString())) {
			            
			                // A null result shows the shared failure bitmap, but only if the view
			                // still expects this URL.
			                iv.setImageBitmap(GlobalCache.getInstance().getLoadFailBitmap());
			                
			            }

					}
				});	
	}

}
