/*
 * Holds state shared by every screen: the "config" preferences, which keep played flags and the
 * grid filter, and the story data that Gson parses from the stories.json asset. onCreate fills
 * both before any activity starts. It also publishes the instance, which screens and tests reach
 * through getInstance.
 */
package com.fennelia

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import app.data.DataManagerHolder
import com.fennelia.darkstories.R
import com.fennelia.darkstories.data.DataManager
import com.google.gson.Gson

class DarkStoryApplication : Application() {

    lateinit var sharedPref: SharedPreferences

    /**
     * The seven story categories, read once at start from the stories asset.
     */
    lateinit var dataManager: DataManager

    override fun onCreate() {
        super.onCreate()
        // Set first, so getInstance returns this object from here on.
        instance = this
        sharedPref = getSharedPreferences("config", Context.MODE_PRIVATE)
        // use closes the asset reader even if Gson throws. DataManagerHolder().type gives Gson the
        // Type to build a DataManager from.
        dataManager = assets.open("stories.json").reader().use {
            Gson().fromJson(it, DataManagerHolder().type)
        }
    }

    /**
     * StoryDetailFragment stores the played flag under the story's title.
     */
    fun isPlayed(title: String) = sharedPref.getBoolean(title, false)

    /**
     * The grid filter that StoriesFragment saves: 0 all, 1 not played, 2 played.
     */
    fun getSortIndex() = sharedPref.getInt("sort_index", 0)

    /**
     * How many stories of the 1-based category index are played, out of how many.
     */
    fun getCategoryText(index: Int): String {
        val stories = dataManager.getCategoryForIndex(index)
        // For category 1, with two stories of which one is played, the format string gets 1 and 2.
        // The tests read this as "1 of 2 played".
        return getString(R.string.label_category_played, stories.count { isPlayed(it.title) }, stories.size)
    }

    companion object {
        private lateinit var instance: DarkStoryApplication

        fun getInstance() = instance
    }
}
