/*
 * Shows one row per question type with its maximum count and an editable requested count, and
 * writes every change back into the matching Datum's addQueCount. The items list is mutated in
 * place, so the caller reads the chosen counts from the same list it passed in. Typing, the plus
 * button and the minus button all store the new value first and then report the row position
 * through myOnClick, which the host sets after construction.
 */
package com.elnoria.multiinstitute.test.selftest

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.customview.CustomEditText

class SelfTestQuestionTypeAdapter(
    val items: List<SelfTestQuestionTypeAndCount.Datum>,
    val context: Context,
    val check: String
) :
    RecyclerView.Adapter<SelfTestQuestionTypeAdapter.ViewHolder>() {
    interface MyOnClick {
        fun onClick(pos: Int)
    }

    /**
     * Optional listener; when it is null, counts are still stored but no one is told.
     */
    var myOnClick: MyOnClick? = null
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(
                context
            ).inflate(
                R.layout.activity_create_self_test_question_type_child_item,
                parent,
                false
            )
        )
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tvQuestionType)
            .setText(items.get(position).queTypeName)
        // The label shows the limit as text, for example queCount "12" displays as "Max 12".
        holder.itemView.findViewById<TextView>(R.id.tvQuestionCount)
            .setText("Max " + items.get(position).queCount)

        // Recycled views keep listeners from earlier binds, so they are cleared before the text is
        // set and one tied to this position is added.
        holder.itemView.findViewById<CustomEditText>(R.id.etQueCount).clearTextChangedListeners()
        holder.itemView.findViewById<CustomEditText>(R.id.etQueCount)
            .setText(items.get(position).addQueCount)

        // Because this watcher is attached after setText, the bind itself does not trigger it;
        // only later edits do.
        holder.itemView.findViewById<CustomEditText>(R.id.etQueCount)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                // A cleared field stores "0" rather than an empty string, so the plus and minus
                // handlers always have a number to parse.
                override fun afterTextChanged(s: Editable?) {
                    if (s.isNullOrEmpty()) {
                        items.get(position).addQueCount = "0"
                    } else {
                        items.get(position).addQueCount = s.toString()
                    }

                    myOnClick?.onClick(position)
                }

            })
        // A null addQueCount counts as 0.
        holder.itemView.findViewById<ImageView>(R.id.ivPlus).setOnClickListener {
            val added = if (items.get(position).addQueCount == null) {
                0
            } else {
                items.get(position).addQueCount!!.toInt()
            }

            // Increments only while below the limit, and a null queCount counts as a limit of 0,
            // which blocks any increment. Example: queCount "5" with addQueCount "4" becomes "5";
            // a further tap shows the toast.
            if (added < if (items.get(position).queCount == null) {
                    0
                } else {
                    items.get(position).queCount!!.toInt()
                }
            ) {
                items.get(position).addQueCount = (added + 1).toString()
                myOnClick?.onClick(position)
                // Rebinding is what puts the new count into the edit text, since the click only
                // changed the Datum.
                notifyDataSetChanged()

            } else {
                Toast.makeText(context, "No More Question Available.", Toast.LENGTH_LONG).show()
            }
        }

        holder.itemView.findViewById<ImageView>(R.id.ivMinus).setOnClickListener {
            val added = if (items.get(position).addQueCount == null) {
                0
            } else {
                items.get(position).addQueCount!!.toInt()
            }
            val available = if (items.get(position).queCount == null) {
                0
            } else {
                items.get(position).queCount!!.toInt()
            }
            // Decrements stop at 0 with no message, so the count never goes negative.
            if (added > 0) {
                items.get(position).addQueCount = (added - 1).toString()
                myOnClick?.onClick(position)
                notifyDataSetChanged()
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
