/*
 * Stand-in for the ad SDK's banner view, not the SDK: the ad service is not rebuilt here. It is an
 * empty view that takes the layout's place and ignores the requests it is given.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	/**
	 * Unlike the SDK's view, it reads no ad size or ad unit id from the layout attributes.
	 */
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		// no ad service here: nothing is shown
	}
}
