/*
 * Lists the answer options of one multiple-choice question, each row rendering its HTML text in a
 * WebView beside a radio button. The isResult string picks the mode on every bind: "true" shows
 * the saved answer and marks the correct option, and any other value lets the user pick one. In
 * pick mode lastCheckedPosition and tempRadioView together keep a single button checked across
 * rows, and a tap tells the hosting activity which position was chosen.
 */
package com.elnoria.multiinstitute.test

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RadioButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.utils.AppUtils

class RevisionMcqAdapter(
    val context: Context,
    val items: List<RevisionTestDetailModel.MCQ?>?,val isResult:String
) :
    RecyclerView.Adapter<RevisionMcqAdapter.ViewHolder>() {

    /**
     * Radio button of the last tapped row, kept so that the next tap can uncheck it; it stays null
     * until the first tap.
     */
    var tempRadioView: RadioButton? = null
    private var lastCheckedPosition = -1
    interface AdapterCallback {
        fun onMethodCallback(currPos: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_view_revision_mcq, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // Throws if items is null, so the adapter must be built with a list.
        return items!!.size
    }

    override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {

        // Relative links in the HTML resolve against AppUtils.QUE_CONTAIN_URL.
        holder.webMcqTitle.loadDataWithBaseURL(
            AppUtils.QUE_CONTAIN_URL,
            items?.get(position)?.mcqtitle.toString(),
            "text/html",
            "UTF-8",
            null
        )

        if (isResult=="true"){
            holder.radioBtnAns.isClickable=false
            // Flags are compared as text, so a null isselected becomes "null" and the row shows
            // unchecked, as does a lower-case "true".
            if (items?.get(position)?.isselected.toString()=="True"){
                holder.radioBtnAns.isChecked = true
            } else {
                // A recycled holder may still show another row's choice.
                holder.radioBtnAns.isChecked = false
            }
            if (items?.get(position)?.iscorrect.toString()=="True"){
                holder.clrb.setBackgroundResource(R.drawable.corner_green)
            }else{
                // Resource 0 clears a green background left behind by a recycled row.
                holder.clrb.setBackgroundResource(0)
            }

        }
        else {
            holder.radioBtnAns.isClickable=true
            // A recycled holder shows this row's state: checked only if it was tapped last.
            holder.radioBtnAns.isChecked = position == lastCheckedPosition
            // The callback runs only when the host is RevisionOneByOneViewActivity, and it
            // receives the position captured when this row was bound.
            holder.clickView.setOnClickListener {
                if (context is RevisionOneByOneViewActivity) {
                    (context as AdapterCallback).onMethodCallback(
                        position
                    )
                }
                lastCheckedPosition = position
                tempRadioView?.isChecked = false
                tempRadioView = holder.radioBtnAns
                holder.radioBtnAns.isChecked = true
            }
        }


    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val radioBtnAns : RadioButton = view.findViewById(R.id.radioBtnAns)
        val webMcqTitle: WebView = view.findViewById(R.id.webMcqTitle)
        val clickView: View = view.findViewById(R.id.clickView)
        val ivTrueAnswer  : ImageView = view.findViewById(R.id.ivTrueAnswer)
        val clrb  : ConstraintLayout = view.findViewById(R.id.clrb)
    }

}
