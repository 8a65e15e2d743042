/*
 * Shows each Mcqlist option as a row with its HTML title in a WebView and a checkbox that starts
 * checked when the item's isSelected is "1". When status is anything but "5", toggling the box
 * writes "1" or "0" straight into the item of the list the caller passed in, then reports the row
 * position to the hosting activity. When status is "5", the box is read-only and rows whose
 * iscorrect is "True" get a green background.
 */
package com.elnoria.multiinstitute.test

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.utils.AppUtils

class WorkCheckBoxAdapter(
    val items: List<TestDetailModel.Mcqlist>?,
    val context: Context,
    val status: String,

) : RecyclerView.Adapter<WorkCheckBoxAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val webMcqTitle: WebView = view.findViewById(R.id.webMcqTitle)
        val checkBtnAns: CheckBox = view.findViewById(R.id.checkBtnAns)
        val clMain: ConstraintLayout = view.findViewById(R.id.clMain)
    }




    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_view_que_option, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // items must be non-null, because a null list makes this throw instead of showing an empty
        // list.
        return  items?.size!!
    }




    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The title is loaded as HTML against AppUtils.QUE_CONTAIN_URL, so relative links and
        // images resolve from there; a null title is shown as the text "null".
        holder.webMcqTitle.loadDataWithBaseURL(AppUtils.QUE_CONTAIN_URL,items?.get(position)?.mcqtitle.toString(),"text/html","UTF-8",null)

        // Rows are recycled, so the listener of an earlier bind is dropped and the checked state
        // reset before this item's flag is applied.
        holder.checkBtnAns.setOnCheckedChangeListener(null)
        holder.checkBtnAns.isChecked = false
        if ( items?.get(position)?.isSelected == "1"){
            holder.checkBtnAns.isChecked = true
        }

        // Every status other than "5" leaves the option editable and clears any green background
        // the recycled row may still carry.
        if (status != "5"){
            holder.clMain.setBackgroundResource(0)
            // The lambda keeps the position from this bind, which stays correct as long as the
            // list is not reordered without a rebind.
            holder.checkBtnAns.setOnCheckedChangeListener { _, isChecked ->
                if(isChecked){
                    items?.get(position)?.isSelected = "1"
                }else{
                    items?.get(position)?.isSelected = "0"
                }
                // Tell the hosting activity which option changed
                if (context is OneByOneViewActivity)
                (context as WorkAdapterCallback).onWorkCheckAdapterCallbackMethodCallback( position)
            }
        }else{
            // No listener is set in this branch, so the box only shows the stored isSelected
            // state.
            holder.checkBtnAns.isClickable = false

            if(items?.get(position)?.iscorrect.toString() == "True"){
                holder.clMain.setBackgroundResource(R.drawable.corner_green)
            }else{
                holder.clMain.setBackgroundResource(0)
            }

        }




    }


    /**
     * Receives the position of the option whose checked state just changed, after its isSelected
     * has already been updated.
     */
    interface WorkAdapterCallback {
        fun onWorkCheckAdapterCallbackMethodCallback(
            currPos: Int
        )
    }


}
