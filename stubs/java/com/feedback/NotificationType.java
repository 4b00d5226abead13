// Stand-in for the Umeng feedback SDK's notification kinds (not rebuilt).
package com.feedback;

public enum NotificationType {
	AlertDialog
}
