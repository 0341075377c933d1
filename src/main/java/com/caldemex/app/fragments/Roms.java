/*
 * Shows a list of ROM entries from a remote catalog API, filtered by a system spinner plus one of
 * three secondary spinners: letter, genre or top list. onCreateView binds the four spinners to
 * string-array adapters. Choosing a system resets and reveals the secondary spinners, and choosing
 * an entry in one of them calls the matching fetch method. Each fetch method parses the XML reply
 * with Jsoup into romsList and installs a RomAdapter on the list view. Tapping a row opens
 * ViewRom, and static flags set through the static setters let another screen preselect spinners,
 * which onResume and the system listener apply and clear.
 */
package com.caldemex.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.caldemex.app.R;
import com.caldemex.app.Utils;
import com.caldemex.app.activities.Search;
import com.caldemex.app.activities.ViewRom;
import com.caldemex.app.adapter.GenreAdapter;
import com.caldemex.app.adapter.LetterAdapter;
import com.caldemex.app.adapter.RomAdapter;
import com.caldemex.app.adapter.SystemAdapter;
import com.caldemex.app.adapter.TopAdapter;
import com.caldemex.app.model.Rom;
import com.google.analytics.tracking.android.EasyTracker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Roms extends SherlockFragment {

	/**
	 * Last values read from the sys_name, letters, gen_name and top_name arrays by the spinner
	 * listeners; letter starts as "0" from the constructor.
	 */
	String system;
	String letter;
	String genre;
	String top;
	/**
	 * Replaced by a new list on every successful fetch, so the row click listener always indexes
	 * the list behind the current adapter.
	 */
	ArrayList<Rom> romsList = new ArrayList<Rom>();
	ListView listView;
	/**
	 * Static, so these survive across instances: the setters below raise a change flag and store a
	 * position, and onResume or the system spinner listener applies the position and lowers the
	 * flag.
	 */
	public static boolean getfromviewrom = false;
	public static boolean changesystem = false;
	public static boolean changegenre = false;
	public static boolean changeletter = false;
	public static int letterposition = 0;
	public static int systemposition = 0;
	public static int genreposition = 0;
	/**
	 * While true, every system selection asks the server whether the genre spinner should be
	 * shown.
	 */
	public static boolean loadgenre = true;

	/**
	 * The spinners inflated by this instance's onCreateView call.
	 */
	Spinner spnSystem;
	Spinner spnLetter;
	Spinner spnGenre;

	Spinner spnTop;

	public Roms() {
		letter = "0";
	}

	/**
	 * Shows only the letter list: the genre and top spinners are hidden both before the request
	 * and again when the reply arrives.
	 */
	public void getRomsByLetter(final String system, final String letter) {
		spnGenre.setVisibility(View.GONE);
		spnTop.setVisibility(View.GONE);
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("key", "YOUR_API_KEY");
		params.put("format", "xml");
		params.put("system", system);
		// "#" is sent as "0" and letters are lowercased, so "#" becomes "0" and "B" becomes "b".
		params.put("letter", letter.replace("#", "0").toLowerCase());
		client.get(Utils.getApiBase("romcatalog") + "/roms/letter.php", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						// Each <rom> element becomes one Rom, built from the text of its child
						// tags; a missing tag gives an empty string rather than null. Tag matching
						// is exact, so "system" does not pick up "system_name".
						romsList = new ArrayList<Rom>();
						Document doc = Jsoup.parse(response);
						Elements items = doc.getElementsByTag("rom");
						String id;
						String name;
						String filename;
						String filesize;
						String system;
						String system_name;
						String votes;
						String score;
						String downloads;
						String genre;
						String genre_name;
						String screenshot1;
						String screenshot2;

						for (Element item : items) {
							id = item.getElementsByTag("id").text();
							name = item.getElementsByTag("name").text();
							filename = item.getElementsByTag("filename").text();
							filesize = item.getElementsByTag("filesize").text();
							system = item.getElementsByTag("system").text();
							system_name = item.getElementsByTag("system_name")
									.text();
							votes = item.getElementsByTag("votes").text();
							score = item.getElementsByTag("score").text();
							downloads = item.getElementsByTag("downloads")
									.text();
							genre = item.getElementsByTag("genre").text();
							genre_name = item.getElementsByTag("genre_name")
									.text();
							screenshot1 = item.getElementsByTag("screenshot1")
									.text();
							screenshot2 = item.getElementsByTag("screenshot2")
									.text();

							romsList.add(new Rom(id, name, filename, filesize,
									system, system_name, votes, score,
									downloads, genre, genre_name, screenshot1,
									screenshot2));

						}
						spnGenre.setVisibility(View.GONE);
						spnTop.setVisibility(View.GONE);
						// A reply that arrives after the fragment has detached leaves the list
						// untouched, since getActivity() and getResources() need an attached
						// activity.
						if (Roms.this.getActivity() != null) {
							listView.setAdapter(new RomAdapter(getActivity(),
									romsList, true, false, false, false));
							// An empty result gets one placeholder Rom with a null id, which the
							// row click listener ignores.
							if (romsList.size() == 0) {
								romsList.add(new Rom(null, getResources()
										.getString(R.string.no_roms_found),
										null, null, null, null, null, null,
										null, null, null, null, null));
								listView.setAdapter(new RomAdapter(
										getActivity(), romsList, true, false,
										false, false));

							}
						}

					}
				});

	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(getActivity());
	}

	@Override
	public SherlockFragmentActivity getSherlockActivity() {
		return super.getSherlockActivity();
	}

	/**
	 * Both endpoints take the same parameters and ask for 50 entries. Only the URL differs, chosen
	 * by whether the selected top_name entry contains "Downloaded".
	 */
	public void getTopRoms(final String system, final String top) {
		spnGenre.setVisibility(View.GONE);
		spnLetter.setVisibility(View.GONE);
		AsyncHttpClient topclient = new AsyncHttpClient();
		String url;
		RequestParams topparams;
		if (top.contains("Downloaded")) {
			topparams = new RequestParams();
			topparams.put("key", "YOUR_API_KEY");
			topparams.put("format", "xml");
			topparams.put("num", "50");
			topparams.put("system", system);
			url = Utils.getApiBase("romcatalog") + "/roms/top_dl.php";
		} else {
			topparams = new RequestParams();
			topparams.put("key", "YOUR_API_KEY");
			topparams.put("format", "xml");
			topparams.put("num", "50");
			topparams.put("system", system);
			url = Utils.getApiBase("romcatalog") + "/roms/top_rated.php";
		}
		topclient.get(url, topparams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				romsList = new ArrayList<Rom>();
				Document doc = Jsoup.parse(response);

				Elements items = doc.getElementsByTag("rom");

				String id;
				String name;
				String filename;
				String filesize;
				String system;
				String system_name;
				String votes;
				String score;
				String downloads;
				String genre;
				String genre_name;
				String screenshot1;
				String screenshot2;

				for (Element item : items) {
					id = item.getElementsByTag("id").text();
					name = item.getElementsByTag("name").text();
					filename = item.getElementsByTag("filename").text();
					filesize = item.getElementsByTag("filesize").text();
					system = item.getElementsByTag("system").text();
					system_name = item.getElementsByTag("system_name").text();
					votes = item.getElementsByTag("votes").text();
					score = item.getElementsByTag("score").text();
					downloads = item.getElementsByTag("downloads").text();
					genre = item.getElementsByTag("genre").text();
					genre_name = item.getElementsByTag("genre_name").text();
					screenshot1 = item.getElementsByTag("screenshot1").text();
					screenshot2 = item.getElementsByTag("screenshot2").text();

					romsList.add(new Rom(id, name, filename, filesize, system,
							system_name, votes, score, downloads, genre,
							genre_name, screenshot1, screenshot2));

				}
				// Without an attached activity no list is built.
				if (getActivity() == null) {
					return;
				}
				if (romsList.size() == 0) {
					romsList.add(new Rom(null, getResources().getString(
							R.string.no_roms_found), null, null, null, null,
							null, null, null, null, null, null, null));
					// The placeholder has no rating or downloads, so it takes the plain row.
					listView.setAdapter(new RomAdapter(getActivity(), romsList,
							true, false, false, false));
					return;
				}
				// The adapter flag matches the list type: the third flag for most-downloaded, the
				// second for any other top list.
				if (top.contains("Downloaded")) {
					listView.setAdapter(new RomAdapter(getActivity(), romsList,
							false, false, true, false));
				} else {
					listView.setAdapter(new RomAdapter(getActivity(), romsList,
							false, true, false, false));
				}
			}
		});
	}

	/**
	 * Unlike the other fetches, this one shows the genre spinner, because its selection is what
	 * drives the list.
	 */
	public void getRomsByGenre(final String system, final String genre) {
		spnLetter.setVisibility(View.GONE);
		spnTop.setVisibility(View.GONE);
		spnGenre.setVisibility(View.VISIBLE);

		AsyncHttpClient genreclient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("key", "YOUR_API_KEY");
		params.put("format", "xml");
		params.put("system", system);
		params.put("genre", genre);
		genreclient.get(Utils.getApiBase("romcatalog") + "/roms/genre.php", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						romsList = new ArrayList<Rom>();
						// A null response, or a reply after the fragment is detached, builds no list.
						if (response != null && getActivity() != null) {
							Document doc = Jsoup.parse(response);

							Elements items = doc.getElementsByTag("rom");

							String id;
							String name;
							String filename;
							String filesize;
							String system;
							String system_name;
							String votes;
							String score;
							String downloads;
							String genre;
							String genre_name;
							String screenshot1;
							String screenshot2;

							for (Element item : items) {
								id = item.getElementsByTag("id").text();
								name = item.getElementsByTag("name").text();
								filename = item.getElementsByTag("filename")
										.text();
								filesize = item.getElementsByTag("filesize")
										.text();
								system = item.getElementsByTag("system").text();
								system_name = item.getElementsByTag(
										"system_name").text();
								votes = item.getElementsByTag("votes").text();
								score = item.getElementsByTag("score").text();
								downloads = item.getElementsByTag("downloads")
										.text();
								genre = item.getElementsByTag("genre").text();
								genre_name = item
										.getElementsByTag("genre_name").text();
								screenshot1 = item.getElementsByTag(
										"screenshot1").text();
								screenshot2 = item.getElementsByTag(
										"screenshot2").text();

								romsList.add(new Rom(id, name, filename,
										filesize, system, system_name, votes,
										score, downloads, genre, genre_name,
										screenshot1, screenshot2));

							}
							// Genre results use the fourth adapter flag. When the list is empty,
							// it is replaced by the plain-row placeholder adapter.
							listView.setAdapter(new RomAdapter(getActivity(),
									romsList, false, false, false, true));
							if (romsList.size() == 0) {
								romsList.add(new Rom(null, getResources()
										.getString(R.string.no_roms_found),
										null, null, null, null, null, null,
										null, null, null, null, null));
								listView.setAdapter(new RomAdapter(
										getActivity(), romsList, true, false,
										false, false));
							}
						}
					}
				});

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		// Starting state: only the system spinner is visible, and every spinner shows a display
		// array whose positions line up with a code array read in the listeners. For example,
		// sys_title index i is shown and sys_name index i is sent. Reordering one array without
		// the other sends the wrong code.
		View v = inflater.inflate(R.layout.roms, container, false);
		spnSystem = (Spinner) v.findViewById(R.id.spnSystem);
		spnLetter = (Spinner) v.findViewById(R.id.spnLetter);
		spnGenre = (Spinner) v.findViewById(R.id.spnGenre);
		spnTop = (Spinner) v.findViewById(R.id.spnTop);

		SystemAdapter sysadapter = new SystemAdapter(getActivity(),
				getResources().getStringArray(R.array.sys_title));
		spnSystem.setAdapter(sysadapter);

		LetterAdapter letteradapter = new LetterAdapter(getActivity(),
				getResources().getStringArray(R.array.letters));
		spnLetter.setAdapter(letteradapter);

		GenreAdapter genreadapter = new GenreAdapter(getActivity(),
				getResources().getStringArray(R.array.gen_title));
		spnGenre.setAdapter(genreadapter);

		TopAdapter topadapter = new TopAdapter(getActivity(), getResources()
				.getStringArray(R.array.top_name));
		spnTop.setAdapter(topadapter);

		spnLetter.setVisibility(View.GONE);
		spnGenre.setVisibility(View.GONE);
		spnTop.setVisibility(View.GONE);

		listView = (ListView) v.findViewById(R.id.romslist);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Placeholder rows have a null id and open nothing. Every other row passes all
				// thirteen Rom fields to ViewRom as string extras.
				if (romsList.get(position).id != null) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), ViewRom.class);
					intent.putExtra("id", romsList.get(position).id);
					intent.putExtra("name", romsList.get(position).name);
					intent.putExtra("filename", romsList.get(position).filename);
					intent.putExtra("filesize", romsList.get(position).filesize);
					intent.putExtra("system", romsList.get(position).system);
					intent.putExtra("system_name",
							romsList.get(position).system_name);
					intent.putExtra("votes", romsList.get(position).votes);
					intent.putExtra("score", romsList.get(position).score);
					intent.putExtra("downloads",
							romsList.get(position).downloads);
					intent.putExtra("genre", romsList.get(position).genre);
					intent.putExtra("genre_name",
							romsList.get(position).genre_name);
					intent.putExtra("screenshot1",
							romsList.get(position).screenshot1);
					intent.putExtra("screenshot2",
							romsList.get(position).screenshot2);

					startActivity(intent);
				}
			}
		});
		spnSystem.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// A code containing "..." reveals no secondary spinners and fetches nothing.
				// Either way, the three secondary spinners return to position 0 and the list is
				// cleared to an empty adapter.
				system = getResources().getStringArray(R.array.sys_name)[position];

				if (!system.contains("...")) {
					spnLetter.setVisibility(View.VISIBLE);
					spnTop.setVisibility(View.VISIBLE);
					if (loadgenre) {
						hideGenreIfLessThan50(system);
					}
					spnGenre.setSelection(0);
					spnLetter.setSelection(0);
					spnTop.setSelection(0);
				} else {
					spnLetter.setVisibility(View.GONE);
					spnGenre.setVisibility(View.GONE);
					spnTop.setVisibility(View.GONE);
					spnGenre.setSelection(0);
					spnLetter.setSelection(0);
					spnTop.setSelection(0);
				}
				// Pending preselections from the static setters are applied here, after the reset
				// above, so their positions win over the setSelection(0) calls. Each flag is
				// cleared once used.
				if (getfromviewrom) {
					spnGenre.setVisibility(View.GONE);
				}

				if (changegenre) {
					hideGenreIfLessThan50(system);
					// Rebuilding the adapter before setSelection makes the stored genreposition be
					// applied as a fresh selection.
					spnGenre.setAdapter(new GenreAdapter(getActivity(),
							getResources().getStringArray(R.array.gen_title)));
					spnGenre.setSelection(genreposition);
					spnGenre.setVisibility(View.VISIBLE);
					spnLetter.setVisibility(View.GONE);
					spnTop.setVisibility(View.GONE);
					changegenre = false;
				}

				if (changeletter) {
					spnLetter.setAdapter(new LetterAdapter(getActivity(),
							getResources().getStringArray(R.array.letters)));
					spnLetter.setSelection(letterposition);
					changeletter = false;
					spnGenre.setVisibility(View.GONE);
					spnTop.setVisibility(View.GONE);
				}
				listView.setAdapter(new RomAdapter(getActivity(),
						new ArrayList<Rom>(), true, false, false, false));
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// Reselecting the current position keeps the spinner from staying with nothing
				// selected.
				spnSystem.setSelection(spnSystem.getSelectedItemPosition());
			}
		});

		spnLetter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The system code is read from the system spinner's current position, not from the
				// field, so it matches what is on screen.
				int pos = spnSystem.getSelectedItemPosition();
				system = getResources().getStringArray(R.array.sys_name)[pos];

				letter = getResources().getStringArray(R.array.letters)[position]
						.toLowerCase();
				// Display entries containing "..." fetch nothing. The genre spinner is hidden
				// before fetching, so switching from genre to letter leaves one secondary list
				// visible.
				if (!letter.contains("...")) {
					spnGenre.setVisibility(View.GONE);
					getRomsByLetter(system, letter);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				spnLetter.setSelection(spnLetter.getSelectedItemPosition());
			}
		});

		spnGenre.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				int pos = spnSystem.getSelectedItemPosition();
				system = getResources().getStringArray(R.array.sys_name)[pos];

				genre = getResources().getStringArray(R.array.gen_name)[position];
				if (!genre.contains("...")) {
					getRomsByGenre(system, genre);
					spnLetter.setVisibility(View.GONE);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				spnGenre.setSelection(spnGenre.getSelectedItemPosition());
			}
		});
		spnTop.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				int pos = spnSystem.getSelectedItemPosition();
				system = getResources().getStringArray(R.array.sys_name)[pos];
				top = getResources().getStringArray(R.array.top_name)[position];
				// Passes the full top_name entry; getTopRoms checks it for "Downloaded" to pick
				// the endpoint and the adapter.
				if (!top.contains("...")) {
					getTopRoms(system, top);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				spnTop.setSelection(spnTop.getSelectedItemPosition());
			}
		});

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// setSelection(0) before the adapter swap and setSelection(systemposition) after it make
		// the system listener fire for the stored position. That listener then applies any pending
		// genre or letter preselection.
		if (changesystem) {
			spnSystem.setSelection(0);
			spnSystem.setAdapter(new SystemAdapter(getActivity(),
					getResources().getStringArray(R.array.sys_title)));
			spnSystem.setSelection(systemposition);
			changesystem = false;
			Search.getfromviewrom = false;

		}

	}

	/**
	 * Returns the sys_name code whose sys_title entry equals the given name. Containment plus
	 * equal length amounts to equality, so "Foo" does not match "Foo Bar". With no match it
	 * returns the text "System not found".
	 */
	public String getSystemShortName(String system_name) {
		String[] systems = getResources().getStringArray(R.array.sys_name);
		String[] system_names = getResources().getStringArray(R.array.sys_title);
		for (int x = 0; x < system_names.length; x++) {
			if (system_name.contains(system_names[x])) {
				if (system_name.length() == system_names[x].length()) {
					return systems[x];
				}
			}
		}
		return "System not found";
	}

	/**
	 * Each setter only records state; nothing changes on screen until this fragment resumes or its
	 * system spinner fires.
	 */
	public static void setLetterSpinnerPosition(int position) {
		getfromviewrom = true;
		changeletter = true;
		letterposition = position;
	}

	public static void setSystemSpinnerPosition(int systempos) {
		getfromviewrom = true;
		changesystem = true;
		systemposition = systempos;
	}

	public static void setGenreSpinnerPosition(int genrepos) {
		getfromviewrom = true;
		changegenre = true;
		genreposition = genrepos;

	}

	/**
	 * Shows the genre spinner only if the system code appears as a whole word in the response
	 * body, so "nes" does not match "snes" or "genesis".
	 */
	private void hideGenreIfLessThan50(final String system) {
		// The body is matched as raw text, not parsed, so the code may match anywhere in the
		// reply. The reply arrives later than the calling handler, so its visibility change
		// overrides any set synchronously in that handler.
		final AsyncHttpClient client = new AsyncHttpClient();
		client.get(Utils.getApiBase("romcatalog") + "/roms/genre_systems.php?key=YOUR_API_KEY&format=xml",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						// Pattern.quote makes any regex characters in the system code match
						// literally.
						if (Pattern.compile("\\b" + Pattern.quote(system) + "\\b").matcher(response).find()) {
							spnGenre.setVisibility(View.VISIBLE);
						} else {
							spnGenre.setVisibility(View.GONE);
						}
					}
				});

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		MenuInflater menuInflater = getSherlockActivity()
				.getSupportMenuInflater();
		menuInflater.inflate(R.menu.roms, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Reverting selects the first system with animation and clears the visible list. The
		// spinner listener fires only if the position actually changes.
		case R.id.action_revert:
			spnSystem.setSelection(0, true);
			listView.setAdapter(new RomAdapter(getActivity(),
					new ArrayList<Rom>(), true, false, false, false));
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Marks the fragment as visible to the user whenever its state is saved.
		setUserVisibleHint(true);
	}
}
