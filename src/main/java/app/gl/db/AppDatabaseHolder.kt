/*
 * Keeps one open SQLiteDatabase per file for the launcher, password and locker stores, each behind
 * a Handle in the companion object, so every caller shares the same connection. A caller opens a
 * store with a Context, reads it through the matching getter, and closes it when done. A getter
 * called before its open, or after its close, throws. On the first open of a file, Helper creates
 * its tables and writes its default rows from that store's statement list.
 */
package app.gl.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The app's three SQLite databases: the launcher database (folders, drawer edits, home items,
 * hidden, locked and gesture-bound apps, the app cache), the password database and the locker
 * database. Each is opened on demand and closed only by its own close call.
 */
class AppDatabaseHolder {
    /**
     * Creates a store's schema at version 1 from a list of SQL statements. The list may mix CREATE
     * TABLE and INSERT, so default rows are written in the same pass.
     */
    private class Helper(context: Context, name: String, private val tables: Array<String>) :
        SQLiteOpenHelper(context, name, null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            // SQLiteOpenHelper runs onCreate only when the database file does not exist yet, so an
            // existing file keeps its data.
            for (sql in tables) db.execSQL(sql)
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    /** One database file, kept open from open() until close(); open() reopens it on another context's file. */
    private class Handle(private val name: String, private val tables: Array<String>) {
        private var db: SQLiteDatabase? = null

        fun open(context: Context) {
            val open = db
            // Reopens when nothing is open, when the connection was closed elsewhere, or when the
            // open file is not the one this context resolves the name to. Otherwise repeated opens
            // reuse the same connection.
            if (open == null || !open.isOpen || open.path != context.getDatabasePath(name).path) {
                db = Helper(context, name, tables).writableDatabase
            }
        }

        /**
         * Throws NullPointerException unless open() has run since the last close().
         */
        fun get(): SQLiteDatabase = db!!

        fun close() {
            db?.close()
            // Cleared so that the next open() builds a fresh connection instead of reusing a
            // closed one.
            db = null
        }
    }

    companion object {
        private val LAUNCHER_TABLES = arrayOf(
            "CREATE TABLE folder(id INTEGER PRIMARY KEY, title TEXT)",
            "CREATE TABLE folderapps(id INTEGER, pname TEXT, cname TEXT, position INTEGER)",
            "CREATE TABLE drawer_edit_table(icon BLOB, label TEXT, pname TEXT, cname TEXT)",
            "CREATE TABLE drag_drop_table(pname TEXT, itemkey TEXT, label TEXT, intent TEXT, icon BLOB, x INTEGER, y INTEGER, spanx INTEGER, spany INTEGER)",
            "CREATE TABLE hide(name TEXT, cname TEXT)",
            "CREATE TABLE lockedapps(name TEXT)",
            "CREATE TABLE swipe(key TEXT, pname TEXT)",
            "CREATE TABLE app_cache_table(pname TEXT, cname TEXT, title TEXT, icon BLOB, pinned INTEGER, changed INTEGER, locked INTEGER, count INTEGER)"
        )
        private val PASSWORD_TABLES = arrayOf(
            "CREATE TABLE password(type INTEGER, password TEXT)",
            "CREATE TABLE passwordhide(type INTEGER, password TEXT)",
            "CREATE TABLE augutils(name TEXT, value TEXT)",
            "INSERT INTO augutils VALUES('finger','true')",
            "CREATE TABLE passwordpattern(hidep INTEGER, vibra INTEGER)",
            "INSERT INTO passwordpattern VALUES(0,0)"
        )
        private val LOCKER_TABLES = arrayOf(
            "CREATE TABLE forgot(qn INTEGER, custom TEXT)",
            "CREATE TABLE forgotans(ans TEXT)",
            "CREATE TABLE locked(no INTEGER)",
            "INSERT INTO locked VALUES(0)"
        )

        private val launcher = Handle("launcher.db", LAUNCHER_TABLES)
        private val password = Handle("password.db", PASSWORD_TABLES)
        private val locker = Handle("locker.db", LOCKER_TABLES)

        fun initialize(context: Context) = launcher.open(context)

        fun getDatabase(): SQLiteDatabase = launcher.get()

        fun close() = launcher.close()

        fun openPasswordDb(context: Context) = password.open(context)

        fun passwordDb(): SQLiteDatabase = password.get()

        fun closePasswordDb() = password.close()

        fun openLockerDb(context: Context) = locker.open(context)

        fun lockerDb(): SQLiteDatabase = locker.get()

        fun closeLockerDb() = locker.close()
    }
}
