package com.zalnelix.phone.android.baby.bean;

/**
 * A downloaded mp3: exactly the columns of the download tables, since FavoriteUniversity saves
 * every declared String field.
 */
public class Download {
	public String id;
	public String album;
	public String title;
}
