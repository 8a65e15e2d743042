package com.elnoria.multiinstitute.test.offlinetest

import android.util.Log
import android.widget.TextView

import com.elnoria.multiinstitute.R

import java.util.TimerTask

class TestElapsedTimerTask(private val activity: OfflineViewActivity) : TimerTask() {

    /**
    Timer Task for count up timer - time spent in the test, skipped while paused
     */
    override fun run() {
        // TimerTask runs off the main thread, so the counter and label are only touched on the UI
        // thread.
        activity.runOnUiThread {
            if (!activity.isPause) {
                // Paused ticks are dropped; the label shows t plus displayTime.
                activity.t += 1

                Log.e("T--TIME", "" + activity.t)
                activity.findViewById<TextView>(R.id.tvQueTimer)
                    .setText((activity.t + activity.displayTime).toString() + "s")
            }
        }
    }
}
