// Stand-in for the Umeng SNS text helper: FilterHtml strips the markup Html.toHtml produces.
package com.umeng.api.common;

import android.text.Html;

public class Util {
	public static String FilterHtml(String html) {
		return Html.fromHtml(html.replaceAll("<img[^>]*>", "")).toString().trim();
	}
}
