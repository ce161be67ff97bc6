/*
 * Binds the category list, one row per Category, from a fixed list. Each row gets its colour,
 * image, number and played label, and a tap passes that Category to listener. onBindViewHolder
 * sets every part of a reused row, including the image's side, so a recycled row never keeps the
 * look of the category it showed before. listener must be set before the first tap, because
 * reading a lateinit property that was never set throws.
 */
package app.stories.adapter

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resources.ids.ViewIds
import app.stories.ui.CategoryListFragment
import com.fennelia.darkstories.R
import com.fennelia.darkstories.data.Category
import com.fennelia.darkstories.data.CategoryDirection

/**
 * One row per category: its colour, its image on the side its direction names, its number and its
 * played label.
 */
class CategoryAdapter(
    private val categories: List<Category>,
    private val extraBold: Typeface,
    private val semiBold: Typeface
) : RecyclerView.Adapter<CategoryAdapter.ViewHolder>() {

    /**
     * The host sets this after building the adapter. It is read only inside the click lambda, so
     * rows can be bound before it is set.
     */
    lateinit var listener: CategoryListFragment.CategoryListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_category, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val category = categories[position]
        holder.container.setBackgroundColor(category.color)
        // A view that still has a parent cannot be added again, so the container is detached
        // first. It then goes back at index 0, ahead of the row's other content, for LEFT, and at
        // index 1 for anything else.
        holder.container.removeView(holder.imageContainer)
        holder.container.addView(holder.imageContainer, if (category.direction == CategoryDirection.LEFT) 0 else 1)
        holder.image.setImageResource(category.image)
        holder.number.typeface = extraBold
        holder.number.text = category.countPosition
        holder.playedLabel.typeface = semiBold
        holder.playedLabel.text = category.text
        // The lambda captures this position's Category, so a rebound row reports its new category.
        holder.itemView.setOnClickListener { listener.onCategorySelected(category) }
    }

    override fun getItemCount() = categories.size

    /**
     * Looks up each child view once per holder, so binding does no tree searches.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val container: LinearLayout = view.findViewById(ViewIds.item_category_main_container)
        val imageContainer: View = view.findViewById(ViewIds.item_cat_img_container)
        val image: ImageView = view.findViewById(ViewIds.item_cat_image_1)
        val number: TextView = view.findViewById(ViewIds.catNumber)
        val playedLabel: TextView = view.findViewById(ViewIds.catPlayedLabel)
    }
}
