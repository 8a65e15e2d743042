package com.elnoria.multiinstitute.test.offlinetest

import android.os.CountDownTimer
import android.util.Log
import android.widget.TextView

import com.elnoria.multiinstitute.R

import java.util.concurrent.TimeUnit

class RemainingTimeTimer(
    private val activity: OfflineViewActivity,
    private val remainDuration: Long
) : CountDownTimer(remainDuration, 1000) {

    /**
    Timer Task for countdown of the remaining test time; submits the test when it runs out
     */

    override fun onTick(millisUntilFinished: Long) {
        // Split the remaining time into days, hours, minutes and seconds
        val days = TimeUnit.MILLISECONDS.toDays(millisUntilFinished)
        // Each unit is removed before the next is taken, e.g. 3,725,000 ms gives 0 days, 1 hour, 2
        // min, 5 s.
        var remaining = millisUntilFinished - TimeUnit.DAYS.toMillis(days)
        val hours = TimeUnit.MILLISECONDS.toHours(remaining)
        remaining -= TimeUnit.HOURS.toMillis(hours)
        val mins = TimeUnit.MILLISECONDS.toMinutes(remaining)
        remaining -= TimeUnit.MINUTES.toMillis(mins)
        val sec = TimeUnit.MILLISECONDS.toSeconds(remaining)
        Log.e("Per Que Timer ==>", "MIN-> $mins" + "SEC->$sec")
        // Only minutes and seconds are shown; seconds are not zero-padded, so 65 s reads "1:5".
        activity.findViewById<TextView>(R.id.tvPerQueTimer).text = "$mins:$sec"
    }

    override fun onFinish() {
        // Running out of time submits the test with true.
        activity.testSubmit(true)
    }
}
