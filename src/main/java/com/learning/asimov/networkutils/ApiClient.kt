/*
 * Builds and caches two Retrofit clients that parse responses with Gson, both based on
 * AppUtils.QUE_CONTAIN_URL. The main client adds "mobileservice.asmx/" to that base and sets
 * 60-second read and connect timeouts. The upload client uses the bare base URL, OkHttp's default
 * timeouts and body-level logging. Each getter creates its instance on first access, stores it in
 * a public var and returns that same instance afterwards.
 */
package com.learning.asimov.networkutils

import com.elnoria.multiinstitute.utils.AppUtils
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    /**
     * Cached main instance; setting it back to null makes the next access to client build a new
     * one.
     */
    var retrofit: Retrofit? = null
    var retrofitForDocUpload: Retrofit? = null


    @get:JvmName("client")
    val client: Retrofit
        get() {
            val builder = OkHttpClient.Builder()
            builder.readTimeout(60, TimeUnit.SECONDS)
            builder.connectTimeout(60, TimeUnit.SECONDS)
            builder.addInterceptor(HttpLoggingInterceptor())
            // Only the build step is guarded; the OkHttp builder above is set up on every access
            // but used only when no instance is cached.
            if (retrofit == null) {
                retrofit = Retrofit.Builder()
                    .baseUrl(AppUtils.QUE_CONTAIN_URL + "mobileservice.asmx/")
                    .client(builder.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
            }
            return retrofit!!
        }


    @get:JvmName("clientUploadFile")
    val clientUploadFile: Retrofit
        get() {
            val builder = OkHttpClient.Builder()
            val interceptor = HttpLoggingInterceptor()
            interceptor.level = HttpLoggingInterceptor.Level.BODY
            builder.addInterceptor(interceptor)
            if (retrofitForDocUpload == null) {
                retrofitForDocUpload = Retrofit.Builder()
                    .baseUrl(AppUtils.QUE_CONTAIN_URL)
                    .client(builder.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
            }
            return retrofitForDocUpload!!
        }

    /** Callers ask for the clients in both forms: as properties and as these functions. */
    fun getClient(): Retrofit = client

    fun getClientUploadFile(): Retrofit = clientUploadFile
}
