package com.zalnelix.phone.android.baby.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.zalnelix.phone.android.baby.bean.IndexConfig;

/**
 * One page of the home grid whose icons can be dragged: a long press lifts an icon, dragging it
 * to the screen's edge asks the G_PageListener to turn the page, and dropping it on a slot tells
 * the G_ItemChangeListener which slot of which page it came from and where it went.
 */
public class DragGrid extends GridView {
	public interface G_PageListener {
		/** cases 0: show this page. */
		void page(int cases, int page);
	}

	public interface G_ItemChangeListener {
		/** The icon in slot from, count pages back, was dropped on slot to of IndexConfig.currentPage. */
		void change(int from, int to, int count);
	}

	private final float density;
	private G_PageListener pageListener;
	private G_ItemChangeListener itemChangeListener;
	private int dragPosition = INVALID_POSITION;
	private int startPage;
	private View dragView;
	private ImageView dragImage;
	private WindowManager windowManager;
	private WindowManager.LayoutParams dragParams;
	private int offsetX, offsetY;

	public DragGrid(Context context, float density) {
		super(context);
		this.density = density;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return startDrag(view, position);
			}
		});
	}

	public void setPageListener(G_PageListener listener) {
		pageListener = listener;
	}

	public void setOnItemChangeListener(G_ItemChangeListener listener) {
		itemChangeListener = listener;
	}

	private boolean startDrag(View view, int position) {
		Object item = getAdapter().getItem(position);
		if (item == null || "none".equals(item) || "".equals(item)) {
			return false;
		}
		dragPosition = position;
		startPage = IndexConfig.currentPage;
		dragView = view;
		// a picture of the icon follows the finger above the grid
		Bitmap picture = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(picture));
		dragImage = new ImageView(getContext());
		dragImage.setImageBitmap(picture);
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		offsetX = view.getWidth() / 2;
		offsetY = view.getHeight() / 2;
		dragParams = new WindowManager.LayoutParams();
		dragParams.gravity = Gravity.TOP | Gravity.LEFT;
		dragParams.x = location[0];
		dragParams.y = location[1];
		dragParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		dragParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		dragParams.format = PixelFormat.TRANSLUCENT;
		dragParams.alpha = 0.8f;
		windowManager.addView(dragImage, dragParams);
		view.setVisibility(INVISIBLE);
		// the pager must not take the drag for a swipe
		getParent().requestDisallowInterceptTouchEvent(true);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		// after a page turn the touch is still given in this grid's place, a page away
		int pages = IndexConfig.currentPage - startPage;
		int x = (int) ev.getX() - pages * ((View) getParent()).getWidth();
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			dragParams.x = (int) ev.getRawX() - offsetX;
			dragParams.y = (int) ev.getRawY() - offsetY;
			windowManager.updateViewLayout(dragImage, dragParams);
			int edge = (int) (20 * density);
			if (!IndexConfig.isChangingPage && pageListener != null) {
				if (x > getWidth() - edge && IndexConfig.currentPage < IndexConfig.countPages - 1) {
					IndexConfig.isChangingPage = true;
					pageListener.page(0, IndexConfig.currentPage + 1);
				} else if (x < edge && IndexConfig.currentPage > 0) {
					IndexConfig.isChangingPage = true;
					pageListener.page(0, IndexConfig.currentPage - 1);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			int from = dragPosition;
			// the slot is found in the page under the finger, the same place in its own grid
			View page = ((ViewGroup) getParent().getParent()).getChildAt(IndexConfig.currentPage);
			int to = ((GridView) ((ViewGroup) page).getChildAt(0)).pointToPosition(x, y);
			if (to == INVALID_POSITION || itemChangeListener == null) {
				handleStopDrag();
			} else {
				// the listener's swap binds the cells anew, which shows the icon again
				dragView = null;
				removeDragImage();
				itemChangeListener.change(from, to, pages);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			handleStopDrag();
			break;
		}
		return true;
	}

	private void removeDragImage() {
		if (dragImage != null) {
			windowManager.removeView(dragImage);
			dragImage = null;
		}
		dragPosition = INVALID_POSITION;
	}

	/** Ends a drag in progress and puts its icon back. */
	public void handleStopDrag() {
		removeDragImage();
		if (dragView != null) {
			dragView.setVisibility(VISIBLE);
			dragView = null;
		}
	}
}
