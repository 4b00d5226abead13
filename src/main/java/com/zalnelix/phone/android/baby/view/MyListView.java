package com.zalnelix.phone.android.baby.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The keyword list of the share search; its touch listener pages the keywords.
 */
public class MyListView extends ListView {
	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
