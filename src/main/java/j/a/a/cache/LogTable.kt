/*
 * Queues report records in SQLite from their creation until an upload confirms them. Every row is
 * keyed by its md5, which the schema keeps unique, and take moves a batch from pending to sending
 * in one transaction; the md5 keys it returns are what deleteByMd5s and markPendingByMd5s take
 * back. All public methods are synchronized on the object and share one lazily opened database, so
 * two takes cannot hand out the same row.
 */
package j.a.a.cache

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.report.ReportManager
import app.report.core.util.HashUtil

/**
 * The report records kept on the device until an upload succeeds (table "table_log" of
 * report_log.db). A row is pending (state 0) until an upload takes it (state 1); a success deletes
 * it, a failure or a new start makes it pending again. Values go in as SQL parameters.
 */
object LogTable {
    const val TABLE = "table_log"
    /**
     * Only these two values are ever written to the state column, and the schema defaults to
     * pending.
     */
    private const val PENDING = 0
    private const val SENDING = 1

    private class Helper(context: Context) : SQLiteOpenHelper(context, "report_log.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            // md5 UNIQUE is what lets addLog drop a repeat, and the autoincrement _id gives take
            // its oldest-first order.
            db.execSQL("CREATE TABLE $TABLE (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, msg TEXT, md5 TEXT UNIQUE, state INTEGER NOT NULL DEFAULT $PENDING)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    private var helper: Helper? = null
    private var helperContext: Context? = null

    /** Opened on ReportManager's context, again when that changes. */
    @Synchronized
    private fun db(): SQLiteDatabase {
        // The application context is preferred so the helper holds no activity; appContext itself
        // is used if that is null.
        val context = ReportManager.appContext.applicationContext ?: ReportManager.appContext
        if (helper == null || helperContext !== context) {
            helper = Helper(context)
            helperContext = context
        }
        return helper!!.writableDatabase
    }

    /** Stores one record (a record already stored under the md5 is kept once) and returns the count of pending rows. */
    @JvmStatic
    @Synchronized
    fun addLog(type: Int, msg: String, md5: String): Long {
        val db = db()
        val values = ContentValues().apply {
            put("type", type)
            put("msg", msg)
            put("md5", md5)
            put("state", PENDING)
        }
        // A duplicate md5 is ignored even while its row is being sent, and the count then covers
        // only the old rows: three pending rows plus a repeat of one of them returns 3.
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE)
        return DatabaseUtils.queryNumEntries(db, TABLE, "state = ?", arrayOf("$PENDING"))
    }

    /** Takes up to [count] pending rows, oldest first (md5 → record JSON), or null when none is pending. */
    @JvmStatic
    @Synchronized
    fun takeBatch(table: String, count: Long): HashMap<String, String>? = take(table, count).takeIf { it.isNotEmpty() }

    /** Takes every pending row, oldest first (md5 → record JSON). */
    @JvmStatic
    @Synchronized
    fun takeUnsent(table: String): HashMap<String, String> = take(table, null)

    /**
     * A null count leaves out LIMIT, so every pending row is taken.
     */
    private fun take(table: String, count: Long?): HashMap<String, String> {
        val db = db()
        val rows = LinkedHashMap<String, String>()
        db.beginTransaction()
        try {
            db.query(table, arrayOf("md5", "msg"), "state = ?", arrayOf("$PENDING"), null, null, "_id", count?.toString()).use {
                while (it.moveToNext()) rows[it.getString(0)] = HashUtil.decode(it.getString(1))
            }
            // This runs inside the transaction: if marking fails, endTransaction rolls back, the
            // rows stay pending, and the exception propagates.
            setState(db, table, rows.keys, SENDING)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        return rows
    }

    /** Rows an earlier run took but never confirmed become pending again. */
    @JvmStatic
    @Synchronized
    fun markAllPending() {
        db().update(TABLE, ContentValues().apply { put("state", PENDING) }, "state = ?", arrayOf("$SENDING"))
    }

    /**
     * Failed rows go back to pending and the next take hands them out again; md5s that are no
     * longer stored match nothing.
     */
    @JvmStatic
    @Synchronized
    fun markPendingByMd5s(md5s: List<String>) = setState(db(), TABLE, md5s, PENDING)

    @JvmStatic
    @Synchronized
    fun deleteByMd5s(md5s: List<String>) {
        if (md5s.isEmpty()) return
        val db = db()
        // Chunked like setState: 1200 md5s make deletes of 500, 500 and 200.
        md5s.chunked(500).forEach { part ->
            db.delete(TABLE, "md5 IN (${part.joinToString(",") { "?" }})", part.toTypedArray())
        }
    }

    private fun setState(db: SQLiteDatabase, table: String, md5s: Collection<String>, state: Int) {
        // In chunks, within SQLite's limit of parameters per statement.
        md5s.chunked(500).forEach { part ->
            db.update(table, ContentValues().apply { put("state", state) },
                "md5 IN (${part.joinToString(",") { "?" }})", part.toTypedArray())
        }
    }
}
