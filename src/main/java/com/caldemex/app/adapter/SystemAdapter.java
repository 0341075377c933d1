/*
 * Spinner rows for system names, backed by a fixed-size list over the array.
 */
package com.caldemex.app.adapter;

import android.content.Context;

import java.util.Arrays;

public class SystemAdapter extends SpinnerTextAdapter {

	public SystemAdapter(Context context, String[] names) {
		super(context, Arrays.asList(names));
	}
}
