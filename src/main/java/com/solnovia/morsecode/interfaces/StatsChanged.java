/*
 * Updates UserStats after a wrong or correct answer, each returning a double.
 */
package com.solnovia.morsecode.interfaces;

import com.solnovia.morsecode.db.UserStats;

public interface StatsChanged {
	double wrongAnswerUpdate(UserStats userStats, String userInput);
	double correctAnswerUpdate(UserStats userStats);
}
