/*
 * Sets up the start screen. On first launch it stores a default ROM folder in the app's private
 * preferences. It then links a three-page pager to three action-bar tabs so that each one moves
 * the other, and turns a submitted search query into a Search screen. On every resume, a true
 * Roms.changesystem flag moves the pager to the Roms page at index 1. Tab positions and page
 * indexes are used interchangeably, so the tab order in the loop must match the adapter's page
 * order.
 */
package com.caldemex.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.widget.SearchView;
import com.caldemex.app.activities.Search;
import com.caldemex.app.adapter.ViewPagerAdapter;
import com.caldemex.app.fragments.Roms;

import java.io.File;

/**
 * The start: the Emulators, Roms and Tutorial tabs over a pager, and the search box in the action
 * bar.
 */
public class MainActivity extends SherlockFragmentActivity {

	ViewPager mPager;
	ActionBar mActionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// ROMs and the screenshot cache go to the app's folder: a default is stored the first time.
		SharedPreferences sharedPreferences = getSharedPreferences("com.caldemex.app", Activity.MODE_PRIVATE);
		// Checking with contains keeps any folder already stored. The default is the CaldeMex
		// subfolder of the internal files directory.
		if (!sharedPreferences.contains("coolromfolder")) {
			Utils.setCaldeMexFolder(sharedPreferences.edit(),
					new File(getFilesDir(), "CaldeMex").getAbsolutePath());
		}

		mActionBar = getSupportActionBar();
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
		// The tabs follow the pager, and the pager follows the tabs.
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// A swiped page moves the tab highlight to the same index.
				mActionBar.setSelectedNavigationItem(position);
			}
		});
		ActionBar.TabListener tabListener = new ActionBar.TabListener() {
			@Override
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
				mPager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}

			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}
		};
		// This order gives the tabs positions 0, 1 and 2. They must line up with the adapter's
		// pages, and onResume relies on position 1 being the Roms tab.
		for (int title : new int[] { R.string.tab_emulators, R.string.tab_roms, R.string.tab_tutorial }) {
			mActionBar.addTab(mActionBar.newTab().setText(title).setTabListener(tabListener));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// ROM details chose a system for the Roms tab, which lists it as it resumes: show that tab.
		if (Roms.changesystem) {
			// Index 1 is the Roms page. This method only reads the flag and never clears it.
			mPager.setCurrentItem(1);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.search, menu);
		final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
		searchView.setQueryHint("Search for ROMs...");
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String submittedText) {
				Intent intent = new Intent();
				// Spaces become plus signs, so "sky ace" reaches Search as "sky+ace". Other
				// characters pass through unchanged.
				intent.putExtra("query", searchView.getQuery().toString().replace(" ", "+"));
				intent.setClass(MainActivity.this, Search.class);
				startActivity(intent);
				// Returning false also leaves the submit to the search view's own default
				// handling.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});
		// Returning true makes the inflated search item appear in the action bar.
		return true;
	}
}
