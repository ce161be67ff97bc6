/*
 * Shows a screen with a title, a subtitle, a close icon and a main button, inflated from
 * fra_buy_more, and styles both labels with typefaces held by the host activity. Every callback
 * casts activity to MainActivity, so the fragment only works inside that host. Its transitions
 * slide it in upward and out downward, and the back arrow is shown only after the entering slide
 * has ended.
 */
package app.stories.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.resources.ids.ViewIds
import com.labo.kaji.fragmentanimations.MoveAnimation
import com.fennelia.darkstories.MainActivity
import com.fennelia.darkstories.R
import com.google.android.material.button.MaterialButton

class BuyMoreFragment : Fragment() {
    /**
     * Shared by the entering and leaving slides so both take equally long; widened to Long where
     * MoveAnimation.create takes it.
     */
    private val animDuration = 500

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fra_buy_more, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * This runs after onCreateView, so requireView() returns the inflated layout here; requireView
     * throws IllegalStateException if no view was created.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<TextView>(ViewIds.lblFraBuyMore).typeface =
            (activity as MainActivity).tfPoppinsBold

        requireView().findViewById<TextView>(ViewIds.lblFraBuyMoreSub).typeface =
            (activity as MainActivity).tfPoppinsSemiBold

        // Closing is handed to the host's popBackStack rather than done by this fragment.
        requireView().findViewById<ImageView>(ViewIds.fraBuyMoreBtnClose).setOnClickListener {
            (activity as MainActivity).popBackStack()
        }

        requireView().findViewById<MaterialButton>(ViewIds.btnMainBuy).setOnClickListener {

        }
    }

    /**
     * The entering animation moves up and shows the back arrow once it finishes. The leaving
     * animation moves down and has no listener.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        // A non-null result here is used in place of nextAnim, so any animation set on the
        // transaction is ignored; enter is true when the fragment is being added or shown.
        if (enter) return MoveAnimation.create(
            MoveAnimation.UP,
            enter,
            animDuration.toLong()
        ).apply {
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

        return MoveAnimation.create(
            MoveAnimation.DOWN,
            enter,
            animDuration.toLong()
        )
    }
}
