/*
 * Drives TranslateActivity through its views as a user would: typing in either field, the
 * on-screen Morse keyboard, copy, clear, loading a text file through the document picker, and
 * playing the code as sound, vibration or flash. The helpers rebuild the activity on each open,
 * feed key codes straight to the keyboard's listener, and serve file content through the shadow
 * content resolver. They also advance the main looper clock so timed playback steps run. The field
 * contents outlive the activity, so reopening shows what the last instance held.
 */
package com.solnovia.morsecode;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;

import com.solnovia.morsecode.util.Preferences;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The translator (TranslateActivity). */
@RunWith(RobolectricTestRunner.class)
public class TranslateTest {

    /**
     * Captures the audio output so assertTone and assertSilent can check what plays at each step.
     */
    @Rule
    public final PlaybackEngineTest.AudioTap tap = new PlaybackEngineTest.AudioTap();
    private final Context app = RuntimeEnvironment.getApplication();
    private TranslateActivity translate;
    private EditText text;
    private EditText morse;

    @After
    public void tearDown() throws Exception {
        TestSupport.resetStatics();
    }

    @Test
    public void textAndMorseTranslateEachWayAreKeptCopiedClearedAndLoaded() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.translate_activity_button).performClick();
        // Opens the intent the menu button started, so the translator is reached the way the app
        // reaches it.
        open(shadowOf(main).getNextStartedActivity());

        text.requestFocus();
        text.setText("Sos 1");
        // Symbols are one space apart, letters three and words seven: S, O, S, then seven spaces
        // before the 1.
        assertEquals(". . .   - - -   . . .       . - - - -", morse.getText().toString());

        click(R.id.clear_button);
        morse.requestFocus();
        KeyboardView keyboard = translate.findViewById(R.id.keyboard_view);
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        // These key codes are expected to spell "AB E" in the text field as they are typed.
        type(keyboard, 1, 2, 32, 2, 1, 1, 1, 100, 1);
        assertEquals("AB E", text.getText().toString());
        // -5 and -1 match the framework's Keyboard.KEYCODE_DELETE and KEYCODE_SHIFT. After them
        // the text is back to AB, focus is on the text field and the keyboard is hidden.
        type(keyboard, -5, -5, -1);
        assertEquals("AB", text.getText().toString());
        assertTrue(text.hasFocus());
        assertEquals(View.GONE, keyboard.getVisibility());

        // A new instance restores both fields, including the trailing spaces the keyboard typed.
        open(new Intent(app, TranslateActivity.class));
        assertEquals("AB", text.getText().toString());
        assertEquals(". -   - . . .        ", morse.getText().toString());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        click(R.id.copy_text_button);
        assertEquals("AB", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        click(R.id.copy_morse_button);
        // The copied code has its trailing spaces trimmed, and a toast confirms the copy.
        assertEquals(". -   - . . .", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.code_copied), ShadowToast.getTextOfLatestToast());
        morse.requestFocus();
        // Characters 6 to 12 are "- . . .", the B; the key typed next replaces the whole
        // selection, giving AE.
        morse.setSelection(6, 13); // the B
        type(translate.findViewById(R.id.keyboard_view), 1);
        assertEquals("AE", text.getText().toString());

        // Punctuation is dropped and the line break becomes a word break, seven spaces in the
        // code.
        load("Hi,\nyou!\n");
        assertEquals("Hi\nyou", text.getText().toString());
        assertEquals(". . . .   . .       - . - -   - - -   . . -", morse.getText().toString());

        click(R.id.clear_button);
        // After clear, reopening shows empty fields, so clearing also wipes what is kept.
        open(new Intent(app, TranslateActivity.class));
        assertEquals("", text.getText().toString());
        assertEquals("", morse.getText().toString());
    }

    @Test
    public void soundAndVibrationFollowTheSymbolsOneAtATimeAndASecondTapStops() throws Exception {
        // The stored code is read when the activity opens, so playback starts from ".   -   .".
        Preferences.initializePreferences(app);
        Preferences.setInt(app, Preferences.FREQUENCY, 600);
        Preferences.setString(app, TranslateActivity.MORSE_CODE_KEY, ".   -   .");
        open(new Intent(app, TranslateActivity.class));

        click(R.id.sound_button);
        tap.assertTone(600);
        // While sound plays, the other two buttons do nothing: no vibration and no camera
        // permission request.
        click(R.id.vibrate_button); // ignored while sound plays
        click(R.id.flash_button);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        assertNull(shadowOf(translate).getLastRequestedPermission());
        // At the 100 ms unit the dot ends at 100 ms; after a 300 ms gap the dash starts at 400 ms.
        idle(100);
        tap.assertSilent();
        idle(300);
        tap.assertTone(600);
        click(R.id.sound_button); // stops after the dash; the last dot never plays
        idle(600);
        tap.assertSilent();

        click(R.id.vibrate_button);
        // Vibration follows the same timing: 100 ms for the dot, then 300 ms for the dash once 400
        // ms have passed.
        assertEquals(100, shadowOf(vibrator).getMilliseconds());
        idle(400);
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        click(R.id.vibrate_button);
        idle(1000);
        // Still 300 a second later: the stopped run never vibrated its final dot.
        assertEquals(300, shadowOf(vibrator).getMilliseconds());

        // Stopped and started again within a dot: only the new run goes on.
        click(R.id.sound_button);
        idle(50);
        click(R.id.sound_button);
        click(R.id.sound_button);
        // The old run started 120 ms ago and would be past its dot, so a tone at 70 ms into the
        // new run shows only the new run plays.
        idle(70);
        tap.assertTone(600);
        // The whole code lasts 100 + 300 + 300 + 300 + 100 = 1100 ms, so 1500 ms lets the run
        // finish before flash is tried.
        idle(1500);

        click(R.id.flash_button);
        // Without the camera permission the flash button asks for it and shows the reason toast
        // instead of flashing.
        ShadowActivity.PermissionsRequest request = shadowOf(translate).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        assertEquals(app.getString(R.string.camera_permission_reason), ShadowToast.getTextOfLatestToast());

        shadowOf(translate.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(R.id.flash_button);
        idle(100);
        click(R.id.flash_button);
        click(R.id.flash_button);
        idle(2700); // the first run would have ended, the second is in its last dot
        View flash = translate.findViewById(R.id.flash_button);
        // The background is checked while the run goes on and again 100 ms later, after its last
        // dot.
        assertEquals(R.drawable.ic_flash_off, shadowOf(flash.getBackground()).getCreatedFromResId());
        idle(100);
        assertEquals(R.drawable.ic_flash_on, shadowOf(flash.getBackground()).getCreatedFromResId());
    }

    @Test
    public void loadedMorseFileFillsBothFieldsAndBadFilesOnlyWarn() throws Exception {
        Preferences.initializePreferences(app);
        open(new Intent(app, TranslateActivity.class));
        // Compact codes with two spaces between letters are read; the field keeps the file's text
        // without its final newline.
        load("...  ---  ...\n");
        assertEquals("...  ---  ...", morse.getText().toString());
        assertEquals("SOS", text.getText().toString());
        load("...  ---\n...\n");
        // A newline in a code file is a word break.
        assertEquals("SO S", text.getText().toString());

        // 101 KiB of content is over the size the load accepts and only brings up a toast.
        char[] big = new char[101 * 1024];
        Arrays.fill(big, 'a');
        load(new String(big));
        assertEquals(app.getString(R.string.max_file_size), ShadowToast.getTextOfLatestToast());
        receive(Uri.fromFile(new File(app.getFilesDir(), "missing.txt")));
        assertEquals(app.getString(R.string.file_not_found_toast_text), ShadowToast.getTextOfLatestToast());
        // Neither bad file changed the fields.
        assertEquals("SO S", text.getText().toString());
    }

    private void open(Intent intent) {
        // setup() brings the new activity to resumed; the view fields are looked up again because
        // each open makes a new instance.
        translate = Robolectric.buildActivity(TranslateActivity.class, intent).setup().get();
        text = translate.findViewById(R.id.plain_text_input);
        morse = translate.findViewById(R.id.morse_code_input);
    }

    private void click(int id) {
        translate.findViewById(id).performClick();
    }

    private static void type(KeyboardView keyboard, int... codes) throws Exception {
        // KeyboardView's getter for its listener is not public, so reflection reaches it and onKey
        // is called as a key press would.
        Method listener = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
        listener.setAccessible(true);
        for (int code : codes) {
            ((KeyboardView.OnKeyboardActionListener) listener.invoke(keyboard)).onKey(code, new int[]{code});
        }
    }

    /** Picks a .txt file with this content through the load button. */
    private void load(String content) {
        // The hash code gives each content its own URI, so each load gets its own registered
        // stream.
        Uri uri = Uri.parse("content://docs/" + content.hashCode() + ".txt");
        shadowOf(app.getContentResolver()).registerInputStream(uri,
                new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
        receive(uri);
    }

    private void receive(Uri uri) {
        click(R.id.load_file_button);
        // The load button must start the document picker for plain text; the result is then
        // delivered as if a file had been picked.
        Intent pick = shadowOf(translate).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT + " text/plain", pick.getAction() + " " + pick.getType());
        shadowOf(translate).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private static void idle(long ms) {
        // Advances the main looper clock, running the posted tasks that fall due within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
