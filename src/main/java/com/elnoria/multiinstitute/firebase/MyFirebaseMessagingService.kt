package com.elnoria.multiinstitute.firebase

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.dashboard.DrawerActivity
import com.elnoria.multiinstitute.utils.SessionManager
import org.json.JSONObject
import java.util.Random

/**
 * Receives FCM data messages and token refreshes. Data messages become notifications that open
 * DrawerActivity with the module and notification ids.
 */
class MyFirebaseMessagingService : FirebaseMessagingService() {

    private var sessionManager: SessionManager? = null

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.from)
        Log.d(TAG, "From: " + remoteMessage.from)

        // Check if message contains a data payload.
        if (remoteMessage.data.size > 0) {
            Log.d(TAG, "FCM MSG" + remoteMessage.data)

            // optString returns "" for a missing key, so all four values passed on are non-null.
            val jsonObject = JSONObject(remoteMessage.data)
            Log.d(TAG, jsonObject.optString("body"))
            Log.d(TAG, jsonObject.optString("title"))

            val title = jsonObject.optString("title")
            val messageBody = jsonObject.optString("body")
            val moduleId = jsonObject.optString("ModuleID")
            val notiId = jsonObject.optString("NotificationID")


            sendNotification(title, messageBody, moduleId, notiId)


        }

        // Check if message contains a notification payload.
        if (remoteMessage.notification != null) {
            Log.d(TAG, "Message : " + remoteMessage.notification!!.title)
        }

    }


    override fun onNewToken(token: String) {
        Log.d(TAG, "Refreshed token: $token")

        sendRegistrationToServer(token)
    }

    // Stores the FCM token locally when it is present.
    private fun sendRegistrationToServer(token: String?) {
        Log.d(TAG, "sendRegistrationTokenToServer($token)")
        if (!token.isNullOrEmpty()) {
            SessionManager.setToPref("KEY_FCM_ID", token)
        }

    }


    private fun sendNotification(title: String, body: String, moduleId: String, notiId: String) {

        val intent = Intent(this, DrawerActivity::class.java)
        // DrawerActivity gets "Notif" as the source, plus the raw ids, which may be empty strings.
        intent.putExtra("isFrom", "Notif")
        intent.putExtra("moduleId", moduleId)
        intent.putExtra("notiId", notiId)
        // Each notification has a request code of its own, so it gets its own PendingIntent with
        // its own extras rather than the one already made for an earlier notification.
        val pendingIntent = PendingIntent.getActivity(this, requestCode++ /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)

        val channelId = getString(R.string.default_notification_channel_id)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.notification_icon)
                .setStyle(NotificationCompat.BigTextStyle().bigText(body))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
        // With an empty title no content title is set, and only the body text shows.
        if (!title.isEmpty()) {
            notificationBuilder.setContentTitle(title)
        }
        val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)
        }

        // The id is drawn from 0..999. Distinct ids keep earlier notifications, while a repeated
        // id replaces the one already shown.
        notificationManager.notify(Random(System.currentTimeMillis()).nextInt(1000) /* ID of notification */, notificationBuilder.build())
    }

    companion object {
        private val TAG = "MyFirebaseMsgService"

        /** Counts on from the clock, so that a new process does not give out again the codes of notifications still shown. */
        private var requestCode = System.currentTimeMillis().toInt()
    }
}
