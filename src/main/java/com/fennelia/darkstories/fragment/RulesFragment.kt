/*
 * Shows the rules layout with typefaces borrowed from the host activity, and closes it by popping
 * the activity's back stack. Slide-in ends by asking the activity to show its back arrow, and
 * slide-out moves the other way. Each activity access casts to MainActivity, so hosting it
 * elsewhere would throw.
 */
package com.fennelia.darkstories.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.fennelia.darkstories.MainActivity
import com.fennelia.darkstories.R
import com.labo.kaji.fragmentanimations.MoveAnimation

class RulesFragment: Fragment() {

    /**
     * The same length is used for both the enter and the exit MoveAnimation.
     */
    val DURATION = 500

    companion object {
        fun newInstance(): RulesFragment {
            return RulesFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_rules, container, false)
    }

    /**
     * This runs after onCreateView, so the inflated view exists here and the non-null assertions
     * hold.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view!!.findViewById<TextView>(R.id.tvRulesTitle).typeface = (activity as MainActivity).tfPoppinsSemiBold
        view!!.findViewById<TextView>(R.id.tvRulesContent).typeface = (activity as MainActivity).tfPoppinsRegular
        view!!.findViewById<TextView>(R.id.tvRulesClose).typeface = (activity as MainActivity).tfPoppinsSemiBold
        view!!.findViewById<TextView>(R.id.tvRulesClose).setOnClickListener {
            (activity as MainActivity).popBackStack()
        }
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        // Only the entering animation gets a listener, so the back arrow appears only once
        // slide-down finishes.
        if (enter) {
            return MoveAnimation.create(MoveAnimation.DOWN, enter, DURATION.toLong()).apply {
                setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationRepeat(animation: Animation?) { }
                    override fun onAnimationEnd(animation: Animation?) { (activity as MainActivity).showBackArrow() }
                    override fun onAnimationStart(animation: Animation?) { }
                })
            }
        }

        // When leaving, enter is false, so the same duration is used with the UP direction.
        return MoveAnimation.create(MoveAnimation.UP, enter, DURATION.toLong())
    }
}
