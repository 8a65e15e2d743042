/*
 * Shows the images of one section as thumbnails, each with a remove button, and opens a
 * full-screen viewer when a thumbnail is tapped. Images tagged "new" are dropped from the list at
 * once. Any other image is first removed on the server through removeTestLiteImage, and it leaves
 * the list only after the response reports status "1". The list is the imageList object handed
 * over by SectionNameAdapter, so removals change the section data too.
 */
package com.elnoria.multiinstitute.test.imageUpload

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.learning.asimov.networkutils.ApiClient
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.networkutils.ApiInterface
import com.elnoria.multiinstitute.otp.NumberExistModel
import com.elnoria.multiinstitute.utils.AppUtils
import com.elnoria.multiinstitute.viewer.PhotoViewerActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SelectedImageAdapter(val testStudentId:String,val testStatus:String,val items:ArrayList<ImageSectionList.ImageList> ,val activity: Activity) : RecyclerView.Adapter<SelectedImageAdapter.ViewHolder>() {

    var myOnClick: MyOnClick? = null

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView =LayoutInflater.from(activity).inflate(R.layout.image_upload_child_item, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) =  with(holder){


        if (testStatus=="1"){
            itemView.findViewById<ImageView>(R.id.ivRemoveImage).visibility=View.VISIBLE
        }else{
            itemView.findViewById<ImageView>(R.id.ivRemoveImage).visibility=View.GONE
        }

        // This check runs after the one above, so it decides the result: the remove button is
        // visible for status "1" or "2" and hidden for any other value.
        if (testStatus=="1" || testStatus=="2"){
            itemView.findViewById<ImageView>(R.id.ivRemoveImage).visibility=View.VISIBLE
        }else{
            itemView.findViewById<ImageView>(R.id.ivRemoveImage).visibility=View.GONE
        }

        // Images tagged "old" get a green frame and the uploaded marker; every other tag, "new"
        // included, gets no background and no marker.
        if (items[position].tag=="old"){
            itemView.findViewById<FrameLayout>(R.id.flMain).setBackgroundResource(R.drawable.corner_green)
            itemView.findViewById<ImageView>(R.id.ivUplodedImage).visibility=View.VISIBLE
        }else{
            itemView.findViewById<FrameLayout>(R.id.flMain).setBackgroundResource(0)
            itemView.findViewById<ImageView>(R.id.ivUplodedImage).visibility=View.GONE
        }

        itemView.findViewById<ImageView>(R.id.ivRemoveImage).setOnClickListener {
            // "new" images exist only on the device, so they are removed from the local list
            // alone; other tags go to the server with the image id as text.
            if (items[position].tag=="new"){
                items.removeAt(position)
                notifyDataSetChanged()
            }else{
                removeImages(items[position].id.toString(),testStudentId,position)
            }
        }

        // Glide loads the path into the thumbnail, and the viewer gets the same path with a title
        // counted from one, e.g. position 0 gives "File 1".
        Glide.with(activity).load(items[position].path).into(holder.itemView.findViewById<ImageView>(R.id.ivSelectedImage))
        holder.itemView.findViewById<ImageView>(R.id.ivSelectedImage).setOnClickListener {
            val intent= Intent(activity,PhotoViewerActivity::class.java)
            intent.putExtra("imagePath",items[position].path)
            intent.putExtra("title","File ${position+1}")
            activity.startActivity(intent)
        }


    }

    override fun getItemCount(): Int {
        return items.size
    }

    interface MyOnClick{
        fun onClick(pos: Int)
    }



    /**
     * Each adapter instance creates its own Retrofit service from ApiClient when the adapter is
     * constructed.
     */
    internal var apiService: ApiInterface = ApiClient.getClient().create(ApiInterface::class.java)

    private fun removeImages(id:String,testStudentID:String,pos: Int){

        // Without a network the removal stops here and the list stays as it is.
        if (!AppUtils.isNetworkAvailable(activity, true)){
            return
        }

        // The request body carries the token from AppUtils.TOKEN_ID, the test student id and the
        // image id under the keys TokenId, TestStudentID and ID.
        val map = HashMap<String,String>()
        val tokenId= AppUtils.TOKEN_ID
        map["TokenId"]= tokenId
        map["TestStudentID"]= testStudentID
        map["ID"]= id

        apiService.removeTestLiteImage(map).enqueue(object : Callback<NumberExistModel>{
            override fun onResponse(call: Call<NumberExistModel>, response: Response<NumberExistModel>) {
                try {
                    val model = response.body()
                    // A null body or any status other than "1" leaves the list unchanged and shows
                    // no message, and an exception in this handler is caught and dropped.
                    if (model!=null){
                        if (model.status=="1"){
                            // The image is found by its id, as the list may have changed since
                            // the click. The whole list is redrawn afterwards.
                            items.removeAll { it.id == id }
                            notifyDataSetChanged()
                        }
                    }
                }catch (e:Exception){

                }
            }

            // On a transport failure the list is left unchanged; the error is logged and a short
            // toast is shown.
            override fun onFailure(call: Call<NumberExistModel>, t: Throwable) {
                Log.e("TAG","$t")
                Toast.makeText(activity, "Something went wrong.Please try again later !!", Toast.LENGTH_SHORT).show()
            }

        })


    }

}
