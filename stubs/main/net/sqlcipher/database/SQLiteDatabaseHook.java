// Stand-in for SQLCipher for Android (net.sqlcipher.database.SQLiteDatabaseHook): the callbacks around keying a database.
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {

	void preKey(SQLiteDatabase database);

	void postKey(SQLiteDatabase database);
}
