package com.solnovia.morsecode.db;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import com.solnovia.morsecode.Translator;

/**
 * Answer counts of one character, and the weight that makes it come up more or less often.
 */
@Entity(tableName = "user_stats")
public class UserStats {

    /**
     * Middle of the 1.0 to 10.0 band that each answer moves by LearningActivity.PROBABILITY_UPDATE.
     */
    public static final double INITIAL_PROBABILITY = 5.0;

    @PrimaryKey
    @NonNull
    public String letter = "";
    public int correctGuesses;
    public int wrongGuesses;
    public double probability;

    /**
     * One row for every character of Translator.getAlphabet(), in that order, with no guesses.
     */
    public static UserStats[] initialStats() {
        char[] alphabet = Translator.getAlphabetArray();
        UserStats[] stats = new UserStats[alphabet.length];
        for (int i = 0; i < alphabet.length; i++) {
            stats[i] = new UserStats();
            stats[i].letter = String.valueOf(alphabet[i]);
            stats[i].probability = INITIAL_PROBABILITY;
        }
        return stats;
    }
}
