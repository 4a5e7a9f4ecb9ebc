package com.solnovia.morsecode;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnovia.morsecode.db.AppDatabase;
import com.solnovia.morsecode.util.PlaybackEngine;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared by the tests: clears the app's static singletons between tests, since Robolectric gives
 * every test a new application and data folder but keeps loaded classes.
 */
public class TestSupport {

    public static void resetStatics() throws Exception {
        Field field = AppDatabase.class.getDeclaredField("instance");
        field.setAccessible(true);
        AppDatabase db = (AppDatabase) field.get(null);
        if (db != null) db.close();
        field.set(null, null);
        PlaybackEngine.delete();
    }

    /**
     * The texts of the visible text views under a view, in layout order.
     */
    public static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
