/*
 * Robolectric tests of the stories grid, its filter, the two story detail screens and the story
 * data, all run on the bundled stories. The helpers read card titles and colours, and filter sets
 * the spinner position that the grid filters by and the app saves as sort_index. Every step goes
 * through real clicks followed by settle. Two tests recreate the activity to check that each
 * screen keeps its category and story.
 */
package com.fennelia.darkstories

import android.os.Looper
import android.view.View
import android.widget.CheckedTextView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.resources.ids.ViewIds
import app.stories.adapter.StoriesAdapter
import app.stories.ui.StoryDetailFullFragment
import com.fennelia.DarkStoryApplication
import com.fennelia.darkstories.data.Story
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StoriesTest {

    /**
     * Returns the text as a String, so lists of titles compare with equals.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * The one-argument getColor returns an int, the same form as CardView's default background
     * colour.
     */
    private fun MainActivity.color(id: Int) = resources.getColor(id)

    private fun MainActivity.cardTitles() = storyCards().map { it.text(R.id.itemStoryTitle) }

    private fun MainActivity.filter(position: Int) {
        // settle lets the selection callback and the grid refresh run before cards are read.
        findViewById<AppCompatSpinner>(ViewIds.filled_exposed_dropdown).setSelection(position)
        settle()
    }

    @Test
    fun openingACategoryShowsItsStoriesInCycledColours() {
        val activity = startApp()
        // Opens the third row. Card colours follow the card's position, not the category, so the
        // first card is cat_1 and the second is cat_2.
        activity.openCategory(2)

        val cards = activity.storyCards()
        assertEquals(listOf("Snow Without Tracks", "The Quiet Concert"), activity.cardTitles())
        assertTrue(cards[0].text(R.id.itemStoryShort).startsWith("A man was found dead"))
        assertEquals("Not played", cards[1].text(R.id.itemStoryPlayed))
        assertEquals(activity.color(R.color.cat_1), (cards[0] as CardView).cardBackgroundColor.defaultColor)
        assertEquals(activity.color(R.color.cat_2), (cards[1] as CardView).cardBackgroundColor.defaultColor)
        assertEquals("2 stories available", activity.findViewById<TextView>(ViewIds.fra_stories_available).text)
        assertEquals(View.VISIBLE, activity.findViewById<View>(ViewIds.toolbarIconArrowLeft).visibility)
    }

    @Test
    fun theFilterShowsAllNotPlayedOrPlayedAndIsRemembered() {
        val activity = startApp()
        // Marks Cold Tea as played before the category opens, so the first bind already sees it.
        // commit writes synchronously.
        DarkStoryApplication.getInstance().sharedPref.edit().putBoolean("Cold Tea", true).commit()
        activity.openCategory(0)
        assertEquals(listOf("The Empty Lighthouse", "Cold Tea"), activity.cardTitles())

        // The not-played filter leaves one card, and the count label follows with "1 stories
        // available".
        activity.filter(1)
        assertEquals(listOf("The Empty Lighthouse"), activity.cardTitles())
        assertEquals("1 stories available", activity.findViewById<TextView>(ViewIds.fra_stories_available).text)
        activity.filter(2)
        assertEquals(listOf("Cold Tea"), activity.cardTitles())
        // Reading with a default of -1 shows the value was stored rather than defaulted.
        assertEquals(2, DarkStoryApplication.getInstance().sharedPref.getInt("sort_index", -1))

        // Going back and reopening rebuilds the screen. The spinner returns to position 2 from
        // sort_index, and the grid stays filtered.
        activity.pressBack()
        activity.openCategory(0)
        assertEquals(2, activity.findViewById<AppCompatSpinner>(ViewIds.filled_exposed_dropdown).selectedItemPosition)
        assertEquals(listOf("Cold Tea"), activity.cardTitles())
    }

    @Test
    fun tappingACardOpensItsStoryInTheCardsColour() {
        val activity = startApp()
        // Opens the fifth category's second card. Position 1 gets cat_2, and the detail card takes
        // on that same colour.
        activity.openStory(4, 1)

        assertEquals("Bare Feet", activity.findViewById<TextView>(ViewIds.fraStoryDetailTitle).text)
        assertTrue(activity.findViewById<TextView>(ViewIds.fraStoryDetailContent).text.startsWith("A climber"))
        assertEquals(activity.color(R.color.cat_2),
            activity.findViewById<CardView>(ViewIds.fraStoryDetailMainContainer).cardBackgroundColor.defaultColor)
    }

    @Test
    fun markingAStoryPlayedIsSavedAndRefreshesTheListsUnderneath() {
        val activity = startApp()
        activity.openCategory(0)
        // With the not-played filter, card 0 is the first story of category 1 that is not yet
        // played.
        activity.filter(1)
        activity.storyCards()[0].performClick()
        settle()

        val check = activity.findViewById<CheckedTextView>(ViewIds.checkMarkAsPlayed)
        assertFalse(check.isChecked)
        // Checking stores the flag under the title and refreshes both the category row's label and
        // the filtered grid under the detail screen.
        check.performClick()
        settle()
        assertTrue(check.isChecked)
        assertTrue(DarkStoryApplication.getInstance().isPlayed("The Empty Lighthouse"))
        val firstRow = activity.findViewById<RecyclerView>(ViewIds.recyclerView).findViewHolderForAdapterPosition(0)!!.itemView
        // The count reads "1 of 2 played" because The Empty Lighthouse now counts. Cold Tea is the
        // only card the not-played filter keeps.
        assertEquals("1 of 2 played", firstRow.text(ViewIds.catPlayedLabel))
        assertEquals(listOf("Cold Tea"), activity.cardTitles())

        // Unchecking clears the flag, so with filter 0 the first card reads "Not played" again.
        check.performClick()
        settle()
        assertFalse(DarkStoryApplication.getInstance().isPlayed("The Empty Lighthouse"))
        // The activity's findViewById still reaches the stories screen's spinner lying under the
        // detail screen.
        activity.filter(0)
        assertEquals("Not played", activity.storyCards()[0].text(R.id.itemStoryPlayed))
    }

    @Test
    fun theWholeStoryOpensOnTheSameColourAndSwitchesBack() {
        val activity = startApp()
        // Opens the last category's first card, which is cat_1. The full-text screen keeps that
        // colour.
        activity.openStory(6, 0)
        activity.tap(ViewIds.fraStoryReadTheWholeStory)

        assertTrue(activity.findViewById<TextView>(ViewIds.fraStoryDetailFullContent).text.startsWith("It was not a mirror"))
        assertEquals(activity.color(R.color.cat_1),
            activity.findViewById<CardView>(ViewIds.fraStoryDetailFullMainContainer).cardBackgroundColor.defaultColor)

        // Switching back pops only the full-text screen, which leaves the same story's detail
        // screen on top.
        activity.tap(ViewIds.fraStoryDetailFullSwitchBackContainer)
        assertNull(activity.supportFragmentManager.findFragmentByTag(StoryDetailFullFragment::class.java.simpleName))
        assertEquals("The Mirror", activity.findViewById<TextView>(ViewIds.fraStoryDetailTitle).text)
    }

    @Test
    fun aRecreatedActivityKeepsTheCategoryAndStoryOfEachScreen() {
        // Keeps the controller so that recreate can rebuild this activity together with its saved
        // fragments.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
        controller.get().openStory(6, 0)
        controller.get().tap(ViewIds.fraStoryReadTheWholeStory)

        // recreate saves state, destroys the activity and builds it again. The stories, detail and
        // full-text screens must all come back from their saved category and story.
        val activity = controller.recreate().get()
        settle()
        assertEquals(listOf("The Mirror", "Half a Map"), activity.cardTitles())
        assertEquals("The Mirror", activity.findViewById<TextView>(ViewIds.fraStoryDetailTitle).text)
        assertTrue(activity.findViewById<TextView>(ViewIds.fraStoryDetailFullContent).text.startsWith("It was not a mirror"))
    }

    @Test
    fun recreatingTheActivityBeforeACategorysFirstLoadDoesNotCrash() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
        // Taps row 0 but advances only 100 ms, so the category's first load has not run before the
        // recreation.
        controller.get().findViewById<RecyclerView>(ViewIds.recyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

        val activity = controller.recreate().get()
        settle()
        // After recreation the grid still shows both stories of category 1.
        assertEquals(listOf("The Empty Lighthouse", "Cold Tea"), activity.cardTitles())
    }

    @Test
    fun categoryIndexIsOneBasedAndThrowsOutsideOneToSeven() {
        val data = DarkStoryApplication.getInstance().dataManager
        // Index 1 gives the first story of category 1, the category shown in list row 0.
        assertEquals("The Empty Lighthouse", data.getCategoryForIndex(1)[0].title)
        assertEquals("The Mirror", data.getCategoryForIndex(7)[0].title)
        for (index in listOf(0, 8)) assertThrows(RuntimeException::class.java) { data.getCategoryForIndex(index) }
    }

    @Test
    fun storiesAdapterShowsNoRowsForNoListAndCyclesTheSevenColours() {
        val activity = startApp()
        // A null list gives zero rows rather than throwing.
        assertEquals(0, StoriesAdapter(activity, R.layout.item_grid_story, null).count)

        // Nine stories make the colours wrap. Positions 6, 7 and 8 take cat_7, cat_1 and cat_2, so
        // the colour is position mod 7, plus one.
        val adapter = StoriesAdapter(activity, R.layout.item_grid_story, (1..9).map { Story("Title $it", "Riddle", "Answer") })
        // A spare parent for inflation. A null convertView makes getView inflate a new card each
        // time.
        val parent = FrameLayout(activity)
        assertEquals(activity.color(R.color.cat_7), (adapter.getView(6, null, parent) as CardView).cardBackgroundColor.defaultColor)
        assertEquals(activity.color(R.color.cat_1), (adapter.getView(7, null, parent) as CardView).cardBackgroundColor.defaultColor)
        assertEquals(activity.color(R.color.cat_2), (adapter.getView(8, null, parent) as CardView).cardBackgroundColor.defaultColor)
    }
}
