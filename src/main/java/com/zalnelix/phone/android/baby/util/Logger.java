/*
 * Static wrapper around android.util.Log that writes every message under one shared tag. Warning
 * and verbose calls, together with their short aliases w and v, log only while debugMode is true;
 * error calls always log. The two-argument forms join the method and the message with " - ". Some
 * warning and error forms also print the stack trace of a newly created Exception, which shows
 * where the call came from.
 */
package com.zalnelix.phone.android.baby.util;

import android.util.Log;

public class Logger
{
	/**
	 * Static and shared, so setDebugTag changes the tag for every later call.
	 */
	private static String	tag = "YaoDian";
	protected static boolean	debugMode = true;
	
	public static String getDebugTag() {
		return tag;
	}
	
	public static void setDebugTag(String tagName) {
		tag = tagName;
	}
	
	public static void setDebugMode(boolean mode) {
		debugMode = mode;
	}
	
	public static void warning(String method, String errmsg) {
		if (debugMode) {
			Log.w(tag, method + " - " + errmsg);
			// The Exception is never thrown; printing it only records the calling stack.
			Exception e = new Exception(method + " - " + errmsg);
			e.printStackTrace();
		}
	}
	
	public static void w(String method, String errmsg) {
		if (debugMode) {
			Log.w(tag, method + " - " + errmsg);
			Exception e = new Exception(method + " - " + errmsg);
			e.printStackTrace();
		}
	}
	
	public static void warning(String errmsg) {
		if (debugMode) {
			Log.w(tag, errmsg);
		}
	}
	
	public static void w(String errmsg) {
		if (debugMode) {
			Log.w(tag, errmsg);
		}
	}
	
	public static void print(String errmsg) {
		if (debugMode) {
			Log.v(tag, errmsg);
		}
	}
	
	/**
	 * Ignores debugMode, so it logs even when debugging is turned off.
	 */
	public static void error(String errmsg) {
		Log.e(tag, errmsg);
		Exception e = new Exception(errmsg);
		e.printStackTrace();
	}
	
	public static void e(String errmsg) {
		Log.e(tag, errmsg);
		Exception e = new Exception(errmsg);
		e.printStackTrace();
	}
	
	public static void error(String errmsg, Throwable t) {
		Log.e(tag, errmsg, t);
	}
	
	public static void e(String errmsg, Throwable t) {
		Log.e(tag, errmsg, t);
	}
	
	public static void verbose(String method, String errmsg) {
		if (debugMode) {
			Log.v(tag, method + " - " + errmsg);
		}
	}
	
	public static void v(String method, String errmsg) {
		if (debugMode) {
			Log.v(tag, method + " - " + errmsg);
		}
	}
	
	public static void verbose(String errmsg) {
		if (debugMode) {
			Log.v(tag, errmsg);
		}
	}
	
	public static void v(String errmsg) {
		if (debugMode) {
			Log.v(tag, errmsg);
		}
	}
	
	public static void forceExit() {
		// Ends the whole process with exit status 0.
		System.exit(0);
	}
}
