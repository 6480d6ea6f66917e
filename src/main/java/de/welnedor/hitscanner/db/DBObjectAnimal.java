/*
 * Maps rows of the Animals table to read-only IAnimals objects and offers static helpers to create
 * and drop the table, insert animals, assign or clear probe IDs, count rows and delete them per
 * list. Each row is keyed by the pair (NUMBER, LOM). NUMBER ties the animal to a row of the Lists
 * table, and DBObjectLists calls getAnimalsFromList and delete to keep both tables in step. Writes
 * address columns by name. Reads query allColumns and take values by position in fromCursor, so
 * those two must list the columns in the same order. Every method works on a SQLiteDatabase the
 * caller has already opened.
 */
package de.welnedor.hitscanner.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import de.welnedor.hitscanner.interfaces.IAnimals;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Instances can only be built by fromCursor, so each object is a snapshot of one row; later
 * updates to the row do not change an object already handed out.
 */
public class DBObjectAnimal implements IAnimals {

	/**
	 * Value of the NUMBER column, which links the animal to its list.
	 */
	private long listNumber;
	private long user;
	private String id;
	private String alpha;
	private String date;
	private long animalPos;
	private String probeID;
	private long realUser;
	private String tierArt;
	private String age;
	private String bhv;
	private String bvd;
	private String btv;
	private String leu;
	private String bru;
	private String map;
	private String mks;
	private String ksp;
	private String asp;
	private String ak;
	private String ai;
	private String son;
	private String sont;
	private String sbv;
	private String qfi;
	private String chl;
	private String neo;
	private String abo;
	private String ia;
	private String tbc;
	private String bvd_imp;
	private String bhv1_imp;
	private String btv_imp;

	/**
	 * The parameter order matches the order in which fromCursor reads the columns.
	 */
	private DBObjectAnimal(long listNumber, long user, String id, String alpha, String date, long animalPos, String probeId, long realUser, String tierArt, String age, String bhv, String bvd, String btv,
			String leu, String bru, String map, String mks, String ksp, String asp, String ak, String ai, String son, String sont, String sbv, String qfi, String chl, String neo, String abo, String ia,
			String tbc, String bvd_imp, String bhv1_imp, String btv_imp) {
		this.listNumber = listNumber;
		this.user = user;
		this.id = id;
		this.alpha = alpha;
		this.date = date;
		this.animalPos = animalPos;
		this.probeID = probeId;
		this.realUser = realUser;
		this.tierArt = tierArt;
		this.age = age;
		this.bhv = bhv;
		this.bvd = bvd;
		this.btv = btv;
		this.leu = leu;
		this.bru = bru;
		this.map = map;
		this.mks = mks;
		this.ksp = ksp;
		this.asp = asp;
		this.ak = ak;
		this.ai = ai;
		this.son = son;
		this.sont = sont;
		this.sbv = sbv;
		this.qfi = qfi;
		this.chl = chl;
		this.neo = neo;
		this.abo = abo;
		this.ia = ia;
		this.tbc = tbc;
		this.bvd_imp = bvd_imp;
		this.bhv1_imp = bhv1_imp;
		this.btv_imp = btv_imp;
	}

	/**
	 * Copies each IAnimals getter into its column by name and inserts one row; the animal may come
	 * from any IAnimals implementation, not just this class.
	 */
	public static void saveAnimal(IAnimals animal, SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("NUMBER", animal.getListNumber());
		values.put("USER", animal.getUser());
		values.put("LOM", animal.getAnimalID());
		values.put("ALPHA_LOM", animal.getAnimalStringID());
		values.put("DATE", animal.getDate());
		values.put("POS", animal.getAnimalPos());
		values.put("PROBE_ID", animal.getProbeID());
		values.put("REAL_USER", animal.getRealUser());
		values.put("TIER_ART", animal.getTierArt());
		values.put("UNTS_ALTER", animal.getAge());
		values.put("BHV", animal.getBHV());
		values.put("BVD", animal.getBVD());
		values.put("BTV", animal.getBTV());
		values.put("LEU", animal.getLEU());
		values.put("BRU", animal.getBRU());
		values.put("MAP", animal.getMAP());
		values.put("MKS", animal.getMKS());
		values.put("KSP", animal.getKSP());
		values.put("ASP", animal.getASP());
		values.put("AK", animal.getAK());
		values.put("AI", animal.getAI());
		values.put("SON", animal.getSON());
		values.put("SONT", animal.getSONT());
		values.put("SBV", animal.getSBV());
		values.put("QFI", animal.getQFI());
		values.put("CHL", animal.getCHL());
		values.put("NEO", animal.getNEO());
		values.put("ABO", animal.getABO());
		values.put("IA", animal.getIA());
		values.put("TBC", animal.getTBC());
		values.put("BVD_IMP", animal.getBVD_IMP());
		values.put("BHV1_IMP", animal.getBHV1_IMP());
		values.put("BTV_IMP", animal.getBTV_IMP());
		

		// A row whose (NUMBER, LOM) pair already exists violates the primary key and is not
		// stored.
		db.insert(TABLE_NAME, null, values);

	}

	/**
	 * The probe ID is bound as a query argument and the list number is written into the clause. A
	 * match only counts inside the same list: probe "A1" on list 5 makes this true for list 5 but
	 * not for list 6.
	 */
	public static boolean probeExists(SQLiteDatabase db, String probeID, long listNum) {
		Cursor cursor = db.query(TABLE_NAME, allColumns, "PROBE_ID=? AND NUMBER=" + listNum, new String[] { probeID }, null, null, null);
		boolean exists = cursor.getCount() > 0;
		cursor.close();
		return exists;
	}

	// Updates probeId and date and returns animal or null if probeId exists
	public static IAnimals updateProbeID(String lom, String probeID, long listNum, SQLiteDatabase db) {

		// The date is taken once before branching, so the stored date is the day the probe was
		// assigned.
		Date today = new Date();
		ContentValues values = new ContentValues();
		// A non-empty probe ID is accepted only if no row in the list already carries it. This
		// includes the animal itself, so assigning its current probe ID again returns null.
		if (probeID != null && probeID.length() > 0) {
			if (probeExists(db, probeID, listNum))
				return null;
			// Same dd.MM.yyyy pattern that DBObjectLists.removeOlder parses.
			SimpleDateFormat formater = new SimpleDateFormat("dd.MM.yyyy");
			String formatedDate = formater.format(today);
			values.put("PROBE_ID", probeID);
			values.put("DATE", formatedDate);
		} else {
			// Null or empty input un-scans the animal by writing empty strings rather than NULL,
			// so getNotScannedNumber's length(PROBE_ID)=0 test counts it again.
			values.put("PROBE_ID", "");
			values.put("DATE", "");
		}
		// The row is found by LOM and list number; if no row matches, nothing is changed.
		db.update(TABLE_NAME, values, "LOM=? AND NUMBER=" + listNum, new String[] { lom });

		// Reads the row back so the caller gets an object with the new probe ID and date.
		Cursor cursor = db.query(TABLE_NAME, allColumns, "LOM=? AND NUMBER=" + listNum, new String[] { lom }, null, null, null);

		cursor.moveToFirst();
		DBObjectAnimal animal = fromCursor(cursor);
		cursor.close();
		return animal;
	}

	/**
	 * Returns every animal of one list, ordered by PROBE_ID as text, so "10" sorts before "9" and
	 * unscanned animals with empty IDs come first.
	 */
	public static List<IAnimals> getAnimalsFromList(SQLiteDatabase db, long listNum) {
		List<IAnimals> res = new ArrayList<IAnimals>();

		Cursor cursor = db.query(TABLE_NAME, allColumns, "NUMBER=" + listNum, null, null, null, "PROBE_ID");

		// On an empty result isAfterLast is already true, so the loop is skipped and an empty list
		// is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			IAnimals l = fromCursor(cursor);
			res.add(l);
			cursor.moveToNext();
		}
		cursor.close();
		return res;
	}

	/**
	 * Reads the current row by position in allColumns order, 33 columns in all; the caller must
	 * have moved the cursor onto a row. A NULL in an integer column reads as 0.
	 */
	private static DBObjectAnimal fromCursor(Cursor cursor) {
		int index = 0;
		long num = cursor.getLong(index++);
		long user = cursor.getLong(index++);
		String lom = cursor.getString(index++);
		String alpha = cursor.getString(index++);
		String date = cursor.getString(index++);
		long pos = cursor.getLong(index++);
		String probeID = cursor.getString(index++);
		long realUser = cursor.getLong(index++);
		String tierArt = cursor.getString(index++);
		String age = cursor.getString(index++);
		String bhv = cursor.getString(index++);
		String bvd = cursor.getString(index++);
		String btv = cursor.getString(index++);
		String leu = cursor.getString(index++);
		String bru = cursor.getString(index++);
		String map = cursor.getString(index++);
		String mks = cursor.getString(index++);
		String ksp = cursor.getString(index++);
		String asp = cursor.getString(index++);
		String ak = cursor.getString(index++);
		String ai = cursor.getString(index++);
		String son = cursor.getString(index++);
		String sont = cursor.getString(index++);
		String sbv = cursor.getString(index++);
		String qfi = cursor.getString(index++);
		String chl = cursor.getString(index++);
		String neo = cursor.getString(index++);
		String abo = cursor.getString(index++);
		String ia = cursor.getString(index++);
		String tbc = cursor.getString(index++);
		String bvd_imp = cursor.getString(index++);
		String bhv1_imp = cursor.getString(index++);
		String btv_imp = cursor.getString(index++);

		return new DBObjectAnimal(num, user, lom, alpha, date, pos, probeID, realUser, tierArt, age, bhv, bvd, btv, leu, bru, map, mks, ksp, asp, ak, ai, son, sont, sbv, qfi, chl, neo, abo, ia, tbc,
				bvd_imp, bhv1_imp, btv_imp);
	}

	private static final String TABLE_NAME = "Animals";
	/**
	 * The composite key lets one LOM appear on several lists, but only once per list; there is no
	 * foreign key to Lists, so removing a list's animals is left to DBObjectLists.delete.
	 */
	private static final String CREATE = "CREATE TABLE " + TABLE_NAME + " (" + "NUMBER INTEGER , " + "USER INTEGER, " + "LOM TEXT , " + "ALPHA_LOM TEXT , " + "DATE TEXT, " + "POS INTEGER, "
			+ "PROBE_ID TEXT, " + "REAL_USER INTEGER, " + "TIER_ART TEXT,"
			+ "UNTS_ALTER TEXT,BHV TEXT,BVD TEXT,BTV TEXT,LEU TEXT,BRU TEXT,MAP TEXT,MKS TEXT,KSP TEXT,ASP TEXT,AK TEXT,AI TEXT,SON TEXT,SONT TEXT,SBV TEXT,QFI TEXT,CHL TEXT,NEO TEXT,ABO TEXT,"
			+ "IA TEXT,TBC TEXT,BVD_IMP TEXT,BHV1_IMP TEXT,BTV_IMP TEXT," + "PRIMARY KEY (NUMBER, LOM));";

	public static void create(SQLiteDatabase database) {
		database.execSQL(CREATE);
	}

	/**
	 * Must keep the same order as the reads in fromCursor, which go by index and not by name.
	 */
	private static final String[] allColumns = { "NUMBER", "USER", "LOM", "ALPHA_LOM", "DATE", "POS", "PROBE_ID", "REAL_USER", "TIER_ART", "UNTS_ALTER", "BHV", "BVD", "BTV", "LEU", "BRU", "MAP", "MKS",
			"KSP", "ASP", "AK", "AI", "SON", "SONT", "SBV", "QFI", "CHL", "NEO", "ABO", "IA", "TBC", "BVD_IMP", "BHV1_IMP", "BTV_IMP" };

	public static void drop(SQLiteDatabase database) {
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
	}

	@Override
	public long getListNumber() {
		return listNumber;
	}

	@Override
	public long getUser() {
		return user;
	}

	@Override
	public long getAnimalPos() {
		return animalPos;
	}

	@Override
	public String getDate() {
		return date;
	}

	@Override
	public String getAnimalID() {
		return id;
	}

	@Override
	public String getProbeID() {
		return probeID;
	}

	/**
	 * If saveAnimal throws SQLiteConstraintException for one animal, that animal is skipped and
	 * the loop goes on with the rest.
	 */
	public static void saveAnimals(List<IAnimals> animals, SQLiteDatabase db) {
		for (IAnimals animal : animals)
			try {
				saveAnimal(animal, db);
			} catch (SQLiteConstraintException e) {
			}

	}

	/**
	 * Removes every animal of one list; DBObjectLists.delete calls this after removing the list
	 * row.
	 */
	public static void delete(long listNumber, SQLiteDatabase db) {
		db.delete(TABLE_NAME, "NUMBER=" + listNumber, null);
	}

	public static void deleteAll(SQLiteDatabase db) {
		db.delete(TABLE_NAME, null, null);
	}

	@Override
	public String getTierArt() {
		return tierArt;
	}

	@Override
	public long getRealUser() {
		return realUser;
	}

	@Override
	public String getAge() {
		return age;
	}

	@Override
	public String getBHV() {
		return bhv;
	}

	@Override
	public String getBVD() {
		return bvd;
	}

	@Override
	public String getBTV() {
		return btv;
	}

	@Override
	public String getLEU() {
		return leu;
	}

	@Override
	public String getBRU() {
		return bru;
	}

	@Override
	public String getMAP() {
		return map;
	}

	@Override
	public String getMKS() {
		return mks;
	}

	@Override
	public String getKSP() {
		return ksp;
	}

	@Override
	public String getASP() {
		return asp;
	}

	@Override
	public String getAK() {
		return ak;
	}

	@Override
	public String getAI() {
		return ai;
	}

	@Override
	public String getSON() {
		return son;
	}

	@Override
	public String getSONT() {
		return sont;
	}

	@Override
	public String getSBV() {
		return sbv;
	}

	@Override
	public String getQFI() {
		return qfi;
	}

	@Override
	public String getCHL() {
		return chl;
	}

	@Override
	public String getNEO() {
		return neo;
	}

	@Override
	public String getABO() {
		return abo;
	}

	@Override
	public String getIA() {
		return ia;
	}

	@Override
	public String getTBC() {
		return tbc;
	}

	@Override
	public String getBVD_IMP() {
		return bvd_imp;
	}

	@Override
	public String getBHV1_IMP() {
		return bhv1_imp;
	}

	@Override
	public String getBTV_IMP() {
		return btv_imp;
	}

	/**
	 * Counts the animals of a list that have a non-empty probe ID by taking the row count of the
	 * query.
	 */
	public static int getScannedNumber(SQLiteDatabase db, long listNum) {
		Cursor cursor = db.query(TABLE_NAME, allColumns, "NUMBER=" + listNum + " AND  length(PROBE_ID )>0", null, null, null, null);
		int res = cursor.getCount();
		cursor.close();
		return res;
	}

	/**
	 * Counts the animals whose probe ID is an empty string, which is what updateProbeID writes
	 * when it clears a probe.
	 */
	public static int getNotScannedNumber(SQLiteDatabase db, int listNum) {
		Cursor cursor = db.query(TABLE_NAME, allColumns, "NUMBER=" + listNum + " AND  length(PROBE_ID )=0", null, null, null, null);
		int res = cursor.getCount();
		cursor.close();
		return res;
	}

	/**
	 * Counts every animal of the list, scanned or not.
	 */
	public static int getAnimalsNumber(SQLiteDatabase db, int listNum) {
		Cursor cursor = db.query(TABLE_NAME, allColumns, "NUMBER=" + listNum, null, null, null, null);
		int res = cursor.getCount();
		cursor.close();
		return res;
	}

	@Override
	public String getAnimalStringID() {
		return alpha;
	}

}
