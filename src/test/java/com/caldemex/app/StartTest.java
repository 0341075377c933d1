/*
 * Checks the activity that AppTestBase starts: it shows three tabs with the first one selected,
 * the pager on page 0 and the toplist visible. Selecting the third tab must bring a text starting
 * with the tutorial heading into the pager.
 */
package com.caldemex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Test;

public class StartTest extends AppTestBase {

	@Test
	public void startShowsThreeTabsWithEmulatorsFirst() {
		ActionBar bar = main.getSupportActionBar();
		assertEquals(3, bar.getTabCount());
		assertEquals("Emulators", bar.getTabAt(0).getText());
		assertEquals("Roms", bar.getTabAt(1).getText());
		assertEquals("Tutorial", bar.getTabAt(2).getText());
		assertEquals(0, bar.getSelectedNavigationIndex());
		assertEquals(0, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
		assertTrue(main.findViewById(R.id.toplist).isShown());
	}

	@Test
	public void tutorialTabShowsTheTutorialText() throws Exception {
		main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(2));
		settle();
		View tutorial = main.findViewById(R.id.pager);
		// the Tutorial page is a scroll view holding the assets' text
		waitFor(() -> findText(tutorial).startsWith("How to use CaldeMex"));
	}

	/**
	 * Searches depth first and returns the first text found that starts with "How to use", or ""
	 * when there is none. A TextView passed in directly returns its text whatever it is, so the
	 * caller's startsWith check still decides the match.
	 */
	static String findText(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				String text = findText(group.getChildAt(i));
				if (text.startsWith("How to use")) {
					return text;
				}
			}
		}
		return "";
	}
}
