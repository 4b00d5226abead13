package com.zalnelix.phone.android.baby.bean;

/**
 * The signed-in user; pid is the product a comment is posted on.
 */
public class UserInfo {
	public String uid;
	public String uname;
	public boolean login;
	public String pid;
}
