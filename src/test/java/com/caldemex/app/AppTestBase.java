/*
 * Shared setup for the app's Robolectric tests. Before each test, a local HTTP catalogue server
 * starts on a free port with the sample XML, both API base properties point at it, static state is
 * reset, and MainActivity is built and set up. The helpers then drive the UI the way a person
 * would and pump the main looper, because network replies are delivered there and nothing changes
 * until it runs. Subclasses call romsTab before using the spinner and list fields, which stay null
 * until then.
 */
package com.caldemex.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.caldemex.app.activities.Search;
import com.caldemex.app.fragments.Roms;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the catalogue stand-in on the sample data, points both API settings at it, and starts the
 * app from its launcher activity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected HttpServer server;
	protected ActivityController<MainActivity> controller;
	protected MainActivity main;

	@Before
	public void startServerAndApp() throws Exception {
		// Port 0 asks for any free port; the port actually used is read back on the next line.
		server = catalog.CatalogServer.start(new File("stubs/server/catalog/sample.xml"), 0);
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		// These property names match the keys the app passes to Utils.getApiBase, such as
		// "romcatalog".
		System.setProperty("romcatalog", base);
		System.setProperty("romsite", base);
		// the app keeps these between screens in statics, which outlive one test here
		Roms.getfromviewrom = Roms.changesystem = Roms.changegenre = Roms.changeletter = false;
		Search.getfromviewrom = false;
		// The image loader is a singleton that outlives a single test, so any earlier
		// configuration is torn down first.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
		// setup runs create, start, postCreate, resume and visible, so the tabs and pages exist
		// when it returns.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		settle();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** The page of the pager that holds a list. */
	protected View page(int listId) {
		// A list's parent is taken as its page. Its spinners are searched for only within that
		// page, because both pages use the same spinner ids.
		return (View) main.findViewById(listId).getParent();
	}

	protected Spinner system, letter, genre, top;
	protected ListView roms;

	/** Shows the Roms tab, as a person would, and finds its views. */
	protected void romsTab() throws Exception {
		main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(1));
		// Two seconds of looper time lets the pager switch page and the fragment send its
		// requests.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		View page = page(R.id.romslist);
		system = page.findViewById(R.id.spnSystem);
		letter = page.findViewById(R.id.spnLetter);
		genre = page.findViewById(R.id.spnGenre);
		top = page.findViewById(R.id.spnTop);
		roms = page.findViewById(R.id.romslist);
	}

	/** Runs the main looper until the condition holds (network replies land on it), for ten seconds at most. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Each round runs 20 ms of looper time and then sleeps 20 ms of real time, which gives the
		// server threads time to answer.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** Lets pending replies and layout passes run. */
	protected static void settle() throws InterruptedException {
		// Runs a fixed 25 rounds, about half a second of real time, with no condition. Callers
		// that need a particular reply use waitFor instead.
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/** The names that a list shows, as its rows' tvName views read them. */
	protected static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// A fresh row is built for each position instead of reading the on-screen children, so
			// rows outside the visible area are counted too.
			View row = adapter.getView(i, null, list);
			names.add(((TextView) row.findViewById(R.id.tvName)).getText().toString());
		}
		return names;
	}

	/** Chooses a spinner entry as a person would, and lets its listener and requests run. */
	protected static void choose(AdapterView<?> spinner, int position) throws InterruptedException {
		// The selection listener, and any requests it starts, only run once the looper is pumped,
		// which settle does.
		spinner.setSelection(position);
		settle();
	}
}
