/*
 * Holds one process-wide SQLite helper for database HuaXiDB, version 1, with a single AdHistory
 * table keyed by an integer id. getInstance builds it lazily from the application context, and
 * onUpgrade rebuilds the table through onCreate.
 */
package cn.sinata.xldutil_kotlin.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import org.jetbrains.anko.db.INTEGER
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.PRIMARY_KEY
import org.jetbrains.anko.db.TEXT
import org.jetbrains.anko.db.createTable
import org.jetbrains.anko.db.dropTable

class MyDatabaseOpenHelper(context: Context) : ManagedSQLiteOpenHelper(context, "HuaXiDB", null, 1) {

    companion object {
        private var instance: MyDatabaseOpenHelper? = null
        /**
         * Synchronized so two threads calling at once cannot each create a helper; using the
         * application context avoids holding on to an Activity.
         */
        @Synchronized
        fun getInstance(context: Context): MyDatabaseOpenHelper {
            if (instance == null) {
                instance = MyDatabaseOpenHelper(context.applicationContext)
            }
            return instance!!
        }
    }

    override fun onCreate(db: SQLiteDatabase?) {
        db?.createTable("AdHistory", true,
                "id" to INTEGER + PRIMARY_KEY,
                "name" to TEXT,
                "district" to TEXT,
                "latitude" to TEXT,
                "longitude" to TEXT,
                "adcode" to TEXT)
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // Dropping first discards every stored row, so onCreate then recreates an empty table.
        db?.dropTable("AdHistory", true)
        onCreate(db)
    }
}
