/*
 * Hides the activity's cardInstitute layout when an animation it listens to finishes; start,
 * cancel and repeat events do nothing.
 */
package com.elnoria.multiinstitute.dashboard.teacher

import android.animation.Animator
import android.view.View
import android.widget.LinearLayout

import com.elnoria.multiinstitute.R

class CardAnimationListener(private val activity: TeacherDrawerActivity) : Animator.AnimatorListener {

        override fun onAnimationStart(animation: Animator) {

        }

        /**
         * GONE, not INVISIBLE, so the card also stops taking space in the layout.
         */
        override fun onAnimationEnd(animation: Animator) {

            activity.findViewById<LinearLayout>(R.id.cardInstitute).visibility =
                View.GONE
        }

        override fun onAnimationCancel(animation: Animator) {

        }

        override fun onAnimationRepeat(animation: Animator) {

        }
}
