/*
 * Tests the Emulators and Roms tabs against the sample catalogue. Choosing spinner entries must
 * load the matching lists, placeholder rows must not open anything, the revert item must reset the
 * Roms tab, and separate copies of MainActivity must keep separate lists. The last test uses a
 * second, slow server. It checks that each pending request is sent once, and that replies arriving
 * after both activities are destroyed cause no failure.
 */
package com.caldemex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.caldemex.app.fragments.Roms;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

/** The Emulators and Roms tabs against the catalogue stand-in's sample data. */
public class BrowseTest extends AppTestBase {

	float stars(ListView list, int row) {
		// Inflates a fresh row to read its rating bar value.
		return ((RatingBar) list.getAdapter().getView(row, null, list).findViewById(R.id.rbRating)).getRating();
	}

	Spinner systems;
	ListView list;

	/** The Emulators tab, once its spinner has filled. */
	void emulatorsTab() throws Exception {
		// The Emulators page is found through its list, toplist, because its spinner shares the
		// spnSystem id with the Roms page.
		systems = page(R.id.toplist).findViewById(R.id.spnSystem);
		list = page(R.id.toplist).findViewById(R.id.toplist);
		// Waiting for a non-null adapter is how the test knows the systems reply has arrived.
		waitFor(() -> systems.getAdapter() != null);
	}

	@Test
	public void emulatorsTabListsTheAndroidEmulatorsOfTheChosenSystem() throws Exception {
		emulatorsTab();
		// Entry 0 is the prompt; the sample systems start at entry 1.
		assertEquals("Choose a System...", systems.getAdapter().getItem(0));
		assertEquals("Game Boy Advance", systems.getAdapter().getItem(1));

		choose(systems, 1);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(Arrays.asList("GBA Droid", "Pocket Advance"), names(list));
		assertEquals(4.5f, stars(list, 0), 0); // score 18 over 4 votes
		assertEquals(3.5f, stars(list, 1), 0);

		// Tapping an emulator row opens its page URL with an ACTION_VIEW intent.
		list.performItemClick(null, 0, 0);
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://emulators.example/gba-droid", view.getDataString());

		// Going back to the prompt removes the list's adapter rather than leaving an empty one.
		choose(systems, 0);
		assertNull(list.getAdapter());
	}

	@Test
	public void aSystemWithEmulatorsOnOtherPlatformsOnlyShowsNoEmulatorsFound() throws Exception {
		emulatorsTab();
		assertEquals("PlayStation", systems.getAdapter().getItem(3));
		choose(systems, 3);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		assertEquals(Arrays.asList("No emulators found"), names(list));
		list.performItemClick(null, 0, 0);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void romsTabListsASystemsRomsByLetter() throws Exception {
		romsTab();
		choose(system, 3); // Nintendo
		assertEquals(View.VISIBLE, letter.getVisibility());
		assertEquals(View.VISIBLE, top.getVisibility());
		// On the letter spinner, 0 is the prompt, 1 is "#", and 2 to 27 are A to Z, so position 4
		// is C.
		choose(letter, 4); // C
		assertEquals(Arrays.asList("Castle Knight"), names(roms));
		// "#" asks for the names that start with a digit or a sign
		choose(letter, 1);
		assertEquals(Arrays.asList("1943 Sky Ace"), names(roms));
		choose(letter, 27); // Z
		assertEquals(Arrays.asList("No ROMs found"), names(roms));
		// A letter with no ROMs gives a single placeholder row, which must not open details.
		roms.performItemClick(null, 0, 0);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void genreSpinnerShowsOnlyForTheSystemsTheCatalogueNames() throws Exception {
		romsTab();
		choose(system, 3); // Nintendo: its ROMs have genres
		// The genre spinner's visibility only changes once the reply for the chosen system
		// arrives, so the test polls for it.
		waitFor(() -> genre.getVisibility() == View.VISIBLE);
		choose(system, 5); // Sega Genesis: none
		waitFor(() -> genre.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, letter.getVisibility());
	}

	@Test
	public void romsTabListsASystemsRomsByGenreWithStars() throws Exception {
		romsTab();
		choose(system, 2); // Game Boy Advance
		waitFor(() -> genre.getVisibility() == View.VISIBLE);
		choose(genre, 1); // Action
		assertEquals(Arrays.asList("Alpha Quest", "Astro Blaster"), names(roms));
		assertEquals(4.5f, stars(roms, 0), 0); // 45 / 10
		assertEquals(5f, stars(roms, 1), 0); // 24 / 5 = 4.8, to the nearest half
	}

	@Test
	public void romsTabTopListsOrderByDownloadsAndByRating() throws Exception {
		romsTab();
		choose(system, 2);
		choose(top, 1); // Top Downloaded
		// Top Downloaded puts the most downloaded ROM first; Top Rated below orders the same ROMs
		// by their average score.
		assertEquals(Arrays.asList("Apex Racer", "Alpha Quest", "Astro Blaster", "Brick Puzzler"), names(roms));
		TextView downloads = roms.getAdapter().getView(0, null, roms).findViewById(R.id.tvDownloads);
		// Download counts are shown with thousands separators.
		assertEquals("20,000", downloads.getText().toString());
		choose(top, 2); // Top Rated
		assertEquals(Arrays.asList("Astro Blaster", "Alpha Quest", "Apex Racer", "Brick Puzzler"), names(roms));
		assertEquals(5f, stars(roms, 0), 0);
	}

	@Test
	public void emptyTopListsShowNoRomsFound() throws Exception {
		romsTab();
		choose(system, 1); // Atari 2600: no ROMs
		choose(top, 1);
		assertEquals(Arrays.asList("No ROMs found"), names(roms));
		choose(top, 2);
		assertEquals(Arrays.asList("No ROMs found"), names(roms));
	}

	@Test
	public void revertGoesBackToThePromptWithAnEmptyList() throws Exception {
		romsTab();
		choose(system, 2);
		choose(letter, 2); // A
		assertEquals(Arrays.asList("Alpha Quest", "Apex Racer", "Astro Blaster"), names(roms));
		// Revert is an options menu item of the start activity. Afterwards the list keeps an
		// adapter, but that adapter is empty.
		shadowOf(main).clickMenuItem(R.id.action_revert);
		settle();
		assertEquals(0, system.getSelectedItemPosition());
		assertEquals(0, roms.getAdapter().getCount());
		assertEquals(View.GONE, letter.getVisibility());
	}

	@Test
	public void twoOpenCopiesOfTheAppKeepTheirOwnEmulatorLists() throws Exception {
		emulatorsTab();
		choose(systems, 1);
		waitFor(() -> list.getAdapter() != null);
		// A second MainActivity in the same process shares every static field. The check is that
		// its choice does not replace the first activity's list.
		MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
		Spinner otherSystems = ((View) other.findViewById(R.id.toplist).getParent()).findViewById(R.id.spnSystem);
		waitFor(() -> otherSystems.getAdapter() != null);
		choose(otherSystems, 3); // PlayStation: "No emulators found"
		// Had the two screens shared one adapter or list, this would now read "No emulators
		// found".
		assertEquals(Arrays.asList("GBA Droid", "Pocket Advance"), names(list));
	}

	@Test
	public void repliesThatComeAfterLeavingTheScreenAreAskedForOnceAndDropped() throws Exception {
		emulatorsTab();
		Map<String, Integer> asked = new ConcurrentHashMap<>();
		CountDownLatch left = new CountDownLatch(1);
		// The thread pool lets each held request block its own thread while the server keeps
		// accepting the others.
		HttpServer late = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		late.setExecutor(Executors.newCachedThreadPool());
		late.createContext("/", exchange -> { // answers, with no ROMs, once the screens have gone
			// Counts requests by path. ConcurrentHashMap.merge keeps each count correct across the
			// server's threads.
			asked.merge(exchange.getRequestURI().getPath(), 1, Integer::sum);
			try {
				// Every reply is held back until both activities have been destroyed.
				left.await();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			// Status 200 with a length of -1 sends an empty body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		late.start();
		// Only the catalogue base moves to this server; romsite still points at the sample server.
		System.setProperty("romcatalog", "http://127.0.0.1:" + late.getAddress().getPort());
		// This tag names the pager's page at position 1, which is the Roms fragment.
		Roms fragment = (Roms) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
		// Each of these three calls sends one request, and choosing a system below sends a fourth.
		fragment.getRomsByLetter("nes", "a");
		fragment.getTopRoms("nes", "Top Rated");
		fragment.getRomsByGenre("nes", "action");
		choose(systems, 1);
		// Setting up a new copy asks for the systems list, the fifth request.
		ActivityController<MainActivity> other = Robolectric.buildActivity(MainActivity.class).setup(); // asks for the systems
		// Five different paths have each been asked for before any reply is sent.
		waitFor(() -> asked.size() == 5);
		// Both activities are destroyed while their requests are still waiting.
		controller.pause().stop().destroy();
		other.pause().stop().destroy();
		// Releases the held replies, and settle lets them reach the looper after the screens are
		// gone.
		left.countDown();
		settle();
		late.stop(0);
		// A repeated request to any path would show up here as a count of 2.
		assertEquals("{/emulators/android.php=1, /emulators/systems.php=1, /roms/genre.php=1, /roms/letter.php=1, "
				+ "/roms/top_rated.php=1}", new TreeMap<>(asked).toString());
	}
}
