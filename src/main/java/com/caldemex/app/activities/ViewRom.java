/*
 * Rebuilds a ROM from string extras and fills the detail screen, turning its size, downloads and
 * score into display text through Utils. The two browse buttons write spinner positions into Roms
 * statics and set Search.getfromviewrom before finishing, so the screens underneath pick up the
 * choice. A download is two chained asynchronous requests. First the catalogue's XML record gives
 * the file URL and name, then the binary reply is written into the app folder, with tvStatus
 * reporting either outcome.
 */
package com.caldemex.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.RatingBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.caldemex.app.R;
import com.caldemex.app.Utils;
import com.caldemex.app.adapter.GalleryAdapter;
import com.caldemex.app.fragments.Roms;
import com.caldemex.app.model.Download;
import com.caldemex.app.model.Rom;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Details of the ROM passed in the extras: its fields and screenshots, ways back to the Roms tab
 * by its genre or first letter, and its download into the app's folder.
 */
public class ViewRom extends SherlockActivity {
	/**
	 * Built once in onCreate, then read by the click listeners, browse and download.
	 */
	Rom rom;
	/**
	 * The uppercased first letter of the name, or "#". It is set in onCreate and used by browse to
	 * choose the letter spinner entry.
	 */
	String letter;
	TextView tvStatus;
	/**
	 * Opened in onCreate. saveRom passes it to Utils.getCaldeMexFolder to find where the file
	 * goes.
	 */
	SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_rom);
		sharedPreferences = getSharedPreferences("com.caldemex.app", Activity.MODE_PRIVATE);

		Bundle extras = getIntent().getExtras();
		// Each field comes from the string extra of the same name. The id later goes into the
		// download request.
		rom = new Rom(extras.getString("id"), extras.getString("name"), extras.getString("filename"),
				extras.getString("filesize"), extras.getString("system"), extras.getString("system_name"),
				extras.getString("votes"), extras.getString("score"), extras.getString("downloads"),
				extras.getString("genre"), extras.getString("genre_name"), extras.getString("screenshot1"),
				extras.getString("screenshot2"));

		((TextView) findViewById(R.id.tvName)).setText(rom.name);
		((TextView) findViewById(R.id.tvSystem)).setText(rom.system_name);
		((TextView) findViewById(R.id.tvGenre)).setText(getString(R.string.rom_genre, rom.genre_name));
		// A numeric size is parsed as a double and truncated to a long before Utils.getRomSize
		// formats it. Any other text is shown exactly as it came.
		String size = Utils.isNumeric(rom.filesize) ? Utils.getRomSize((long) Double.parseDouble(rom.filesize)) : rom.filesize;
		((TextView) findViewById(R.id.tvSize)).setText(getString(R.string.rom_size, size));
		((TextView) findViewById(R.id.tvDownloads)).setText(getString(R.string.rom_downloads, Utils.formatDownloads(rom.downloads)));
		// The average score per vote. For example, a score of 45 over 10 votes gives 4.5, which
		// Utils.getRating turns into the text and Utils.getRightRating into the bar value.
		float rating = Float.valueOf(rom.score) / Float.valueOf(rom.votes);
		((TextView) findViewById(R.id.tvRating)).setText(getString(R.string.rom_rating, Utils.getRating(rating)));
		((RatingBar) findViewById(R.id.rbRating)).setRating(Utils.getRightRating(rating));
		tvStatus = (TextView) findViewById(R.id.tvStatus);

		// Tapping a screenshot opens the gallery of both at that position.
		DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
		Gallery gallery = (Gallery) findViewById(R.id.gallery);
		// Both screenshot URLs always go in, so the gallery always has two items. The adapter also
		// gets half the screen width and a quarter of its height.
		gallery.setAdapter(new GalleryAdapter(this, new ArrayList<String>(Arrays.asList(rom.screenshot1, rom.screenshot2)),
				displaymetrics.widthPixels / 2, displaymetrics.heightPixels / 4));
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(ViewRom.this, ScreenShots.class);
				// The tapped position lets ScreenShots open at the same screenshot.
				intent.putExtra("position", position);
				intent.putExtra("screenshot1", rom.screenshot1);
				intent.putExtra("screenshot2", rom.screenshot2);
				startActivity(intent);
			}
		});

		// Names that start with a digit or a sign are listed under "#".
		char first = rom.name.charAt(0);
		// For example, "1943 Sky Ace" gives "#" and "castle knight" gives "C".
		letter = Character.isLetter(first) ? String.valueOf(Character.toUpperCase(first)) : "#";
		Button btnLetter = (Button) findViewById(R.id.btnLetter);
		btnLetter.setText(getString(R.string.more_starting_with, letter));
		btnLetter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				browse(false);
			}
		});
		Button btnGenre = (Button) findViewById(R.id.btnGenre);
		btnGenre.setText(getString(R.string.more_genre, rom.genre_name));
		// An empty genre name hides the button, since there would be no genre to browse by.
		btnGenre.setVisibility(rom.genre_name.length() > 0 ? View.VISIBLE : View.GONE);
		btnGenre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				browse(true);
			}
		});
		findViewById(R.id.btnDownload).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				download();
			}
		});
	}

	/**
	 * Chooses this ROM's system and its genre, or its first letter, on the Roms tab, and closes
	 * this screen and an open Search so that the start shows that tab.
	 */
	void browse(boolean byGenre) {
		// Utils.getSystemIndexByString matches rom.system against the R.array.sys_name entries to
		// get the spinner position.
		Roms.setSystemSpinnerPosition(Utils.getSystemIndexByString(rom.system,
				getResources().getStringArray(R.array.sys_name)));
		if (byGenre) {
			Roms.setGenreSpinnerPosition(Utils.getGenreIndexByString(rom.genre_name));
		} else {
			Roms.setLetterSpinnerPosition(Utils.getLetterIndexByString(letter,
					getResources().getStringArray(R.array.letters)));
		}
		// This is set before finish so that an open Search can close as it resumes. The Roms
		// positions set above are left for the Roms tab.
		Search.getfromviewrom = true;
		// Finishing returns to whichever screen opened this one; no new Intent is started.
		finish();
	}

	/**
	 * Asks the catalogue for the ROM's download record, then saves its file under the app's folder.
	 */
	void download() {
		// Clears the status left by any earlier attempt.
		tvStatus.setText("");
		new AsyncHttpClient().get(Utils.getApiBase("romcatalog") + "/roms/download.php?key=YOUR_API_KEY&format=xml&id=" + rom.id,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						// The reply is parsed with Jsoup, and only the romurl and filename tags
						// are read. text() joins the text of every matching element.
						Document doc = Jsoup.parse(response);
						Download download = new Download();
						download.romurl = doc.getElementsByTag("romurl").text();
						download.filename = doc.getElementsByTag("filename").text();
						saveRom(download);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						// Any failed request, including a reply with an error status, shows the
						// failure text.
						tvStatus.setText(R.string.download_failed);
					}
				});
	}

	/**
	 * The second step of download. It fetches the file itself and writes it whole into the app
	 * folder under the file name from the catalogue record.
	 */
	void saveRom(final Download download) {
		// ROM files come as plain binary data or as zip archives.
		new AsyncHttpClient().get(download.romurl, new BinaryHttpResponseHandler(
				new String[] { "application/octet-stream", "application/zip" }) {
			@Override
			public void onSuccess(byte[] data) {
				File folder = Utils.getCaldeMexFolder(ViewRom.this, sharedPreferences);
				File file = new File(folder, download.filename);
				try {
					// mkdirs creates the folder on the first download. Its result is not checked;
					// the stream below is what reports a folder that cannot be written.
					folder.mkdirs();
					FileOutputStream out = new FileOutputStream(file);
					out.write(data);
					// The whole file is held in memory as one array and written in a single call.
					out.close();
					tvStatus.setText(getString(R.string.saved, file.getAbsolutePath()));
				} catch (IOException e) {
					tvStatus.setText(R.string.download_failed);
				}
			}

			@Override
			public void onFailure(Throwable error, byte[] content) {
				tvStatus.setText(R.string.download_failed);
			}
		});
	}
}
