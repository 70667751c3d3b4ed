// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2): asks the Android permission API and emits whether all were granted.
package com.tbruyelle.rxpermissions2

import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import io.reactivex.Observable

class RxPermissions(private val activity: Activity) {

    /** Emits true at once when every permission is held; otherwise requests them and emits the answer
     *  when the activity comes back from the system's permission dialog (paused, then resumed). */
    fun request(vararg permissions: String): Observable<Boolean> = Observable.create { emitter ->
        if (allGranted(permissions)) {
            emitter.onNext(true)
            emitter.onComplete()
            return@create
        }
        val app = activity.application
        val callbacks = object : Application.ActivityLifecycleCallbacks {
            private var paused = false
            override fun onActivityPaused(a: Activity) { if (a === activity) paused = true }
            override fun onActivityResumed(a: Activity) {
                if (a !== activity || !paused) return
                app.unregisterActivityLifecycleCallbacks(this)
                emitter.onNext(allGranted(permissions))
                emitter.onComplete()
            }
            override fun onActivityDestroyed(a: Activity) {
                if (a !== activity) return
                app.unregisterActivityLifecycleCallbacks(this)
                emitter.onComplete()
            }
            override fun onActivityCreated(a: Activity, b: Bundle?) {}
            override fun onActivityStarted(a: Activity) {}
            override fun onActivityStopped(a: Activity) {}
            override fun onActivitySaveInstanceState(a: Activity, b: Bundle) {}
        }
        app.registerActivityLifecycleCallbacks(callbacks)
        emitter.setCancellable { app.unregisterActivityLifecycleCallbacks(callbacks) }
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE)
    }

    private fun allGranted(permissions: Array<out String>) = permissions.all {
        ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
    }

    private companion object {
        const val REQUEST_CODE = 42
    }
}
