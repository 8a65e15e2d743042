package com.elnoria.multiinstitute.test

import android.os.CountDownTimer
import android.util.Log
import android.widget.TextView

import com.elnoria.multiinstitute.R

import java.util.concurrent.TimeUnit

/**
 * Counts down the remaining test time in one-second ticks and submits the test automatically when
 * it runs out.
 */
class SubmitCountDownTimer(private val activity: OneByOneViewActivity, millisInFuture: Long) :
    CountDownTimer(millisInFuture, 1000) {

    override fun onTick(millisUntilFinished: Long) {
        var millisUntilFinished = millisUntilFinished
        // Whole days, hours and minutes are peeled off in turn and shown together as minutes and
        // seconds. For example, 3,725,000 ms gives 1 h, 2 min, 5 s and displays "62:5", with no
        // zero padding.
        val days = TimeUnit.MILLISECONDS.toDays(millisUntilFinished)
        millisUntilFinished -= TimeUnit.DAYS.toMillis(days)

        val hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished)
        millisUntilFinished -= TimeUnit.HOURS.toMillis(hours)

        val minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
        millisUntilFinished -= TimeUnit.MINUTES.toMillis(minutes)

        val seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
        Log.e("Per Que Timer ==>", "MIN-> $minutes" + "SEC->" + seconds)
        activity.findViewById<TextView>(R.id.tvPerQueTimer).text = "${(days * 24 + hours) * 60 + minutes}:$seconds"
    }

    override fun onFinish() {
        // Expiry submits the test with the true flag.
        activity.testSubmit(true)
    }
}
