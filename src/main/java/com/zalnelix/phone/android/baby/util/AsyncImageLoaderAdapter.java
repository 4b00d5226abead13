package com.zalnelix.phone.android.baby.util;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * Row adapter of the encyclopedia article list: text rows bound as SimpleAdapter binds them.
 */
public class AsyncImageLoaderAdapter extends SimpleAdapter {
	public AsyncImageLoaderAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
}
