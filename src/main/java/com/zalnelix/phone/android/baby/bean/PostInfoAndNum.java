package com.zalnelix.phone.android.baby.bean;

/**
 * One page of posts.
 */
public class PostInfoAndNum {
	public PostInfo[] postlist;
	public int num;
	public int start;
	public boolean empty;
}
