/*
 * Declares four hooks: after a message post, login, registration and logout.
 */
package com.zalnelix.phone.android.baby.util;

public interface CallBack {
	public void afterPostMessage(String s);

	public void afterLogin();

	public void afterReg();

	public void afterLogout();
}
