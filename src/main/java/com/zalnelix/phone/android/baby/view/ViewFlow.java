/*
 * Builds one page per adapter item and keeps a dot indicator on the current page. setAdapter
 * replaces every child, and setFlowIndicator sizes the dots from the child count at the moment it
 * is called, so it needs setAdapter first. A page listener then moves the active dot on each page
 * change.
 */
package com.zalnelix.phone.android.baby.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Adapter;

import com.zalnelix.phone.android.baby.R;

/**
 * A horizontal pager with one page per adapter item, and the dots that follow it.
 */
public class ViewFlow extends ScrollLayout {
	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(Adapter adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i, null, this));
		}
	}

	public void setFlowIndicator(final CircleFlowIndicator indicator) {
		indicator.setDotCount(getChildCount());
		indicator.setDotDrawable(getResources().getDrawable(R.drawable.page_dot_selector));
		indicator.setDotSpacing(8);
		indicator.setActiveDot(getCurScreen());
		setPageListener(new PageListener() {
			@Override
			public void page(int page) {
				indicator.setActiveDot(page);
			}
		});
	}
}
