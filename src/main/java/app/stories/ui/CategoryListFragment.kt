/*
 * Shows a vertical RecyclerView of seven fixed categories and opens a StoriesFragment for the one
 * the user taps. The list is built in loadCategories once the activity is created, and is rebuilt
 * whenever the local broadcast "action.stories.refresh" arrives. The receiver is registered in
 * onResume and unregistered in onPause, so refreshes are only heard while the fragment is resumed.
 * The host must be MainActivity, which supplies the typefaces and showFragment.
 */
package app.stories.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.resources.ids.ViewIds
import app.stories.adapter.CategoryAdapter
import com.fennelia.DarkStoryApplication
import com.fennelia.darkstories.MainActivity
import com.fennelia.darkstories.R
import com.fennelia.darkstories.data.Category
import com.fennelia.darkstories.data.CategoryDirection

class CategoryListFragment : Fragment() {
    /**
     * Set in onActivityCreated, and reading it earlier throws
     * UninitializedPropertyAccessException; a refresh swaps only the adapter, so this manager
     * stays in place.
     */
    lateinit var layoutManager: LinearLayoutManager

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fra_main, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = layoutManager
        loadCategories()
    }

    override fun onPause() {
        super.onPause()
        // The !! throws NullPointerException if the fragment has no activity; unregistering goes
        // through the same LocalBroadcastManager instance that onResume registered with.
        activity?.applicationContext!!.let { applicationContext ->
            LocalBroadcastManager.getInstance(applicationContext)
                .unregisterReceiver(categoryReceiver)
        }
    }

    override fun onResume() {
        super.onResume()
        // Paired with onPause, so each pause and resume cycle leaves at most one registration of
        // categoryReceiver.
        activity?.applicationContext!!.let { applicationContext ->
            LocalBroadcastManager.getInstance(applicationContext).registerReceiver(
                categoryReceiver,
                IntentFilter("action.stories.refresh")
            )
        }
    }

    /**
     * The action check repeats the IntentFilter, so any other intent delivered here is ignored.
     */
    private val categoryReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "action.stories.refresh") loadCategories()
        }

    }

    /**
     * Rebuilds the whole list on every call: each Category gets a drawable and a colour resource,
     * an empty list, the string "1" to "7" and a label from getCategoryText(n). LEFT and RIGHT
     * alternate starting with LEFT, so odd categories are LEFT and even ones RIGHT; for example
     * category 4 is RIGHT with drawable emojis_4 and colour cat_4.
     */
    private fun loadCategories() {
        // The cast fails unless the fragment is attached to a MainActivity.
        val act = activity as MainActivity

        val categories =
            arrayListOf<Category>(
                Category(
                    R.drawable.emojis_1,
                    CategoryDirection.LEFT,
                    "1",
                    DarkStoryApplication.getInstance().getCategoryText(1),
                    arrayListOf(),
                    act.resources.getColor(R.color.cat_1)
                ),
                Category(
                    R.drawable.emojis_2,
                    CategoryDirection.RIGHT,
                    "2",
                    DarkStoryApplication.getInstance().getCategoryText(2),
                    arrayListOf(),
                    act.resources.getColor(R.color.cat_2)
                ),
                Category(
                    R.drawable.emojis_3,
                    CategoryDirection.LEFT,
                    "3",
                    DarkStoryApplication.getInstance().getCategoryText(3),
                    arrayListOf(),
                    act.resources.getColor(R.color.cat_3)
                ),
                Category(
                    R.drawable.emojis_4,
                    CategoryDirection.RIGHT,
                    "4",
                    DarkStoryApplication.getInstance().getCategoryText(4),
                    arrayListOf(),
                    act.resources.getColor(R.color.cat_4)
                ),
                Category(
                    R.drawable.emojis_5,
                    CategoryDirection.LEFT,
                    "5",
                    DarkStoryApplication.getInstance().getCategoryText(5),
                    arrayListOf(),
                    act.resources.getColor(R.color.cat_5)
                ),
                Category(
                    R.drawable.emojis_6,
                    CategoryDirection.RIGHT,
                    "6",
                    DarkStoryApplication.getInstance().getCategoryText(6),
                    arrayListOf(),
                    act.resources.getColor(R.color.cat_6)
                ),
                Category(
                    R.drawable.emojis_7,
                    CategoryDirection.LEFT,
                    "7",
                    DarkStoryApplication.getInstance().getCategoryText(7),
                    arrayListOf(),
                    act.resources.getColor(R.color.cat_7)
                )
            )
        // Two typefaces are passed in the order ExtraBold and then SemiBold.
        val adapter = CategoryAdapter(
            categories,
            (activity as MainActivity).tfPoppinsExtraBold,
            (activity as MainActivity).tfPoppinsSemiBold
        ).apply {
            listener = object : CategoryListener {
                override fun onCategorySelected(category: Category) {
                    // The activity is looked up when the tap happens, not when the adapter was
                    // built.
                    val mainActivity = activity as MainActivity
                    // Parsed with toInt, so countPosition must hold a decimal integer string or
                    // NumberFormatException is thrown; a value of "3" gives categoryIndex 3.
                    val position = category.countPosition.toInt()
                    // A new StoriesFragment is created for each tap, and its categoryIndex is set
                    // before it is handed to showFragment for main_container.
                    mainActivity.showFragment(
                        R.id.main_container,
                        StoriesFragment().apply {
                            this.categoryIndex = position
                        })
                }

            }
        }
        // Replacing the adapter drops the previous adapter and its listener, so after a refresh
        // only the newly built list is shown.
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter
    }

    /**
     * Implemented anonymously in loadCategories and assigned to the adapter's listener property.
     */
    interface CategoryListener {
        fun onCategorySelected(category: Category)
    }
}
