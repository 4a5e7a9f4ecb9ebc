/*
 * Drives tones through PlaybackEngine, with the frequency and mute state taken from Preferences.
 */
package com.solnovia.morsecode.util;

import android.content.Context;

public class Sound {

	public static void initializeSound(Context context) {
		PlaybackEngine.create(context);
		PlaybackEngine.setFrequency(Preferences.getInt(context, Preferences.FREQUENCY));
	}
	
	public static void setSoundFreq(int frequency) {
		PlaybackEngine.setFrequency(frequency);
	}
	
	public static void playSound(Context context) {
		// When muted this returns before create; otherwise create runs again before each tone
		// starts.
		if(Preferences.getBoolean(context, Preferences.MUTE)) return;
		PlaybackEngine.create(context);
		PlaybackEngine.setToneOn(true);
	}
	
	public static void stopSound() {
		PlaybackEngine.setToneOn(false);
	}
	
	public static void releaseSound() {
		PlaybackEngine.delete();
	}
}
