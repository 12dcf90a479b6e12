/*
 * Stand-in for the Facebook SDK's dialog error type (see Facebook.java). Not the real SDK.
 */
package com.facebook.android;

public class DialogError extends Exception {

	public DialogError(String message) {
		super(message);
	}
}
