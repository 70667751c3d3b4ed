/*
 * Keeps a location history in the AdHistory table through the shared MyDatabaseOpenHelper instance
 * and Anko's SQL helpers. A picked address is saved with a city code, and a name can be checked
 * for an existing row. The newest rows for one code can be listed, and the table can be emptied.
 * The object holds no state: each call gets its own database handle from getInstance.
 */
package com.zalnetra.hxlsdx.database

import android.content.Context
import cn.sinata.xldutil_kotlin.database.MyDatabaseOpenHelper
import com.zalnetra.hxlsdx.ui.mine.model.AddressModel
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.select
import org.jetbrains.anko.db.SqlOrderDirection

object AdHistoryManager {

    /**
     * 数据库中是否有相同数据
     * @param name 地名
     */
    fun isHasSameData(context: Context, name: String): Boolean {
        val database = MyDatabaseOpenHelper.getInstance(context)
        val db = database.readableDatabase
        // Loads every row with this name into AddressModel objects and uses the list size, so a
        // match under any adcode returns true.
        val count = db.select("AdHistory")
            .whereArgs("name={name}", "name" to name)
            .parseList(classParser<AddressModel>()).size
        return count != 0
    }

    fun saveLocation(context: Context, tip: AddressModel, cityCode: String) {
        val database = MyDatabaseOpenHelper.getInstance(context)
        val db = database.writableDatabase
        db.insert(
            "AdHistory",
            "name" to tip.name,
            "district" to tip.district,
            "latitude" to tip.latitude,
            "longitude" to tip.longitude,
            "adcode" to cityCode
        )
    }

    fun getLocations(context: Context, limit: Int, code: String): List<AddressModel> {
        val database = MyDatabaseOpenHelper.getInstance(context)
        val db = database.readableDatabase
        // Filters on the exact adcode, sorts by id from highest to lowest, and then keeps at most
        // limit rows; with limit 5, the five highest ids for that code come back.
        return db.select("AdHistory")
            .whereArgs("adcode={adcode}", "adcode" to code)
            .orderBy("id", SqlOrderDirection.DESC)
            .limit(limit)
            .parseList(classParser<AddressModel>())
    }

    fun clearTable(context: Context) {
        val database = MyDatabaseOpenHelper.getInstance(context)
        val db = database.readableDatabase
        // No where clause is passed, so rows for every adcode are removed.
        db.delete("AdHistory")
    }

}
