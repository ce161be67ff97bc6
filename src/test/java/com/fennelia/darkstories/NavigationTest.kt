/*
 * Robolectric tests of MainActivity's navigation: the rules and buy screens toggling, screens
 * popping on the back key and the toolbar arrow, and the rate dialog that back brings up on the
 * first screen. Each screen is found by a fragment tag equal to its class's simple name. Every
 * action settles the main looper before anything is checked.
 */
package com.fennelia.darkstories

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import app.resources.ids.ViewIds
import app.stories.ui.BuyMoreFragment
import app.stories.ui.StoriesFragment
import app.stories.ui.StoryDetailFragment
import com.fennelia.DarkStoryApplication
import com.fennelia.darkstories.fragment.RulesFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class NavigationTest {

    /**
     * True while a fragment with that tag is held by the manager, even if another screen covers
     * it.
     */
    private fun MainActivity.shows(fragment: Class<*>) = supportFragmentManager.findFragmentByTag(fragment.simpleName) != null

    private fun MainActivity.arrow() = findViewById<View>(ViewIds.toolbarIconArrowLeft).visibility

    /**
     * The newest dialog Robolectric has recorded, or null if none has been shown. The cast is to a
     * nullable type, so null passes through.
     */
    private fun rateDialog() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?

    @Test
    fun rulesButtonTogglesTheRulesAndCloseGoesBack() {
        val activity = startApp()
        // The same button opens the rules and, when tapped again, closes them.
        activity.tap(ViewIds.btnRules)
        assertTrue(activity.shows(RulesFragment::class.java))
        assertTrue(activity.findViewById<TextView>(R.id.tvRulesContent).text.contains("yes or no"))
        activity.tap(ViewIds.btnRules)
        assertFalse(activity.shows(RulesFragment::class.java))

        activity.tap(ViewIds.btnRules)
        activity.tap(R.id.tvRulesClose)
        assertFalse(activity.shows(RulesFragment::class.java))
    }

    @Test
    fun buyButtonTogglesBuyMoreAndItsCloseGoesBack() {
        val activity = startApp()
        activity.tap(ViewIds.btnMainBuy)
        assertTrue(activity.shows(BuyMoreFragment::class.java))
        assertEquals(View.VISIBLE, activity.arrow())
        activity.tap(ViewIds.btnMainBuy)
        assertFalse(activity.shows(BuyMoreFragment::class.java))

        activity.tap(ViewIds.btnMainBuy)
        activity.tap(ViewIds.fraBuyMoreBtnClose)
        assertFalse(activity.shows(BuyMoreFragment::class.java))
    }

    @Test
    fun backKeyAndToolbarArrowPopTheTopScreen() {
        val activity = startApp()
        // Opening category 0 and then its card 0 stacks the stories screen and the story detail
        // screen.
        activity.openStory(0, 0)

        // The first back leaves the stories screen, which still shows the arrow. The second
        // reaches the first screen, which hides it.
        activity.pressBack()
        assertFalse(activity.shows(StoryDetailFragment::class.java))
        assertEquals(View.VISIBLE, activity.arrow())
        activity.pressBack()
        assertFalse(activity.shows(StoriesFragment::class.java))
        assertEquals(View.GONE, activity.arrow())

        activity.openCategory(0)
        activity.tap(ViewIds.toolbarIconArrowLeft)
        assertFalse(activity.shows(StoriesFragment::class.java))
        assertEquals(View.GONE, activity.arrow())
        // Popping with the arrow, unlike back on the first screen, brings up no rate dialog.
        assertNull(rateDialog())
    }

    @Test
    fun rateOpensTheMarketPageAndFinishes() {
        val activity = startApp()
        // With nothing left to pop, back shows the rate dialog instead of leaving at once.
        activity.pressBack()
        val dialog = rateDialog()!!
        assertEquals("Rate us", shadowOf(dialog).title)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()

        // The positive button starts a market view for the app's own package and then finishes the
        // activity.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("market://details?id=com.fennelia.darkstories", intent.dataString)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun dontAskAgainStopsTheDialogAndNextTimeKeepsIt() {
        val later = startApp()
        later.pressBack()
        // The negative button finishes the activity but leaves the dialog enabled.
        rateDialog()!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        settle()
        assertTrue(later.isFinishing)
        // The default of true lets this pass whether the negative button stored true or stored
        // nothing.
        assertTrue(DarkStoryApplication.getInstance().sharedPref.getBoolean("show_rate_dialog", true))

        val never = startApp()
        never.pressBack()
        val dialog = rateDialog()!!
        assertTrue(dialog.isShowing)
        // The neutral button stores false, which turns the dialog off for later starts.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        settle()
        assertTrue(never.isFinishing)
        assertFalse(DarkStoryApplication.getInstance().sharedPref.getBoolean("show_rate_dialog", true))

        // With the flag false, back finishes at once and shows no new dialog.
        val last = startApp()
        last.pressBack()
        assertTrue(last.isFinishing)
        // No new dialog was made, so the latest recorded one is still the dialog answered with
        // neutral.
        assertEquals(dialog, rateDialog())
    }

    @Test
    fun buttonClickListenerThrowsForAnyOtherKind() {
        val activity = startApp()
        // A listener built with kind 2, which neither button uses, throws NullPointerException
        // when clicked.
        assertThrows(NullPointerException::class.java) {
            MainActivity.ButtonClickListener(2, activity).onClick(activity.findViewById(ViewIds.btnRules))
        }
    }
}
