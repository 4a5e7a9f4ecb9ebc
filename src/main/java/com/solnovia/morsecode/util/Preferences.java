/*
 * Stores all app settings as strings in one private SharedPreferences file and converts them to
 * booleans and ints on read. initializePreferences runs at startup: it probes a stored int,
 * defaults the learning-instructions flag, and credits daily hints from the last-login day; any
 * parse failure, including the empty LAST_LOGIN of a first run, falls into the catch that writes
 * every default. The public getters and setters all go through read and write on the same file, so
 * other code shares keys through the constants.
 */
package com.solnovia.morsecode.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

public class Preferences {

	private static final String GLOBAL_SETTINGS = "GLOBAL_SETTINGS";
	public static final String LAST_LOGIN = "LAST_LOGIN";
	public static final String HINT_PREF = "HINT_PREF";
	public static final String TOGGLE_GUESS_CODE = "TOGGLE_GUESS_CODE";
	public static final String SHOW_STATS_CHECKBOX = "SHOW_STATS_CHECKBOX";
	public static final String LETTERS_SELECTED = "lettersSelectedState";
	public static final String NUMBERS_SELECTED = "numbersSelectedState";
	public static final String PROBABILITY_SELECTED = "probabilitySelectedState";
	public static final String UNIT_SPEED_PROGRESS_STATE = "unitSpeedState";
	public static final String FREQUENCY_PROGRESS_STATE = "freqState";
	public static final String SWITCH = "switchSelectedState";
	public static final String MUTE = "mute";
	public static final String UNIT_SPEED = "UNIT_SPEED";
	public static final String FREQUENCY = "FREQUENCY";
	public static final String LEARNING_INSTRUCTIONS_STATE = "learningInstructionsState";
	
	/**
	 * Hints credited once per new login day or new year, not per elapsed day.
	 */
	private static final int DAILY_HINTS = 10;

	public static void initializePreferences(Context context) {

		try {
			// A stored value that is not an integer makes parseInt throw here, sending control to
			// the default-writing catch; an empty one reads as 0 and does not.
			getInt(context, UNIT_SPEED_PROGRESS_STATE);
			if(read(context, LEARNING_INSTRUCTIONS_STATE, GLOBAL_SETTINGS).equals("")) write(context, LEARNING_INSTRUCTIONS_STATE, "true", GLOBAL_SETTINGS);
			updateHintsFromLogin(context);
		}catch(Exception e) {
			// Missing or unparsable stored values: write the defaults
			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int dayOfYear = c.get(Calendar.DAY_OF_YEAR);

			write(context, TOGGLE_GUESS_CODE, "true", GLOBAL_SETTINGS);
			write(context, MUTE, "false", GLOBAL_SETTINGS);
			write(context, LAST_LOGIN, year + "-" + dayOfYear, GLOBAL_SETTINGS);
			write(context, HINT_PREF, "30", GLOBAL_SETTINGS);
			write(context, LETTERS_SELECTED, "true", GLOBAL_SETTINGS);
			write(context, NUMBERS_SELECTED, "false", GLOBAL_SETTINGS);
			write(context, PROBABILITY_SELECTED, "true", GLOBAL_SETTINGS);
			write(context, UNIT_SPEED_PROGRESS_STATE, "10", GLOBAL_SETTINGS);
			write(context, FREQUENCY_PROGRESS_STATE, "0", GLOBAL_SETTINGS);
			write(context, SWITCH, "", GLOBAL_SETTINGS);
			write(context, UNIT_SPEED, "100", GLOBAL_SETTINGS);
			write(context, FREQUENCY, "440", GLOBAL_SETTINGS);
			write(context, SHOW_STATS_CHECKBOX, "true", GLOBAL_SETTINGS);
			write(context, LEARNING_INSTRUCTIONS_STATE, "true", GLOBAL_SETTINGS);
		}
	}

	private static void updateHintsFromLogin(Context context) {
		// Last login is stored as "year-dayOfYear"
		String date = read(context, LAST_LOGIN, GLOBAL_SETTINGS);

		// A missing LAST_LOGIN reads as "", whose split yields one empty part, so parseInt throws
		// and the caller writes the defaults.
		int year = Integer.parseInt(date.split("-")[0]);
		int dayOfYear = Integer.parseInt(date.split("-")[1]);

		Calendar c = Calendar.getInstance();
		int currentYear = c.get(Calendar.YEAR);
		int currentDayOfYear = c.get(Calendar.DAY_OF_YEAR);

		if(currentYear == year) {
			// Example: last login on day 45 and today day 50 of the same year adds 10 hints once,
			// not 50.
			if(currentDayOfYear > dayOfYear) {
				addHints(context, DAILY_HINTS);
			}else {
				// On the same day the difference is 0, so nothing is added; a negative hint count
				// is then raised by 10.
				addHints(context, (currentDayOfYear - dayOfYear) * DAILY_HINTS);
				if(getInt(context, HINT_PREF) < 0) addHints(context, DAILY_HINTS);
			}
		}else if(currentYear > year) {
			addHints(context, DAILY_HINTS);
		}

		// Recording today means a second start on the same day adds no more hints.
		write(context, LAST_LOGIN, currentYear + "-" + currentDayOfYear, GLOBAL_SETTINGS);
	}

	private static String read(Context context, String key, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, "");
	}

	private static void write(Context context, String key, String value, String name) {
		SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		// apply() updates the in-memory values at once and writes to disk in the background, so an
		// immediate read sees the new value.
		editor.apply();
	}

	public static boolean getBoolean(Context context, String key) {
		// Only "true" in any letter case gives true; a missing key reads as "" and gives false.
		return Boolean.parseBoolean(read(context, key, GLOBAL_SETTINGS));
	}

	public static int getInt(Context context, String key) {
		String intString = read(context, key, GLOBAL_SETTINGS);
		// A missing key gives 0; any other non-numeric text throws NumberFormatException.
		if( intString.length() == 0 ) return 0;
		return Integer.parseInt(intString);
	}

	public static void setBoolean(Context context, String key, boolean value) {
		write(context, key, String.valueOf(value), GLOBAL_SETTINGS);
	}

	public static void setInt(Context context, String key, int value) {
		write(context, key, String.valueOf(value), GLOBAL_SETTINGS);
	}

	public static String getString(Context context, String key) {
		return read(context, key, GLOBAL_SETTINGS);
	}

	public static void setString(Context context, String key, String value) {
		write(context, key, value, GLOBAL_SETTINGS);
	}

	public static void addHints( Context context, int amount ) {
		String val = read(context, HINT_PREF, GLOBAL_SETTINGS);
		if(val.length() == 0) val = String.valueOf(amount);
		int hints = Integer.parseInt(val);
		hints += amount;
		write(context, HINT_PREF, String.valueOf(hints), GLOBAL_SETTINGS);
	}

	public static boolean isProbabilityMode(Context context) {
		return Boolean.parseBoolean( read(context, PROBABILITY_SELECTED, GLOBAL_SETTINGS));
	}

	public static boolean isSupportedLetter(Context context, String letter) {

		boolean lettersSelected = Boolean.parseBoolean( read(context, LETTERS_SELECTED, GLOBAL_SETTINGS));
		boolean numbersSelected = Boolean.parseBoolean( read(context, NUMBERS_SELECTED, GLOBAL_SETTINGS));

		// matches() needs the whole string to match, so only a single character passes; for
		// example "A" needs letters selected, "7" needs numbers selected, and "AB" is always
		// false.
		return (letter.matches("[a-zA-Z]") && lettersSelected) || (letter.matches("[0-9]") && numbersSelected);
	}
}
