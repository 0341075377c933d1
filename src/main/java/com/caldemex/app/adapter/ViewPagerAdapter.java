/*
 * Supplies three fragment pages to a ViewPager: emulators at position 0, ROMs at 1 and the
 * tutorial at 2, each built new when the pager asks for it.
 */
package com.caldemex.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.actionbarsherlock.app.SherlockFragment;
import com.caldemex.app.fragments.Emulators;
import com.caldemex.app.fragments.Roms;
import com.caldemex.app.fragments.Tutorial;

public class ViewPagerAdapter extends FragmentPagerAdapter {

	final int PAGE_COUNT = 3;

	public ViewPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		SherlockFragment fragment = null;

		// A position outside 0 to 2 would return null; PAGE_COUNT keeps the pager within range.
		switch (position) {
		case 0:
			fragment = new Emulators();
			break;
		case 1:
			fragment = new Roms();
			break;
		case 2:
			fragment = new Tutorial();
			break;
		}

		return fragment;
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}
}
