/*
 * Stand-in for Google's ad SDK, which no registry here serves: a plain banner view that fetches
 * nothing and only counts its loads and keeps the state its owner last put it in.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public int loads;
	/** null, then "paused", "resumed" or "destroyed", as last called. */
	public String state;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		loads++;
	}

	public void pause() {
		state = "paused";
	}

	public void resume() {
		state = "resumed";
	}

	public void destroy() {
		state = "destroyed";
	}
}
