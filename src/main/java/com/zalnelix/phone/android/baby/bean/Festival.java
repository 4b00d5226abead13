package com.zalnelix.phone.android.baby.bean;

/**
 * A favourite article: exactly the columns of table_baby_festival and table_topic_festival.
 */
public class Festival {
	public String id;
	public String type;
	public String type1;
	public String title;
	public String content;
	public String mix;
}
