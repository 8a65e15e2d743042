/*
 * Lists revision tests in a RecyclerView, with one row per Testlist entry. Each row holds a nested
 * three-column grid of past attempts, drawn by RevisionTestResultAdapter. Tapping a row's name
 * opens PlayVideoActivity with the row's first video, plus the ids passed in through the
 * constructor. The first tap on a row whose showvideo is not "1" sets that field to "1" in the
 * shared items list and reports it to the server through insertShowRevisionFlag. The row is then
 * rebound so its label is recomputed from the changed item.
 */
package com.elnoria.multiinstitute.test

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.learning.asimov.networkutils.ApiClient
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.networkutils.ApiInterface
import com.elnoria.multiinstitute.utils.AppUtils

import java.util.HashMap

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * testId, revisionType and revtitle are the same for every row and are only forwarded as intent
 * extras. items is read by index on each bind and click, and the click handler writes its
 * showvideo fields.
 */
class RevisionTestAdapter(val context: Context, val items: List<RevisionTestModel.Testlist>, val testId: String,
                          val revisionType: String, val revtitle: String) :
    RecyclerView.Adapter<RevisionTestAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val txtName = view.findViewById<TextView>(R.id.txtName)
        val tvExamStatus = view.findViewById<TextView>(R.id.tvExamStatus)
        val rvAttemptResult = view.findViewById<RecyclerView>(R.id.rvAttemptResult)
        val viewStatusColor = view.findViewById<View>(R.id.viewStatusColor)
        val ivVideo = view.findViewById<ImageView>(R.id.ivVideo)
        val tvRevisionExamStatusMsg = view.findViewById<TextView>(R.id.tvRevisionExamStatusMsg)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(context).inflate(R.layout.revision_list_child_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.txtName.text = items[position].name
        holder.tvExamStatus.text = items[position].status

        holder.viewStatusColor.visibility = View.GONE

        // revvideo is asserted non-null, so a row whose JSON lacked the list throws here. When
        // videos are present and showvideo is not yet "1", the status is replaced by "View Video";
        // once showvideo is "1", the server's status text stays. Both branches hide the video icon
        // and the message.
        if (items[position].revvideo!!.isNotEmpty()){
            if (items[position].showvideo != "1") {
                holder.tvExamStatus.text = "View Video"
            }
            holder.ivVideo.visibility = View.GONE
            holder.tvRevisionExamStatusMsg.visibility = View.GONE
        } else {
            holder.ivVideo.visibility = View.GONE
            holder.tvRevisionExamStatusMsg.visibility = View.GONE
        }

        holder.txtName.setOnClickListener {
            val intent = Intent(context, PlayVideoActivity::class.java)
            // Only element 0 of revvideo is used, and its title and videocode are asserted
            // non-null; with no videos the row name is the title and the video code is empty.
            if (items[position].revvideo!!.size == 0) {
                intent.putExtra("title", items[position].name)
                intent.putExtra("VideoCode", "")
            } else {
                intent.putExtra("title", items[position].revvideo!![0].title!!)
                intent.putExtra("VideoCode", items[position].revvideo!![0].videocode!!)
            }
            intent.putExtra("isFrom", "Revision")
            // String templates turn a null field into the text "null" rather than leaving the
            // extra out.
            intent.putExtra("titleA", "${items[position].name}")
            intent.putExtra("isResult",  "false")
            intent.putExtra("revisionId", "${items[position].revid}")
            intent.putExtra("revisionStudentID", "${items[position].rsid}")
            intent.putExtra("testId", "${testId}")
            intent.putExtra("revisionType", "${revisionType}")
            intent.putExtra("revtitle", "${revtitle}")
            context.startActivity(intent)

            // The flag is set locally before the request, so the row counts as shown even if the
            // network call fails or is skipped for lack of a connection.
            if (items[position].showvideo != "1") {
                items[position].showvideo = "1"
                holder.tvExamStatus.text = "Start"
                insertShowRevisionFlag("${items[position].rsid}")
            }

            // Rebinding recomputes the status text from the item, now that showvideo is "1".
            notifyItemChanged(position)
        }


        // When testresult is null the grid gets no adapter and shows nothing.
        holder.rvAttemptResult.layoutManager = GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false)
        holder.rvAttemptResult.adapter = items[position].testresult?.let { RevisionTestResultAdapter(context, it, "${items[position].name}") }

        holder.itemView.setOnClickListener {
        }
    }

    private fun insertShowRevisionFlag(revisionStudentID: String) {
        val apiService: ApiInterface = ApiClient.getClient().create(ApiInterface::class.java)
        // Without a connection nothing is sent. The request carries only the shared token and this
        // row's rsid. A success response is ignored, while a failure is logged and shown as a
        // toast.
        if (AppUtils.isNetworkAvailable(context, true)) {
            val rvFields: MutableMap<String, String> = HashMap()
            rvFields["TokenId"] = AppUtils.TOKEN_ID
            rvFields["RevisionStudentID"] = revisionStudentID

            apiService.showRevisionVideo(rvFields).enqueue(object : Callback<ShowVideo> {
                override fun onFailure(call: Call<ShowVideo>, t: Throwable) {
                    // Error in connecting with server
                    Log.e(">>", t.toString())
                    Toast.makeText(context, "Something went wrong.Please try again later !!", Toast.LENGTH_SHORT).show()
                }

                override fun onResponse(call: Call<ShowVideo>, response: Response<ShowVideo>) {
                }

            })
        }
    }
}
