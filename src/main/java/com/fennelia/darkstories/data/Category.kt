/*
 * Models a category row and the enum that picks which side its image stands on, together with the
 * stories it holds.
 */
package com.fennelia.darkstories.data

enum class CategoryDirection { LEFT, RIGHT }

/**
 * A row of the category list. direction names the side its image stands on.
 */
data class Category(
    val image: Int,
    val direction: CategoryDirection,
    val countPosition: String,
    val text: String,
    val stories: List<Story>,
    val color: Int
)
