/*
 * Shows multiple-choice options as HTML in WebViews with one radio button per row and keeps a
 * single choice. The chosen state lives in each item's isSelected text ("1" or "0"), while
 * lastCheckedPosition and tempRadioView track the row that is checked now. When status is not "5",
 * a tap checks the tapped row and unchecks the previous one. Item flags change, and the activity
 * is told through WorkAdapterCallback, only when the context is OneByOneViewActivity. When status
 * is "5", rows are read-only and correct options get a green background.
 */
package com.learning.asimov.work

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RadioButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.classpresso.R
import com.elnoria.multiinstitute.test.OneByOneViewActivity
import com.elnoria.multiinstitute.test.TestDetailModel
import com.elnoria.multiinstitute.utils.AppUtils

class WorkMcqAdapter(val items: List<TestDetailModel.Mcqlist>?, val context: Context, val status: String) : RecyclerView.Adapter<WorkMcqAdapter.ViewHolder>() {
    /**
     * Button drawn as checked; the next tap unchecks it before checking its own row.
     */
    var tempRadioView: RadioButton? = null
    /**
     * -1 means no option is chosen yet; both binding and taps update it.
     */
    private var lastCheckedPosition = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_view_mcq, parent, false))
    }

    override fun getItemCount(): Int {
        // The list must not be null here, because !! throws on null.
        return items!!.size
    }


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val radioBtnAns = view.findViewById<RadioButton>(com.elnoria.multiinstitute.R.id.radioBtnAns)!!
        val webMcqTitle = view.findViewById<WebView>(com.elnoria.multiinstitute.R.id.webMcqTitle)!!
        val clickView = view.findViewById<View>(com.elnoria.multiinstitute.R.id.clickView)!!
        val imgAnsTrueView = view.findViewById<ImageView>(com.elnoria.multiinstitute.R.id.imgAnsTrueView)!!
        val clrb = view.findViewById<ConstraintLayout>(com.elnoria.multiinstitute.R.id.clrb)!!

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A null title becomes the text "null" through toString(); the check below then loads the
        // content instead.
        holder.webMcqTitle.loadDataWithBaseURL(AppUtils.QUE_CONTAIN_URL, items?.get(position)?.mcqtitle.toString(), "text/html", "UTF-8", null)

        // Fall back to the content when the option has no title
        if(items?.get(position)?.mcqtitle.isNullOrEmpty()){
            holder.webMcqTitle.loadDataWithBaseURL(AppUtils.QUE_CONTAIN_URL, items?.get(position)?.mcqcontent.toString(), "text/html", "UTF-8", null)
        }

        // Reset first because holders are reused; otherwise a recycled row could keep another
        // item's check.
        holder.radioBtnAns.isChecked = false
        // For example, binding item 2 with isSelected "1" sets lastCheckedPosition to 2 and makes
        // its button the one the next tap unchecks.
        if (items?.get(position)?.isSelected == "1") {
            lastCheckedPosition = (position)
            holder.radioBtnAns.isChecked = true
            tempRadioView = holder.radioBtnAns
        }
        if (status != "5") {
            holder.clrb.setBackgroundResource(0)
            holder.clickView.setOnClickListener {

                if (context is OneByOneViewActivity) {
                    items?.get(position)?.isSelected = "1"

                    // Example: with option 1 chosen, tapping option 3 sets item 1 to "0" and item
                    // 3 to "1"; tapping option 1 again changes no other item.
                    if (lastCheckedPosition != -1 && lastCheckedPosition != position) {
                        items?.get(lastCheckedPosition)?.isSelected = "0"
                    }

                    (context as WorkAdapterCallback).onWorkRadioAdapterCallbackMethodCallback(position)
                }
                lastCheckedPosition = position
                // Unchecks the old button directly, so no notify call or rebind is needed.
                tempRadioView?.isChecked = false
                tempRadioView = holder.radioBtnAns
                holder.radioBtnAns.isChecked = true
            }
        } else {
            // Read-only: highlight the correct option
            holder.radioBtnAns.isClickable = false
            // Only the exact text "True" counts as correct; any other value, including "true",
            // clears the background.
            if (items?.get(position)?.iscorrect.toString() == "True") {
                holder.clrb.setBackgroundResource(R.drawable.corner_green)
            } else {
                holder.clrb.setBackgroundResource(0)
            }
        }

    }

    /**
     * An OneByOneViewActivity context must implement this, because the cast in the click handler
     * throws otherwise.
     */
    interface WorkAdapterCallback {
        fun onWorkRadioAdapterCallbackMethodCallback(currPos: Int)
    }

}
