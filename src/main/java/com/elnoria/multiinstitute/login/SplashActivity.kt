/*
 * Shows a splash screen for three seconds, then routes the user on from their saved session. A
 * signed-in user sees their institute's colour, icon and name read from preferences; anyone else
 * sees the launcher icon. After the delay, a signed-in user with institute id "0" goes to join an
 * institute, usertype "2" or "3" goes to the teacher dashboard, other users go to the main
 * dashboard, and anyone not signed in goes to login.
 */
package com.elnoria.multiinstitute.login

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View
import com.bumptech.glide.Glide
import com.google.firebase.FirebaseApp
import com.my.weightcalculation.ImmersiveAppCompatActivity
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.dashboard.DrawerActivity
import com.elnoria.multiinstitute.dashboard.teacher.TeacherDrawerActivity
import com.elnoria.multiinstitute.joininstitute.JoinInstituteActivity
import com.elnoria.multiinstitute.utils.AppUtils
import com.elnoria.multiinstitute.utils.SessionManager
import kotlinx.android.synthetic.main.activity_splash.*

class SplashActivity : ImmersiveAppCompatActivity() {
    internal lateinit var mSessionManager: SessionManager
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // Firebase is set up here so later screens can use its services.
        FirebaseApp.initializeApp(this)

        mSessionManager = SessionManager(this)
        Glide.with(this).load(R.drawable.bg).into(ivBg)
        if (mSessionManager.isLoggedIn) {
            ivBg.visibility=View.GONE
            footer.visibility=View.GONE
            llLogin.visibility=View.VISIBLE
            // Colours are stored without a leading '#', so a stored "1A2B3C" becomes "#1A2B3C";
            // parseColor throws IllegalArgumentException on text it cannot read.
            flBg.setBackgroundColor(Color.parseColor("#"+mSessionManager.getFromPref("INSTITUTE_BG_COLOR")))
            // Icon URL is the base URL, then "Upload/", then the stored file name.
            Glide.with(this).load(AppUtils.QUE_CONTAIN_URL+"Upload/"+mSessionManager.getFromPref("INSTITUTE_ICON")).into(ivIcon)
            tvName.text = mSessionManager.getFromPref("INSTITUTE_NAME")
            tvName.setTextColor(Color.parseColor("#"+mSessionManager.getFromPref("INSTITUTE_FONT_COLOR")))
        }
        else
            Glide.with(this).load(R.drawable.ic_launcher).into(ivIcon)

        // Handler() binds to the looper of the thread creating it, here the main thread, so the
        // routing runs on the UI thread.
        val handler = Handler()
        handler.postDelayed({
            if (mSessionManager.isLoggedIn) {
                if (mSessionManager.getFromPref("INSTITUTE_ID")==("0")) {
                    startActivity(Intent(this@SplashActivity, JoinInstituteActivity::class.java))
                    finish()
                } else {

                    if (mSessionManager.getFromPref("usertype")==("3") ||
                        mSessionManager.getFromPref("usertype")==("2")) {
                        val intent = Intent(this@SplashActivity, TeacherDrawerActivity::class.java)
                        startActivity(intent)
                        finish()
                    } else {
                        val intent = Intent(this@SplashActivity, DrawerActivity::class.java)
                        startActivity(intent)
                        finish()
                    }

                }
            } else {
                startActivity(Intent(this@SplashActivity, LoginActivity::class.java))
                finish()
            }
        }, 3000)

    }

}
