/*
 * Gives PageIndicator's dot row a class in this package, with only the constructor that layout
 * inflation calls.
 */
package com.zalnelix.phone.android.baby.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zalnelix.phone.android.baby.util.PageIndicator;

/**
 * The page dots of a ViewFlow.
 */
public class CircleFlowIndicator extends PageIndicator {
	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
