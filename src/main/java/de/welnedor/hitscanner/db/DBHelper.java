/*
 * Opens the SQLite database "hit.db" through Android's SQLiteOpenHelper. On a fresh install it
 * creates the Animals, Lists and settings tables through the static create methods of their table
 * classes. On an upgrade from schema 10 it adds the settings table and copies into it the values
 * the app used to keep in a SharedPreferences file. The Context passed to the constructor is kept
 * so that this copy step can read those preferences.
 */
package de.welnedor.hitscanner.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper
{
	/**
	 * Schema number that introduced the settings table; it is also the current DATABASE_VERSION.
	 */
	private static final int VERSION_SETTINGS = 11;
	/**
	 * Schema number before the settings table existed; it is the only old version onUpgrade acts
	 * on.
	 */
	private static final int VERSION_BASE = 10;
	/**
	 * Needed only by transferSettingsInDatabase to open the preferences file during an upgrade.
	 */
	private Context context;

	public DBHelper(Context context)
	{
		// SQLiteOpenHelper compares the version stored in the file with DATABASE_VERSION when the
		// database is first opened, then calls onCreate or onUpgrade as needed.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	private static final String DATABASE_NAME = "hit.db";
	/**
	 * Raising this number needs a matching case in onUpgrade, because the switch there only
	 * handles an old version of 10.
	 */
	private static final int DATABASE_VERSION = VERSION_SETTINGS;

	@SuppressWarnings("rawtypes")
	private static final Class[] tables = { DBObjectAnimal.class, DBObjectLists.class, DBUserSettings.class };

	@Override
	public void onCreate(SQLiteDatabase database) {

		// Each table class runs its own CREATE statement, so table layouts are defined in
		// DBObjectAnimal, DBObjectLists and DBUserSettings.
		DBObjectAnimal.create(database);
		DBObjectLists.create(database);
		DBUserSettings.create(database);
	}

	public void dropAll(SQLiteDatabase database) {
		// Each drop uses DROP TABLE IF EXISTS, so a table that is already gone does not make this
		// fail.
		DBObjectAnimal.drop(database);
		DBObjectLists.drop(database);
		DBUserSettings.drop(database);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(DBHelper.class.getName(), "Upgrading database from version "
				+ oldVersion + " to " + newVersion);

		// Going from 10 to 11 keeps the Animals and Lists data and only adds and fills the
		// settings table; any other old version leaves the schema as it is.
		switch (oldVersion) {
			case VERSION_BASE:
				// The table must exist before transferSettingsInDatabase writes its rows into it.
				DBUserSettings.create(db);
				transferSettingsInDatabase(db);
				break;
		}

	}

	private void transferSettingsInDatabase(SQLiteDatabase db) {
		// Keys that are absent fall back to the defaults below; for example, a user who never
		// touched the settings gets autoDel "true", autDelLimit "90" and idLength "7".
		SharedPreferences settings = context.getSharedPreferences("HitScannerData", Context.MODE_PRIVATE);

		String pin = settings.getString("pin", "");
		String bettriebsnummer = settings.getString("bettriebsnummer", "");
		String name = settings.getString("name", "");
		String strasse_und_num = settings.getString("strasse_und_num", "");
		String plz_und_ort = settings.getString("plz_und_ort", "");
		String phone_nr = settings.getString("phone_nr", "");
		String e_mail = settings.getString("e_mail", "");
		String bt_mac = settings.getString("bt_mac", "");
		boolean agreeaccepted = settings.getBoolean("agreeaccepted", false);
		boolean autoDel = settings.getBoolean("autoDel", true);
		boolean hittest = settings.getBoolean("hitTest", false);
		// The key is spelled "autDelLimit" here and in the row written below, so readers of the
		// settings table must use that exact spelling.
		int autoDelLimit = settings.getInt("autDelLimit", 90);
		int idLength = settings.getInt("idLength", 7);
		int payedCows = settings.getInt("payedCows", 0);
		long dateInMs = settings.getLong("lastDL", 0);

		// Every setting is stored as a string: booleans become "true" or "false", and numbers are
		// written in decimal.
		DBUserSettings.saveOrUpdateSetting("hitTest", Boolean.toString(hittest), db);
		DBUserSettings.saveOrUpdateSetting("idLength", Integer.toString(idLength), db);
		DBUserSettings.saveOrUpdateSetting("autDelLimit", Integer.toString(autoDelLimit), db);
		DBUserSettings.saveOrUpdateSetting("autoDel", Boolean.toString(autoDel), db);
		// manual_id is not read from the preferences; it always starts out empty.
		DBUserSettings.saveOrUpdateSetting("manual_id", "", db);
		DBUserSettings.saveOrUpdateSetting("agreeaccepted", Boolean.toString(agreeaccepted), db);
		DBUserSettings.saveOrUpdateSetting("e_mail", e_mail, db);
		DBUserSettings.saveOrUpdateSetting("phone_nr", phone_nr, db);
		DBUserSettings.saveOrUpdateSetting("plz_und_ort", plz_und_ort, db);
		DBUserSettings.saveOrUpdateSetting("strasse_und_num", strasse_und_num, db);
		DBUserSettings.saveOrUpdateSetting("name", name, db);
		DBUserSettings.saveOrUpdateSetting("bettriebsnummer", bettriebsnummer, db);
		DBUserSettings.saveOrUpdateSetting("pin", pin, db);
		DBUserSettings.saveOrUpdateSetting("bt_mac", bt_mac, db);
		// The last-download time is kept as milliseconds in a long and written as its decimal
		// text; it is "0" when it was never set.
		DBUserSettings.saveOrUpdateSetting("lastDL", Long.toString(dateInMs), db);
		DBUserSettings.saveOrUpdateSetting("payedCows", Integer.toString(payedCows), db);

	}
}
