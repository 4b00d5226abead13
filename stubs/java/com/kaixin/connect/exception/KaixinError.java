// Stand-in for the Kaixin SDK's API error.
package com.kaixin.connect.exception;

public class KaixinError {
	private final int code;
	private final String message;

	public KaixinError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public String toString() {
		return code + " " + message;
	}
}
