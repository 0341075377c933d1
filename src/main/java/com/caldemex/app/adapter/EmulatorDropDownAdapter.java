/*
 * Spinner rows for emulator system names; the given list backs the adapter directly.
 */
package com.caldemex.app.adapter;

import android.content.Context;

import java.util.ArrayList;

public class EmulatorDropDownAdapter extends SpinnerTextAdapter {

	public EmulatorDropDownAdapter(Context context, ArrayList<String> systems) {
		super(context, systems);
	}
}
