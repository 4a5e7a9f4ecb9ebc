/*
 * Shows every alphabet character with its Morse code and, per character, the user's correct and
 * wrong answer counts and two percentage rings read from the database. onCreateView builds the
 * items from Translator and hands them to PairListAdapter, whose getView binds each row and
 * registers it in viewsList. The stats checkbox stores its state under "SHOW_STATS_CHECKBOX" and
 * calls toggleStats, which shows or hides the stats views on every registered row. getView also
 * applies the current flag to each row as it is bound.
 */
package com.solnovia.morsecode.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.solnovia.morsecode.CustomAppForPref;
import com.solnovia.morsecode.R;
import com.solnovia.morsecode.Translator;
import com.solnovia.morsecode.db.AppDatabase;
import com.solnovia.morsecode.db.UserStats;
import com.solnovia.morsecode.db.UserStatsDao;
import com.solnovia.morsecode.util.Preferences;

import java.util.ArrayList;

public class ListFragment extends Fragment {

    /**
     * Holds every row the adapter inflates so toggleStats can reach them. Rows are reused while
     * scrolling, so each is added once and none is removed.
     */
    private ArrayList<View> viewsList = new ArrayList<>();

    private CheckBox showStatsCheckbox;

    /**
     * Copy of the stored show-stats setting; getView reads it for each row it binds.
     */
    private boolean showStatsCheckboxBoolean;

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the stored flag so rows bound after returning use the saved setting.
        showStatsCheckboxBoolean = Preferences.getBoolean(CustomAppForPref.appContext, "SHOW_STATS_CHECKBOX");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_list, container, false);

        showStatsCheckbox = view.findViewById(R.id.show_stats_checkbox);

        showStatsCheckboxBoolean = Preferences.getBoolean(CustomAppForPref.appContext, "SHOW_STATS_CHECKBOX");
        // The listener is attached only after this, so setting the initial state neither writes
        // the preference back nor calls toggleStats.
        showStatsCheckbox.setChecked(showStatsCheckboxBoolean);

        showStatsCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showStatsCheckboxBoolean = isChecked;
                // Saves the choice and applies it straight away to all rows already inflated.
                Preferences.setBoolean(CustomAppForPref.appContext, "SHOW_STATS_CHECKBOX", isChecked);
                toggleStats(isChecked);
            }
        });
        char[] englishAlphabetArray = Translator.getAlphabetArray();
        ArrayList<PairListItem> alphabet = new ArrayList<>();

        // Each character becomes a one-character string and is encoded with the same 3 and 7
        // arguments the playback code passes to textToCode.
        for (char character : englishAlphabetArray) {
            String characterAsString = String.valueOf(character);
            alphabet.add(new PairListItem(characterAsString,
                    Translator.textToCode(characterAsString, 3, 7)));
        }
        PairListAdapter adapter = new PairListAdapter(CustomAppForPref.appContext, R.layout.layout_list_item, alphabet);

        ListView listView = view.findViewById(R.id.list_view);
        listView.setAdapter(adapter);

        return view;
    }

    /**
     * Sets the six stats views on each tracked row to VISIBLE or GONE. GONE also frees their
     * layout space. Rows inflated later get the flag from getView.
     */
    public void toggleStats(boolean isChecked) {
        int visibility = isChecked ? View.VISIBLE : View.GONE;
        for(View view : viewsList) {
            view.findViewById(R.id.correct_stats_text_view).setVisibility(visibility);
            view.findViewById(R.id.incorrect_stats_text_view).setVisibility(visibility);
            view.findViewById(R.id.correct_stats_number_text_view).setVisibility(visibility);
            view.findViewById(R.id.incorrect_stats_number_text_view).setVisibility(visibility);
            view.findViewById(R.id.correct_percentage_progress_bar).setVisibility(visibility);
            view.findViewById(R.id.incorrect_percentage_progress_bar).setVisibility(visibility);
        }
    }


    /**
     * One row's data: the display character and its code string.
     */
    private class PairListItem {
        public String character;
        public String code;

        PairListItem(String character, String code) {
            this.character = character;
            this.code = code;
        }
    }

    /**
     * Binds PairListItem rows and fills in their stats. The DAO is fetched once, when the adapter
     * is built.
     */
    private class PairListAdapter extends ArrayAdapter<PairListItem> {
        private Context context;
        private int resource;
        private UserStatsDao userStatsDao;

        public PairListAdapter(Context context, int resource, ArrayList<PairListItem> items) {
            super(context, resource, items);
            this.context = context;
            this.resource = resource;
            userStatsDao = AppDatabase.getInstance(CustomAppForPref.appContext).userStatsDataAccess();
        }

        @Override
        @NonNull
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

            String character = getItem(position).character;
            String code = getItem(position).code;

            final int correctColor = getResources().getColor(R.color.green);
            final int incorrectColor = getResources().getColor(R.color.red);
            UserStats userStats;

            LayoutInflater inflater = LayoutInflater.from(context);
            // A row scrolled out of view is bound again; only a missing one is inflated.
            if (convertView == null)
                convertView = inflater.inflate(resource, parent, false);
            addViewToViewsList(convertView);
            // Applies the current flag to this row and again to all rows already tracked.
            toggleStats(showStatsCheckboxBoolean);

            TextView characterTextView = convertView.findViewById(R.id.character_text_view);
            TextView codeTextView = convertView.findViewById(R.id.code_text_view);

            TextView numberCorrectGuessesTextView = convertView.findViewById(R.id.correct_stats_number_text_view);
            TextView numberIncorrectGuessesTextView = convertView.findViewById(R.id.incorrect_stats_number_text_view);

            DonutProgress correctPercentageProgressBar = convertView.findViewById(R.id.correct_percentage_progress_bar);
            DonutProgress incorrectPercentageProgressBar = convertView.findViewById(R.id.incorrect_percentage_progress_bar);

            // Queried on each bind, on the calling thread. The result is read without a null
            // check, so every listed character needs a stats row.
            userStats = userStatsDao.getUserStatsForLetter(character);
            // Used as the denominator; a total of 0 makes both percentages 0 through
            // getPercentage.
            int totalResponses = userStats.correctGuesses + userStats.wrongGuesses;

            numberCorrectGuessesTextView.setText(String.valueOf(userStats.correctGuesses));
            numberIncorrectGuessesTextView.setText(String.valueOf(userStats.wrongGuesses));

            correctPercentageProgressBar.setFinishedStrokeColor(correctColor);
            correctPercentageProgressBar.setTextColor(correctColor);
            incorrectPercentageProgressBar.setFinishedStrokeColor(incorrectColor);
            incorrectPercentageProgressBar.setTextColor(incorrectColor);

            // A max of 100 makes the progress value a percentage.
            correctPercentageProgressBar.setMax(100);
            incorrectPercentageProgressBar.setMax(100);

            // Example with 3 correct and 1 wrong: correct progress is 75.0, and the incorrect arc
            // starts at (75 * 360 / 100 + 270) % 360 = 180 with progress 25.0.
            int startingDegree = 270;
            correctPercentageProgressBar.setStartingDegree(startingDegree);
            correctPercentageProgressBar.setProgress(getPercentage(userStats.correctGuesses, totalResponses));
            // The incorrect arc starts where the correct arc ends
            incorrectPercentageProgressBar.setStartingDegree((int) (getPercentage(userStats.correctGuesses, totalResponses) * 360.0f / 100.0f
                    + startingDegree) % 360);
            incorrectPercentageProgressBar.setProgress(getPercentage(userStats.wrongGuesses, totalResponses));


            characterTextView.setText(character);
            codeTextView.setText(code);

            return convertView;
        }

        /**
         * Returns statToCalculate as a percentage of total, rounded to one decimal. The zero check
         * prevents 0/0 from giving NaN. Example: 1 of 3 gives 33.333, which formats as "33.3" and
         * parses to 33.3.
         */
        private float getPercentage(int statToCalculate, int total) {
            if(total == 0) return 0;
            float percentage = ((float) statToCalculate) / total * 100.0f;
            try {
                // The format uses the default locale, which may use a comma as the decimal mark.
                // The comma is swapped for a dot so that parseFloat accepts it.
                String floatAsString = String.format("%.1f", percentage).replace(',', '.');
                return Float.parseFloat(floatAsString);
            } catch (NumberFormatException e) {
                Log.e("PERCENTAGE", e.getMessage(), e);
                // A failed parse is logged and the ring shows 0.
                return 0;
            }
        }

        /**
         * Recycled rows are passed in again, so the contains check keeps each view in the list
         * only once. The check is linear in the number of tracked rows.
         */
        private void addViewToViewsList(View view) {
            if(view != null && !viewsList.contains(view)) {
                viewsList.add(view);
            }
        }
    }
}
