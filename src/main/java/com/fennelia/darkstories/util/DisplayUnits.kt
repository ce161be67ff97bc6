/*
 * Converts dp to pixels with the system density, rounding to nearest: 10 dp at density 2.625 gives
 * 26.75, truncated to 26.
 */
package com.fennelia.darkstories.util

import android.content.res.Resources

/**
 * Converts density-independent pixels to screen pixels.
 */
class DisplayUnits {
    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    companion object {
        val instance = DisplayUnits()
    }
}
