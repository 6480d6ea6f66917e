/*
 * Pairs key constants with getters for one list record, with a settable animal count and a state;
 * only getRealUser needs an open SQLiteDatabase.
 */
package de.welnedor.hitscanner.interfaces;

import android.database.sqlite.SQLiteDatabase;

import de.welnedor.hitscanner.db.DBObjectLists;

public interface ILists {
	
	String NUMBER = "NUMBER";
	long getListNumber();
	
	String VET = "VET";
	String getVet();
	
	String USER = "USER";
	long getUser();
	
	String DATE = "DATE";
	String getDate();
	
	String REAL_USER = "REAL_USER";
	long getRealUser(SQLiteDatabase db);
	
	void setAnimalNumbers(int animalNumbers);
	int getAnimalNumbers();
	
	String STATE= "STATE";
	DBObjectLists.States getState();
}
