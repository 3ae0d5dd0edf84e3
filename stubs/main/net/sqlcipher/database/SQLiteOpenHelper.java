// Stand-in for SQLCipher for Android (net.sqlcipher.database.SQLiteOpenHelper): opens the file through the
// SQLiteDatabase stand-in (platform SQLite, no encryption) and runs onCreate/onUpgrade by the file's user version.
package net.sqlcipher.database;

import android.content.Context;

public abstract class SQLiteOpenHelper {

	private final Context context;
	private final String name;
	private final SQLiteDatabase.CursorFactory factory;
	private final int version;
	private SQLiteDatabase database;

	public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		this.context = context;
		this.name = name;
		this.factory = factory;
		this.version = version;
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	public synchronized SQLiteDatabase getWritableDatabase(String password) {
		if (database != null && database.isOpen()) {
			return database;
		}
		String path = name.startsWith("/") ? name : context.getDatabasePath(name).getPath();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(path, password, factory, SQLiteDatabase.CREATE_IF_NECESSARY, null);
		int current = db.getVersion();
		if (current != version) {
			db.beginTransaction();
			try {
				if (current == 0) {
					onCreate(db);
				} else {
					onUpgrade(db, current, version);
				}
				db.setVersion(version);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		database = db;
		return db;
	}
}
