/*
 * Stand-in for Google's ad SDK, which no registry here serves. There is no ad network here: an ad
 * is loaded as soon as it is asked for, and showing it uses it up and closes it at once.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	private AdListener mListener;
	private boolean mLoaded;
	public String adUnitId;
	public int loads;
	public int shows;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public void loadAd(AdRequest request) {
		loads++;
		mLoaded = true;
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	public void show() {
		if (!mLoaded) {
			return;
		}
		mLoaded = false;
		shows++;
		if (mListener != null) {
			mListener.onAdClosed();
		}
	}
}
