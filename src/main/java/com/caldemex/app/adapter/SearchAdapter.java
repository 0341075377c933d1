package com.caldemex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldemex.app.R;
import com.caldemex.app.model.Rom;

import java.util.ArrayList;

/**
 * Search result rows show the ROM name and its system name. A new row view is inflated for every
 * position.
 */
public class SearchAdapter extends BaseAdapter {
	/**
	 * Each SearchAdapter reads the list passed to its own constructor.
	 */
	private ArrayList<Rom> searches;

	private LayoutInflater inflater;

	public SearchAdapter(Context context, ArrayList<Rom> resultaten) {
		searches = resultaten;
		// Cache the LayoutInflate to avoid asking for a new one each time.
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Make a view to hold each row.
	 * 
	 * @see android.widget.ListAdapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = inflater.inflate(R.layout.item_rom_search, null);

		TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
		tvName.setText(searches.get(position).name);

		TextView tvSystem = (TextView) convertView.findViewById(R.id.tvSystem);
		tvSystem.setText(searches.get(position).system_name);

		return convertView;
	}

	public int getCount() {
		return searches.size();
	}

	public Object getItem(int position) {
		return searches.get(position);
	}

	/**
	 * The id is the position, so it changes when the result list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

}
