/*
 * Stand-in for the ad SDK's banner view, which no registry serves. It is an empty View that
 * the settings screen can hold in its ad layout; it fetches and shows no ad.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		// The size and ad unit id are ignored; the SDK's view uses them to request and lay out its
		// banner.
		super(activity);
	}

	/** Fetches nothing. */
	public void loadAd(AdRequest request) {
	}
}
