/*
 * Lists the subject rows of a competitive exam template, each showing marks, negative marks and
 * question type, with a question-count field, plus and minus buttons and a selection checkbox.
 * Every edit is written straight back into the Datum objects of items, so that list holds the
 * user's choices for whoever passed it in. Listeners are detached before each row's state is
 * restored, so a recycled row never writes into the item it showed before. The plus and minus
 * buttons change the stored count and then rebind all rows, which is how the field shows the new
 * value.
 */
package com.elnoria.multiinstitute.test.selftest

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.RecyclerView

import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.customview.CustomEditText

class SelfTestCompititiveExamTemplateAdapter(
    val items: List<SelfTestCompititiveExamTemplate.Datum>,
    val context: Context,
    val check: String
) :
    RecyclerView.Adapter<SelfTestCompititiveExamTemplateAdapter.ViewHolder>() {
    var myOnClick: MyOnClick? = null


    interface MyOnClick {
        fun onClick(pos: Int, isCompetitive: String)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(context)
                .inflate(R.layout.activity_self_test_compititive_exam_template_child_item, parent, false)

        return ViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.itemView.findViewById<TextView>(R.id.tvMark).text="Marks : ${items[position].mark}"
        holder.itemView.findViewById<TextView>(R.id.tvNegativeMark).text="Negative : ${items[position].negativeMark}"
        holder.itemView.findViewById<TextView>(R.id.tvQueType).text=items[position].queTypeName
        // Recycled views keep listeners from earlier binds, so they are cleared before the text is
        // set and one storing what is typed for this row is added.
        holder.itemView.findViewById<CustomEditText>(R.id.etQueCount).clearTextChangedListeners()
        // This runs after the listeners are cleared, so filling in the stored count does not fire
        // a write-back.
        holder.itemView.findViewById<EditText>(R.id.etQueCount).setText(items[position].queCount)
        holder.itemView.findViewById<CustomEditText>(R.id.etQueCount).doAfterTextChanged {
            // Cleared text is stored as "0", so the plus and minus handlers can parse it.
            items[position].queCount = if (it.isNullOrEmpty()) "0" else it.toString()
        }
        holder.itemView.findViewById<CheckBox>(R.id.cbTemplate).text="  ${items[position].subjectName}"


        // Without this, setting isChecked below would fire the listener captured for the row's
        // earlier position and overwrite that item's flag.
        holder.itemView.findViewById<CheckBox>(R.id.cbTemplate).setOnCheckedChangeListener(null)

        // Only the string "1" shows the box ticked; any other value shows it unticked.
        if (items[position].isSelected() == "1")  {

            holder.itemView.findViewById<CheckBox>(R.id.cbTemplate).isChecked = true

        } else {
            holder.itemView.findViewById<CheckBox>(R.id.cbTemplate).isChecked = false

        }

        // The listener stores "1" or "0", the same values the check above reads.
        holder.itemView.findViewById<CheckBox>(R.id.cbTemplate)
            .setOnCheckedChangeListener { _, selected ->

                if (selected) {

                    items[position].setSelected("1")


                } else {
                    items[position].setSelected("0")
                }
            }


        // For example, a stored count of "3" becomes "4".
        holder.itemView.findViewById<ImageView>(R.id.ivPlus).setOnClickListener {

            // a missing count counts as zero
            var count = items[position].queCount?.toInt() ?: 0

            if (count >= 0) {
                count++
                items[position].queCount = count.toString()
                // The field is not updated directly, so a full rebind is needed to show the new
                // count; bound listeners also capture position, which stays correct after the
                // rebind.
                notifyDataSetChanged()
            }
        }

        // The count stops at zero: "0" stays "0" and no rebind happens.
        holder.itemView.findViewById<ImageView>(R.id.ivMinus).setOnClickListener {

            var count = items[position].queCount?.toInt() ?: 0

            if (count > 0) {
                count--
                items[position].queCount = count.toString()
                notifyDataSetChanged()
            }
        }
    }

    /**
     * There is one row per template entry, in the order of items.
     */
    override fun getItemCount(): Int {


        return items.size

    }


}
