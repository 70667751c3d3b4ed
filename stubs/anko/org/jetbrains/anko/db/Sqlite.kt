// Stand-in for Anko SQLite (org.jetbrains.anko.db): helper base class, column types, create/drop/insert/delete on real SQLite.
package org.jetbrains.anko.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

abstract class ManagedSQLiteOpenHelper(ctx: Context, name: String?, factory: SQLiteDatabase.CursorFactory? = null, version: Int = 1)
    : SQLiteOpenHelper(ctx, name, factory, version)

interface SqlTypeModifier { val modifier: String }

interface SqlType {
    val name: String
    operator fun plus(m: SqlTypeModifier): SqlType = SqlTypeImpl("$name ${m.modifier}")
}

private class SqlTypeImpl(override val name: String) : SqlType
private class SqlTypeModifierImpl(override val modifier: String) : SqlTypeModifier

val INTEGER: SqlType = SqlTypeImpl("INTEGER")
val TEXT: SqlType = SqlTypeImpl("TEXT")
val PRIMARY_KEY: SqlTypeModifier = SqlTypeModifierImpl("PRIMARY KEY")

private fun quoteName(name: String) = "`" + name.replace("`", "``") + "`"

fun SQLiteDatabase.createTable(tableName: String, ifNotExists: Boolean = false, vararg columns: Pair<String, SqlType>) {
    val ifNot = if (ifNotExists) "IF NOT EXISTS " else ""
    execSQL("CREATE TABLE $ifNot${quoteName(tableName)}(" +
            columns.joinToString(", ") { "${quoteName(it.first)} ${it.second.name}" } + ")")
}

fun SQLiteDatabase.dropTable(tableName: String, ifExists: Boolean = false) {
    execSQL("DROP TABLE ${if (ifExists) "IF EXISTS " else ""}${quoteName(tableName)}")
}

fun SQLiteDatabase.insert(tableName: String, vararg values: Pair<String, Any?>): Long {
    val cv = ContentValues()
    // Every value is cast to String here, so any other value, null included, fails the cast; Anko
    // stores each value by its type.
    for ((k, v) in values) cv.put(k, v as String)
    return insert(tableName, null, cv)
}

/**
 * Values are bound as ? parameters here; Anko writes them into the clause text.
 */
fun SQLiteDatabase.delete(tableName: String, whereClause: String = "", vararg args: Pair<String, Any>): Int {
    if (whereClause.isEmpty()) return delete(tableName, null, null)
    val (sql, bound) = bindNamedArgs(whereClause, args)
    return delete(tableName, sql, bound)
}

/** Turns `{key}` placeholders into `?` and gives the matching values in order, so values go as parameters. */
internal fun bindNamedArgs(where: String, args: Array<out Pair<String, Any>>): Pair<String, Array<String>> {
    val map = args.toMap()
    val bound = ArrayList<String>()
    val sql = Regex("\\{([^}]+)\\}").replace(where) { m ->
        val key = m.groupValues[1]
        val v = map[key] ?: throw IllegalStateException("Can't find a value for key $key")
        bound.add(v.toString())
        "?"
    }
    return sql to bound.toTypedArray()
}
