/*
 * Static helpers used by the screens. They save and read the download folder path in the app's
 * private preferences, pick API bases and a fixed colour, and test screen size. They also map
 * search labels to spinner positions or genre keys, and turn raw catalogue numbers into display
 * strings for sizes, downloads and ratings. Index lookups take the first match and fall back to 0,
 * and apart from preferences and the public system_name field nothing keeps state between calls.
 */
package com.caldemex.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class Utils {
	public static String system_name;

	/**
	 * Base of a catalogue API ("romcatalog" or "romsite"): the system property of that name when it
	 * is set, else the API's own host.
	 */
	public static String getApiBase(String api) {
		return System.getProperty(api, "https://api." + api + ".example");
	}

	/**
	 * Reads the folder path saved under "coolromfolder" in the app's private "com.caldemex.app"
	 * preferences. When the key was never set, the File is built from an empty path.
	 */
	public static File getCaldeMexFolder(Context context, SharedPreferences sharedPreferences) {     
		//check for coolromfolder
		SharedPreferences prefs = context.getSharedPreferences("com.caldemex.app", Activity.MODE_PRIVATE);
		String coolromfolder = prefs.getString("coolromfolder", "");

		return new File(coolromfolder);
	}

	/**
	 * Writes under the same key that getCaldeMexFolder reads; commit() saves synchronously, and
	 * its boolean success result is discarded here.
	 */
	public static void setCaldeMexFolder(SharedPreferences.Editor editor, String coolromfolder) {
		editor.putString("coolromfolder", coolromfolder);
		editor.commit();
	}
	
	public static int getColor() {
		String color = "#5685c4";
		return Color.parseColor(color);
	}

	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Matches gameCodes exactly, ignoring case, and returns the index of the first equal entry; a
	 * miss also returns 0, so it looks the same as a match at position 0.
	 */
	public static int getSystemIndexByString(String inSearchPhrase, String[] gameCodes){
		int index = 0;
		for (int i=0 ; i < gameCodes.length; i++) {
			if(inSearchPhrase.equalsIgnoreCase(gameCodes[i])) {
				index = i;
				break;
			}
		}
		return index;
	}
	
	/**
	 * Tests are case-sensitive substring checks made in the fixed order below, so the first genre
	 * found wins: "Action Adventure" gives 1, not 2. Genres map to 1 through 8, and any other
	 * text, including "Browse By Genre...", gives 0.
	 */
	public static int getGenreIndexByString(String inSearchPhrase) {
		int index = 0;		
		String action = "Action";
		String adventure = "Adventure";
		String fighting = "Fighting";
		String puzzle = "Puzzle";
		String racing = "Racing";
		String rpg = "RPG";
		String shooter = "Shooter";
		String sports = "Sports";
		
		if (inSearchPhrase.contains(action)) {
			index = 1;
		} else if (inSearchPhrase.contains(adventure)) {
			index = 2;
		} else if (inSearchPhrase.contains(fighting)) {
			index = 3;
		} else if (inSearchPhrase.contains(puzzle)) {
			index = 4;
		} else if (inSearchPhrase.contains(racing)) {
			index = 5;
		} else if (inSearchPhrase.contains(rpg)) {
			index = 6;
		} else if (inSearchPhrase.contains(shooter)) {
			index = 7;
		} else if (inSearchPhrase.contains(sports)) {
			index = 8;
		} 
		return index;
	}
	
	/**
	 * Unlike getSystemIndexByString, this checks whether each code occurs inside the phrase
	 * (case-sensitive) and returns the first hit; no hit returns 0.
	 */
	public static int getLetterIndexByString(String inSearchPhrase, String[] gameCodes){
		int index = 0;

		for (int i=0 ; i < gameCodes.length; i++) {
			if(inSearchPhrase.contains(gameCodes[i])) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Accepts whatever Double.parseDouble accepts, such as "1e3", "NaN" or " 5 " with spaces; a
	 * null str throws NullPointerException, which this catch does not handle.
	 */
	public static boolean isNumeric(String str)
	{
		boolean check = true;
		try
		{
			Double.parseDouble(str);
		}
		catch(NumberFormatException nfe)
		{
			check = false;
		}
		return check;
	}

	public static String getAssetToString(Context context, String filename) {
		String output = "";
		try {
			InputStream is = context.getResources().getAssets().open(filename);

			// Read to the end, as available() and one read may stop short of it.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];

			for (int read; (read = is.read(buffer)) != -1;) {
				bytes.write(buffer, 0, read);
			}

			is.close();
			// Decodes with the platform default charset; on IOException the stack trace is printed
			// and the empty string is returned.
			output = new String(bytes.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return output;
	}

	/**
	 * Uses the same first-match order as getGenreIndexByString but yields a lowercase key; the
	 * "Browse By Genre..." prompt maps to "action", and any other text returns null.
	 */
	public static String getGenreShortName(String inSearchPhrase) {
		String result = null;	
		String action = "Action";
		String adventure = "Adventure";
		String fighting = "Fighting";
		String puzzle = "Puzzle";
		String racing = "Racing";
		String rpg = "RPG";
		String shooter = "Shooter";
		String sports = "Sports";
		String browse = "Browse By Genre...";
		
		if (inSearchPhrase.contains(action)) {
			result = "action";
		} else if (inSearchPhrase.contains(adventure)) {
			result = "adventure";
		} else if (inSearchPhrase.contains(fighting)) {
			result = "fighting";
		} else if (inSearchPhrase.contains(puzzle)) {
			result = "puzzle";
		} else if (inSearchPhrase.contains(racing)) {
			result = "racing";
		} else if (inSearchPhrase.contains(rpg)) {
			result = "rpg";
		} else if (inSearchPhrase.contains(shooter)) {
			result = "shooter";
		} else if (inSearchPhrase.contains(sports)) {
			result = "sports";
		} else if (inSearchPhrase.contains(browse)) {
			result = "action";
		} 
		return result;
	}

	public static String getRomSize(long size) {

		if(size <= 0) return "0";
		String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
		// Counts whole 1024 steps in size: 1536 gives log10(1536)/log10(1024) ≈ 1.06, truncated to
		// 1, so it prints "1.50 KB", while 1023 gives 0 and "1,023.00 B".
		int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
		return new DecimalFormat("#,##0.00").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}

	/**
	 * Prints any decimal text with grouping and no fraction: "1234567" becomes "1,234,567", and
	 * "1234.6" rounds half-even to "1,235"; separators follow the default locale, and non-numeric
	 * text throws NumberFormatException.
	 */
	public static String formatDownloads(String downloads) {
		//Get the number

		double n = Double.parseDouble(downloads);

		//Format the number
		DecimalFormat df=new DecimalFormat("#,###");

		return df.format(n);
	}

	public static String getRating(float votes) {
		String rating = "";

		double n = Math.round(votes*100.0)/100.0; 
		DecimalFormat df = new DecimalFormat("###.##");

		// Pads to two decimals by string length. 3.5 formats as "3.5" (length 3) and
		// "0" is added, giving "3.50". 4 becomes "4.00". 3.46 is left unchanged.
		if ((df.format(n)).length() == 3) {
			rating = df.format(n) + "0";
		} else if ((df.format(n)).length() == 1) {
			rating = df.format(n) + ".00";
		} else {
			rating = df.format(n);
		}
		return rating;
	}

	/**
	 * Snaps a score to a half step by reading the digit after the point in its string form: 3.8 or
	 * 3.9 gives 1 + 3.0 = 4.0, 3.3 to 3.7 give 3.5, and 3.1 or 3.2 give 3.0. Only the first
	 * character is taken as the whole part, and text containing ".0", such as 3.05, is returned
	 * unchanged.
	 */
	public static float getRightRating(float n) {
		float result = 0;
		String input = String.valueOf(n);

		if (input.contains(".0")) {
			result = n;
		} else if (input.contains(".8") || input.contains(".9")) {
			result = 1 + Float.parseFloat(String.valueOf(input.charAt(0)) + ".0");
		} else if (input.contains(".3")||input.contains(".4")||input.contains(".5")||input.contains(".6")||input.contains(".7")) {
			result = Float.parseFloat(String.valueOf(input.charAt(0)) + ".5");
		} else if (input.contains(".1")||input.contains(".2")) {
			result = Float.parseFloat(String.valueOf(input.charAt(0)) + ".0");
		}

		return result;
	}

	/**
	 * Keeps each string only when no earlier entry equals it, so order is preserved: [a, b, a, c]
	 * gives [a, b, c]. The nested scan makes the cost grow with the square of the list size.
	 */
	public static ArrayList<String> removeDuplicates(ArrayList<String> inArray) {
		ArrayList<String> outArray = new ArrayList<String>();
		String testString;
		boolean doAdd = true;

		for (int i=0; i < inArray.size(); i++) {
			testString = inArray.get(i);
			// only earlier entries are compared, so the first occurrence is kept
			for (int j=0; j<inArray.size() && i != j; j++) {
				if (inArray.get(j).equals(testString)) {
					doAdd = false;
					break;
				}
			}                
			if (doAdd) {
				outArray.add(testString);
			} else {
				doAdd= true;
			}
		}
		return outArray;
	}    

}
