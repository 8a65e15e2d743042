/*
 * Each time the timer fires and the activity is not paused, this increments its t counter and
 * writes t plus displayTime, followed by "s", into tvQueTimer.
 */
package com.elnoria.multiinstitute.test

import android.util.Log
import android.widget.TextView

import com.elnoria.multiinstitute.R

import java.util.TimerTask

class ElapsedTimerTask(private val activity: OneByOneViewActivity) : TimerTask() {
    override fun run() {
        // TimerTask runs off the main thread, so the counter and the view are only touched inside
        // runOnUiThread.
        activity.runOnUiThread {
            if (!activity.isPause) {
                activity.t++
                Log.e("T--TIME",""+activity.t)
                activity.findViewById<TextView>(R.id.tvQueTimer).text =
                    (activity.t + activity.displayTime).toString() + "s"
            }
        }
    }
}
