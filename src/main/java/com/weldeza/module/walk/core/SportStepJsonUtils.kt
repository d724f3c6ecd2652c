/*
 * Every function turns a step count or a duration into display text. Locale.US keeps the decimal
 * point a dot.
 */
package com.weldeza.module.walk.core

import java.util.Locale

/** Walk figures from a step count: a step of 0.7 m, 100 steps a minute, 60 kg. */
object SportStepJsonUtils {
    /**
     * Distance example: 10000 steps × 0.7 = 7000 m, shown as "7.00". getTimeByStep divides by 100
     * in whole numbers, so 150 steps gives "1".
     */
    private const val STEP_METRES = 0.7
    /**
     * Used only for calories: 60 × 10000 × 0.7 / 1000 × 1.036 = 435.12, shown as "435.1".
     */
    private const val WEIGHT_KG = 60.0

    /** Kilometres, two decimals. */
    fun getDistanceByStep(steps: Long): String = String.format(Locale.US, "%.2f", steps * STEP_METRES / 1000)

    /** Kilocalories, one decimal. */
    fun getCalorieByStep(steps: Long): String = String.format(Locale.US, "%.1f", WEIGHT_KG * steps * STEP_METRES / 1000 * 1.036)

    /** Minutes. */
    fun getTimeByStep(steps: Long): String = (steps / 100).toString()

    /** H:MM:SS of a duration in milliseconds. */
    fun getTimeByTime(ms: Long): String {
        // Integer division drops leftover milliseconds, so 1999 ms counts as 1 s.
        val s = ms / 1000
        // Hours get at least two digits: 3725000 ms gives 3725 s, shown as "01:02:05".
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60)
    }
}
