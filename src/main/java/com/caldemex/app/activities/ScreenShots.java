/*
 * Shows a game's two screenshots, passed as intent extras along with a starting position, in a
 * horizontally scrolling Gallery backed by GalleryAdapter and sized to the display; analytics
 * tracking starts and stops with the activity.
 */
package com.caldemex.app.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.Gallery;

import com.caldemex.app.Utils;
import com.caldemex.app.adapter.GalleryAdapter;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

public class ScreenShots extends Activity {

	Gallery gallery;
	int position = 0;
	String screenshot1, screenshot2;
	ArrayList<String> screenshots = new ArrayList<String>();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        gallery = new Gallery(getApplicationContext());
        // getExtras() must be non-null; position chooses the first image shown, 0 or 1 for the two
        // entries added below.
        position = getIntent().getExtras().getInt("position");
        screenshot1 = getIntent().getExtras().getString("screenshot1");
        screenshot2 = getIntent().getExtras().getString("screenshot2");
        
        screenshots.add(screenshot1);
        screenshots.add(screenshot2);
 
    	
    	DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int h = displaymetrics.heightPixels;
        int w = displaymetrics.widthPixels;

        // Tablets get half the screen width per item and phones the full width, both at half the
        // height: a 1280×800 tablet passes 640 and 400.
        if (Utils.isTablet(this)) {
        	gallery.setAdapter(new GalleryAdapter(this, screenshots, w/2, h/2));
        	
        } else {
        	gallery.setAdapter(new GalleryAdapter(this, screenshots, w, h/2));
        }
        
    	gallery.setSpacing(100);
    	gallery.setSelection(position);
    	setContentView(gallery);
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
}
