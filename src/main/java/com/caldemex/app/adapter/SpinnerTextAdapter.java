/*
 * The base of the app's spinner adapters. It shows each name as a single text row, using the
 * platform's simple spinner layouts for both the closed spinner and its drop-down.
 */
package com.caldemex.app.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Plain text spinner rows for a list of names. Each instance keeps its own list, so one screen's
 * spinner never shows another's.
 */
public class SpinnerTextAdapter extends ArrayAdapter<String> {

	public SpinnerTextAdapter(Context context, List<String> names) {
		super(context, android.R.layout.simple_spinner_item, names);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
}
