/*
 * Stores settings as text key/value rows in one SQLite table and reads them back as strings, ints,
 * doubles, booleans or longs. saveOrUpdateSetting writes a row, updating an existing key or
 * inserting a new one. Every typed getter goes through getUserSetting, which returns "" when no
 * row matches. Each getter then either substitutes a per-key default for that empty value or
 * parses the text. create and drop manage the table itself and must run before, or after, any of
 * these calls.
 */
package de.welnedor.hitscanner.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DBUserSettings {

	/**
	 * Single table holding every setting; the key column, not a dedicated column, tells settings
	 * apart.
	 */
	private static final String TABLE_NAME = "UserSettings";

	public static final String KEY_SELECTED_QTY = "selectedQuantity";
	public static final String KEY_SELECTED_PRICEPA = "PricePA";
	public static final String KEY_SELECTED_PRICETOT = "PriceTotal";
	public static final String KEY_SELECTED_MWST = "MWST";
	public static final String KEY_SELECTED_SUMME = "SUMME";

	public static final String KEY_PIN_ID = "pin";
	public static final String KEY_AUTO_DEL_ID = "autoDel";
	public static final String KEY_AMOUNT_PAYED_COWS = "payedCows";
	public static final String KEY_ID_LENGTH_ID = "idLength";
	public static final String KEY_AUT_DEL_LIMIT_ID = "autDelLimit";
	public static final String KEY_LAST_DL = "lastDL";

	public static final String KEY_HIT_TEST = "hitTest";

	public static final String KEY_NAME_ID = "name";
	public static final String KEY_STRASSE_UND_NUM_ID = "strasse_und_num";
	public static final String KEY_PLZ_UND_ORT_ID = "plz_und_ort";
	public static final String KEY_PHONE_NR_ID = "phone_nr";
	public static final String KEY_E_MAIL_ID = "e_mail";
	public static final String KEY_BETTRIEBSNUMMER_ID = "bettriebsnummer";
	public static final String KEY_MANUAL_ID_ID = "manual_id";
	public static final String KEY_BT_MAC = "bt_mac";

	public static final String KEY_ACCEPTAGREE = "agreeaccepted";

	/**
	 * Column names; they must match the names written in CREATE.
	 */
	public static final String KEY = "KEY";
	public static final String VALUE = "VALUE";
	public static final String NUMBER = "NUMBER";

	/**
	 * The order NUMBER, KEY, VALUE matches the indexes 0, 1, 2 that fromCursor reads.
	 */
	private static final String[] allColumns = new String[] { NUMBER, KEY,
			VALUE };

	private long number;
	private String key;
	private String value;

	private DBUserSettings(long number, String key, String value) {
		super();
		this.number = number;
		this.key = key;
		this.value = value;

	}

	/**
	 * Expects a cursor positioned on a row whose columns are in allColumns order.
	 */
	private static DBUserSettings fromCursor(Cursor cursor) {
		long number = cursor.getLong(0);
		String key = cursor.getString(1);
		String value = cursor.getString(2);
		return new DBUserSettings(number, key, value);
	}

	/**
	 * Writes value for key, so a key repeatedly saved through here keeps a single row; a failed
	 * insert is only logged, not thrown.
	 */
	public static void saveOrUpdateSetting(String key, String value,
			SQLiteDatabase db) {
		ContentValues cv = new ContentValues();
		cv.put(KEY, key);
		cv.put(VALUE, value);

		// update returns the number of rows changed, so 0 means no row had this exact key yet and
		// an insert follows.
		if (db.update(TABLE_NAME, cv, KEY + "= ?", new String[] { key }) <= 0) {
			// SQLiteDatabase.insert returns -1 on error, which this check catches.
			if (db.insert(TABLE_NAME, null, cv) <= 0) {
				Log.e("UserSettings", "Error DB Insert");
			}
		}
	}

	public static String getStringUserSetting(String key, SQLiteDatabase db) {
		return getUserSetting(key, db);
	}

	/**
	 * An unset value gives a per-key default: autDelLimit 90, idLength 7, payedCows 0. For
	 * example, with no idLength row the result is "" and 7 is returned; a stored "12" is parsed to
	 * 12. Other empty keys give 0, and non-numeric text throws NumberFormatException.
	 */
	public static int getIntUserSettings(String key, SQLiteDatabase db) {
		String result = getUserSetting(key, db);
		int intValue = 0;
		if (key.equals(KEY_AUT_DEL_LIMIT_ID) && result.equals("")) {
			intValue = 90;
		} else if (key.equals(KEY_ID_LENGTH_ID) && result.equals("")) {
			intValue = 7;
		} else if (key.equals(KEY_AMOUNT_PAYED_COWS) && result.equals("")) {
			intValue = 0;
		} else if (result != null && !result.equals(""))
			intValue = Integer.parseInt(result);
		return intValue;
	}

	/**
	 * For the five KEY_SELECTED_* keys an unset value gives 0. Any other key must hold text that
	 * Double.parseDouble accepts, or it throws.
	 */
	public static double getDoubleUserSettings(String key, SQLiteDatabase db) {
		String result = getUserSetting(key, db);
		double doubleValue = 0;
		if ((key.equals(KEY_SELECTED_QTY) && result.equals(""))
				|| (key.equals(KEY_SELECTED_PRICEPA) && result.equals(""))
				|| (key.equals(KEY_SELECTED_PRICETOT) && result.equals(""))
				|| (key.equals(KEY_SELECTED_MWST) && result.equals(""))
				|| (key.equals(KEY_SELECTED_SUMME) && result.equals("")))

			doubleValue = 0;
		else
			doubleValue = Double.parseDouble(result);
		return doubleValue;
	}

	/**
	 * autoDel defaults to true when unset and hitTest to false. Otherwise Boolean.parseBoolean
	 * gives true only for "true" ignoring case, so "" or "yes" give false.
	 */
	public static boolean getBoolUserSettings(String key, SQLiteDatabase db) {
		String result = getUserSetting(key, db);
		boolean boolValue = false;
		if (key.equals(KEY_HIT_TEST) && result.equals("")) {
			boolValue = false;
		} else if (key.equals(KEY_AUTO_DEL_ID) && result.equals("")) {
			boolValue = true;
		} else
			boolValue = Boolean.parseBoolean(result);
		return boolValue;
	}

	/**
	 * lastDL defaults to 0 when unset. Other keys must hold a parsable long.
	 */
	public static long getLongUserSettings(String key, SQLiteDatabase db) {
		String result = getUserSetting(key, db);
		long longValue = 0;
		if (key.equals(KEY_LAST_DL) && result.equals("")) {
			longValue = 0;
		} else
			longValue = Long.parseLong(result);
		return longValue;
	}

	/**
	 * Matches the key with SQL LIKE, which in SQLite ignores ASCII letter case. Only the first
	 * matching row's value is used; "" is returned when nothing matches.
	 */
	private static String getUserSetting(String key, SQLiteDatabase db) {
		String value = "";
		Cursor cursor = db.query(TABLE_NAME, new String[] { VALUE }, KEY
				+ " like ?", new String[] { key }, null, null, null);
		if (cursor.moveToNext()) {
			value = cursor.getString(0);
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return value;
	}

	/**
	 * NUMBER INTEGER PRIMARY KEY aliases the SQLite rowid, so inserts get a number automatically.
	 * KEY carries no UNIQUE constraint.
	 */
	private static final String CREATE = "CREATE TABLE " + TABLE_NAME
			+ " (NUMBER INTEGER PRIMARY KEY, KEY TEXT, VALUE TEXT);";

	public static void create(SQLiteDatabase database) {
		database.execSQL(CREATE);
	}

	/**
	 * IF EXISTS makes this a no-op when the table is absent.
	 */
	public static void drop(SQLiteDatabase database) {
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
	}

	public long getNumber() {
		return number;
	}

	public void setNumber(long number) {
		this.number = number;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
