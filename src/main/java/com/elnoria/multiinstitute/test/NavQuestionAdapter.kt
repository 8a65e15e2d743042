/*
 * Draws one numbered box for each question in a section of the test navigator, colours it by that
 * question's state, and passes taps back to the hosting activity. A status of "5" switches the
 * colouring from attempt state (visited, answered, marked for review) to result state (correct or
 * wrong). In both modes the currently selected question is drawn last, so it wins. secPos
 * identifies the section and is returned with the tapped position through QueAdapterCallback. The
 * activity must implement that interface for taps to do anything.
 */
package com.elnoria.multiinstitute.test

import android.annotation.SuppressLint
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.elnoria.multiinstitute.R

class NavQuestionAdapter(
    internal var mActivity: Activity,
    val status: String,
    var secPos: Int,
    items: List<TestDetailModel.SecQueList>
) :
    RecyclerView.Adapter<NavQuestionAdapter.ViewHolder>() {
    private var items = ArrayList<TestDetailModel.SecQueList>()

    init {
        // The cast succeeds only if the caller passes an ArrayList; any other List type throws
        // ClassCastException. The same list object is kept, so changes the caller makes to it
        // appear on the next bind.
        this.items = items as ArrayList<TestDetailModel.SecQueList>
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.nav_question_child_item, viewGroup, false)
        return ViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Positions start at zero, but the box shows a 1-based number, e.g. position 0 shows "1".
        holder.txtQuestionCountBox.text = "" + (position + 1)
        if (status != "5") {
            // During an attempt, a visited question with no answer turns red and an answered one
            // turns green. An unvisited question stays white with grey text.
            if (items[position].visited == "1") {
                if (items[position].givenanswer == null || items[position].givenanswer!!.isEmpty()) {
                    holder.txtQuestionCountBox.setBackgroundResource(R.drawable.capsule_red)
                    holder.txtQuestionCountBox.setTextColor(
                        ContextCompat.getColor(
                            mActivity,
                            R.color.white
                        )
                    )
                } else {
                    holder.txtQuestionCountBox.setBackgroundResource(R.drawable.capsule_green)
                    holder.txtQuestionCountBox.setTextColor(
                        ContextCompat.getColor(
                            mActivity,
                            R.color.white
                        )
                    )
                }
            } else {
                holder.txtQuestionCountBox.setBackgroundResource(R.drawable.capsule_white)
                holder.txtQuestionCountBox.setTextColor(
                    ContextCompat.getColor(
                        mActivity,
                        R.color.darkGrey
                    )
                )
            }

            // Review and selection are checked afterwards and overwrite the earlier colour. For
            // example, a visited, answered question that is marked for review and currently
            // selected ends up transparent with white text.
            if (items[position].review == "1") {
                holder.txtQuestionCountBox.setBackgroundResource(R.drawable.capsule_yellow)
                holder.txtQuestionCountBox.setTextColor(
                    ContextCompat.getColor(
                        mActivity,
                        R.color.white
                    )
                )
            }

            if (items[position].isSelected) {
                holder.txtQuestionCountBox.setBackgroundResource(R.drawable.capsule_transparent)
                holder.txtQuestionCountBox.setTextColor(
                    ContextCompat.getColor(
                        mActivity,
                        R.color.white
                    )
                )
            }
        } else {
            // In result mode "1" is green and "0" is red. Any other value, including null, is
            // drawn white with grey text.
            if (items[position].isquecorrect == "1") {
                holder.txtQuestionCountBox.setBackgroundResource(R.drawable.capsule_green)
                holder.txtQuestionCountBox.setTextColor(
                    ContextCompat.getColor(
                        mActivity,
                        R.color.white
                    )
                )
            } else if (items[position].isquecorrect == "0") {
                holder.txtQuestionCountBox.setBackgroundResource(R.drawable.capsule_red)
                holder.txtQuestionCountBox.setTextColor(
                    ContextCompat.getColor(
                        mActivity,
                        R.color.white
                    )
                )
            } else {
                holder.txtQuestionCountBox.setBackgroundResource(R.drawable.capsule_white)
                holder.txtQuestionCountBox.setTextColor(
                    ContextCompat.getColor(
                        mActivity,
                        R.color.darkGrey
                    )
                )
            }

            if (items[position].isSelected) {
                holder.txtQuestionCountBox.setBackgroundResource(R.drawable.capsule_transparent)
                holder.txtQuestionCountBox.setTextColor(
                    ContextCompat.getColor(
                        mActivity,
                        R.color.white
                    )
                )
            }
        }

        // Sends the section index and the position bound at this time. If the activity does not
        // implement QueAdapterCallback, the tap is ignored.
        holder.itemView.setOnClickListener {
            if (mActivity is QueAdapterCallback) {
                (mActivity as QueAdapterCallback).onQueAdapterCallbackMethodCallback(
                    secPos,
                    position
                )
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtQuestionCountBox: TextView = itemView.findViewById(R.id.txtQuestionCountBox)

    }

    /**
     * Implemented by the hosting activity to receive the section index and the zero-based question
     * position of a tapped box.
     */
    interface QueAdapterCallback {
        fun onQueAdapterCallbackMethodCallback(secPos: Int, quePos: Int)
    }
}
