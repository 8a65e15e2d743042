/*
 * Shows one image, loaded by Glide from the "imagePath" extra into a zoomable PhotoView, under a
 * title taken from the "title" extra. The window is flagged secure before the layout is set, so
 * screenshots and non-secure displays do not show its content. A Lottie progress view is made
 * visible before the load starts, and whichever Glide callback fires, success or failure, hides
 * it.
 */
package com.elnoria.multiinstitute.viewer

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.github.chrisbanes.photoview.PhotoView

import com.elnoria.multiinstitute.R

class PhotoViewerActivity : AppCompatActivity() {

    /**
     * Stays "" when the activity starts without extras. A missing key becomes the text "null",
     * because toString() on a null String? returns "null".
     */
    var imagePath = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        setContentView(R.layout.activity_photo_viewer)

        val extras = intent.extras
        if (extras != null) {
            imagePath = extras.getString("imagePath").toString()
           findViewById<TextView>(R.id.txtSubjectName).text = extras.getString("title").toString()
        }

        findViewById<LottieAnimationView>(R.id.progress).visibility = View.VISIBLE
        val photoView = findViewById<PhotoView>(R.id.photo_view)

        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            onBackPressed()
        }

        Glide.with(this).load(imagePath).listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>,
                isFirstResource: Boolean
            ): Boolean {
                findViewById<LottieAnimationView>(R.id.progress).visibility = View.GONE
                // Returning true tells Glide the failure is handled, so it sets nothing on the
                // target and the PhotoView stays empty.
                return true
            }

            override fun onResourceReady(
                resource: Drawable,
                model: Any,
                target: Target<Drawable>?,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {

                findViewById<LottieAnimationView>(R.id.progress).visibility = View.GONE
                // Returning false lets Glide go on and put the drawable into photoView.
                return false
            }

        }).into(photoView)
    }
}
