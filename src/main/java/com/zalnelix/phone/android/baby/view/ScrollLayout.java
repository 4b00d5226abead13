/*
 * Lays its children side by side, each one pager width apart, and scrolls its own content to show
 * one of them. A horizontal move past the touch slop is taken from the children, dragged by hand,
 * then settled by a Scroller whose steps computeScroll applies. curScreen, IndexConfig.currentPage
 * and the listener change together, in snapToScreen alone, which every lift or cancel of a drag
 * ends in.
 */
package com.zalnelix.phone.android.baby.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.zalnelix.phone.android.baby.bean.IndexConfig;

/**
 * A horizontal pager: its children are pages as wide as it is; a swipe or snapToScreen turns the
 * page, tells the PageListener and keeps IndexConfig.currentPage current.
 */
public class ScrollLayout extends ViewGroup {
	public interface PageListener {
		void page(int page);
	}

	/**
	 * In pixels per second, since the tracker computes velocity over 1000 ms.
	 */
	private static final int SNAP_VELOCITY = 600;
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private PageListener pageListener;
	private int curScreen = 0;
	private int touchSlop;
	private float lastX;
	private boolean swiping = false;

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setPageListener(PageListener listener) {
		pageListener = listener;
	}

	public int getCurScreen() {
		return curScreen;
	}

	public void snapToScreen(int screen) {
		// Clamps the target: with 3 children, 5 becomes 2 and -1 becomes 0. The duration equals
		// the distance, so 320 px take 320 ms.
		screen = Math.max(0, Math.min(screen, getChildCount() - 1));
		int dx = screen * getWidth() - getScrollX();
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
		invalidate();
		// Snapping back to the same page animates but calls no listener.
		if (screen != curScreen) {
			curScreen = screen;
			IndexConfig.currentPage = screen;
			if (pageListener != null) {
				pageListener.page(screen);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Each child gets the pager's own spec, so it is as wide as the pager.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		// Jumps only when no animation runs, so a relayout mid-snap does not cut the snap short.
		if (scroller.isFinished()) {
			scrollTo(curScreen * width, 0);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX();
			// A touch that lands while a page is still settling is taken at once so it can stop
			// the animation.
			swiping = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - lastX) > touchSlop) {
				swiping = true;
			}
			break;
		// Up and cancel hand the touch stream back to the children.
		default:
			swiping = false;
		}
		return swiping;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.abortAnimation();
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// The content follows the finger: moving it 10 px left scrolls 10 px right.
			scrollBy((int) (lastX - ev.getX()), 0);
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getXVelocity();
			// A positive velocity is a rightward fling and shows the previous page.
			if (velocity > SNAP_VELOCITY) {
				snapToScreen(curScreen - 1);
			} else if (velocity < -SNAP_VELOCITY) {
				snapToScreen(curScreen + 1);
			} else {
				// Otherwise the nearest page wins: width 320 and scrollX 500 give (500 + 160) /
				// 320 = 2; Math.max keeps a zero width from dividing by zero.
				snapToScreen((getScrollX() + getWidth() / 2) / Math.max(1, getWidth()));
			}
			// The tracker is released here and obtained afresh on the next gesture.
			velocityTracker.recycle();
			velocityTracker = null;
			swiping = false;
			break;
		}
		return true;
	}
}
