/*
 * Builds an update message for one animal row of entity UNTAUF_E, pairing seven field names with
 * seven values.
 */
package de.welnedor.hitscanner.hit.message;

/**
 * Update an existing animal.
 *
 */
public class HitAnimalUpdate extends HitMessage {

    public HitAnimalUpdate(boolean force, String user, String listNum, String animalPos,
                           String lom, String date, String tierart, String probeID) {
        // A true force turns the action "US" into "US/S". The values must stay in field order,
        // since both arrays are joined position by position.
        super("US" + (force ? "/S" : ""),
                "UNTAUF_E",
                new String[] {"UNTAUF_BNR", "UNTAUF_ANR",
                        "UNTAUF_PNR", "LOM",
                        "UNTS_NDAT", "UNTS_TIERA",
                        "BSEPID_SUB"},
                new String[] {user, listNum, animalPos, lom, date, tierart, probeID});
    }

}
