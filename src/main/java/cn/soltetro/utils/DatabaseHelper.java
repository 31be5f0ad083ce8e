/*
 * Wraps one SQLite file holding a single collection table, shared through one lazily built
 * instance that every caller gets from getInstance. Rows are keyed by rid and type together, so
 * one id can be stored once for each type.
 */
package cn.soltetro.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database ("soltetro.db"). It holds the collection table that
 * CollectionManager reads and writes: one row per followed album or favourite radio.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "soltetro.db";
	private static final int DB_VERSION = 1;

	public static final String TABLE_COLLECTION = "collection";
	public static final String COL_RID = "rid";
	public static final String COL_TYPE = "type";
	public static final String COL_CHANNEL_ID = "ChannelID";
	public static final String COL_CHANNEL_NAME = "ChannelName";
	public static final String COL_CHANNEL_ADDRESS = "ChannelAddress";
	public static final String COL_RADIO_LOGO = "RadioLogo";
	public static final String COL_URL = "url";
	public static final String COL_ADD_TIME = "add_time";
	public static final String COL_DATA = "data";

	private static DatabaseHelper gInstance = null;

	/**
	 * Synchronized, so concurrent first calls build just one helper; the application context is
	 * preferred, and later callers' contexts are ignored.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		if (gInstance == null) {
			gInstance = new DatabaseHelper(context.getApplicationContext() != null
					? context.getApplicationContext() : context);
		}
		return gInstance;
	}

	private DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The UNIQUE(rid, type) pair lets the same rid appear once per type; a second row with an
		// equal pair conflicts on insert.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_COLLECTION + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COL_RID + " TEXT NOT NULL, "
				+ COL_TYPE + " TEXT NOT NULL, "
				+ COL_CHANNEL_ID + " TEXT, "
				+ COL_CHANNEL_NAME + " TEXT, "
				+ COL_CHANNEL_ADDRESS + " TEXT, "
				+ COL_RADIO_LOGO + " TEXT, "
				+ COL_URL + " TEXT, "
				+ COL_ADD_TIME + " INTEGER, "
				+ COL_DATA + " BLOB, "
				+ "UNIQUE(" + COL_RID + ", " + COL_TYPE + "))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Rerunning the create statement leaves an existing collection table and its rows as they
		// are, since IF NOT EXISTS skips it.
		onCreate(db);
	}

	/** Drops the single instance (tests, or a changed storage). */
	public static synchronized void release() {
		// Closes the shared helper; the next getInstance call opens a fresh one.
		if (gInstance != null) {
			gInstance.close();
			gInstance = null;
		}
	}
}
