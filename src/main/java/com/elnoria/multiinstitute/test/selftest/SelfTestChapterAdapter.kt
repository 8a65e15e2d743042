/*
 * Shows chapters as a list of checkbox rows and keeps each row's checked state in its item's
 * isSelected string, where "1" means checked. onBindViewHolder sets the box from the item, then
 * attaches a listener that writes each toggle back into the shared items list. After that write,
 * the listener passes the row position to myOnClick, if one is set, so callers can read the
 * current selections from items.
 */
package com.elnoria.multiinstitute.test.selftest

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elnoria.multiinstitute.R
import kotlinx.android.synthetic.main.activity_self_test_select_chapter_child_item.view.*

class SelfTestChapterAdapter(val items: MutableList<SelfTestCourseSubjectChapter.Datum>,
                             val context: Context,
                             val check: String) : RecyclerView.Adapter<SelfTestChapterAdapter.ViewHolder>() {
    // Optional callback; while null, toggles still update the items but nothing else is told.
    var myOnClick: MyOnClick? = null

    interface MyOnClick{
        fun onClick(pos: Int)
    }

    class ViewHolder(view: View):RecyclerView.ViewHolder(view){}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val rowView = LayoutInflater.from(context).inflate(R.layout.activity_self_test_select_chapter_child_item,parent,false)
        return ViewHolder(rowView)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The two leading spaces pad the chapter name away from the checkbox.
        holder.itemView.cbChapter.text = "  " + items[position].chapterName

        // Detach the listener so restoring the checked state of a recycled row doesn't trigger it
        holder.itemView.cbChapter.setOnCheckedChangeListener(null)

        // Only the exact string "1" counts as selected, so null, "0" or any other value leaves the
        // box unchecked.
        if (items[position].isSelected.equals("1")) {
            holder.itemView.cbChapter.isChecked = true
        }else{
            holder.itemView.cbChapter.isChecked = false
        }

        holder.itemView.cbChapter.setOnCheckedChangeListener { _, isChecked ->
            when {
                isChecked -> {
                    // Writes into the caller's own list, so a recycled row shows this choice again
                    // when it is rebound.
                    items[position].isSelected = "1"
                }
                else -> {
                    items[position].isSelected = "0"
                }
            }

            // Runs after isSelected is updated, so the callback sees the new value.
            myOnClick?.onClick(position)
        }
    }


}
