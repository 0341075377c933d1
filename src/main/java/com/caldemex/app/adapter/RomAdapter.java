/*
 * Builds ROM list rows in one of four styles chosen by flags fixed at construction: name only,
 * name with a rating bar, name with a formatted download count, or a genre layout with name and
 * rating. getView checks the flags in order, and each true flag inflates a fresh row, so when
 * several are set the last true one wins. When none is set, the convertView passed in is returned
 * unchanged. Ratings are score divided by votes, passed through Utils.getRightRating.
 */
package com.caldemex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.caldemex.app.R;
import com.caldemex.app.Utils;
import com.caldemex.app.model.Rom;

import java.util.ArrayList;

public class RomAdapter extends BaseAdapter {
	/**
	 * Each RomAdapter reads the list passed to its own constructor.
	 */
	private ArrayList<Rom> roms;

	private LayoutInflater inflater;
	/**
	 * Layout selectors; only one is expected to be true, since a later true flag replaces the row
	 * built by an earlier one.
	 */
	boolean standard, toprated, topdownloaded, genre;

	public RomAdapter(Context context, ArrayList<Rom> resultaten,
			boolean standard, boolean toprated, boolean topdownloaded,
			boolean genre) {
		roms = resultaten;
		// Cache the LayoutInflate to avoid asking for a new one each time.
		inflater = LayoutInflater.from(context);
		this.standard = standard;
		this.toprated = toprated;
		this.topdownloaded = topdownloaded;
		this.genre = genre;
	}

	/**
	 * Make a view to hold each row.
	 * 
	 * @see android.widget.ListAdapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (standard) {
			convertView = inflater.inflate(R.layout.item_rom, null);

			TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
			tvName.setText(roms.get(position).name);
		}
		if (toprated) {
			convertView = inflater.inflate(R.layout.item_rom_top_rated, null);

			TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
			tvName.setText(roms.get(position).name);

			RatingBar rbRating = (RatingBar) convertView
					.findViewById(R.id.rbRating);

			// score and votes are decimal strings; for example "12.0" and "4.0" give a raw rating
			// of 3.0 before getRightRating maps it.
			float score = Float.valueOf(roms.get(position).score);
			float votes = Float.valueOf(roms.get(position).votes);

			float rating = score / votes;

			rbRating.setRating(Utils.getRightRating(rating));
		}
		if (topdownloaded) {
			convertView = inflater.inflate(R.layout.item_rom_topdownload, null);

			TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
			tvName.setText(roms.get(position).name);

			TextView tvDownloads = (TextView) convertView
					.findViewById(R.id.tvDownloads);
			// Utils.formatDownloads turns the raw download count into the text shown.
			tvDownloads.setText(Utils
					.formatDownloads(roms.get(position).downloads));
		}

		if (genre) {
			convertView = inflater.inflate(R.layout.item_rom_genre, null);

			TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
			tvName.setText(roms.get(position).name);

			RatingBar rbRating = (RatingBar) convertView
					.findViewById(R.id.rbRating);

			float score = Float.valueOf(roms.get(position).score);
			float votes = Float.valueOf(roms.get(position).votes);

			float rating = score / votes;

			rbRating.setRating(Utils.getRightRating(rating));
		}
		// Holds the row from the last true flag, or the unchanged convertView if no flag is set.
		return convertView;
	}

	public int getCount() {
		return roms.size();
	}

	public Object getItem(int position) {
		return roms.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

}
