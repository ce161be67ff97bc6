/*
 * Test helpers that drive MainActivity as a user would. Each one ends with settle, so queued work
 * runs before the caller checks the screen. openStory builds on openCategory, and storyCards reads
 * the grid of the topmost stories screen, so the helpers chain freely inside a test.
 */
package com.fennelia.darkstories

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.GridView
import androidx.recyclerview.widget.RecyclerView
import app.resources.ids.ViewIds
import app.stories.ui.StoriesFragment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Starts MainActivity as the launcher does and lets its first screen settle. */
fun startApp(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { settle() }

/** Runs what the main looper has queued for the next second: transactions, slides, delayed reloads. */
fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

/** Taps the first view with this id, in the order of the view tree, and lets the screen settle. */
fun MainActivity.tap(id: Int) {
    // performClick calls the listener directly, even on a view that is covered by another screen.
    findViewById<View>(id).performClick()
    settle()
}

/** Presses the back key down, as MainActivity's onKeyDown receives it. */
fun MainActivity.pressBack() {
    // Only the key-down event is sent, with no matching key-up.
    dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
    settle()
}

/** Taps row index of the category list, which opens that category's stories. */
fun MainActivity.openCategory(index: Int) {
    val rows = findViewById<RecyclerView>(ViewIds.recyclerView)
    // Scrolling first lets the row be laid out, because findViewHolderForAdapterPosition returns
    // null for rows that are not laid out.
    rows.scrollToPosition(index)
    settle()
    rows.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
    settle()
}

/** Opens category index, then taps card of its grid, which opens that story. */
fun MainActivity.openStory(index: Int, card: Int) {
    openCategory(index)
    // Cards are the grid's child views, so only cards that have been laid out can be indexed.
    storyCards()[card].performClick()
    settle()
}

/** The cards of the grid of the top StoriesFragment. */
fun MainActivity.storyCards(): List<View> =
    supportFragmentManager.fragments.last { it is StoriesFragment }.requireView().findViewById<GridView>(ViewIds.gridview)
        .let { grid -> (0 until grid.childCount).map { grid.getChildAt(it) } }
