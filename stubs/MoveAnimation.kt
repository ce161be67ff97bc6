// Stand-in for the fragment-animations library's MoveAnimation, which no registry here serves:
// a plain slide of the whole fragment, written from this project's callers.
package com.labo.kaji.fragmentanimations

import android.view.animation.Animation
import android.view.animation.TranslateAnimation

object MoveAnimation {
    const val UP = 1
    const val DOWN = 2
    const val LEFT = 3
    const val RIGHT = 4

    /**
     * Moves the fragment one full parent size in direction: entering, it arrives from the
     * opposite side; leaving, it goes off on that side.
     */
    fun create(direction: Int, enter: Boolean, duration: Long): Animation {
        val dx = when (direction) { LEFT -> -1f; RIGHT -> 1f; else -> 0f }
        val dy = when (direction) { UP -> -1f; DOWN -> 1f; else -> 0f }
        val from = if (enter) -1f else 0f
        val to = if (enter) 0f else 1f
        return TranslateAnimation(
            Animation.RELATIVE_TO_PARENT, dx * from, Animation.RELATIVE_TO_PARENT, dx * to,
            Animation.RELATIVE_TO_PARENT, dy * from, Animation.RELATIVE_TO_PARENT, dy * to
        ).apply { this.duration = duration }
    }
}
