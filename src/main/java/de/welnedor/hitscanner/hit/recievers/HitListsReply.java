/*
 * Wraps one parsed reply line for a list request and exposes list number, user, vet and date by
 * column name. It also holds an animal count that the caller sets later, and a real user looked up
 * from the local database.
 */
package de.welnedor.hitscanner.hit.recievers;

import android.database.sqlite.SQLiteDatabase;

import de.welnedor.hitscanner.db.DBObjectAnimal;
import de.welnedor.hitscanner.db.DBObjectLists;
import de.welnedor.hitscanner.interfaces.IAnimals;
import de.welnedor.hitscanner.interfaces.ILists;

import java.util.List;

/**
 * This class represents a recieved list information.
 *
 */
public class HitListsReply extends HitReciever implements ILists {

    /**
     * Holds -1 until setAnimalNumbers is called.
     */
    private int animalNumbers = -1;

    public HitListsReply(String msg, HitReciever previous) {
        super(msg, previous);
    }

    public long getListNumber() {
        String num = getKeyVal().get("UNTAUF_ANR");
        // Unlike in HitAnimalsReply, a missing or non-numeric value is not caught here, so
        // NumberFormatException reaches the caller.
        return Long.parseLong(num);
    }

    public long getUser() {
        String num = getKeyVal().get("UNTAUF_BNR");
        return Long.parseLong(num);
    }

    public String getVet() {
        return getKeyVal().get("BNR15_TA");
    }

    public String getDate() {
        return getKeyVal().get("MELD_DAT");
    }

    public int getAnimalNumbers() {
        return animalNumbers;
    }

    public void setAnimalNumbers(int nbr) {
        animalNumbers = nbr;
    }

    public DBObjectLists.States getState() {
    	// Every reply reports the fresh state, whatever its data.
    	return DBObjectLists.States.fresh;
    }

    public long getRealUser(SQLiteDatabase db) {
        // Takes the BNR15 value of the first animal stored for this list, or -1 when none is
        // stored.
        List<IAnimals> animals = DBObjectAnimal.getAnimalsFromList(db, getListNumber());
        return animals.size() > 0 ?
                animals.get(0).getRealUser() : -1;
    }
}
