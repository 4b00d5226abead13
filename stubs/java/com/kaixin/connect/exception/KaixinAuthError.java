// Stand-in for the Kaixin SDK's sign-in error.
package com.kaixin.connect.exception;

public class KaixinAuthError {
	private final String description;

	public KaixinAuthError(String description) {
		this.description = description;
	}

	public String getErrorDescription() {
		return description;
	}
}
