/*
 * Looks up resources by their name at runtime instead of by a compiled id. getResid resolves the
 * name through getIdentifier in the context's own package, and each other helper passes that id to
 * the matching Resources, BitmapFactory or findViewById call.
 */
package com.zalnelix.phone.android.baby.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;

/***
 * 资源工具类
 *
 */
public class ResourceUtil {

	
	public static int getResid(Context ctx, String type, String resname) {
		// For example, ("drawable", "img_loading") returns the id of R.drawable.img_loading. When
		// no resource matches, it returns 0, and getString, getDrawable and getColor then throw
		// Resources.NotFoundException.
		return ctx.getResources().getIdentifier(resname, type, ctx.getPackageName());
	}
	
	public static String getString(Context ctx, String resname) {
		return ctx.getString(getResid(ctx, "string", resname));
	}
	
	public static Drawable getDrawable(Context ctx, String resname) {
		return ctx.getResources().getDrawable(getResid(ctx, "drawable", resname));
	}
	
	public static Bitmap getBitmap(Context ctx, String resname) {
		return BitmapFactory.decodeResource(ctx.getResources(), getResid(ctx, "drawable", resname));
	}
	
	public static int getColor(Context ctx, String resname) {
		return ctx.getResources().getColor(getResid(ctx, "color", resname));
	}
	
	public static <T extends View> T getViewById(Activity act, String id) {
		// T is inferred from the caller's assignment, so the view is cast without an explicit cast
		// at the call site.
		return act.findViewById(getResid(act, "id", id));
	}
	
	public static <T extends View> T getViewById(View view, String id) {
		return view.findViewById(getResid(view.getContext(), "id", id));
	}
	
}
