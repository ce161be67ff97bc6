/*
 * Shows one Story as a card coloured with story.color, with its title, its short text, a played
 * checkbox and a link that opens StoryDetailFullFragment for the same story. The story is saved as
 * a Serializable under "story" and read back in onCreate, so a recreated fragment still has it.
 * Toggling the checkbox stores a Boolean under the story title in DarkStoryApplication's
 * sharedPref and sends the local "action.stories.refresh" broadcast, which CategoryListFragment
 * listens for. The fragment slides in upward and out downward.
 */
package app.stories.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.CheckedTextView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.resources.ids.ViewIds
import com.labo.kaji.fragmentanimations.MoveAnimation
import com.fennelia.DarkStoryApplication
import com.fennelia.darkstories.MainActivity
import com.fennelia.darkstories.R
import com.fennelia.darkstories.data.Story

class StoryDetailFragment : Fragment() {

    /**
     * Must be assigned before the fragment reaches onActivityCreated, which reads it right away.
     * A recreated fragment takes it back from its saved state in onCreate.
     */
    lateinit var story: Story
    private val animDuration = 500

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores only when a saved Bundle exists, so on first creation the story set by the
        // caller is kept; if the key were missing, the cast of null to Story would throw.
        savedInstanceState?.let { story = it.getSerializable("story") as Story }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Writes the key that onCreate reads; this throws UninitializedPropertyAccessException if
        // story was never set.
        outState.putSerializable("story", story)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fra_story_detail, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<CardView>(ViewIds.fraStoryDetailMainContainer)
            .setCardBackgroundColor(story.color)

        requireView().findViewById<TextView>(ViewIds.fraStoryDetailTitle).typeface =
            (activity as MainActivity).tfPoppinsSemiBold
        requireView().findViewById<TextView>(ViewIds.fraStoryDetailTitle).text = story.title
        requireView().findViewById<TextView>(ViewIds.fraStoryDetailContent).typeface =
            (activity as MainActivity).tfPoppinsRegular
        requireView().findViewById<TextView>(ViewIds.fraStoryDetailContent).text = story.short

        requireView().findViewById<CheckedTextView>(ViewIds.checkMarkAsPlayed).typeface = (activity as MainActivity).tfPoppinsSemiBold
        // The click handler below stores the flag with story.title as the key, so stories that
        // share a title share that stored value.
        requireView().findViewById<CheckedTextView>(ViewIds.checkMarkAsPlayed).isChecked = DarkStoryApplication.getInstance().isPlayed(story.title)
        requireView().findViewById<CheckedTextView>(ViewIds.checkMarkAsPlayed).setOnClickListener {
            // LocalBroadcastManager.sendBroadcast delivers later on the main thread, so receivers
            // run after this handler returns, by which time the new flag has been put into
            // sharedPref.
            activity?.applicationContext!!.let { applicationContext ->
                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(Intent("action.stories.refresh"))
            }

            val checkedView = it as CheckedTextView
            // CheckedTextView does not toggle itself on click, so the state is flipped here by
            // hand; for example, unchecked becomes checked and true is stored.
            checkedView.isChecked = !checkedView.isChecked
            DarkStoryApplication.getInstance().sharedPref.edit().putBoolean(story.title, checkedView.isChecked)
                .apply()
        }

        requireView().findViewById<TextView>(ViewIds.fraStoryReadTheWholeStory).typeface =
            (activity as MainActivity).tfPoppinsBold
        // The full-story screen gets this same Story instance, not a copy.
        requireView().findViewById<TextView>(ViewIds.fraStoryReadTheWholeStory).setOnClickListener {
            (activity as MainActivity).showFragment(
                R.id.main_container,
                StoryDetailFullFragment().apply { this.story = this@StoryDetailFragment.story })
        }
    }

    /**
     * Like BuyMoreFragment, this slides up on enter and shows the back arrow when the slide ends,
     * and slides down on leave with no listener.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        if (enter) return MoveAnimation.create(MoveAnimation.UP, enter, animDuration.toLong()).apply {
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(p0: Animation?) {
                }

                override fun onAnimationEnd(p0: Animation?) {
                    (activity as MainActivity).showBackArrow()
                }

                override fun onAnimationStart(p0: Animation?) {
                }

            })
        }

        return MoveAnimation.create(MoveAnimation.DOWN, enter, animDuration.toLong())
    }
}
