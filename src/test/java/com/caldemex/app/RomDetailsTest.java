/*
 * Tests the ROM detail screen together with the screens that open it. A row tapped on the Roms tab
 * or in Search produces a ViewRom intent, which the test builds into an activity itself, because
 * Robolectric only records started activities. The tests cover the shown fields and screenshots,
 * the screenshot gallery intent, the way back to the Roms tab through statics read on resume, and
 * the file written by a download. The start activity is paused and restarted by hand wherever the
 * return path depends on its resume.
 */
package com.caldemex.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.caldemex.app.activities.ScreenShots;
import com.caldemex.app.activities.Search;
import com.caldemex.app.activities.ViewRom;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/** ROM details, opened from the Roms tab or Search, against the catalogue stand-in's sample data. */
public class RomDetailsTest extends AppTestBase {

	/** Taps a row of a ROM list, with the start paused behind the screen that it opens. */
	Intent tap(ListView list, int row, android.app.Activity from) {
		// No view is passed; the row index also serves as its id.
		list.performItemClick(null, row, row);
		// Robolectric only records the intent; the caller builds the activity from it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(ViewRom.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	ViewRom open(Intent intent) {
		// setup runs the full start sequence, so onCreate has filled the views by the time this
		// returns.
		return Robolectric.buildActivity(ViewRom.class, intent).setup().get();
	}

	/** The Roms tab listing a letter of a system. */
	ListView romsOf(int system, int letter) throws Exception {
		romsTab();
		choose(this.system, system);
		// These are Roms tab spinner positions: on the letter spinner, 2 is A and 3 is B.
		choose(this.letter, letter);
		return roms;
	}

	String text(ViewRom rom, int id) {
		return ((TextView) rom.findViewById(id)).getText().toString();
	}

	@Test
	public void detailsShowTheRomsFieldsAndScreenshots() throws Exception {
		ViewRom rom = open(tap(romsOf(2, 2), 0, main)); // Game Boy Advance, A: Alpha Quest
		assertEquals("Alpha Quest", text(rom, R.id.tvName));
		assertEquals("Game Boy Advance", text(rom, R.id.tvSystem));
		assertEquals("Genre: Action", text(rom, R.id.tvGenre));
		// These values come from the sample record through the Utils formatting helpers that
		// ViewRom.onCreate uses.
		assertEquals("Size: 4.00 MB", text(rom, R.id.tvSize));
		assertEquals("Downloads: 1,234", text(rom, R.id.tvDownloads));
		assertEquals("Rating: 4.50", text(rom, R.id.tvRating));
		assertEquals(4.5f, ((RatingBar) rom.findViewById(R.id.rbRating)).getRating(), 0);
		Gallery gallery = (Gallery) rom.findViewById(R.id.gallery);
		assertEquals(2, gallery.getAdapter().getCount());
		ImageView screenshot = (ImageView) gallery.getAdapter().getView(1, null, gallery);
		// Screenshots load asynchronously from the local server, so the drawable is missing until
		// the image arrives.
		waitFor(() -> screenshot.getDrawable() != null);
		// The intrinsic width of 64 shows that the served sample image was actually decoded.
		assertEquals(64, screenshot.getDrawable().getIntrinsicWidth());
	}

	@Test
	public void tappingAScreenshotOpensTheGalleryAtIt() throws Exception {
		ViewRom rom = open(tap(romsOf(2, 2), 0, main));
		Gallery gallery = (Gallery) rom.findViewById(R.id.gallery);
		// Position 1 is the second screenshot.
		gallery.performItemClick(null, 1, 1);
		Intent intent = shadowOf(rom).getNextStartedActivity();
		assertEquals(1, intent.getIntExtra("position", -1));
		assertTrue(intent.getStringExtra("screenshot1").endsWith("/files/title.png"));
		assertTrue(intent.getStringExtra("screenshot2").endsWith("/files/play.png"));
		ScreenShots shots = Robolectric.buildActivity(ScreenShots.class, intent).setup().get();
		ViewGroup content = shots.findViewById(android.R.id.content);
		// ScreenShots places its gallery as the first child of the content view, selected at the
		// position it was given.
		assertEquals(1, ((Gallery) content.getChildAt(0)).getSelectedItemPosition());
	}

	/** Pauses the start behind another screen, and brings it back when that one has closed. */
	void returnToStart() throws Exception {
		// The controller replays restart, start and resume by hand to bring the stopped start
		// screen back, which runs MainActivity.onResume.
		controller.restart().start().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		settle();
	}

	@Test
	public void detailsLeadBackToTheRomsTabBySystemAndGenre() throws Exception {
		ListView list = romsOf(2, 3);
		Intent intent = tap(list, 0, main); // Game Boy Advance, B: Brick Puzzler, a Puzzle ROM
		// The start is paused and stopped first, as it would be behind the details screen.
		controller.pause().stop();
		ViewRom rom = open(intent);
		assertEquals("More Puzzle", text(rom, R.id.btnGenre));
		rom.findViewById(R.id.btnGenre).performClick();
		// browse finishes the details screen itself.
		assertTrue(rom.isFinishing());
		returnToStart();
		// By this point onResume has moved the start screen to the Roms tab.
		assertEquals(1, main.getSupportActionBar().getSelectedNavigationIndex());
		assertEquals(2, system.getSelectedItemPosition());
		// Position 4 is the index Utils.getGenreIndexByString gave for Puzzle.
		assertEquals(4, genre.getSelectedItemPosition());
		assertEquals(View.VISIBLE, genre.getVisibility());
		assertEquals(View.GONE, letter.getVisibility());
		// This is the same ListView fetched earlier, now reloaded by genre.
		assertEquals(Arrays.asList("Brick Puzzler"), names(list));
	}

	@Test
	public void detailsFromSearchLeadBackToTheRomsTabBySystemAndLetter() throws Exception {
		// The start is stopped first, as it would be behind Search.
		controller.pause().stop();
		ActivityController<Search> search = SearchTest.submit(main, "castle");
		Intent intent = tap((ListView) search.get().findViewById(R.id.searchList), 0, search.get());
		search.pause().stop();
		ViewRom rom = open(intent);
		assertEquals("More starting with C", text(rom, R.id.btnLetter));
		rom.findViewById(R.id.btnLetter).performClick();
		// Resuming Search lets it see the flag that browse set, and the next line checks that it
		// closed.
		search.restart().start().resume();
		assertTrue(search.get().isFinishing()); // an open Search closes
		returnToStart();
		// romsTab is called to fill the spinner fields, which this test has not set yet.
		romsTab();
		assertEquals(1, main.getSupportActionBar().getSelectedNavigationIndex());
		assertEquals(3, system.getSelectedItemPosition()); // Nintendo
		assertEquals(4, letter.getSelectedItemPosition()); // C
		assertEquals(Arrays.asList("Castle Knight"), names(roms));
	}

	@Test
	public void downloadSavesTheRomsFileInTheAppsFolder() throws Exception {
		ViewRom rom = open(tap(romsOf(2, 2), 0, main));
		rom.findViewById(R.id.btnDownload).performClick();
		waitFor(() -> text(rom, R.id.tvStatus).startsWith("Saved"));
		File folder = Utils.getCaldeMexFolder(rom, null);
		assertEquals(new File(rom.getFilesDir(), "CaldeMex"), folder);
		// Compares the served file with the saved one byte for byte. The saved file takes its name
		// from the record's filename tag.
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/catalog/files/alpha-quest.bin").toPath()),
				Files.readAllBytes(new File(folder, "alpha-quest.gba").toPath()));
	}

	@Test
	public void downloadOfAnUnknownRomFails() throws Exception {
		Intent intent = tap(romsOf(2, 2), 0, main);
		// Overriding the id after the tap makes the download ask for a ROM that the sample data
		// lacks.
		intent.putExtra("id", "999");
		ViewRom rom = open(intent);
		rom.findViewById(R.id.btnDownload).performClick();
		waitFor(() -> text(rom, R.id.tvStatus).equals("Download failed"));
	}
}
