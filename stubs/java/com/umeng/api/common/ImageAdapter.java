// Stand-in for the Umeng SNS face grid: a small adapter over the face drawables
// (umeng_share_face_01..12, found by name) listed in mImage; the screen inserts the tapped face.
package com.umeng.api.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.umeng.api.sns.UMSnsService;

public class ImageAdapter extends BaseAdapter {
	public static Integer[] mImage = new Integer[12];
	private Context context;

	public ImageAdapter(Context context, UMSnsService.SHARE_TO to) {
		this.context = context;
		for (int i = 0; i < mImage.length; i++) {
			mImage[i] = context.getResources().getIdentifier(String.format("umeng_share_face_%02d", i + 1),
					"drawable", context.getPackageName());
		}
	}

	public int getCount() {
		return mImage.length;
	}

	public Object getItem(int position) {
		return mImage[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = convertView != null ? (ImageView) convertView : new ImageView(context);
		view.setImageResource(mImage[position]);
		return view;
	}
}
