/*
 * Lets any Context fetch the shared database helper through getDatabase().
 */
@file:JvmName("MyDatabaseOpenHelperKt")

package cn.sinata.xldutil_kotlin.database

import android.content.Context

fun Context.getDatabase(): MyDatabaseOpenHelper {
    return MyDatabaseOpenHelper.getInstance(applicationContext)
}
