package com.elnoria.multiinstitute.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.util.TypedValue
import android.widget.Toast
import java.util.Locale

object AppUtils {
    /** Sent with every call as "TokenId"; the web service refuses calls without it. */
    const val TOKEN_ID = "ELN-MI-2024"

    /**
     * Root of the web service: ApiClient posts to QUE_CONTAIN_URL + "mobileservice.asmx/", and uploaded
     * files are read from QUE_CONTAIN_URL + "Upload/". The system property "service.url" points it elsewhere.
     */
    @JvmField
    val QUE_CONTAIN_URL: String = System.getProperty("service.url", "https://service.example/")

    fun isNetworkAvailable(context: Context, showMessage: Boolean): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val connected = manager.activeNetworkInfo?.isConnected == true
        if (!connected && showMessage) {
            Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show()
        }
        return connected
    }

    /** The device's Wi-Fi IPv4 address as dotted text, "0.0.0.0" when it has none. */
    fun getIp(context: Context): String {
        val wifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val ip = wifi.connectionInfo?.ipAddress ?: 0
        return String.format(Locale.US, "%d.%d.%d.%d", ip and 0xff, ip shr 8 and 0xff, ip shr 16 and 0xff, ip shr 24 and 0xff)
    }

    fun convertDpToPixel(dp: Float, context: Context): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
}
