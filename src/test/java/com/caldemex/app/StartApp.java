/*
 * Drives the activity set up by AppTestBase until the system spinner on the toplist page has an
 * adapter. It then draws the whole decor view into a bitmap, saves that as a PNG and walks the
 * view tree to print the texts that are showing.
 */
package com.caldemex.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command (not part of the test run): starts the catalogue stand-in on the
 * sample data and the app against it, leaves a picture of the first screen in target/start.png
 * and prints the texts it shows.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		View screen = main.getWindow().getDecorView();
		waitFor(() -> ((android.widget.Spinner) page(R.id.toplist).findViewById(R.id.spnSystem)).getAdapter() != null);
		settle();
		// The bitmap takes the decor view's laid-out size, and createBitmap throws if the width or
		// height is zero.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("The first screen shows (picture: target/start.png):");
		printTexts(screen);
	}

	/**
	 * Walks the tree depth first in child order. A TextView is printed only when part of it is on
	 * screen and its text is non-empty, and since the loop's instanceof test fails for plain
	 * views, those leaves end the recursion.
	 */
	static void printTexts(View view) {
		if (view instanceof TextView && view.getGlobalVisibleRect(new android.graphics.Rect()) && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			printTexts(((ViewGroup) view).getChildAt(i));
		}
	}
}
