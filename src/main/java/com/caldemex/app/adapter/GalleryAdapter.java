/*
 * Supplies one image view per screenshot address for a Gallery, loading each through the shared
 * Universal Image Loader instance. The constructor configures that loader, with an unlimited disc
 * cache in a Screenshots folder and a memory cache size of 1, so it must run before getView. Each
 * view is stretched to the width and height given to the constructor.
 */
package com.caldemex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.caldemex.app.Utils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter {

	/**
	 * getInstance returns the one loader shared across the process, so the init call below
	 * configures it for every user.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	private Context ctx;
	private ArrayList<String> screenshots;
	int mwidth, mheight;

	public GalleryAdapter(Context c, ArrayList<String> screens, int width,
			int height) {

		ImageLoaderConfiguration.Builder configuration = new ImageLoaderConfiguration.Builder(c);

		// Downloaded screenshots go to a Screenshots folder under the CaldeMex folder, with no size
		// limit on disc.
		File cacheFolder = new File(Utils.getCaldeMexFolder(c,
				c.getSharedPreferences("com.caldemex.app", Context.MODE_PRIVATE)).getAbsolutePath()
				+ "/Screenshots");

		configuration.memoryCacheSize(1);
		configuration.discCache(new UnlimitedDiscCache(cacheFolder));

		imageLoader.init(configuration.build());
		ctx = c;

		screenshots = screens;
		mheight = height;
		mwidth = width;
	}

	public int getCount() {
		return screenshots.size();
	}

	public Object getItem(int position) {
		// Returns the position itself, not the screenshot address.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv = new ImageView(ctx);

		// The memory cache is emptied before each load, so at most the image being shown is held
		// there.
		imageLoader.clearMemoryCache();
		imageLoader.displayImage(screenshots.get(position), iv);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setLayoutParams(new Gallery.LayoutParams(mwidth, mheight));
		return iv;
	}
}
