/*
 * Builds its view in code every time the fragment creates it: a padded TextView holding the
 * tutorial asset's text, inside a ScrollView so that long text can scroll.
 */
package com.caldemex.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.caldemex.app.Utils;

/**
 * Shows the tutorial text from the app's assets.
 */
public class Tutorial extends SherlockFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		TextView textView = new TextView(getActivity());
		// These padding values are raw pixels, not density-independent units.
		textView.setPadding(20, 20, 20, 20);
		textView.setText(Utils.getAssetToString(getActivity(), "tutorial.txt"));

		ScrollView scrollView = new ScrollView(getActivity());
		scrollView.addView(textView);
		return scrollView;
	}
}
