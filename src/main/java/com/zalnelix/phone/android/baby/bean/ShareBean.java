package com.zalnelix.phone.android.baby.bean;

/**
 * A favourite share: exactly the columns of table_share_fav.
 */
public class ShareBean {
	public String id;
	public String type;
	public String type1;
	public String type2;
	public String title;
	public String stitle;
	public String content;
	public String mix;
}
