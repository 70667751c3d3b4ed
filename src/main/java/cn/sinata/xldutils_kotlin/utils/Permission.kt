package cn.sinata.xldutils_kotlin.utils

import android.app.Activity
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

/**
 * Whether [permission] is granted; if not, asks for it (shown to the user as [name]) with [requestCode]
 * and answers false for now.
 */
fun permission(activity: Activity, permission: String, name: String, requestCode: Int): Boolean {
    if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
        return true
    }
    ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
    return false
}
