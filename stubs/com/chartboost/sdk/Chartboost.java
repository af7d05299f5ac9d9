// Stand-in for the Chartboost ads SDK: accepts the calls; no ad service here.
package com.chartboost.sdk;

import android.app.Activity;

public class Chartboost {
	private static final Chartboost sShared = new Chartboost();

	public static Chartboost sharedChartboost() {
		return sShared;
	}

	public void onCreate(Activity activity, String appId, String appSignature, Object delegate) {
	}

	public void startSession() {
	}

	public void onStart(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}
}
