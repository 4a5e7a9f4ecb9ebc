/*
 * Keeps a plain-text field and a Morse field in step, translating whichever one the user edits
 * into the other and saving both to preferences on each change. Morse is typed on an on-screen
 * keyboard of dot, dash, gap and delete keys that edits at the cursor. A text file can also be
 * loaded, and its contents go to the field whose alphabet they fit. The Morse field can be played
 * as vibration, beeps or camera flash, one character per timer step. Shared flags allow only one
 * of these to run at a time, a second press stops it, and pausing the activity stops all of them.
 * Back first hides the keyboard, and while output runs it needs a second press within two seconds.
 */
package com.solnovia.morsecode;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solnovia.morsecode.util.Preferences;
import com.solnovia.morsecode.util.Sound;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TranslateActivity extends AppCompatActivity {
    /**
     * Floor in milliseconds for one flash unit; flashForText raises any smaller UNIT_SPEED
     * preference to this value, so a flashed dash lasts at least 750 ms.
     */
    private static final int FLASH_MIN_UNIT_SPEED = 250;
    /**
     * Codes that onKey compares against the primary codes sent by the keys of the keys_layout
     * keyboard; KEY_SPACE adds a two-space gap and KEY_WORD_SPACE a seven-space gap.
     */
    private static final int KEY_DONE = -1;
    private static final int KEY_SPACE = 32;
    private static final int KEY_DOT = 1;
    private static final int KEY_DASH = 2;
    private static final int KEY_DELETE = -5;
    private static final int KEY_WORD_SPACE = 100;
    /**
     * Request code passed with the camera permission request that FlashClickListener makes.
     */
    private static final int CAMERA_REQUEST = 1;
    /**
     * Preference keys under which both fields' contents are stored after each edit and read back
     * in onCreate.
     */
    public static final String PLAIN_TEXT_KEY = "PLAIN_TEXT_PREFERENCE";
    public static final String MORSE_CODE_KEY = "MORSE_CODE_PREFERENCE";
    /**
     * Limit in characters on text read from a file; the read loop stops with a toast once the
     * joined lines exceed it.
     */
    private long maxFileSize = 100 * 1024; // 100 KiloByte
    private EditText textInput;
    private EditText morseCodeTextInput;
    /**
     * Request code that onActivityResult matches to recognise the document picker's reply.
     */
    private static final int READ_REQUEST_CODE = 42;
    private KeyboardView mKeyboardView;
    /**
     * Flags shared by the three playback listeners: each listener refuses to start while another's
     * flag is set, and clearing a flag makes that sequence end at its next timer step.
     */
    private boolean isFlashing = false;
    private boolean isVibrating = false;
    private boolean isPlaying = false;
    /**
     * Set by the first back press during playback and cleared by a handler 2000 ms later; a second
     * press while it is still set leaves the screen.
     */
    boolean isBackPending = false;

    static {
        // Lets AppCompat load vector drawables from resources, such as the button backgrounds that
        // the playback listeners swap, on older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sound is released here and set up again in onResume.
        Sound.releaseSound();
        // Clearing the flags stops any running sequence: its next timer step sees the flag off and
        // resets its button, and for flash that step has already released the camera.
        isPlaying = false;
        isFlashing = false;
        isVibrating = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Sound.initializeSound(TranslateActivity.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translate);
        // Sound is set up here as well as in onResume.
        Sound.initializeSound(TranslateActivity.this);

        textInput = findViewById(R.id.plain_text_input);
        morseCodeTextInput = findViewById(R.id.morse_code_input);
        // Saved text is restored before the watchers are attached, so restoring it does not
        // trigger a translation or a save.
        morseCodeTextInput.setText(Preferences.getString(CustomAppForPref.appContext, MORSE_CODE_KEY));
        textInput.setText(Preferences.getString(CustomAppForPref.appContext, PLAIN_TEXT_KEY));

        // Each watcher acts only while its own field has focus. The setText it makes on the other
        // field fires that field's watcher, which then does nothing, so the two never feed each
        // other in a loop.
        textInput.addTextChangedListener(new PlainTextWatcher());
        morseCodeTextInput.addTextChangedListener(new MorseCodeWatcher());


        // setShowSoftInputOnFocus needs Lollipop, so the custom Morse keyboard is wired only
        // there; on older versions these listeners are not set and showMorseKeyboard is never
        // called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            morseCodeTextInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Gaining focus shows the custom keyboard; losing it hides and disables the
                    // keyboard.
                    if (morseCodeTextInput.hasFocus()) {
                        showMorseKeyboard(v);
                    } else {
                        mKeyboardView.setVisibility(View.GONE);
                        mKeyboardView.setEnabled(false);
                    }
                }
            });

            // The click handler covers taps on a field that already has focus, where no focus
            // change fires.
            morseCodeTextInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMorseKeyboard(v);
                }
            });

        }

        Button copyTextButton = findViewById(R.id.copy_text_button);
        Button copyMorseCodeButton = findViewById(R.id.copy_morse_button);

        Button clearButton = findViewById(R.id.clear_button);

        Button flashButton = findViewById(R.id.flash_button);
        Button soundButton = findViewById(R.id.sound_button);
        Button vibrateButton = findViewById(R.id.vibrate_button);

        Button loadFileButton = findViewById(R.id.load_file_button);


        loadFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the system document picker for one openable text file; the chosen file
                // arrives in onActivityResult under READ_REQUEST_CODE.
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("text/plain");
                startActivityForResult(intent, READ_REQUEST_CODE);
            }
        });


        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the fields triggers a watcher only for the field that has focus, so
                // both empty values are saved explicitly afterwards.
                textInput.setText("");
                morseCodeTextInput.setText("");
                saveTextToPreferences(CustomAppForPref.appContext, textInput.getText().toString(), morseCodeTextInput.getText().toString());
            }
        });

        copyTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The text is trimmed of leading and trailing whitespace before it goes on the
                // clipboard.
                ClipData clip = ClipData.newPlainText("copy", textInput.getText().toString().trim());
                Toast.makeText(CustomAppForPref.appContext, R.string.text_copied, Toast.LENGTH_SHORT).show();
                clipboard.setPrimaryClip(clip);
            }
        });

        copyMorseCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("copy", morseCodeTextInput.getText().toString().trim());
                Toast.makeText(CustomAppForPref.appContext, R.string.code_copied, Toast.LENGTH_SHORT).show();
                clipboard.setPrimaryClip(clip);
            }
        });


        // The three output listeners share the activity's flags, so only one of flash, sound or
        // vibration runs at a time.
        flashButton.setOnClickListener(new FlashClickListener());

        soundButton.setOnClickListener(new BeepClickListener());

        vibrateButton.setOnClickListener(new VibrateClickListener());
        // end button events

        //The Keyboard
        Keyboard mKeyboard = new Keyboard(this, R.xml.keys_layout);

        //Lookup the KeyboardView
        mKeyboardView = findViewById(R.id.keyboard_view);

        //Attach our keyboard
        mKeyboardView.setKeyboard(mKeyboard);

        //Do not show the preview balloons
        mKeyboardView.setPreviewEnabled(false);

        //Install the key handler
        mKeyboardView.setOnKeyboardActionListener(new KeyboardActionHandler());


    }

    /**
     * Hides the system soft keyboard for the tapped field, shows the custom one in its place and
     * stops the field from raising the system keyboard on later focus.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showMorseKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context
                .INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        mKeyboardView.setVisibility(View.VISIBLE);
        mKeyboardView.setEnabled(true);
        morseCodeTextInput.setShowSoftInputOnFocus(false);
    }


    /**
     * Both values are written together so that the stored pair matches what the two fields show.
     */
    private static void saveTextToPreferences(Context context, String plainText, String codeText) {
        Preferences.setString(context, PLAIN_TEXT_KEY, plainText);
        Preferences.setString(context, MORSE_CODE_KEY, codeText);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {

        // Only successful replies to the picker request are handled; a cancelled pick does
        // nothing.
        if (requestCode == READ_REQUEST_CODE && resultCode == RESULT_OK) {
            Uri uri = null;
            if (resultData != null) {
                uri = resultData.getData();
                // try-with-resources closes the reader and the stream on every path, including the
                // early returns for oversized files.
                try (InputStream inputStream = getContentResolver().openInputStream(uri);
                     BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
                    StringBuilder builder = new StringBuilder();

                    String line;
                    String lineBreak = "";

                    // The first size check uses whole kilobytes of what the stream reports as
                    // available: 102400 bytes gives 100 and passes, while 103424 gives 101 and is
                    // refused.
                    if (inputStream.available() / 1024 > 100) {
                        Toast.makeText(getApplicationContext(), getString(R.string.max_file_size), Toast.LENGTH_LONG).show();
                        return;
                    }
                    while ((line = reader.readLine()) != null) {
                        // readLine strips line terminators, so a break is put back between lines:
                        // "ab\ncd" stays "ab\ncd".
                        builder.append(lineBreak).append(line);
                        lineBreak = "\n";
                        if (builder.length() > maxFileSize) {
                            Toast.makeText(this, R.string.max_file_size, Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    // Any character other than a dot, dash, space or line break marks the file as
                    // plain text, so "SOS" goes to the text field and "... ---" to the Morse
                    // field; (?s) lets the dot match across line breaks.
                    if (builder.toString().matches("(?s).*[^.\\- \\n].*")) { // Has plain text
                        // Focus moves before setText so that this field's watcher runs, fills the
                        // other field with the translation and saves both.
                        textInput.requestFocus();
                        // Only letters, digits, spaces and line breaks are kept, so "Hi, there!"
                        // becomes "Hi there".
                        textInput.setText(builder.toString().replaceAll("[^a-zA-Z0-9\\n ]", ""));
                    } else {
                        // Focus moves first so MorseCodeWatcher translates the result; two lines
                        // "..." and "---" end up as "...       ---".
                        morseCodeTextInput.requestFocus();
                        // A line break becomes a word gap, so the lines' words stay apart.
                        morseCodeTextInput.setText(builder.toString().replace("\n", "       ").replaceAll("[^.\\- ]", ""));
                    }

                } catch (FileNotFoundException e) {
                    // A missing file, a memory error and a read error each show a toast, and the
                    // fields keep their previous contents.
                    Toast.makeText(this, R.string.file_not_found_toast_text, Toast.LENGTH_LONG).show();
                } catch (OutOfMemoryError e) {
                    Toast.makeText(this, R.string.max_file_size, Toast.LENGTH_LONG).show();
                } catch (IOException e) {
                    Toast.makeText(this, R.string.invalid_file_toast_text, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Turns the user's plain-text edits into Morse and saves both fields.
     */
    private class PlainTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (textInput.hasFocus()) {
                // The text is upper-cased before it goes to Translator.textToCode. The Morse field
                // lacks focus, so its watcher ignores the change.
                morseCodeTextInput.setText(Translator.textToCode(s.toString().toUpperCase(), 3, 7));
                saveTextToPreferences(CustomAppForPref.appContext, textInput.getText().toString(), morseCodeTextInput.getText().toString());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Turns the user's Morse edits into plain text and saves both fields.
     */
    private class MorseCodeWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (morseCodeTextInput.hasFocus()) {
                // The translation is trimmed before it is shown, so leading or trailing gaps leave
                // no outer spaces in the text field.
                textInput.setText(Translator.codeToText(s.toString().toUpperCase()).trim());
                saveTextToPreferences(CustomAppForPref.appContext, textInput.getText().toString(), morseCodeTextInput.getText().toString());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Vibrates the Morse field's content one character per timer step.
     */
    private class VibrateClickListener implements View.OnClickListener {
        Button vibrateButton;
        CountDownTimer timer;

        @Override
        public void onClick(View view) {
            // A click does nothing while sound or flash is running.
            if (isFlashing || isPlaying) {
                return;
            }
            Vibrator vibrator = (Vibrator) TranslateActivity.this.getSystemService(Context.VIBRATOR_SERVICE);

            vibrateButton = (Button) view;
            // A second click clears the flag and ends the pending step now, so the sequence stops
            // before another can start.
            if (isVibrating) {
                isVibrating = false;
                vibrateButton.setBackground(getResources().getDrawable(R.drawable.ic_vibration_on));
                timer.cancel();
                timer.onFinish();
            } else {
                isVibrating = true;
                vibrateButton.setBackground(getResources().getDrawable(R.drawable.ic_vibration_off));
                vibrateForText(morseCodeTextInput.getText().toString(), vibrator);
            }
        }

        /**
         * Handles the first character, then schedules itself on the rest through the timer, so n
         * characters take n steps. With UNIT_SPEED 100, ". -" runs a 100 ms buzz, a 100 ms pause
         * for the space and a 300 ms buzz, and then the empty remainder resets the flag and the
         * button.
         */
        private void vibrateForText(final String text, final Vibrator vibrator) {
            // The preference is read again at each step, so a speed change applies from the next
            // character.
            int unitSpeed = Preferences.getInt(CustomAppForPref.appContext, "UNIT_SPEED");

            // Stops on empty text or when the flag was cleared by a second click or by onPause;
            // either way the button shows its idle icon again.
            if (text.length() == 0 || !isVibrating) {
                isVibrating = false;
                vibrateButton.setBackground(getResources().getDrawable(R.drawable.ic_vibration_on));
                return;
            }
            char currentChar = text.charAt(0);
            if (currentChar == '-') {
                unitSpeed *= 3;
                // The buzz lasts exactly as long as the timer, so the gaps between symbols come
                // from the spaces in the text.
                vibrator.vibrate(unitSpeed);
            } else if (currentChar == '.') {
                vibrator.vibrate(unitSpeed);
            }

            // The interval equals the duration, so onTick does nothing of use and onFinish alone
            // drives the next step.
            timer = new CountDownTimer(unitSpeed, unitSpeed) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    vibrateForText(text.substring(1), vibrator);
                }
            }.start();
        }
    }

    /**
     * Beeps the Morse field's content one character per timer step.
     */
    private class BeepClickListener implements View.OnClickListener {
        Button soundButton;
        CountDownTimer timer;
        @Override
        public void onClick(View view) {

            // While the mute preference is set, a toast is shown and nothing plays.
            if (Preferences.getBoolean(CustomAppForPref.appContext, "mute")) {
                Toast.makeText(getApplicationContext(), R.string.is_muted_toast, Toast.LENGTH_SHORT).show();
                return;
            } else if (isFlashing || isVibrating) {
                return;
            }
            soundButton = (Button) view;
            if (isPlaying) {
                isPlaying = false;
                soundButton.setBackground(getResources().getDrawable(R.drawable.ic_volume_on));
                // The pending step ends now, so this run stops before another can start.
                timer.cancel();
                timer.onFinish();
            } else {
                soundButton.setBackground(getResources().getDrawable(R.drawable.ic_volume_off));
                isPlaying = true;
                playForText(morseCodeTextInput.getText().toString());
            }
        }

        /**
         * Uses the same step scheme as vibrateForText: each character sounds or pauses for one
         * unit, or three for a dash, and the timer's finish stops the sound and recurses on the
         * remainder.
         */
        private void playForText(final String text) { // Recursive

            int unitSpeed = Preferences.getInt(CustomAppForPref.appContext, "UNIT_SPEED");
            if (text.length() == 0 || !isPlaying) {
                isPlaying = false;
                soundButton.setBackground(getResources().getDrawable(R.drawable.ic_volume_on));
                return;
            }
            char currentChar = text.charAt(0);
            if (currentChar == '-') {
                unitSpeed *= 3;
                Sound.playSound(TranslateActivity.this);
            } else if (currentChar == '.') {
                Sound.playSound(TranslateActivity.this);
            }

            timer = new CountDownTimer(unitSpeed, unitSpeed) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // Sound stops at the end of every step, so a beep lasts exactly one or three
                    // units.
                    Sound.stopSound();
                    playForText(text.substring(1));
                }
            }.start();
        }
    }

    /**
     * Flashes the camera light for the Morse field's content, one character per timer step.
     */
    private class FlashClickListener implements View.OnClickListener {
        Button flashButton;
        Camera camera;
        SurfaceTexture previewTexture;
        CountDownTimer timer;

        @Override
        public void onClick(View view) {
            // Without the camera permission a click shows a toast and asks for it instead of
            // starting, so the user must press again after granting it.
            if (isVibrating || isPlaying) {
                return;
            } else if (ContextCompat.checkSelfPermission(TranslateActivity.this,
                    Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(TranslateActivity.this, R.string.camera_permission_reason, Toast.LENGTH_LONG).show();
                ActivityCompat.requestPermissions(TranslateActivity.this,
                        new String[]{Manifest.permission.CAMERA},
                        CAMERA_REQUEST);
            } else {
                flashButton = (Button) view;
                if (isFlashing) { // If it interrupt flash
                    isFlashing = false;
                    flashButton.setBackground(getResources().getDrawable(R.drawable.ic_flash_on));
                    // The pending step ends now and releases the camera before another run opens it.
                    timer.cancel();
                    timer.onFinish();
                } else {
                    flashButton.setBackground(getResources().getDrawable(R.drawable.ic_flash_off));
                    isFlashing = true;
                    flashForText(morseCodeTextInput.getText().toString());
                }
            }
        }

        /**
         * Opens the camera afresh on each step with torch flash mode and a preview texture.
         * previewTexture is created once and reused across steps, and a failure in
         * setPreviewTexture is ignored.
         */
        private void initCamera() {
            camera = Camera.open();
            if (camera == null) {
                Toast.makeText(TranslateActivity.this, R.string.cannot_open_camera_text, Toast.LENGTH_SHORT).show();
                return; // Couldn't open the camera
            }
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
            if (previewTexture == null) previewTexture = new SurfaceTexture(0);
            try {
                camera.setPreviewTexture(previewTexture);
            } catch (Exception ignore) {
            }
        }

        /**
         * Each step opens the camera, and its timer's finish stops the preview and releases the
         * camera, so the camera is held for one character at a time. With UNIT_SPEED 100 the unit
         * is raised to 250: a dot lights for 250 ms, a dash for 750 ms, and a space stays dark for
         * 250 ms.
         */
        private void flashForText(final String text) { // recursive
            int unitSpeed = Preferences.getInt(CustomAppForPref.appContext, "UNIT_SPEED");
            if (unitSpeed < FLASH_MIN_UNIT_SPEED) {
                unitSpeed = FLASH_MIN_UNIT_SPEED; // 250 is minimum
            }
            if (text.length() == 0 || !isFlashing) {
                isFlashing = false;
                flashButton.setBackground(getResources().getDrawable(R.drawable.ic_flash_on));
                return;
            }

            initCamera();
            // If the camera could not be opened, the run ends and the button is reset.
            if (camera == null) {
                isFlashing = false;
                flashButton.setBackground(getResources().getDrawable(R.drawable.ic_flash_on));
                return;
            }

            char currentChar = text.charAt(0);
            if (currentChar == '-') {
                unitSpeed *= 3;
                // The light follows the preview: it starts here for a dot or dash and stops in
                // onFinish, and for other characters the preview never starts.
                camera.startPreview();
            } else if (currentChar == '.') {
                camera.startPreview();
            }

            timer = new CountDownTimer(unitSpeed, unitSpeed) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    if (camera != null) {
                        camera.stopPreview();
                        camera.release();
                        camera = null;
                    }
                    flashForText(text.substring(1));
                }
            }.start();
        }
    }

    /**
     * Turns the custom keyboard's keys into edits of the Morse field; the other callbacks are left
     * empty.
     */
    private class KeyboardActionHandler implements KeyboardView.OnKeyboardActionListener {
        @Override
        public void onPress(int primaryCode) {
        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            // Done moves focus to the plain-text field, and the Morse field's focus listener then
            // hides the custom keyboard.
            if (primaryCode == KEY_DONE) {
                textInput.requestFocus();
            } else if (primaryCode == KEY_SPACE || primaryCode == KEY_WORD_SPACE) {
                // A letter gap adds two spaces and a word gap adds seven.
                String appendText = primaryCode == KEY_SPACE ? "  " : "       ";
                appendMorseCode(appendText);
            } else if (primaryCode == KEY_DOT || primaryCode == KEY_DASH) {
                // Each symbol carries a trailing space.
                String appendText = primaryCode == KEY_DOT ? ". " : "- ";
                appendMorseCode(appendText);
            } else if (primaryCode == KEY_DELETE) {
                deleteCharacter(morseCodeTextInput);
            }
        }

        @Override
        public void onText(CharSequence text) {
        }

        @Override
        public void swipeLeft() {

        }

        @Override
        public void swipeRight() {

        }

        @Override
        public void swipeDown() {

        }

        @Override
        public void swipeUp() {

        }
    }

    /**
     * Inserts at the cursor, replacing any selection first. Example: with "..." and the cursor at
     * 1, the dot key gives ".. .." and the cursor moves to 3. The setText fires MorseCodeWatcher,
     * which updates the plain text while this field has focus.
     */
    private void appendMorseCode(String appendText) {
        StringBuilder text = new StringBuilder(morseCodeTextInput.getText());
        int startIndex = morseCodeTextInput.getSelectionStart();

        // With a range selected, deleteCharacter removes it, and then the cursor and the text are
        // read again because both have changed.
        if (startIndex != morseCodeTextInput.getSelectionEnd()) {
            deleteCharacter(morseCodeTextInput);
            startIndex = morseCodeTextInput.getSelectionStart();
            text = new StringBuilder(morseCodeTextInput.getText());
        }

        text.insert(startIndex, appendText);
        morseCodeTextInput.setText(text);
        // setText moves the cursor, so it is placed again just after the inserted text.
        morseCodeTextInput.setSelection(startIndex + appendText.length());
    }

    /**
     * Works like backspace. Without a selection it removes the character before the cursor, so
     * ".-" with the cursor at 2 becomes "." with the cursor at 1. With a selection it removes the
     * range and leaves the cursor at its start. Empty text or a cursor at 0 leaves the field as it
     * is.
     */
    private void deleteCharacter(EditText editText) {
        StringBuilder text = new StringBuilder(editText.getText().toString());
        if (text.length() == 0) {
            return;
        }
        int startIndex = editText.getSelectionStart();
        int endIndex = editText.getSelectionEnd();
        if (startIndex == endIndex) { // If no text is selected
            if (startIndex == 0) { // Cursor is at start
                return;
            }
            text.replace(startIndex - 1, endIndex, "");
            startIndex = startIndex - 1;
        } else { // Text is selected
            text.replace(startIndex, endIndex, "");
        }
        editText.setText(text.toString());
        editText.setSelection(startIndex);
    }

    @Override
    public void onBackPressed() {
        // A visible custom keyboard is hidden first, and that uses up the press.
        if (mKeyboardView.getVisibility() == View.VISIBLE) {
            mKeyboardView.setVisibility(View.GONE);
            mKeyboardView.setEnabled(false);
            return;
        }

        // Leaves at once when no output is running or when this is the second press within the
        // pending window.
        if (isBackPending || (!isFlashing && !isPlaying && !isVibrating)) {
            super.onBackPressed();
            return;
        }
        isBackPending = true;
        Toast.makeText(TranslateActivity.this, R.string.double_back_exit, Toast.LENGTH_SHORT).show();
        // The pending window closes after 2000 ms, and after that the next press only warns again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isBackPending = false;
            }
        }, 2000);

    }
}
