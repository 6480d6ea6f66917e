/*
 * Maps rows of the Lists table (NUMBER as primary key, USER, VET, DATE, STATE) to ILists objects
 * and provides static insert, state update, lookup and delete helpers. STATE is stored as the
 * ordinal of the States enum. The animal count is not a column: getAllLists and updateState fill
 * it by loading the list's animals through DBObjectAnimal, while getList leaves it at 0. Deleting
 * lists also deletes their rows in the Animals table, and removeOlder prunes lists by their DATE
 * text.
 */
package de.welnedor.hitscanner.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.welnedor.hitscanner.interfaces.IAnimals;
import de.welnedor.hitscanner.interfaces.ILists;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBObjectLists implements ILists {

	/**
	 * Rows store the ordinal, so sent is saved as 2; reordering these constants or inserting one
	 * in the middle would change the meaning of rows already stored.
	 */
	public enum States {
		fresh, deleted, sent, unsent
	}
	private long num;
	private long user;
	private String vet;
	private String date;
	/**
	 * Not stored in the table; it stays 0 until setAnimalNumbers is called.
	 */
	private int animalNumbers;
	private States state;

	private DBObjectLists(long num, long user, String vet, String date, States state) {
		this.num = num;
		this.user = user;
		this.vet = vet;
		this.date = date;
		this.animalNumbers = 0;
		this.state = state;
	}

	/**
	 * Inserts each map value; the map keys are not used. A list whose NUMBER already exists
	 * violates the primary key and is not stored.
	 */
	public static void saveLists(Map<Long, ILists> myLists, SQLiteDatabase db) {
		for (ILists l : myLists.values()) {
			ContentValues values = new ContentValues();
			values.put("NUMBER", l.getListNumber());
			values.put("USER", l.getUser());
			values.put("VET", l.getVet());
			values.put("STATE", l.getState().ordinal());
			values.put("DATE", l.getDate());
			db.insert(TABLE_NAME, null, values);
		}

	}

	/**
	 * Writes the new state, then reads the row back and fills in its animal count so the caller
	 * gets current data.
	 */
	public static ILists updateState(long listNum, States state, SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("STATE", state.ordinal());
		db.update(TABLE_NAME, values, "NUMBER=" + listNum, null);
		Cursor cursor = db.query(TABLE_NAME, allColumns, "NUMBER=" + listNum, null, null, null, null);

		cursor.moveToFirst();
		DBObjectLists l = fromCursor(cursor);
		// The count is the size of the fully loaded animal list for this list number.
		int nbr = DBObjectAnimal.getAnimalsFromList(db, l.getListNumber()).size();
		l.setAnimalNumbers(nbr);
		cursor.close();
		return l;
	}

	private final static String TABLE_NAME = "Lists";

	private final static String CREATE = "CREATE TABLE " + TABLE_NAME + " (" + "NUMBER INTEGER PRIMARY KEY, " + "USER INTEGER, " + "VET TEXT, " + "DATE TEXT, " + "STATE INTEGER);";

	public static void create(SQLiteDatabase database) {
		database.execSQL(CREATE);
	}

	public static void drop(SQLiteDatabase database) {
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
	}
	
	public static Map<Long, ILists> getAllLists(SQLiteDatabase db) {
		Map<Long, ILists> res = new HashMap<Long, ILists>();

		Cursor cursor = db.query(TABLE_NAME, allColumns, null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			DBObjectLists l = fromCursor(cursor);
			int nbr = DBObjectAnimal.getAnimalsFromList(db, l.getListNumber()).size();
			l.setAnimalNumbers(nbr);
			res.put(l.getListNumber(), l);
			cursor.moveToNext();
		}
		cursor.close();
		return res;

	}

	/**
	 * Returns the list without its animal count, so getAnimalNumbers gives 0 on the result.
	 */
	public static ILists getList(SQLiteDatabase db, int listNum) {

		Cursor cursor = db.query(TABLE_NAME, allColumns, "NUMBER=" + listNum, null, null, null, null);

		cursor.moveToFirst();
		DBObjectLists l = fromCursor(cursor);
		cursor.close();
		return l;

	}

	private static DBObjectLists fromCursor(Cursor cursor) {
		long num = cursor.getLong(0);
		long user = cursor.getLong(1);
		String vet = cursor.getString(2);
		String date = cursor.getString(3);
		// The stored integer indexes States.values(), so a value outside 0 to 3 throws
		// ArrayIndexOutOfBoundsException.
		States state = States.values()[cursor.getInt(4)];

		return new DBObjectLists(num, user, vet, date, state);
	}

	private final static String[] allColumns = { "NUMBER", "USER", "VET", "DATE", "STATE" };

	@Override
	public long getListNumber() {
		return num;
	}

	@Override
	public long getUser() {
		return user;
	}

	@Override
	public String getVet() {
		return vet;
	}

	@Override
	public String getDate() {
		return date;
	}

	@Override
	public int getAnimalNumbers() {
		return animalNumbers;
	}
	
	@Override
	public void setAnimalNumbers(int nbr){
		animalNumbers=nbr;
	}
	
	@Override
	public States getState() {
		return state;
	}

	/**
	 * Deletes the list row first and then every animal row with the same number.
	 */
	public static void delete(long listNumber, SQLiteDatabase db) {
		db.delete(TABLE_NAME, "NUMBER=" + listNumber, null);
		DBObjectAnimal.delete(listNumber, db);
	}

	public static void deleteAll(SQLiteDatabase db) {
		db.delete(TABLE_NAME, null, null);
		DBObjectAnimal.deleteAll(db);
	}

	/**
	 * Takes REAL_USER from the first animal in PROBE_ID order, or -1 when the list has no animals.
	 */
	@Override
	public long getRealUser(SQLiteDatabase db) {
		List<IAnimals> animals = DBObjectAnimal.getAnimalsFromList(db, getListNumber());
		return animals.size()>0?animals.get(0).getRealUser():-1;
	}

	/**
	 * Deletes each list dated strictly before the given date. A DATE parses to midnight of its
	 * day, so a cutoff at noon on that same day deletes the list, while a cutoff at exactly that
	 * midnight keeps it.
	 */
	public static void removeOlder(SQLiteDatabase db, Date date) {
		SimpleDateFormat formater = new SimpleDateFormat("dd.MM.yyyy");

		Cursor cursor = db.query(TABLE_NAME, allColumns, null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			DBObjectLists l = fromCursor(cursor);
			try { 
				Date pd = formater.parse(l.getDate());
				if(date.after(pd))
					delete(l.getListNumber(), db);
			}catch (Exception e) {
				//Delete lists with unparseable dates
				delete(l.getListNumber(), db);
				e.printStackTrace();
			}
			finally{
				// Advancing here runs on both the kept and the deleted path, so the loop always
				// moves on to the next row.
				cursor.moveToNext();
			}
		
		}
		cursor.close();
	}
}
