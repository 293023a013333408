/*
 * addUser writes with replace on the fixed id 1, so a later login overwrites the stored row
 * instead of adding another. getUserDetails reads that row back into a map, and resetTables
 * deletes all rows, after which getUserDetails returns an empty map. Each method opens and closes
 * its own database handle.
 */
package controlStatements;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

/**
 * Keeps the logged-in member in the "login" table. There is only ever one member, always row id 1.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "mobilekap";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_LOGIN = "login";

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The id primary key is what lets replace in addUser overwrite the single row.
		db.execSQL("CREATE TABLE " + TABLE_LOGIN + " (id INTEGER PRIMARY KEY,"
				+ " uye_id TEXT, uye_isim TEXT, sifre TEXT, mobil_session TEXT, uye_turu TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops the table, so the stored member is lost and has to log in again.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOGIN);
		onCreate(db);
	}

	public void addUser(String uye_id, String isim, String sifre,
			String mobil_session, String uye_turu) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("id", 1);
		values.put("uye_id", uye_id);
		values.put("uye_isim", isim);
		values.put("sifre", sifre);
		values.put("mobil_session", mobil_session);
		values.put("uye_turu", uye_turu);
		// replace inserts, or overwrites the row that already has id 1.
		db.replace(TABLE_LOGIN, null, values);
		db.close();
	}

	/**
	 * Empty when no member is stored.
	 */
	public HashMap<String, String> getUserDetails() {
		HashMap<String, String> user = new HashMap<String, String>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_LOGIN, null, "id = ?",
				new String[] { "1" }, null, null, null);
		// With no stored row moveToFirst is false and the map stays empty, which UserFunctions
		// reads as logged out.
		if (cursor.moveToFirst()) {
			for (String key : new String[] { "uye_id", "uye_isim", "sifre",
					"mobil_session", "uye_turu" }) {
				// Columns are looked up by name, so the key list must match the names in onCreate.
				user.put(key, cursor.getString(cursor.getColumnIndex(key)));
			}
		}
		cursor.close();
		db.close();
		return user;
	}

	public void resetTables() {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(TABLE_LOGIN, null, null);
		db.close();
	}
}
