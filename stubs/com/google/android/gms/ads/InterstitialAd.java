// Stand-in for the ads SDK's interstitial: a loaded ad has nothing to show, so it closes at once.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private boolean mLoaded;
	private AdListener mListener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
		// Counts as loaded at once with no callback; the SDK loads over the network.
		mLoaded = true;
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	public void show() {
		mLoaded = false;
		if (mListener != null) mListener.onAdClosed();
	}
}
