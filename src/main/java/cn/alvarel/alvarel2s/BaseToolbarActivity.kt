/*
 * Base screen that wires a shared top bar each time a layout is set. It caches the right menu
 * label for subclasses and routes taps on the expand control to toggleDrawer, which does nothing
 * unless a subclass overrides it.
 */
package cn.alvarel.alvarel2s

import android.support.v7.app.AppCompatActivity
import android.widget.TextView

open class BaseToolbarActivity : AppCompatActivity() {

    protected lateinit var rightMenuText: TextView

    /**
     * Only this overload is overridden, so rightMenuText stays uninitialized for layouts set
     * another way; the !! calls throw if a layout lacks these ids.
     */
    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        rightMenuText = findViewById(R.id.topbar_right)!!
        findViewById<TextView>(R.id.topbar_expand)!!.setOnClickListener { toggleDrawer() }
    }

    fun setToolbarTitle(title: String?) {
        findViewById<TextView>(R.id.topbar_title)!!.text = title
    }

    open fun toggleDrawer() {}
}
