package com.zalnelix.phone.android.baby.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnelix.phone.android.baby.R;

import java.util.ArrayList;

/**
 * One page of the home grid over the caller's own list of module names (HomeNew changes that
 * list in place); a null, "none" or "" entry is an empty cell.
 */
public class DateAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> items;

	public DateAdapter(Context context, ArrayList<String> items) {
		this.context = context;
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.night_item, parent, false);
		String name = items.get(position);
		boolean empty = name == null || "none".equals(name) || "".equals(name);
		// a cell hidden by a drag shows again when it is bound anew
		view.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
		if (!empty) {
			((ImageView) view.findViewById(R.id.ItemImage)).setImageResource(IndexConfig.icon(name));
			((TextView) view.findViewById(R.id.ItemText)).setText(name);
		}
		return view;
	}
}
