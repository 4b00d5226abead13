/*
 * Serializable so a screen can pass one as an intent extra to another. Every field is a String, so
 * numbers such as cosmetics_grade, mix and price stay text and each screen parses them itself.
 * Different screens use the same field for different data.
 */
package com.zalnelix.phone.android.baby.bean;

import java.io.Serializable;

/**
 * One item of a server list ("content" array), filled by Gson; the screens read its fields
 * directly.
 */
public class ColonelInfo implements Serializable {
	/**
	 * A fixed version number keeps serialized instances compatible across builds of this class.
	 */
	private static final long serialVersionUID = 1L;

	public String id;
	public String title;
	public String content;
	public String type;
	public String type1;
	public String mix;
	/**
	 * BabyTryDetail reads price as the total number of trial units.
	 */
	public String price;
	public String imgurl;
	public String age;
	public String addtime;
	public String linkphone;
	public String username;
	public String picurl;
	public String brand;
	public String name;
	public String img;
	public String cosmetics_name;
	public String cosmetics_imgurl;
	public String cosmetics_brand;
	public String cosmetics_type;
	public String cosmetics_grade;
	public String user;
	public String comment;
	public String buytime;
	public String tai_name;
	public String tai_nid;
	public String story_name;
	public String story_nid;
	public String index_story_age;
	public String music_name;
	public String story_tangshi_name;
	public String story_tangshi_num;
	public String index_tangshi_album;
}
