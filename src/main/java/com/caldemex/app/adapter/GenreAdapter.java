/*
 * Spinner rows for genre names, backed by a fixed-size list over the array.
 */
package com.caldemex.app.adapter;

import android.content.Context;

import java.util.Arrays;

public class GenreAdapter extends SpinnerTextAdapter {

	public GenreAdapter(Context context, String[] names) {
		super(context, Arrays.asList(names));
	}
}
