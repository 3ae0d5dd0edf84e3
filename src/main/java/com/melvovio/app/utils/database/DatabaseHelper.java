/*
 * Keeps one SQLCipher-encrypted database open for the process and exposes it through static query,
 * count, write and transaction helpers. getInstance must run first. The constructor copies an
 * older plain database file into the encrypted one and deletes the plain file, runs a cipher
 * migration on the encrypted file, then opens it writable into the static db field that the
 * helpers share. The query helpers other than queryInt return an empty list or record while db is
 * null, but the write, count, delete and transaction helpers use db directly. Schema work goes
 * through SyncTableMap, and onUpgrade also resets stored timestamps and runs data fixes gated on
 * the old version.
 */
package com.melvovio.app.utils.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.melvovio.app.TCApplication;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.BroadcastHelper;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.KeyProvider;
import com.melvovio.app.utils.StringCipher;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ModuleFlags.UserSession;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Android SQLite database caching helper.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Name of the old unencrypted file, used only to find a file to migrate into the encrypted
	 * one.
	 */
	private static final String DB_NAME = AppConfig.appId + "Melvovio.sql";
	private static final String ENCRYPTED_DB_NAME = "encrypted-melvovio-" + AppConfig.appId + ".sql";
	private static DatabaseHelper instance;
	/**
	 * Shared by the static helpers; it stays null until getInstance has run the constructor.
	 */
	private static SQLiteDatabase db;

	/**
	 * Runs after the key is applied when the encrypted file is opened. It sets the key again, lets
	 * cipher_migrate upgrade a file written with older SQLCipher settings, and turns cipher memory
	 * security off for that connection.
	 */
	public static class MigrateDatabaseHook implements SQLiteDatabaseHook {
		private String password;

		MigrateDatabaseHook(String password) {
			this.password = password;
		}

		public void preKey(SQLiteDatabase database) {

		}

		public void postKey(SQLiteDatabase database) {
			database.query(String.format("PRAGMA key = '%s'", password));
			database.rawExecSQL("PRAGMA cipher_migrate;");
			database.query("PRAGMA cipher_memory_security = OFF");
		}
	}

	private DatabaseHelper(Context context) {
		// When openWritable runs at the end, an existing file whose stored version is below 71
		// goes through onUpgrade, and a new file goes through onCreate.
		super(context, context.getDatabasePath(ENCRYPTED_DB_NAME).getPath(), null, 71);
		SQLiteDatabase.loadLibs(context);

		File encryptedDB = context.getDatabasePath(ENCRYPTED_DB_NAME);
		File clearDB = context.getDatabasePath(DB_NAME);

		// Migration runs only when the encrypted file is absent and the plain one exists, so after
		// a successful run it is skipped because the encrypted file then exists.
		if (!encryptedDB.exists() && clearDB.exists()) {
			SQLiteDatabase unencryptedDB = SQLiteDatabase.openOrCreateDatabase(clearDB, "", null);

			// Attaching the new file under the alias encrypted, with the derived key, lets
			// sqlcipher_export copy the plain file's content into it.
			unencryptedDB.rawExecSQL(String.format("ATTACH DATABASE '%s' AS encrypted KEY '%s';", encryptedDB.getAbsolutePath(), getPassword(context)));

			unencryptedDB.rawExecSQL("SELECT sqlcipher_export('encrypted')");
			unencryptedDB.rawExecSQL("DETACH DATABASE encrypted;");

			// The plain file's schema version is copied across so that the version check in
			// openWritable compares against the migrated data.
			int version = unencryptedDB.getVersion();
			unencryptedDB.close();

			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(encryptedDB, getPassword(context), null, null);
			db.setVersion(version);
			db.close();

			clearDB.delete();
		}

		if (encryptedDB.exists()) {
			// Opening and closing the file once with MigrateDatabaseHook runs the cipher migration
			// on each construction, before the helper's own open.
			SQLiteDatabase.openDatabase(encryptedDB.getAbsolutePath(), getPassword(context), null, SQLiteDatabase.CREATE_IF_NECESSARY, new MigrateDatabaseHook(getPassword(context))).close();
		}

		// getWritableDatabase runs onCreate or onUpgrade when needed, so both happen inside
		// getInstance.
		db = openWritable(context);
	}

	public static synchronized DatabaseHelper getInstance(Context ctx) {

		/**
		 * use the application context so that an Activity's context is not
		 * accidentally leaked.
		 */
		if (instance == null) {
			instance = new DatabaseHelper(ctx.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Returns an empty list when the database is not open or the query is blank. args fill the
	 * query's "?" placeholders.
	 */
	public static ArrayList<ContentRecord> queryRaw(String query, String... args) {
		ArrayList<ContentRecord> list = new ArrayList<ContentRecord>();
		if (db == null || StringUtils.isBlank(query)) {
			return list;
		}

		Cursor dbCursor = db.rawQuery(query, args);

		// Each row is copied into a ContentRecord while the cursor sits on it, and the cursor is
		// closed after the last row.
		if (dbCursor.moveToFirst()) {
			do {
				ContentRecord record = new ContentRecord(dbCursor);
				list.add(record);
			} while (dbCursor.moveToNext());
		}
		dbCursor.close();

		return list;
	}

	/**
	 * The first-row shortcuts differ only in which arguments of queryFirst are null: no column
	 * means no WHERE, and no order means no ORDER BY.
	 */
	public static ContentRecord queryOne(String table) {
		return queryFirst(table, null, null, null);
	}

	public static ContentRecord queryFirstOrdered(String table, String orderBy) {
		return queryFirst(table, null, null, orderBy);
	}

	public static ContentRecord queryFirstWhere(String table, String column, String value) {
		return queryFirst(table, column, value, null);
	}

	/**
	 * selection is a WHERE clause without the keyword, whose '?' placeholders take args; no match
	 * gives an empty record.
	 */
	public static ContentRecord queryFirstMatching(String table, String selection, String[] args) {
		ContentRecord emptyResult = new ContentRecord();
		if (db == null) {
			return emptyResult;
		}

		Cursor dbCursor = db.query(table, null, selection, args, null, null, null);
		ContentRecord result = dbCursor.moveToFirst() ? new ContentRecord(dbCursor) : emptyResult;
		dbCursor.close();

		return result;
	}

    public static ArrayList<ContentRecord> queryAllFrom(String table) {
        return queryAllOrdered(table, null, null, null);
    }

	/**
	 * The order passed is null, so these rows have no ORDER BY.
	 */
	public static ArrayList<ContentRecord> queryWhereOrdered(String table, String column, String value) {
		return queryAllOrdered(table, column, value, null);
	}

	/**
	 * columnName goes in as the selection, so it can be a full WHERE clause with '?' placeholders
	 * matched to args.
	 */
	public static ArrayList<ContentRecord> queryWhere(String table, String columnName, String[] args) {
		ArrayList<ContentRecord> list = new ArrayList<ContentRecord>();
		if (db == null) {
			return list;
		}

		Cursor dbCursor = db.query(table, null, columnName, args, null, null, null);

		if (dbCursor.moveToFirst()) {
			do {
				ContentRecord record = new ContentRecord(dbCursor);
				list.add(record);
			} while (dbCursor.moveToNext());
		}
		dbCursor.close();

		return list;
	}

	private SQLiteDatabase openWritable(Context context) {
		return getWritableDatabase(getPassword(context));
	}

	/**
	 * The key is StringCipher's output for the KeyProvider key given as both arguments. Migration,
	 * the hook and every open use it, so a change to that output leaves existing encrypted files
	 * unopenable.
	 */
	private String getPassword(Context context) {
		return StringCipher.encrypt(context, KeyProvider.getKey(), KeyProvider.getKey());
	}

	public void onCreate(SQLiteDatabase db) {
		SyncTableMap.createTables(db);
	}

	/**
	 * Runs on any version change: tables are created and upgraded first, then timestamps are
	 * reset, then the steps gated on oldVersion run.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		SyncTableMap.createTables(db);				// create tables if they don't exist
		SyncTableMap.upgradeTables(db);

		/**
		 * If there is a database update we reset the modification date of the events table and
		 * the app table.
		 */
		db.execSQL("UPDATE events SET timestamp = '0'");
		db.execSQL("UPDATE app SET timestamp = '0'");

		// Mark all events stored before version 61 as received from the events call.
        if(oldVersion < 61) {
            db.execSQL("UPDATE events SET datafromgeteventcall = '1'");
        }

        // Below 64, one of two paths runs. A test build saves each stored event's environment
        // through UserSession; any other build logs the stored user in again when both username
        // and password are non-blank.
        if(oldVersion < 64) {
            if(BroadcastHelper.isTestBuild()) {
                String query = "SELECT * FROM events";
                Cursor c = db.rawQuery(query, null);
                if (c != null) {
                    if (c.moveToNext()) {
                        do {
                            ContentRecord e = new ContentRecord(c);
                            if (e.hasValue("appid") && e.hasValue("id")) {
                                // The event row's own environment is tried first, then the app row
                                // with the event's appid; with several app rows, the last one
                                // holding a value wins.
                                String env = e.hasValue("environment") ? e.getText("environment") : null;
                                if (env == null) {
                                    Cursor a = db.query("app", new String[]{"environment"}, "id = ?", new String[]{e.getText("appid")}, null, null, null);
                                    if (a != null) {
                                        if (a.moveToNext()) {
                                            do {
                                                ContentRecord ar = new ContentRecord(a);
                                                if (ar.hasValue("environment")) {
                                                    env = ar.getText("environment");
                                                }
                                            } while (a.moveToNext());
                                        }
                                        a.close();
                                    }
                                }
                                if (env == null) {
                                    Log.v("FRD_UPDATE", "This shouldn't happen, but hey we put in a fallback to be sure");
                                    if (e.hasValue("id")) {
                                        String eventId = e.getText("id");
                                        // The fallback picks an environment from substrings of the
                                        // event id; an id matching neither leaves env null, and
                                        // nothing is saved for that event.
                                        if (eventId.contains("30000")) {
                                            env = "aws-us";
                                        } else if (eventId.contains("60000")) {
                                            env = "aws-syd";
                                        }
                                    }
                                }
                                if (env != null) {
                                    UserSession.saveEnvironment(e.getText("appid"), e.getText("id"), env);
                                }
                            }
                        } while (c.moveToNext());
                    }
                    c.close();
                }
            } else {
                // log the stored user in again
                String username = UserSession.getUsername(TCApplication.getInstance().getApplicationContext());
                String password = UserSession.getPassword(TCApplication.getInstance().getApplicationContext());

                if(!StringUtils.isBlank(username) && !StringUtils.isBlank(password)){
                    UserSession.login(TCApplication.getInstance().getApplicationContext(), username, password, true, true);
                }
            }
		}
	}

    /**
     * Parameters pass positionally to the library's query(distinct, table, columns, selection,
     * selectionArgs, groupBy, having, orderBy, limit).
     */
    public static ArrayList<ContentRecord> queryFull(boolean a, String t, String[] c, String w, String[] ar, String g, String h, String o, String l) {
		ArrayList<ContentRecord> list = new ArrayList<ContentRecord>();
		if (db == null) {
			return list;
		}

		Cursor dbCursor = db.query(a, t, c, w, ar, g, h, o, l);

		if (dbCursor.moveToFirst()) {
			do {
				ContentRecord record = new ContentRecord(dbCursor);
				list.add(record);
			} while (dbCursor.moveToNext());
		}
		dbCursor.close();

		return list;
	}

    public static ArrayList<ContentRecord> queryList(String c, String w, String[] ar, String o) {
		// A DISTINCT query over all columns of table c, with w and ar as selection and arguments
		// and o as the order.
		return DatabaseHelper.queryFull(true, c, null, w, ar, null, null, o, null);
	}

	public static void replace(String table, ContentValues values) {
		db.replace(table, null, values);
	}

	public static int update(String table, ContentValues values) {
		// A null where updates every row in the table.
		return updateWhere(table, values, null);
	}

	/**
	 * No arguments are bound, so where must carry its values inline rather than as '?'
	 * placeholders.
	 */
	public static int updateWhere(String table, ContentValues values, String where) {
		return db.update(table, values, where, null);
	}

	public static int updateWithArgs(String table, ContentValues values, String where, String[] whereArgs) {
		return db.update(table, values, where, whereArgs);
	}

	public static String tempTableName(String table) {
		return "tmp_" + table;
	}

	public static void clearTable(String table) {
		DatabaseHelper.deleteRows(table, null, null);
	}

	public static void dropTable(String table) {
		SyncTableMap.dropTable(db, table);
	}

	public static boolean isKnownTable(String table) {
		List<String> content = Arrays.asList(SyncTableMap.knownTables);
		return content.contains(table);
	}

	public static void deleteRows(String table, String column, String value) {
		// Either one being null empties the table: deleteRows("events", "id", null) deletes all
		// rows, not the rows whose id is null.
		if (column == null || value == null) {
			db.rawExecSQL("DELETE FROM " + table);
		} else {
			String where = column + "=?";
			String[] args = new String[] { value };
			db.delete(table, where, args);
		}
	}

	public static void saveOrClear(String table, String id) {
		// A blank table or id clears through SyncTableMap.clearTables instead of saving one table.
		if (StringUtils.isBlank(table) || StringUtils.isBlank(id)) {
			SyncTableMap.clearTables(db);
		} else {
			SyncTableMap.saveTable(db, table, id);
		}
	}

	public static int count(String table) {
		return countWhere(table, null, (String)null);
	}

	public static int countMatching(String table, String where, String[] args) {
		// groupBy is null, so this counts matching rows; with a groupBy, countWithArgs counts
		// groups instead.
		return countWithArgs(table, where, args, null);
	}

	public static int countWhere(String table, String column, String value) {
		// Counts by fetching the matching rows and reading the cursor count. For example,
		// registrant with column id becomes SELECT * FROM registrant WHERE id = ? AND eventid =
		// <current event id>.
		String sql = String.format("SELECT * FROM %s", table);
		if (column != null) {
			sql += String.format(" WHERE %s = ?", column);
		}

		// For registrant, the current event is added with AND when a column was given, otherwise
		// with WHERE.
		if ("registrant".equals(table)) {
			sql += (column != null ? " AND" : " WHERE") + " eventid = " + EventSession.getInstance().getEventId();
		}

		String[] args = value == null ? null : new String[] { value };

		Cursor c = db.rawQuery(sql, args);
		int cnt = c.getCount();
		c.close();
		return cnt;
	}

	public static int countWithArgs(String table, String column, String[] args, String groupBy) {
		Cursor c = db.query(table, null, column, args, groupBy, null, null);
		if (c == null) {
			return 0;
		}
		int total = c.getCount();
		c.close();
		return total;
	}

	public static ArrayList<ContentRecord> queryAllOrdered(String table, String column, String value, String order) {
		ArrayList<ContentRecord> list = new ArrayList<ContentRecord>();
		if (db == null) {
			return list;
		}

		// Table, column and order are written into the SQL text, and only value is bound as an
		// argument.
		String sql = String.format("SELECT * FROM %s", table);
		if (column != null) {
			sql += String.format(" WHERE %s = ?", column);
		}
		if (order != null) {
			sql += String.format(" ORDER BY %s", order);
		}

		String[] args = value == null ? null : new String[] { value };

		Cursor dbCursor = db.rawQuery(sql, args);

		if (dbCursor.moveToFirst()) {
			do {
				list.add(new ContentRecord(dbCursor));
			} while (dbCursor.moveToNext());
		}
		dbCursor.close();

		return list;
	}

	public static ContentRecord queryFirst(String table, String column, String value, String order) {
		ContentRecord emptyResult = new ContentRecord();
		if (db == null) {
			return emptyResult;
		}

		String sql = String.format("SELECT * FROM %s", table);
		if (column != null) {
			sql += String.format(" WHERE %s = ?", column);
		}
		if (order != null) {
			sql += String.format(" ORDER BY %s", order);
		}

		String[] args = value == null ? null : new String[] { value };

		Cursor dbCursor = null;
		// Unlike the other read helpers, errors here are caught and printed, and an empty record
		// is returned unless a row was already read.
		try {
            dbCursor = db.rawQuery(sql, args);

            if (dbCursor.moveToFirst()) {
                emptyResult = new ContentRecord(dbCursor);
            }
            dbCursor.close();
        } catch (Exception e) {
			e.printStackTrace();
            if (dbCursor != null) dbCursor.close();
        }

		return emptyResult;
	}

	/**
	 * Returns column 0 of the first row, so the query must yield at least one row; the cursor is
	 * closed even when getInt throws.
	 */
	public static int queryInt(String query, String[] a) {
		Cursor dbCursor = db.rawQuery(query, a);
		dbCursor.moveToFirst();

		try {
			int ret = dbCursor.getInt(0);
			return ret;
		} finally {
			dbCursor.close();
		}
	}

	public static void closeTables() {
		SyncTableMap.closeTables(db);
	}

	/**
	 * Call beginTransaction, then markTransactionSuccessful, then endTransaction. Changes are kept
	 * only when markTransactionSuccessful ran before endTransaction; otherwise they roll back.
	 */
	public static void beginTransaction() {
		db.beginTransaction();
	}

	public static void endTransaction() {
		db.endTransaction();
	}

	public static void markTransactionSuccessful() {
		db.setTransactionSuccessful();
	}

	public static long insert(String table, ContentValues values) {
		return db.insert(table, null, values);
	}

	public static void delete(String table, String whereClause, String[] a) {

		// A null argument array with no whereClause deletes every row.
		if (a == null && whereClause == null) {
			db.rawExecSQL("DELETE FROM " + table);
		} else {
			db.delete(table, whereClause, a);
		}
	}

	/**
	 * Null until getInstance has run.
	 */
	public static SQLiteDatabase getDatabase() {
		return db;
	}

}
