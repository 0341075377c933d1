/*
 * Spinner rows for the top-list choices, backed by a fixed-size list over the array.
 */
package com.caldemex.app.adapter;

import android.content.Context;

import java.util.Arrays;

public class TopAdapter extends SpinnerTextAdapter {

	public TopAdapter(Context context, String[] names) {
		super(context, Arrays.asList(names));
	}
}
