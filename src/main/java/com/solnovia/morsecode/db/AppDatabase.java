/*
 * Room database of per-character stats and the word list, built once per process and filled the
 * first time its file is created. getInstance lazily builds the single instance from the
 * application context, allows queries on the main thread and registers a create callback. That
 * callback calls fill, which writes the starting stats and the shipped words. Later opens reuse
 * the stored rows and do not run fill again.
 */
package com.solnovia.morsecode.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;
import android.support.annotation.NonNull;

import com.solnovia.morsecode.MainActivity;
import com.solnovia.morsecode.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The stats of every character and the word list. Queries run on the main thread, where the
 * screens call them.
 */
@Database(entities = {UserStats.class, Words.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    // Set once inside getInstance; every caller gets this same instance afterwards.
    private static AppDatabase instance;

    public abstract UserStatsDao userStatsDataAccess();

    public abstract WordsDao wordsDataAccess();

    // The class lock keeps two threads from both seeing null and building two databases.
    public static synchronized AppDatabase getInstance(final Context context) {
        if (instance == null) {
            // The singleton keeps the application context rather than the passed one, so it does
            // not hold on to an activity.
            final Context appContext = context.getApplicationContext();
            instance = Room.databaseBuilder(appContext, AppDatabase.class, MainActivity.DATABASE_NAME)
                    .allowMainThreadQueries()
                    .addCallback(new Callback() {
                        @Override
                        public void onCreate(@NonNull SupportSQLiteDatabase db) {
                            // Room calls onCreate only when the database file is first created, so
                            // the starting rows are written once.
                            fill(db, appContext);
                        }
                    })
                    .build();
        }
        return instance;
    }

    /**
     * Writes the starting stats and the shipped word list (res/raw/words.txt, one word a line)
     * into a new database.
     */
    private static void fill(SupportSQLiteDatabase db, Context context) {
        for (UserStats stats : UserStats.initialStats()) {
            db.execSQL("INSERT INTO user_stats (letter, correctGuesses, wrongGuesses, probability) VALUES (?, ?, ?, ?)",
                    new Object[]{stats.letter, stats.correctGuesses, stats.wrongGuesses, stats.probability});
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(R.raw.words), "UTF-8"))) {
            String word;
            while ((word = reader.readLine()) != null) {
                if (!word.trim().isEmpty()) {
                    // The word is the primary key and lines are trimmed, so with OR IGNORE a
                    // repeated word such as "cat" and "cat " is stored once.
                    db.execSQL("INSERT OR IGNORE INTO words (word) VALUES (?)", new Object[]{word.trim()});
                }
            }
        } catch (IOException e) {
            // The callback cannot throw a checked exception, so a read failure is rethrown
            // unchecked.
            throw new IllegalStateException("Cannot read the word list", e);
        }
    }
}
