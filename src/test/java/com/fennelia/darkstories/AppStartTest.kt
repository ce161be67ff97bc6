/*
 * A Robolectric test that starts the app, checks the first screen's toolbar and category list, and
 * then renders the whole window into a PNG. Native graphics mode lets the decor view draw real
 * pixels into the bitmap, so the saved picture shows the screen as laid out.
 */
package com.fennelia.darkstories

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resources.ids.ViewIds
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as its host does and saves a picture of the first screen to
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {

    @Test
    fun firstScreenShowsToolbarAndSevenCategories() {
        val activity = startApp()
        assertEquals("Dark Stories", activity.findViewById<TextView>(ViewIds.toolbarTitle).text)
        assertEquals(View.GONE, activity.findViewById<View>(ViewIds.toolbarIconArrowLeft).visibility)
        val rows = activity.findViewById<RecyclerView>(ViewIds.recyclerView)
        // On a fresh start the list holds all seven categories. Row 0 shows number "1" and none of
        // its two stories played, since no flag is stored yet.
        assertEquals(7, rows.adapter!!.itemCount)
        val first = rows.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("1", first.findViewById<TextView>(ViewIds.catNumber).text)
        assertEquals("0 of 2 played", first.findViewById<TextView>(ViewIds.catPlayedLabel).text)

        // The window is already laid out here. A zero width or height would make createBitmap
        // throw.
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // PNG is lossless, so the quality of 100 has no effect. The target folder must exist, or
        // the output stream fails to open.
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
