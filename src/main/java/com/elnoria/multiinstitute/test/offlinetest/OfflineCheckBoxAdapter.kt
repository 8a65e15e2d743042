/*
 * Lists the options of one offline test question and labels them A, B, C and so on by position. An
 * option whose isSelected is "1" shows a ticked check box and a highlighted letter. Unless the
 * status is "5", tapping a row flips isSelected between "1" and "0" in the Mcqlist objects the
 * caller passed in, and tells a hosting OfflineViewActivity which position changed. With status
 * "5" the rows are read-only, and options whose iscorrect is "True" are framed in green.
 */
package com.elnoria.multiinstitute.test.offlinetest

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.test.TestDetailModel

class OfflineCheckBoxAdapter(val items:List<TestDetailModel.Mcqlist>?, val context: Context, val status:String) : RecyclerView.Adapter<OfflineCheckBoxAdapter.ViewHolder>() {


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): OfflineCheckBoxAdapter.ViewHolder {
        val v = LayoutInflater.from(context)
            .inflate(R.layout.item_offline_view_que_option, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: OfflineCheckBoxAdapter.ViewHolder, position: Int) {
        // The label is the letter at the option's position, upper-cased, e.g. position 2 gives 'c'
        // and then "C".
        holder.webMcqTitle.text = alphabet[position].toString().uppercase()

        // Both the letter and the check box are reset before the selection is applied, because a
        // recycled view may still show an earlier row's state.
        holder.webMcqTitle.setBackgroundResource(R.drawable.corner_grey)
        holder.checkBtnAns.isChecked=false
        val selected: String? = items?.get(position)?.isSelected
        if (selected=="1"){
            holder.checkBtnAns.isChecked=true
            holder.webMcqTitle.setBackgroundResource(R.drawable.selected_que)
        }
        if (status!="5")
        {

            holder.clMain.setBackgroundResource(0)

            // options can be toggled unless the status is "5"
            holder.clMain.setOnClickListener {

                // The value is read again at click time, not taken from the bind, so repeated taps
                // alternate. Only the letter background changes here; the check box shows the new
                // value after the next bind.
                val selected: String? = items?.get(position)?.isSelected
                if (selected=="1"){
                    items!![position].isSelected="0"
                    holder.itemView.findViewById<TextView>(R.id.webMcqTitle).setBackgroundResource(R.drawable.corner_grey)
                }
                else{
                    items?.get(position)?.isSelected="1"
                    holder.itemView.findViewById<TextView>(R.id.webMcqTitle).setBackgroundResource(R.drawable.selected_que)
                }
                // The callback is sent only when the context is an OfflineViewActivity, which
                // implements OfflineWorkCheckboxAdapterCallback.
                if (context is OfflineViewActivity){
                    context.onOfflineWorkCheckChanged(position)
                }

            }

        }
        else{

            // The empty listener replaces any toggle listener left on this recycled view by an
            // earlier bind, so taps do nothing in status "5".
            holder.clMain.setOnClickListener {

            }

            holder.checkBtnAns.isClickable=false
            val isCorrect: String? = items?.get(position)?.iscorrect
            // A null iscorrect becomes the text "null", so it is treated like any value other than
            // "True".
            if (isCorrect.toString()=="True"){
                holder.clMain.setBackgroundResource(R.drawable.corner_green)
                val selected: String? = items?.get(position)?.isSelected
                if (selected=="1"){
                    holder.itemView.findViewById<TextView>(R.id.webMcqTitle).setBackgroundResource(
                        R.drawable.selected_que)
                }
                else{
                    // A correct option that was not selected has its letter background cleared.
                    holder.itemView.findViewById<TextView>(R.id.webMcqTitle).setBackgroundResource(0)
                }
            }
            else{
                // For options not marked correct, only the row frame is cleared. The letter keeps
                // the grey or selected background set at the top of the bind.
                holder.clMain.setBackgroundResource(0)

            }
        }

    }

    override fun getItemCount(): Int {
        return items!!.size
    }

    /**
     * The three views are looked up once per holder and reused on every bind.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val webMcqTitle: TextView =  v.findViewById(R.id.webMcqTitle)
        val checkBtnAns: CheckBox = v.findViewById(R.id.checkBtnAns)
        val clMain: ConstraintLayout = v.findViewById(R.id.clMain)

    }

    var alphabet: CharArray = "abcdefghijklmnopqrstuvwxyz".toCharArray()


    //interface to tell the activity which option's selection changed
    interface OfflineWorkCheckboxAdapterCallback
    {
        fun onOfflineWorkCheckChanged(currPos:Int)
    }

}
