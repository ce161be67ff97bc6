package com.fennelia.darkstories

import android.os.Looper
import android.view.View
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Starts MainActivity as the launcher does and lets its first screen settle. */
fun startApp(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { settle() }

/** Runs what the main looper has queued for the next second: transactions, slides, delayed reloads. */
fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

/** Taps the first view with this id, in the order of the view tree, and lets the screen settle. */
fun MainActivity.tap(id: Int) {
    findViewById<View>(id).performClick()
    settle()
}
