/*
 * Searches the catalogue for the query passed in the intent and lists the matches, with a spinner
 * to narrow them by system. Each request goes through AsyncHttpClient to the romsite search
 * endpoint, and Jsoup parses the XML reply into Rom objects that replace searchList and are bound
 * through a fresh SearchAdapter. Only the first search also builds the spinner from the reply's
 * ordered_system elements, and choosing an entry re-runs the query for every system or for one.
 * Tapping a row opens ViewRom, and submitting new text starts a new Search in place of this one.
 */
package com.caldemex.app.activities;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.caldemex.app.R;
import com.caldemex.app.Utils;
import com.caldemex.app.adapter.SearchAdapter;
import com.caldemex.app.adapter.SearchSystemDropDownAdapter;
import com.caldemex.app.adapter.SystemAdapter;
import com.caldemex.app.model.Rom;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Search extends SherlockActivity {
	ListView searchlistView;
	ArrayList<Rom> searchList = new ArrayList<Rom>();
	SearchAdapter romAdapter, allAdapter;
	SharedPreferences sharedPreferences;
	SystemAdapter systemAdapter;
	String system;
	String query = "";
	ActionBar mActionBar;

	ArrayList<String> sys_title = new ArrayList<String>();
	ArrayList<String> sys_name = new ArrayList<String>();
	Spinner spnSystem;
	/**
	 * Static, so every Search instance shares it. While it is true, onResume closes this screen;
	 * each search path below sets it back to false, either on its reply or before sending.
	 */
	public static boolean getfromviewrom = false;

	ArrayList<Rom> showall = new ArrayList<Rom>();
	int all = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);

		romAdapter = new SearchAdapter(getApplicationContext(), searchList);
		allAdapter = new SearchAdapter(getApplicationContext(), showall);
		sharedPreferences = getSharedPreferences("com.caldemex.app", Activity.MODE_PRIVATE); 

		// The extras must exist and hold "query"; text coming from onQueryTextSubmit already has
		// its spaces turned into "+".
		query = getIntent().getExtras().getString("query");

		mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		spnSystem = (Spinner) findViewById(R.id.spnSystem);

		//Search List View
		searchlistView = (ListView) findViewById(R.id.searchList);
		searchlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The "no ROMs found" placeholder row has a null id, so tapping it does nothing;
				// for real rows each field is forwarded as an extra under its own name.
				if(searchList.get(position).id!=null) {
					Intent intent = new Intent();
					intent.setClass(Search.this, ViewRom.class);
					intent.putExtra("id", searchList.get(position).id);
					intent.putExtra("name", searchList.get(position).name);
					intent.putExtra("filename", searchList.get(position).filename);
					intent.putExtra("filesize", searchList.get(position).filesize);
					intent.putExtra("system", searchList.get(position).system);
					intent.putExtra("system_name", searchList.get(position).system_name);
					intent.putExtra("votes", searchList.get(position).votes);
					intent.putExtra("score", searchList.get(position).score);
					intent.putExtra("downloads", searchList.get(position).downloads);
					intent.putExtra("genre", searchList.get(position).genre);
					intent.putExtra("genre_name", searchList.get(position).genre_name);
					intent.putExtra("screenshot1", searchList.get(position).screenshot1);
					intent.putExtra("screenshot2", searchList.get(position).screenshot2);

					startActivity(intent);
				}
			}

		});
		// Called only here, once per activity, which is why the spinner lists filled in its reply
		// are never cleared.
		search(query);

		//Ads
		AdView adView = (AdView)this.findViewById(R.id.adView);
		adView.loadAd(new AdRequest());

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (getfromviewrom) {
			finish();
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	protected void search(String query){	
		AsyncHttpClient client = new AsyncHttpClient();
		all = 0;
		// client.get returns at once and the handler runs later; only onSuccess is handled, so a
		// failed request leaves the list as it was. Spaces become "+", and no other character of
		// the query is encoded.
		client.get(Utils.getApiBase("romsite") + "/roms/search.php?key=YOUR_API_KEY&format=xml&q="+query.replace(" ","+") , new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {

				getfromviewrom = false;

				// This local total shadows the field and sums the rowcount attribute of each
				// system's name tag; Jsoup returns "" for a missing attribute, and
				// Integer.parseInt then throws NumberFormatException.
				int all = 0;

				searchList = new ArrayList<Rom>();
				Document doc = Jsoup.parse(response);

				//Assign variables
				Elements roms = doc.getElementsByTag("rom");
				for (Element rom : roms) {
					String id = rom.getElementsByTag("id").text();
					String name = rom.getElementsByTag("name").text();
					String filename = rom.getElementsByTag("filename").text();
					String filesize = rom.getElementsByTag("filesize").text();
					String system = rom.getElementsByTag("system").text();
					String system_name = rom.getElementsByTag("system_name").text();
					String votes = rom.getElementsByTag("votes").text();
					String score = rom.getElementsByTag("score").text();
					String downloads = rom.getElementsByTag("downloads").text();
					String genre = rom.getElementsByTag("genre").text();
					String genre_name = rom.getElementsByTag("genre_name").text();
					String screenshot1 = rom.getElementsByTag("screenshot1").text();
					String screenshot2 = rom.getElementsByTag("screenshot2").text();

					searchList.add(new Rom(id, name, filename, filesize, system, system_name, votes, score, downloads, genre, genre_name, screenshot1, screenshot2));

				}
				searchlistView.setAdapter(new SearchAdapter(getApplicationContext(), searchList));	
				// An empty reply is shown as one placeholder row whose only value is the localized
				// no-ROMs-found name.
				if (searchList.size() == 0) {
					searchList.add(new Rom(null, getResources().getString(R.string.no_roms_found), null, null, null, null, null, null, null, null, null, null, null));
					searchlistView.setAdapter(new SearchAdapter(Search.this, searchList));	
				}

				// Get ordered system list
				Elements ordered_systems = doc.getElementsByTag("ordered_system");

				for(Element system : ordered_systems) {
					all += Integer.parseInt(system.getElementsByTag("name").attr("rowcount"));
				}
				// Position 0 of both parallel lists holds the same "Show All (N)" label, e.g.
				// "Show All (8)" for counts 3 and 5. Later positions pair "Title (count)" with the
				// system's short name, so one spinner position indexes both lists.
				sys_title.add("Show All (" + all + ")");
				sys_name.add("Show All (" + all + ")");

				for (Element ordered_system : ordered_systems) {

					String s_title = ordered_system.getElementsByTag("name").text();
					String s_name = ordered_system.getElementsByTag("shortname").text();
					String count = ordered_system.getElementsByTag("name").attr("rowcount");

					sys_title.add(s_title + " (" + count + ")");
					sys_name.add(s_name);
				}

				spnSystem.setAdapter(new SearchSystemDropDownAdapter(getApplicationContext(), sys_title));
				// A Spinner reports its initial selection once laid out, so attaching this
				// listener usually fires at once for position 0 and fetches the full result list
				// again.
				spnSystem.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						system = sys_name.get(position);

						// Only the index-0 entry is expected to contain "All"; that path searches
						// every system, while other entries pass their short name as a filter.
						if(system.contains("All")) {
							// Reads the live search box text, so onCreateOptionsMenu must have set
							// searchView before a selection arrives.
							searchquery(searchView.getQuery().toString().replace(" ", "+"));
						} else {
							searchBySystem(searchView.getQuery().toString().replace(" ", "+"), system);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}

				});	
			}
		});
		// These run right after the request is queued, before any reply arrives; the reply itself
		// installs new adapters.
		allAdapter.notifyDataSetChanged();
		romAdapter.notifyDataSetChanged();
	}
	//Get the system name from list of system codes
	public String getSystemShortName(String system) {
		// A match needs the title to occur inside system with equal length, which amounts to
		// exact, case-sensitive equality. The result comes from the same index of the sys_name
		// resource array, so both arrays must stay in the same order; no match gives "System not
		// found".
		String result = "System not found";	
		String[] sys_name = getResources().getStringArray(R.array.sys_name);
		String[] sys_title = getResources().getStringArray(R.array.sys_title);

		for (int i = 0; i < sys_title.length; i++) {
			if((system.contains(sys_title[i])) && (system.length() == sys_title[i].length())) {
				result = sys_name[i];
				break;
			}
		}
		return result;
	}

	/**
	 * Performs the same fetch and parsing as search, for the Show All spinner entry, but leaves
	 * the spinner untouched. Each row's system label with its rowcount is also gathered into
	 * listing, then deduplicated and sorted.
	 */
	private void searchquery(String query) {
		getfromviewrom = false;
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(Utils.getApiBase("romsite") + "/roms/search.php?key=YOUR_API_KEY&format=xml&q="+query.replace(" ","+") , new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {

				ArrayList<String> listing = new ArrayList<String>();

				searchList = new ArrayList<Rom>();
				Document doc = Jsoup.parse(response);

				//Assign variables
				Elements roms = doc.getElementsByTag("rom");
				for (Element rom : roms) {
					String id = rom.getElementsByTag("id").text();
					String name = rom.getElementsByTag("name").text();
					String filename = rom.getElementsByTag("filename").text();
					String filesize = rom.getElementsByTag("filesize").text();
					String system = rom.getElementsByTag("system").text();
					String system_name = rom.getElementsByTag("system_name").text();
					String votes = rom.getElementsByTag("votes").text();
					String score = rom.getElementsByTag("score").text();
					String downloads = rom.getElementsByTag("downloads").text();
					String genre = rom.getElementsByTag("genre").text();
					String genre_name = rom.getElementsByTag("genre_name").text();
					String screenshot1 = rom.getElementsByTag("screenshot1").text();
					String screenshot2 = rom.getElementsByTag("screenshot2").text();
					String count = rom.getElementsByTag("system_name").attr("rowcount");

					listing.add(system_name+ " (" + count +")");
					searchList.add(new Rom(id, name, filename, filesize, system, system_name, votes, score, downloads, genre, genre_name, screenshot1, screenshot2));
				}

				searchlistView.setAdapter(new SearchAdapter(getApplicationContext(), searchList));	
				if (searchList.size() == 0) {
					searchList.add(new Rom(null, getResources().getString(R.string.no_roms_found), null, null, null, null, null, null, null, null, null, null, null));
					searchlistView.setAdapter(new SearchAdapter(Search.this, searchList));	
				}

				ArrayList<String> result = Utils.removeDuplicates(listing);
				Collections.sort(result);
			}
		});
		allAdapter.notifyDataSetChanged();
		romAdapter.notifyDataSetChanged();
	}

	/**
	 * Sends the same request with &system= set to the spinner's short name appended; the reply
	 * replaces the list in the same way.
	 */
	protected void searchBySystem(String query, final String system){
		getfromviewrom = false;
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(Utils.getApiBase("romsite") + "/roms/search.php?key=YOUR_API_KEY&format=xml&q="+query.replace(" ","+")+"&system="+ system, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				ArrayList<String> listing = new ArrayList<String>();

				searchList = new ArrayList<Rom>();
				Document doc = Jsoup.parse(response);

				//Assign variables
				Elements roms = doc.getElementsByTag("rom");
				for (Element rom : roms) {
					String id = rom.getElementsByTag("id").text();
					String name = rom.getElementsByTag("name").text();
					String filename = rom.getElementsByTag("filename").text();
					String filesize = rom.getElementsByTag("filesize").text();
					String system = rom.getElementsByTag("system").text();
					String system_name = rom.getElementsByTag("system_name").text();
					String votes = rom.getElementsByTag("votes").text();
					String score = rom.getElementsByTag("score").text();
					String downloads = rom.getElementsByTag("downloads").text();
					String genre = rom.getElementsByTag("genre").text();
					String genre_name = rom.getElementsByTag("genre_name").text();
					String screenshot1 = rom.getElementsByTag("screenshot1").text();
					String screenshot2 = rom.getElementsByTag("screenshot2").text();
					String count = rom.getElementsByTag("system_name").attr("rowcount");

					listing.add(system_name+ " (" + count +")");
					searchList.add(new Rom(id, name, filename, filesize, system, system_name, votes, score, downloads, genre, genre_name, screenshot1, screenshot2));
				}
				searchlistView.setAdapter(new SearchAdapter(Search.this, searchList));	
				if (searchList.size() == 0) {
					searchList.add(new Rom(null, getResources().getString(R.string.no_roms_found), null, null, null, null, null, null, null, null, null, null, null));
					searchlistView.setAdapter(new SearchAdapter(Search.this, searchList));	
				}
			}
		});
	}

	//onoptionsitemselected
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home arrow enabled in onCreate just closes this screen; other items fall through to
		// the superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	SearchView searchView;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getSupportMenuInflater().inflate(R.menu.search, menu);
		
		final MenuItem searchItem = menu.findItem(R.id.action_search);
		searchView = (SearchView) searchItem.getActionView();
		
		searchView.setQueryHint("Search for ROMs...");
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String submittedText) {
				// Starts a new Search with the submitted text, spaces turned into "+", and
				// finishes this one, so the new screen replaces it rather than stacking on top.
				getfromviewrom = false;

				Intent intent = new Intent();
				intent.putExtra("query", searchView.getQuery().toString().replace(" ", "+"));
				intent.setClass(Search.this, Search.class);
				startActivity(intent);
				finish();
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Keeps the query field in step with the text in the box.
				query = newText;
				return false;
			}
		});

		SearchManager searchManager =
				(SearchManager) getSystemService(Context.SEARCH_SERVICE);
		// getSearchableInfo uses this activity's component, linking the box to its searchable
		// configuration when one is declared.
		if (null != searchManager) {
			searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		}
		searchView.setIconifiedByDefault(false);
		
		// Shows the incoming query with "+" turned back into spaces; false fills the box without
		// submitting it.
		searchView.setQuery((query.replace("+"," ")), false);
		
		return true;
	}
}
