/*
 * Holds seven Gson-mapped lists of Story, one per JSON key, and returns one of them by a 1-based
 * category index.
 */
package com.fennelia.darkstories.data

import com.google.gson.annotations.SerializedName

data class DataManager(
    @SerializedName("stories_free_1")
    var stories_free_1: List<Story>,
    @SerializedName("stories_free_2")
    var stories_free_2: List<Story>,
    @SerializedName("stories_free_3")
    var stories_free_3: List<Story>,
    @SerializedName("stories_free_4")
    var stories_free_4: List<Story>,
    @SerializedName("stories_free_5")
    var stories_free_5: List<Story>,
    @SerializedName("stories_free_6")
    var stories_free_6: List<Story>,
    @SerializedName("stories_free_7")
    var stories_free_7: List<Story>
) {

    /**
     * Indexes run from 1 to 7, so 3 returns stories_free_3. Both 0 and 8 fall to the else branch
     * and throw a RuntimeException.
     */
    fun getCategoryForIndex(categoryIndex: Int) = when(categoryIndex) {
        1 -> stories_free_1
        2 -> stories_free_2
        3 -> stories_free_3
        4 -> stories_free_4
        5 -> stories_free_5
        6 -> stories_free_6
        7 -> stories_free_7
        else -> throw RuntimeException("Index exceeded 7")
    }
}
