/*
 * A story's texts. color lies outside the constructor, so data-class equals, hashCode and copy
 * ignore it.
 */
package com.fennelia.darkstories.data

import java.io.Serializable

data class Story(
    val title: String,
    val short: String,
    val full: String
) : Serializable {
    /**
     * The colour of the card the story was opened from, which its detail screens take on.
     */
    var color: Int = 0
}
