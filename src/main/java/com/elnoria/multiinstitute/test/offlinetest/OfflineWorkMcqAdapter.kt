/*
 * RecyclerView adapter that lists the options of one MCQ as lettered rows and lets the user pick
 * one. The choice is stored in each model's isSelected string, "1" or "0". lastCheckedPosition and
 * tempRadioView carry the current choice from one bind to the next. Any status other than "5" lets
 * the user answer: a click writes the flags, tells the hosting OfflineViewActivity and rebinds
 * every row. Status "5" is a read-only review that marks correct options in green.
 */
package com.elnoria.multiinstitute.test.offlinetest

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.test.TestDetailModel

import java.util.Locale

class OfflineWorkMcqAdapter(
    val items: List<TestDetailModel.Mcqlist>?,
    val context: Context,
    val status: String
) : RecyclerView.Adapter<OfflineWorkMcqAdapter.ViewHolder>() {
    var tempRadioView: RadioButton? = null
    /**
     * -1 means no option is chosen yet. It is set from the model flags during binding and again on
     * each click.
     */
    private var lastCheckedPosition = -1
    /**
     * Letters label the options by position, so position 2 shows "C". Positions must stay below
     * 26.
     */
    var alphabet = "abcdefghijklmnopqrstuvwxyz".toCharArray()

    interface OfflineWorkMcqAdapterCallback {
        fun onOfflineWorkRadioSelected(
            currPos: Int
        )
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val radioBtnAns = view.findViewById(R.id.radioBtnAns) as RadioButton
        val clickView = view.findViewById(R.id.clickView) as View
        val imgAnsTrueView = view.findViewById(R.id.imgAnsTrueView) as ImageView
        val clrb = view.findViewById(R.id.clrb) as ConstraintLayout
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_offline_view_mcq, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // The list must be non-null. An empty list shows no rows.
        return items!!.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.webMcqTitle).text =
            alphabet[position].toString().toUpperCase(Locale.ROOT)

        holder.itemView.findViewById<TextView>(R.id.webMcqTitle)
            .setBackgroundResource(R.drawable.corner_grey)
        // This reset comes before the flag check because a recycled holder can still show an
        // earlier row's checked state.
        holder.radioBtnAns.isChecked = false
        if (items?.get(position)?.isSelected == "1") {
            lastCheckedPosition = position
            holder.radioBtnAns.isChecked = true
            holder.itemView.findViewById<TextView>(R.id.webMcqTitle)
                .setBackgroundResource(R.drawable.selected_que)
            // The selected button is kept so the next click can uncheck it directly.
            tempRadioView = holder.radioBtnAns
        }

        if (status != "5") {
            holder.clrb.setBackgroundResource(0)

            holder.clickView.setOnClickListener {
                if (context is OfflineViewActivity) {
                    // Model flags change only when the context is OfflineViewActivity, which is
                    // also the callback, as it implements
                    // OfflineWorkMcqAdapterCallback.
                    items?.get(position)?.isSelected = "1"
                    // This clears the old flag so only one option holds "1". Clicking the option
                    // that is already chosen leaves it selected.
                    if (lastCheckedPosition != -1 && lastCheckedPosition != position) {
                        items?.get(lastCheckedPosition)?.isSelected = "0"
                    }
                    // The activity receives the clicked position only after the flags have been
                    // updated.
                    context.onOfflineWorkRadioSelected(
                        position
                    )
                }
                // The visual state from here on is updated whatever the context is.
                lastCheckedPosition = position
                if (tempRadioView != null) {
                    //Deselect the previously checked radio button
                    tempRadioView?.isChecked = false
                }
                tempRadioView = holder.radioBtnAns
                holder.radioBtnAns.isChecked = true
                holder.itemView.findViewById<TextView>(R.id.webMcqTitle)
                    .setBackgroundResource(R.drawable.selected_que)
                // A full rebind applies the model flags to every row again. Each title first goes
                // back to grey, so only the chosen row keeps the selected look.
                notifyDataSetChanged()
            }

        } else {
            // In review mode the empty listener takes taps and changes nothing.
            holder.radioBtnAns.isClickable = false
            holder.clickView.setOnClickListener {

            }
            // A correct option gets a green row. A chosen wrong option keeps the selected title
            // set above but gets no green row.
            if (items?.get(position)?.iscorrect == "True") {
                holder.clrb.setBackgroundResource(R.drawable.corner_green)
                if (items?.get(position)?.isSelected == "1") {
                    holder.itemView.findViewById<TextView>(R.id.webMcqTitle)
                        .setBackgroundResource(R.drawable.selected_que)

                } else {
                    // A correct option that was not chosen loses even the grey title background
                    // set at the start of binding.
                    holder.itemView.findViewById<TextView>(R.id.webMcqTitle)
                        .setBackgroundResource(0)
                }

            } else {
                holder.clrb.setBackgroundResource(0)
            }
        }
    }
}
