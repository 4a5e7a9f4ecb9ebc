/*
 * Reads one word row, either the first one stored or one picked at random.
 */
package com.solnovia.morsecode.db;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Query;

@Dao
public interface WordsDao {

    @Query("SELECT * FROM words LIMIT 1")
    Words getFirstWord();

    @Query("SELECT * FROM words ORDER BY RANDOM() LIMIT 1")
    Words getRandomWord();
}
