package com.zalnelix.phone.android.baby.bean;

/**
 * One page of a server list.
 */
public class ColonelInfoAndNum {
	public ColonelInfo[] colonellist;
	public int start;
	public boolean empty;
}
