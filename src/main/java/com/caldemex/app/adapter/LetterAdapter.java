/*
 * Spinner rows for letters, backed by a fixed-size list over the array.
 */
package com.caldemex.app.adapter;

import android.content.Context;

import java.util.Arrays;

public class LetterAdapter extends SpinnerTextAdapter {

	public LetterAdapter(Context context, String[] names) {
		super(context, Arrays.asList(names));
	}
}
