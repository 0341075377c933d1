package com.caldemex.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Plain text rows for a list of system names, built on the platform's simple_spinner_item layout.
 */
public class SearchSystemDropDownAdapter extends BaseAdapter {
	/**
	 * Each instance reads the list passed to its own constructor.
	 */
	private ArrayList<String> searchsystems;

	private LayoutInflater inflater;

	public SearchSystemDropDownAdapter(Context context,
			ArrayList<String> resultaten) {
		searchsystems = resultaten;
		// Cache the LayoutInflate to avoid asking for a new one each time.
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Make a view to hold each row.
	 * 
	 * @see android.widget.ListAdapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = inflater.inflate(android.R.layout.simple_spinner_item,
				null);

		final TextView textView = (TextView) convertView
				.findViewById(android.R.id.text1);

		textView.setText(searchsystems.get(position));

		// setTextSize(float) uses scaled pixels, so 17 follows the user's font size setting.
		textView.setTextSize(17.0F);

		// setPadding takes raw pixels, so 5 looks smaller on denser screens.
		int pad = 5;

		textView.setPadding(pad, pad, pad, pad);

		return convertView;
	}

	public int getCount() {
		return searchsystems.size();
	}

	public Object getItem(int position) {
		return searchsystems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

}
