/*
 * Binds a nullable list of stories to grid cards inflated from the given layout, reusing views
 * through a holder kept in each view's tag. Each card gets a background color cycled from seven
 * palette colors by position, the story's title and short text, and a played or not-played label
 * looked up by title. Tapping a card stamps that color onto the story and hands the story to the
 * callback.
 */
package app.stories.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.stories.ui.StoriesFragment
import com.fennelia.DarkStoryApplication
import com.fennelia.darkstories.MainActivity
import com.fennelia.darkstories.R
import com.fennelia.darkstories.data.Story

/**
 * The list is kept here rather than passed to ArrayAdapter, so getCount and getView read it
 * directly. The context must be a MainActivity, since getView casts it to reach the typefaces.
 */
class StoriesAdapter(
    context: Context,
    private val resource: Int,
    private val stories: List<Story>?
) : ArrayAdapter<StoriesAdapter.ItemHolder?>(
    context, resource
) {
    /**
     * Must be assigned before any card is tapped, or the click fails on the uninitialized lateinit
     * property.
     */
    lateinit var callback: StoriesFragment.OnStorySelectedListener

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view: View? = convertView
        val holder: ItemHolder
        if (view == null) {
            view = LayoutInflater.from(context).inflate(resource, null)
            holder = ItemHolder()

            holder.cover = view.findViewById(R.id.itemGridStory)
            holder.title = view.findViewById(R.id.itemStoryTitle)
            holder.title!!.typeface = (context as MainActivity).tfPoppinsSemiBold
            holder.shortText = view.findViewById(R.id.itemStoryShort)
            holder.shortText!!.typeface = (context as MainActivity).tfPoppinsRegular
            holder.played = view.findViewById(R.id.itemStoryPlayed)

            view.tag = holder
        } else {
            holder = (view.tag as ItemHolder)
        }
        val activity = context as MainActivity
        val cats: MutableList<Int> = ArrayList()
        cats.add(activity.resources.getColor(R.color.cat_1))
        cats.add(activity.resources.getColor(R.color.cat_2))
        cats.add(activity.resources.getColor(R.color.cat_3))
        cats.add(activity.resources.getColor(R.color.cat_4))
        cats.add(activity.resources.getColor(R.color.cat_5))
        cats.add(activity.resources.getColor(R.color.cat_6))
        cats.add(activity.resources.getColor(R.color.cat_7))

        val colorCount = cats.size
        // Adding colorCount keeps the index non-negative but otherwise gives position mod 7, so
        // position 9 picks cats[2], the third color.
        val color = cats[(position + colorCount) % colorCount]

        holder.cover!!.setCardBackgroundColor(color)

        holder.title!!.text = stories!![position].title
        holder.shortText!!.text = stories[position].short

        val app =
            DarkStoryApplication.getInstance()
        val played = app.isPlayed(stories[position].title)
        val txt = if (played) R.string.label_played else R.string.label_not_played
        holder.played!!.text = context.getString(txt)

        holder.cover!!.setOnClickListener {
            // The story carries the card's color along with it to the callback.
            stories[position].color = color
            callback.onStorySelected(stories[position])
        }

        return view!!
    }

    override fun getCount(): Int {
        // A null list shows as an empty grid rather than failing.
        return stories?.size ?: 0
    }

    class ItemHolder {
        @JvmField
        var cover: CardView? = null

        @JvmField
        var title: TextView? = null

        @JvmField
        var shortText: TextView? = null

        @JvmField
        var played: TextView? = null
    }
}
