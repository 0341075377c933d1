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
import com.caldemex.app.model.Emulator;

import java.util.ArrayList;

/**
 * Rows show each emulator's name and its average rating. Every getView call inflates a new row.
 */
public class EmulatorAdapter extends BaseAdapter {
	/**
	 * Each EmulatorAdapter reads the list passed to its own constructor.
	 */
	private ArrayList<Emulator> emulators;
	float score, votes;

	private LayoutInflater inflater;

	public EmulatorAdapter(Context context, ArrayList<Emulator> resultaten) {
		emulators = resultaten;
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
		convertView = inflater.inflate(R.layout.item_emu, null);

		TextView textView = (TextView) convertView.findViewById(R.id.tvName);
		textView.setText(emulators.get(position).name);

		RatingBar rbRating = (RatingBar) convertView
				.findViewById(R.id.rbRating);

		// The "No emulators found" row has no score or votes: it shows its name alone.
		if (emulators.get(position).id == null) {
			rbRating.setVisibility(View.GONE);
			return convertView;
		}
		// Float.valueOf throws NumberFormatException when score or votes is not numeric text.
		score = Float.valueOf(emulators.get(position).score);
		votes = Float.valueOf(emulators.get(position).votes);

		// This is the average per vote. For example, score 18 over 4 votes gives 4.5. Float
		// division gives NaN or Infinity instead of throwing when votes is zero.
		float rating = score / votes;

		rbRating.setRating(Utils.getRightRating(rating));

		return convertView;
	}

	public int getCount() {
		return emulators.size();
	}

	public Object getItem(int position) {
		return emulators.get(position);
	}

	/**
	 * The id is the position, so ids change whenever the list order changes.
	 */
	public long getItemId(int position) {
		return position;
	}

}
