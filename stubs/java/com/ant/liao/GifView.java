// Stand-in for the GifView library: HomeNew only declares two fields of this type.
package com.ant.liao;

import android.content.Context;
import android.view.View;

public class GifView extends View {
	public GifView(Context context) {
		super(context);
	}
}
