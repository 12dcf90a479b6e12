/*
 * Stand-in for AdMob's ad request (see AdView.java). Not the real SDK.
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
