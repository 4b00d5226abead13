/*
 * Draws a centred horizontal row of dots, all with one shared Drawable whose state is switched per
 * dot. Count, drawable and spacing change the view's size, so their setters request layout; the
 * active dot only changes the look, so its setter only redraws. Nothing is drawn until a drawable
 * is set.
 */
package com.zalnelix.phone.android.baby.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of page dots; the active one is drawn in the drawable's selected state.
 */
public class PageIndicator extends View {
	private int dotCount = 0;
	private int activeDot = 0;
	private int dotSpacing = 0;
	private Drawable dotDrawable;

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDotCount(int count) {
		dotCount = count;
		requestLayout();
		invalidate();
	}

	public void setDotDrawable(Drawable drawable) {
		dotDrawable = drawable;
		requestLayout();
		invalidate();
	}

	public void setDotSpacing(int spacing) {
		dotSpacing = spacing;
		requestLayout();
		invalidate();
	}

	public void setActiveDot(int dot) {
		activeDot = dot;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = 0, h = 0;
		if (dotDrawable != null && dotCount > 0) {
			// Example: 3 dots 10 px wide, spacing 5, gives 3 * 10 + 2 * 5 = 40 px; with no
			// drawable or no dots it asks for 0 by 0 before resolveSize fits the parent's spec.
			w = dotCount * dotDrawable.getIntrinsicWidth() + (dotCount - 1) * dotSpacing;
			h = dotDrawable.getIntrinsicHeight();
		}
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (dotDrawable == null) {
			return;
		}
		int w = dotDrawable.getIntrinsicWidth(), h = dotDrawable.getIntrinsicHeight();
		// Centres the row: view width 100 and row width 40 put the first dot at x 30. An activeDot
		// outside 0 to dotCount - 1 leaves every dot unselected.
		int x = (getWidth() - (dotCount * w + (dotCount - 1) * dotSpacing)) / 2;
		for (int i = 0; i < dotCount; i++, x += w + dotSpacing) {
			// The one drawable serves every dot, so state and bounds are set anew before each
			// draw.
			dotDrawable.setState(i == activeDot ? SELECTED_STATE_SET : EMPTY_STATE_SET);
			dotDrawable.setBounds(x, 0, x + w, h);
			dotDrawable.draw(canvas);
		}
	}
}
