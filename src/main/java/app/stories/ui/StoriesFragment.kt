/*
 * Shows one category of stories in a grid, filtered by played state, with a dropdown that picks
 * the filter. The dropdown's selection handler saves the chosen position and calls reloadStories.
 * That method posts a block on a handler which reads the category, filters it, builds a fresh
 * adapter and updates the count label. A local broadcast received while the fragment is resumed
 * triggers the same reload without delay. categoryIndex is kept across recreation through the
 * saved-state bundle, and the same 500 ms duration drives both the slide animations and the first
 * reload's delay.
 */
package app.stories.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.GridView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import app.resources.ids.ViewIds
import app.stories.adapter.StoriesAdapter

import com.fennelia.DarkStoryApplication
import com.fennelia.darkstories.MainActivity
import com.fennelia.darkstories.R
import com.fennelia.darkstories.data.Story
import com.fennelia.darkstories.util.DisplayUnits
import com.labo.kaji.fragmentanimations.MoveAnimation

class StoriesFragment : Fragment() {
    /**
     * Assigned only inside the block posted by reloadStories, so reading it before the first
     * posted block has run throws.
     */
    lateinit var adapter: StoriesAdapter
    /**
     * Passed to getCategoryForIndex on every reload and written to the bundle under
     * "category_index"; it stays 0 unless restored or set from outside.
     */
    var categoryIndex: Int = 0
    var stories: List<Story> = ArrayList<Story>()
    /**
     * Milliseconds, used as the length of both slide animations and as the delay of the first
     * reload, so the grid is filled after the enter slide has had its 500 ms.
     */
    val animationDuration: Int = 500
    /**
     * Stays false until the first onItemSelected call, which flips it and takes the delayed path;
     * every later selection reloads with delay 0.
     */
    var initialized: Boolean = false
    /**
     * Every reload block is posted here, so clearing this handler in onDestroyView cancels all
     * pending reloads at once.
     */
    private val handler = Handler()
    
    /**
     * Registered in onResume and unregistered in onPause, so broadcasts sent while the fragment is
     * paused cause no reload.
     */
    val refreshReceiver : BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "action.stories.refresh"){
                reloadStories(0)
            }
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only runs on recreation; on a fresh start the bundle is null and categoryIndex keeps its
        // value.
        savedInstanceState?.let { categoryIndex = it.getInt("category_index") }
    }
    
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("category_index", categoryIndex)
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fra_stories, container, false)
    }
    
    /**
     * Rebuilds the grid from the current category and saved filter after delay milliseconds. The
     * category and filter are read when the posted block runs, not when it is posted. A block
     * still waiting when the view is destroyed is dropped in onDestroyView.
     */
    fun reloadStories(delay : Long){
        handler.postDelayed({
            val activity = (activity as MainActivity)
            val categoryStories = DarkStoryApplication.getInstance().dataManager.getCategoryForIndex(categoryIndex)
            
            // Sort index 0 keeps every story, 1 keeps the unplayed ones and 2 keeps the played
            // ones; any other value falls back to all. For a category of 5 stories with 2 played,
            // index 1 gives 3 stories.
            stories = when (DarkStoryApplication.getInstance().getSortIndex()){
                0 -> categoryStories //show all stories
                1 -> categoryStories.filter { !DarkStoryApplication.getInstance().isPlayed(it.title)  } //show only not played
                2 -> categoryStories.filter { DarkStoryApplication.getInstance().isPlayed(it.title) } //show only played
                else -> categoryStories
            }
            
            // A new adapter is built on each reload, so the grid always shows exactly the list
            // filtered just above.
            adapter = StoriesAdapter(requireActivity(), R.layout.item_grid_story, stories)
            // Tapping a story hands it to a new detail fragment, which MainActivity places in
            // main_container.
            adapter.callback = object : OnStorySelectedListener {
                override fun onStorySelected(story: Story) {
                    val activity = (this@StoriesFragment.activity as MainActivity)
                    val fra = StoryDetailFragment()
                    fra.story = story
                    activity.showFragment(R.id.main_container,fra)
                }
            }
            val gridview = requireView().findViewById<GridView>(ViewIds.gridview)
            gridview.adapter = adapter
            // The count comes from the filtered list, so in the example above the label is
            // formatted with 3, not 5.
            requireView().findViewById<TextView>(ViewIds.fra_stories_available).text =  String.format(getString(R.string.label_stories_available),stories.size)
        }, delay)
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        // Pending blocks call requireView, which throws once the view is gone, so they are all
        // dropped here.
        handler.removeCallbacksAndMessages(null)
    }
    
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    
        // Positions 0, 1 and 2 of these entries line up with the sort index values handled in
        // reloadStories.
        val arrayAdapter = ArrayAdapter(activity!!, R.layout.dropdown_menu_popup_item, arrayOf("All","Not Played","Played"))
        val dd : AppCompatSpinner = requireView().findViewById<AppCompatSpinner>(ViewIds.filled_exposed_dropdown)
        dd.adapter = arrayAdapter
        dd.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // A restored selection is reported while the spinner is measured, before it holds
                // the selected view; the layout listener below styles that view once it is laid out.
                val textview = view as TextView?
                textview?.setTextColor(Color.WHITE)
                // The chosen position is saved under "sort_index" before the reload is posted.
                DarkStoryApplication.getInstance().sharedPref.edit().putInt("sort_index",position).apply()
                textview?.setCompoundDrawablesWithIntrinsicBounds(context?.resources?.getDrawable(R.drawable.ic_filter),null,null,null)
                textview?.setCompoundDrawablePadding(DisplayUnits.instance.dpToPx(10))
                // First call: initialized is false, so it becomes true and the delay is 500; any
                // later call posts with delay 0.
                reloadStories(if (initialized) 0 else { initialized = true; animationDuration.toLong() })
            }
        
            override fun onNothingSelected(parent: AdapterView<*>?) {
            
            }
        
        }
    
        requireView().findViewById<AppCompatSpinner>(ViewIds.filled_exposed_dropdown).viewTreeObserver.addOnGlobalLayoutListener(object :ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                // Removed first, so the styling below runs on the first layout pass only.
                requireView().findViewById<AppCompatSpinner>(ViewIds.filled_exposed_dropdown).viewTreeObserver.removeOnGlobalLayoutListener(this)
                if (requireView().findViewById<AppCompatSpinner>(ViewIds.filled_exposed_dropdown) != null){
                    (requireView().findViewById<AppCompatSpinner>(ViewIds.filled_exposed_dropdown)?.selectedView as TextView).setCompoundDrawablePadding(DisplayUnits.instance.dpToPx(10))
                    (requireView().findViewById<AppCompatSpinner>(ViewIds.filled_exposed_dropdown)?.selectedView as TextView).setTextColor(Color.WHITE)
                    (requireView().findViewById<AppCompatSpinner>(ViewIds.filled_exposed_dropdown)?.selectedView as TextView).setCompoundDrawablesWithIntrinsicBounds(context?.resources?.getDrawable(R.drawable.ic_filter),null,null,null)
                }
            }
        })
        
        // Restores the saved filter position; no reload is posted directly here, loading starts
        // from the selection listener above.
        requireView().findViewById<AppCompatSpinner>(ViewIds.filled_exposed_dropdown).setSelection(DarkStoryApplication.getInstance().getSortIndex())
    }
    
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return if (enter) {
            // Entering slides from the left, and the back arrow is shown only once that slide
            // ends.
            val animation = MoveAnimation.create(MoveAnimation.LEFT, enter, animationDuration.toLong())
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {
                
                }
            
                override fun onAnimationEnd(animation: Animation?) {
                    (activity as MainActivity).showBackArrow()
                }
            
                override fun onAnimationStart(animation: Animation?) {
                
                }
            
            })
            animation
        } else {
            // Leaving uses the opposite direction with the same 500 ms duration.
            MoveAnimation.create(MoveAnimation.RIGHT, enter, animationDuration.toLong())
        }
    }
    
    override fun onPause() {
        super.onPause()
        val context: Context? = activity?.applicationContext
        // Pairs with the registration in onResume, so the receiver is registered at most once at a
        // time.
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(refreshReceiver)
    }
    
    override fun onResume() {
        super.onResume()
        val context: Context? = activity?.applicationContext
        LocalBroadcastManager.getInstance(context!!).registerReceiver(refreshReceiver, IntentFilter("action.stories.refresh"))
    }

    /**
     * Implemented inline in reloadStories and assigned to the adapter's callback, which hands it
     * the story that was picked.
     */
    public interface OnStorySelectedListener{
        fun onStorySelected(story: Story)
    }
    
}
