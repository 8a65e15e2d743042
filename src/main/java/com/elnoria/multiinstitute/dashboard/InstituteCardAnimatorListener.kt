/*
 * Animator listener that hides the institute card layout in the given activity once an animation
 * ends; start, cancel and repeat events are ignored, so the card stays visible until the end
 * event.
 */
package com.elnoria.multiinstitute.dashboard

import android.animation.Animator
import android.view.View
import android.widget.LinearLayout

import com.elnoria.multiinstitute.R

class InstituteCardAnimatorListener(private val drawerActivity: DrawerActivity) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator?) {

    }

    override fun onAnimationEnd(animation: Animator?) {
        drawerActivity.findViewById<LinearLayout>(R.id.cardInstitute).visibility = View.GONE
    }

    override fun onAnimationCancel(animation: Animator?) {

    }

    override fun onAnimationRepeat(animation: Animator?) {

    }
}
