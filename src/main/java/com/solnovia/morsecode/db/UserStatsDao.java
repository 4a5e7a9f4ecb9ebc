/*
 * Room queries on user_stats: every row in alphabet order, one row by character, and a write of
 * many rows at once.
 */
package com.solnovia.morsecode.db;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

@Dao
public interface UserStatsDao {

    /**
     * In Translator.getAlphabet() order: letters A to Z, then digits 0 to 9.
     */
    @Query("SELECT * FROM user_stats ORDER BY letter GLOB '[0-9]', letter")
    UserStats[] getAllUserStats();

    /**
     * Room returns null when no row has that letter.
     */
    @Query("SELECT * FROM user_stats WHERE letter = :letter")
    UserStats getUserStatsForLetter(String letter);

    /**
     * REPLACE overwrites the row with the same letter, so writing back changed stats updates them.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(UserStats... userStats);
}
