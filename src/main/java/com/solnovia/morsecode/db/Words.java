package com.solnovia.morsecode.db;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * One word of the words exercise.
 */
@Entity(tableName = "words")
public class Words {

    @PrimaryKey
    @NonNull
    public String word = "";
}
