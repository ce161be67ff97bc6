/*
 * Shows a story's full text on a card in the story's colour, with a switch-back row that returns
 * to the previous screen. The story is saved under the key "story", so onActivityCreated has it
 * after a recreation as well as on a fresh start. Typefaces, back navigation and the toolbar back
 * arrow all come from the host cast to MainActivity. The slide-in listener shows the back arrow
 * only once entering has finished.
 */
package app.stories.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment

import app.resources.ids.ViewIds

import com.fennelia.darkstories.MainActivity
import com.fennelia.darkstories.R
import com.fennelia.darkstories.data.Story
import com.labo.kaji.fragmentanimations.MoveAnimation

class StoryDetailFullFragment : Fragment() {
    /**
     * This must be assigned before onActivityCreated runs. A recreated fragment takes it back
     * from its saved state in onCreate.
     */
    lateinit var story : Story
    /**
     * Milliseconds, widened to Long for MoveAnimation.
     */
    val animationDuration: Int = 500
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null bundle means a fresh start, where story stays as its creator assigned it. A
        // non-null bundle replaces it with the saved copy.
        savedInstanceState?.let { story = it.getSerializable("story") as Story }
    }
    
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // story must be assigned by now. Story implements Serializable, which putSerializable
        // needs.
        outState.putSerializable("story", story)
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fra_story_detail_full, container, false)
    }
    
    /**
     * The host must be a MainActivity. The casts below supply the typefaces and the back
     * navigation.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    
        requireView().findViewById<CardView>(ViewIds.fraStoryDetailFullMainContainer)
            .setCardBackgroundColor(story.color)
        
        // Each line looks the view up again through requireView, which throws if onCreateView gave
        // no view. Here it always gives one.
        requireView().findViewById<TextView>(ViewIds.fraStoryDetailFullContent).typeface = (activity as MainActivity).tfPoppinsRegular
        requireView().findViewById<TextView>(ViewIds.fraStoryDetailFullContent).text = story.full
    
        requireView().findViewById<TextView>(ViewIds.fraStoryDetailFullSwitchBack).typeface = (activity as MainActivity).tfPoppinsBold
        requireView().findViewById<TextView>(ViewIds.fraStoryDetailFullSwitchBackArrow).typeface = (activity as MainActivity).tfPoppinsBold
    
        // Tapping the switch-back row pops the back stack and returns to the previous screen.
        requireView().findViewById<LinearLayout>(ViewIds.fraStoryDetailFullSwitchBackContainer).setOnClickListener {
            (activity as MainActivity).popBackStack()
        }
    }
    
    /**
     * The enter and exit animations both last animationDuration (500 ms).
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        // Entering slides with LEFT and leaving slides with RIGHT, so opening and going back move
        // in opposite directions.
        return if (enter) {
            val animation = MoveAnimation.create(MoveAnimation.LEFT, enter, animationDuration.toLong())
            animation.setAnimationListener(object : Animation.AnimationListener {
                // The interface requires all three callbacks. Only onAnimationEnd does any work.
                override fun onAnimationRepeat(animation: Animation?) {
                
                }
            
                // The back arrow appears only after the enter animation finishes.
                override fun onAnimationEnd(animation: Animation?) {
                    (activity as MainActivity).showBackArrow()
                }
            
                override fun onAnimationStart(animation: Animation?) {
                
                }
            
            })
            animation
        } else {
            // The exit animation carries no listener, so nothing runs when it ends.
            MoveAnimation.create(MoveAnimation.RIGHT, enter, animationDuration.toLong())
        }
    }
}
