/*
 * Stand-in for Google's ad SDK, which no registry here serves: hears of ad events.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdClosed() {
	}
}
