/*
 * Base activity that hides the status and navigation bars in sticky immersive mode. It applies the
 * flags on every resume and again 300 ms after each window focus change, so the bars are hidden
 * once more after focus leaves and returns.
 */
package com.my.weightcalculation

import android.os.Handler
import android.os.Looper
import android.view.View

import androidx.appcompat.app.AppCompatActivity

abstract class ImmersiveAppCompatActivity : AppCompatActivity() {

    override fun onResume() {
        super.onResume()
        setToImmersiveMode()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // delay hiding ui
        val runnable = Runnable { setToImmersiveMode() }
        val handler = Handler(Looper.getMainLooper())
        // A new delayed post is made on the main looper for both gaining and losing focus.
        handler.postDelayed(runnable, 300)
    }

    fun setToImmersiveMode() {
        // The LAYOUT_ flags let content draw behind the bars so the layout does not shift when
        // they appear. IMMERSIVE_STICKY makes a swipe show the bars only briefly before they hide
        // again.
        window.decorView.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }


}
