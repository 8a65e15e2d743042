/*
 * Application subclass that installs MultiDex when the base context attaches and keeps a static
 * reference to itself, set by the constructor, so other code can reach an application Context
 * through instance().
 */
package com.elnoria.multiinstitute

import android.content.Context
import android.os.StrictMode

import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication

class MyApplication : MultiDexApplication() {

    init {
        instance = this
    }


    override fun onCreate() {
        super.onCreate()
        // An empty builder installs a VM policy with no checks enabled, which replaces any VM
        // policy set earlier.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    companion object {

        private var instance: MyApplication? = null

        fun instance(): Context {
            if (instance == null)
                instance = MyApplication()
            return instance!!
        }
    }

}
