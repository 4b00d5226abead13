// Stand-in for the Kaixin SDK's sign-in callbacks.
package com.kaixin.connect.listener;

import android.os.Bundle;

import com.kaixin.connect.exception.KaixinAuthError;

public interface KaixinAuthListener {
	void onAuthComplete(Bundle values);

	void onAuthError(KaixinAuthError error);

	void onAuthCancel(Bundle values);

	void onAuthCancelLogin();
}
