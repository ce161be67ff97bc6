/*
 * Hosts the app's fragment container and toolbar. It loads four Poppins typefaces from assets,
 * which adapters read through the activity, and stacks fragments with showFragment, tagging each
 * by class name. The buy and rules buttons toggle their fragment by looking that tag up, and the
 * back key and the toolbar arrow pop the stack, hiding the arrow when the pop leaves one entry.
 * When back is pressed with only the first entry left, a rate-us dialog may appear before the
 * activity closes, unless the user turned it off in shared preferences.
 */
package com.fennelia.darkstories

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import app.resources.ids.ViewIds
import app.stories.ui.BuyMoreFragment
import app.stories.ui.CategoryListFragment
import com.fennelia.DarkStoryApplication
import com.fennelia.darkstories.fragment.RulesFragment
import com.google.android.material.button.MaterialButton

class MainActivity : AppCompatActivity() {
    
    /**
     * Set in onCreate; code such as the story adapter reads these typefaces, so they must not be
     * touched before onCreate runs.
     */
    lateinit var tfPoppinsRegular: Typeface
    
    lateinit var tfPoppinsExtraBold: Typeface
    
    lateinit var tfPoppinsSemiBold: Typeface
    
    lateinit var tfPoppinsBold: Typeface

    var toolbar: Toolbar? = null

    
    /**
     * Routes a button to the fragment chosen by kind. The first press adds the fragment, and a
     * press while a fragment with that class-name tag exists pops the top back stack entry
     * instead.
     */
    internal class ButtonClickListener(private val kind: Int, private val activity: MainActivity) : View.OnClickListener {

        
        override fun onClick(view: View) {
            when (kind) {
                ID_BUYMOREBTN -> if (activity.supportFragmentManager.findFragmentByTag("BuyMoreFragment") == null) {
                    activity.showFragment(
                        R.id.main_container, BuyMoreFragment()
                    )
                } else {
                    activity.popBackStack()
                }
                ID_RULESBTN -> if (activity.supportFragmentManager.findFragmentByTag("RulesFragment") == null) {
                    activity.showFragment(
                        R.id.main_container, RulesFragment.newInstance()
                    )
                } else {
                    activity.popBackStack()
                }
                else -> throw NullPointerException()
            }
        }
    }

    /**
     * The tag doubles as the back stack name and is the class's simple name, which is what the
     * button toggle looks up. Each call adds on top of the container rather than replacing, so
     * earlier fragments stay underneath.
     */
    fun showFragment(container: Int, fragment: Fragment) {
        val tag = fragment.javaClass.simpleName

        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        ft.add(container, fragment, tag)
        ft.addToBackStack(tag)
        ft.commit()
    }

    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        tfPoppinsRegular =
            Typeface.createFromAsset(
                assets,
                "Poppins-Regular.ttf"
            )
        tfPoppinsExtraBold =
            Typeface.createFromAsset(
                assets,
                "Poppins-ExtraBold.ttf"
            )
        tfPoppinsSemiBold =
            Typeface.createFromAsset(
                assets,
                "Poppins-SemiBold.ttf"
            )
        tfPoppinsBold =
            Typeface.createFromAsset(
                assets,
                "Poppins-Bold.ttf"
            )
        toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        findViewById<TextView>(ViewIds.toolbarTitle).typeface =
            tfPoppinsSemiBold
        findViewById<TextView>(ViewIds.toolbarSubTitle).typeface =
            tfPoppinsSemiBold

        findViewById<MaterialButton>(ViewIds.btnRules).typeface =
            tfPoppinsSemiBold

        findViewById<MaterialButton>(ViewIds.btnMainBuy).typeface =
            tfPoppinsSemiBold

        findViewById<MaterialButton>(ViewIds.btnMainBuy).setOnClickListener(
            ButtonClickListener(
                ID_BUYMOREBTN,
                this
            )
        )

        // After a recreation the fragment manager restores the existing stack, so adding the
        // category list again would stack a duplicate.
        if (savedInstanceState == null) {
            showFragment(
                R.id.main_container, CategoryListFragment()
            )
        }

        findViewById<MaterialButton>(ViewIds.btnRules).setOnClickListener(
            ButtonClickListener(
                ID_RULESBTN,
                this
            )
        )
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // One entry means only the first fragment remains, so back leaves the activity rather
            // than popping.
            if (supportFragmentManager
                    .backStackEntryCount == 1
            ) {

                val config =
                    DarkStoryApplication.getInstance()
                        .sharedPref

                if (config.getBoolean(CONFIG_SHOW_RATE_DIALOG, true)) {
                    val builder =
                        AlertDialog.Builder(this, R.style.MyCustomTheme)
                    builder.setTitle(getString(R.string.rate_us))
                    builder.setMessage(getString(R.string.support_us))
                    builder.setPositiveButton(
                        getString(R.string.rate)
                    ) { dialog, which ->
                        run {
                            val i = Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + application.packageName)
                            )
                            // With no app store to take the link, the app still closes.
                            try {
                                startActivity(i)
                            } catch (e: ActivityNotFoundException) {
                            }
                            finish()
                        }
                    }
                    builder.setNeutralButton(
                        getString(R.string.dont_ask_again)
                    )
                    { dialog, which ->
                        run {
                            // Once false is stored, later back presses skip the dialog and finish
                            // at once.
                            DarkStoryApplication.getInstance().sharedPref.edit()
                                .putBoolean(CONFIG_SHOW_RATE_DIALOG, false).commit()
                            finish()
                        }
                    }

                    builder.setNegativeButton(
                        getString(R.string.next_time)
                    ) { dialog, which -> finish() }
                    builder.create()
                    builder.show()
                    // the dialog's buttons decide whether the activity closes
                    return false
                } else {
                    finish()
                    return true
                }


            } else {
                // The count is read before the pop, so two entries means the pop will return to
                // the first fragment, where the arrow is not needed.
                if (supportFragmentManager
                        .backStackEntryCount == 2
                ) {
                    val backBtnArrow =
                        findViewById<ImageView>(ViewIds.toolbarIconArrowLeft)
                    backBtnArrow.visibility = View.GONE
                }
                popBackStack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * FragmentManager.popBackStack is asynchronous, so the pop takes effect only after the current
     * event is handled, and a count read right after still includes the popped entry.
     */
    fun popBackStack() {
        supportFragmentManager.popBackStack()
    }

    fun showBackArrow() {
        val backBtnArrow =
            findViewById<ImageView>(ViewIds.toolbarIconArrowLeft)
        backBtnArrow.visibility = View.VISIBLE
        backBtnArrow.setOnClickListener {
            popBackStack()
            // Because the pop has not run yet, a count of two here matches the check onKeyDown
            // makes before popping.
            if (supportFragmentManager
                    .backStackEntryCount == 2
            ) {
                backBtnArrow.visibility = View.GONE
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    companion object {
        /**
         * These values select the branch in ButtonClickListener.
         */
        private val ID_BUYMOREBTN: Int = 0
        private val ID_RULESBTN: Int = 1
        private const val CONFIG_SHOW_RATE_DIALOG = "show_rate_dialog"
    }
}
