// Stand-in for SQLCipher for Android (net.sqlcipher.database.SQLiteDatabase): SQLCipher's native library does not run on
// the JVM, so this delegates to android.database.sqlite.SQLiteDatabase and the file is not encrypted; the password is
// accepted and ignored, and the cipher PRAGMAs (key, cipher_migrate, cipher_memory_security) and sqlcipher_export are
// skipped.
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.File;

public class SQLiteDatabase {

	public static final int CREATE_IF_NECESSARY = android.database.sqlite.SQLiteDatabase.CREATE_IF_NECESSARY;

	public interface CursorFactory {
	}

	final android.database.sqlite.SQLiteDatabase db;

	SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
		this.db = db;
	}

	/** SQLCipher loads its native libraries here; nothing is to be loaded for the platform database. */
	public static void loadLibs(Context context) {
	}

	public static SQLiteDatabase openOrCreateDatabase(File file, String password, CursorFactory factory) {
		return openOrCreateDatabase(file, password, factory, null);
	}

	public static SQLiteDatabase openOrCreateDatabase(File file, String password, CursorFactory factory, SQLiteDatabaseHook hook) {
		return openDatabase(file.getPath(), password, factory, CREATE_IF_NECESSARY, hook);
	}

	public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags, SQLiteDatabaseHook hook) {
		File parent = new File(path).getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		// Unlike SQLCipher, this ignores the CursorFactory argument and opens with a null factory,
		// so cursors are always the platform default.
		SQLiteDatabase database = new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, null, flags));
		// Unlike SQLCipher, which runs preKey before keying and postKey after it, this stub calls
		// the two back to back with no keying between them.
		if (hook != null) {
			hook.preKey(database);
			hook.postKey(database);
		}
		return database;
	}

	private static boolean isCipherStatement(String sql) {
		String s = sql.trim().toLowerCase();
		return s.startsWith("pragma key") || s.startsWith("pragma cipher") || s.startsWith("attach database")
				|| s.startsWith("detach database") || s.contains("sqlcipher_export");
	}

	public void rawExecSQL(String sql) {
		if (isCipherStatement(sql)) {
			return;
		}
		db.execSQL(sql);
	}

	public void execSQL(String sql) {
		rawExecSQL(sql);
	}

	public void execSQL(String sql, Object[] bindArgs) {
		db.execSQL(sql, bindArgs);
	}

	/** Runs one statement and returns its rows; the cipher PRAGMAs give an empty result. */
	public Cursor query(String sql) {
		if (isCipherStatement(sql)) {
			return new android.database.MatrixCursor(new String[0]);
		}
		return db.rawQuery(sql, null);
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
		return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	public Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
		return db.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return db.rawQuery(sql, selectionArgs);
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		return db.insert(table, nullColumnHack, values);
	}

	public long replace(String table, String nullColumnHack, ContentValues values) {
		return db.replace(table, nullColumnHack, values);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return db.update(table, values, whereClause, whereArgs);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return db.delete(table, whereClause, whereArgs);
	}

	public void beginTransaction() {
		db.beginTransaction();
	}

	public void setTransactionSuccessful() {
		db.setTransactionSuccessful();
	}

	public void endTransaction() {
		db.endTransaction();
	}

	public int getVersion() {
		return db.getVersion();
	}

	public void setVersion(int version) {
		db.setVersion(version);
	}

	public boolean isOpen() {
		return db.isOpen();
	}

	public void close() {
		db.close();
	}
}
