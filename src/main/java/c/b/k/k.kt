package c.b.k

import android.content.res.Resources

/**
 * Converts density-independent pixels to screen pixels.
 */
class k {
    fun b(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    companion object {
        val i = k()
    }
}
