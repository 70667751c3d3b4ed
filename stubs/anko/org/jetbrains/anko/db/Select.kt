// Stand-in for Anko SQLite (org.jetbrains.anko.db): select query builder, row parsers and classParser on real SQLite.
package org.jetbrains.anko.db

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import java.lang.reflect.Constructor
import java.lang.reflect.Modifier

enum class SqlOrderDirection { ASC, DESC }

interface RowParser<out T> {
    fun parseRow(columns: Array<Any?>): T
}

fun SQLiteDatabase.select(tableName: String): SelectQueryBuilder = SelectQueryBuilder(this, tableName)

class SelectQueryBuilder(private val db: SQLiteDatabase, private val tableName: String) {
    private var selection: String? = null
    private var selectionArgs: Array<String>? = null
    private val orderBy = ArrayList<String>()
    private var limit: String? = null

    fun whereArgs(select: String, vararg args: Pair<String, Any>): SelectQueryBuilder {
        val (sql, bound) = bindNamedArgs(select, args)
        selection = sql
        selectionArgs = bound
        return this
    }

    fun orderBy(value: String, direction: SqlOrderDirection = SqlOrderDirection.ASC): SelectQueryBuilder {
        // Wraps the value in backticks as a single column name; Anko adds it as given, so an
        // expression works there.
        orderBy.add("`" + value.replace("`", "``") + "` " + direction.name)
        return this
    }

    fun limit(count: Int): SelectQueryBuilder {
        limit = count.toString()
        return this
    }

    fun <T> exec(f: Cursor.() -> T): T {
        val cursor = db.query(tableName, null, selection, selectionArgs, null, null,
                if (orderBy.isEmpty()) null else orderBy.joinToString(", "), limit)
        return cursor.use { it.f() }
    }
}

fun <T : Any> SelectQueryBuilder.parseList(parser: RowParser<T>): List<T> = exec {
    val list = ArrayList<T>(count)
    while (moveToNext()) {
        list.add(parser.parseRow(Array(columnCount) { i ->
            when (getType(i)) {
                // Only null and integer columns keep their type here, and float and blob columns
                // come back as strings; Anko gives Double and ByteArray.
                Cursor.FIELD_TYPE_NULL -> null
                Cursor.FIELD_TYPE_INTEGER -> getLong(i)
                else -> getString(i)
            }
        }))
    }
    list
}

inline fun <reified T : Any> classParser(): RowParser<T> = classParser(T::class.java)

/**
 * Only Int and String parameters qualify here; Anko's class parser also accepts Long, Double and
 * other plain types.
 */
private val simpleTypes = setOf<Class<*>>(
        Integer.TYPE, Integer::class.java, String::class.java)

/** Maps a row onto the public constructor of [clazz] whose parameters are all plain column types. */
fun <T : Any> classParser(clazz: Class<T>): RowParser<T> {
    val candidates = clazz.declaredConstructors.filter { c ->
        !c.isSynthetic && Modifier.isPublic(c.modifiers) && c.parameterTypes.all { it in simpleTypes }
    }
    @Suppress("UNCHECKED_CAST")
    val ctor = candidates.singleOrNull() as Constructor<T>?
            ?: throw IllegalArgumentException("Can't pick a constructor of ${clazz.canonicalName}")
    val types = ctor.parameterTypes
    return object : RowParser<T> {
        override fun parseRow(columns: Array<Any?>): T {
            if (columns.size != types.size) throw IllegalArgumentException(
                    "Class parser for ${clazz.canonicalName} takes ${types.size} values, the row has ${columns.size}")
            // This stub binds the values as ? parameters; Anko's whereArgs writes them into the
            // SQL text instead.
            return ctor.newInstance(*Array(columns.size) { i -> convert(columns[i], types[i]) })
        }
    }
}

private fun convert(value: Any?, type: Class<*>): Any? = when {
    value == null -> null
    value is Long && (type == Integer.TYPE || type == Integer::class.java) -> value.toInt()
    else -> value
}
