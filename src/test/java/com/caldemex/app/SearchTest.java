/*
 * Tests the Search screen as it is reached from a search box. submit drives a real action-bar
 * SearchView, checks the intent it starts, and builds Search from that intent, which lets
 * RomDetailsTest reuse it. The tests cover the per-system counts in the spinner, narrowing and
 * restoring the results, how a multi-word query is sent, the empty-result placeholder, and the up
 * button.
 */
package com.caldemex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.caldemex.app.activities.Search;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** Search, opened from the start's search box, against the catalogue stand-in's sample data. */
public class SearchTest extends AppTestBase {

	/** Submits a query in an activity's search box and opens the Search it starts. */
	static ActivityController<Search> submit(Activity activity, String query) throws Exception {
		View bar = activity.getWindow().getDecorView();
		// The box stays collapsed in the action bar until its item is clicked, so the SearchView
		// is looked up after the click.
		bar.findViewById(R.id.action_search).performClick(); // expands the box
		// Passing true submits the query, which reaches MainActivity's onQueryTextSubmit.
		searchBox(bar).setQuery(query, true);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Search.class.getName(), intent.getComponent().getClassName());
		ActivityController<Search> search = Robolectric.buildActivity(Search.class, intent).setup();
		settle();
		return search;
	}

	@Test
	public void searchListsResultsAndNarrowsThemBySystem() throws Exception {
		Search search = submit(main, "a").get();
		Spinner systems = (Spinner) search.findViewById(R.id.spnSystem);
		ListView results = (ListView) search.findViewById(R.id.searchList);
		waitFor(() -> systems.getAdapter() != null);
		// A Show All entry with the total comes first, then each system with its number of
		// results.
		assertEquals(Arrays.asList("Show All (7)", "Game Boy Advance (3)", "Nintendo (2)", "PlayStation (1)",
				"Sega Genesis (1)"), items(systems));
		assertEquals(7, names(results).size());

		choose(systems, 2);
		assertEquals(Arrays.asList("1943 Sky Ace", "Castle Knight"), names(results));
		TextView system = results.getAdapter().getView(0, null, results).findViewById(R.id.tvSystem);
		assertEquals("Nintendo", system.getText().toString());

		choose(systems, 0); // Show All reloads them all
		assertEquals(7, names(results).size());
	}

	static SearchView searchBox(View view) {
		if (view instanceof SearchView) {
			return (SearchView) view;
		}
		// Searches the view tree depth-first, returning the first SearchView found, or null if
		// there is none.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			SearchView box = searchBox(((ViewGroup) view).getChildAt(i));
			if (box != null) {
				return box;
			}
		}
		return null;
	}

	static java.util.List<String> items(Spinner spinner) {
		java.util.List<String> items = new java.util.ArrayList<>();
		// Reads the adapter's items directly, so entries that are not drawn on screen are
		// included.
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			items.add((String) spinner.getAdapter().getItem(i));
		}
		return items;
	}

	@Test
	public void wordsAreSentJoinedAndNoResultShowsNoRomsFound() throws Exception {
		Search search = submit(main, "sky ace").get();
		assertEquals("sky+ace", search.getIntent().getStringExtra("query"));
		assertEquals(Arrays.asList("1943 Sky Ace"), names((ListView) search.findViewById(R.id.searchList)));

		Search none = submit(search, "zzz").get();
		// Submitting from Search starts a new Search, and the old one finishes.
		assertTrue(search.isFinishing()); // a new query opens a fresh Search
		assertEquals(Arrays.asList("No ROMs found"), names((ListView) none.findViewById(R.id.searchList)));
		// With no results, the spinner holds only the Show All entry with a count of zero.
		assertEquals(Arrays.asList("Show All (0)"), items((Spinner) none.findViewById(R.id.spnSystem)));

		// android.R.id.home is the action bar's up button.
		shadowOf(none).clickMenuItem(android.R.id.home);
		assertTrue(none.isFinishing());
	}
}
