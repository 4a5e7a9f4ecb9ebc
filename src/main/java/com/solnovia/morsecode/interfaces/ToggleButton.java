/*
 * Callbacks for hint changes, new-letter picks and image-button toggle updates.
 */
package com.solnovia.morsecode.interfaces;

import android.widget.ImageButton;

public interface ToggleButton {
	boolean sendHintUpdate(int hintChange);
	void pickNewLetter();
	void sendToggleUpdate(ImageButton imageButton);
}
