/*
 * Loads AdMob ads for an activity, but only when ads are enabled and Google Play services report
 * success. It loads a full-screen interstitial that reloads itself after each close, plus a banner
 * found by view id in the activity's layout. loadAd must run first. The lifecycle methods and
 * showInterstitial check their fields for null, so they do nothing when loading was skipped.
 */
package com.ixritec.stinkysmellingphone;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class AdmobLoader {

	private AdView mAdView;
	private InterstitialAd mInterstitial;

	public boolean isAdEnabled;

	/**
	 * With enable false, loadAd skips all ad creation and both ad fields stay null.
	 */
	public AdmobLoader(boolean enable){
		this.isAdEnabled = enable;
	}

	/**
	 * Returns this so construction and loading chain in one expression. context must be an
	 * Activity, because the banner lookup casts it, and ad_view_id must name an AdView in its
	 * current layout.
	 */
	public AdmobLoader loadAd(Context context, int ad_view_id, boolean showAtStart){
		if (isAdEnabled && GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
			// Create the interstitial.
			mInterstitial = new InterstitialAd(context);
			mInterstitial.setAdUnitId(context.getString(R.string.ad_banner_id_interstitial));

			// Create ad request.
			AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

			// Begin loading your interstitial.
			final AdRequest adRequest = adRequestBuilder.build();
			// Reloads with the same request on every close, so a fresh interstitial is ready for
			// the next showInterstitial.
			mInterstitial.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					mInterstitial.loadAd(adRequest);
				}
			});
			mInterstitial.loadAd(adRequest);
			if (showAtStart) {
				// Polls for readiness: the first check is at 5000 ms and each retry comes 2000 ms
				// later. An ad that finishes loading at 6 s is shown at 7 s.
				final Handler adShow = new Handler();
				Runnable runAd = new Runnable() {
					@Override
					public void run() {
						if (mInterstitial.isLoaded()) {
							mInterstitial.show();
						} else {
							adShow.postDelayed(this, 2000);
						}
					}
				};
				adShow.postDelayed(runAd, 5000);
			}


			// Look up the AdView as a resource and load a request.
			mAdView = (AdView) ((Activity)context).findViewById(ad_view_id);
			// Create an ad request.
			AdRequest.Builder adRequestBannerBuilder = new AdRequest.Builder();
			mAdView.loadAd(adRequestBannerBuilder.build());

			
		}
		return this;
	}


	protected void onDestroy() {
		if (mAdView != null) {
			mAdView.destroy();
		}
	}

	public void onResume() {
		if (mAdView != null) {
			mAdView.resume();
		}
	}

	public void onPause() {
		if (mAdView != null) {
			mAdView.pause();
		}
	}
	
	public void showInterstitialDelayed(int delay){
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				showInterstitial();
			}
		}, delay);
	}
	
	/**
	 * Drops the request silently if no interstitial exists or it has not finished loading.
	 */
	public void showInterstitial(){
		if (mInterstitial != null && mInterstitial.isLoaded()){
			mInterstitial.show();
		}
	}
	
}
