/*
 * Wraps one parsed reply line for an animal request and exposes its values by column name through
 * the IAnimals interface. Every getter looks up the key map that HitReciever filled from the
 * line's field names and values. A column missing from that map yields null for the string
 * getters. The numeric getters for list, user and position fall back to 0 when the value is absent
 * or not a number, while getRealUser falls back to -1.
 */
package de.welnedor.hitscanner.hit.recievers;

import de.welnedor.hitscanner.interfaces.IAnimals;

/**
 * This class represents a recieved list of animals.
 *
 */
public class HitAnimalsReply extends HitReciever implements IAnimals {

    /**
     * Constructor
     * @param msg message, that got recieved
     * @param previous previous message or null
     */
    public HitAnimalsReply(String msg, HitReciever previous) {
        // When previous is given, its entity and field names are reused for this line instead of
        // being read from it.
        super(msg, previous);
    }

    public String toString() {
        // Joins the display LOM, the probe ID and the date with "; ". A missing value shows as the
        // word "null", since string concatenation renders null that way.
        return getAnimalStringID() + "; " + getProbeID() + "; " + getDate();
    }

    public long getListNumber() {
        String num = getKeyVal().get("UNTAUF_ANR");
        long l = 0;
        try {
            // Long.parseLong throws NumberFormatException for a null string too, so a missing
            // UNTAUF_ANR key also returns 0. A value of "12" gives 12.
            l = Long.parseLong(num);
        } catch (NumberFormatException ex) {
            // ignore
        }
        return l;
    }

    public long getUser() {
        String num = getKeyVal().get("UNTAUF_BNR");
        long l = 0;
        try {
            l = Long.parseLong(num);
        } catch (NumberFormatException ex) {
            // ignore
        }
        return l;
    }

    public long getAnimalPos() {
        String num = getKeyVal().get("UNTAUF_PNR");
        long l = 0;
        try {
            l = Long.parseLong(num);
        } catch (NumberFormatException ex) {
            // ignore
        }
        return l;
    }

    public String getDate() {
        return getKeyVal().get("UNTS_NDAT");
    }

    public String getAnimalID() {
        return getKeyVal().get("LOM");
    }

    public String getAnimalStringID() {
        return getKeyVal().get("$ALPHALOM(LOM)");
    }

    public String getProbeID() {
        return getKeyVal().get("BSEPID_SUB");
    }

    public String getTierArt() {
        return getKeyVal().get("UNTS_TIERA");
    }

    public long getRealUser() {
        String num = getKeyVal().get("BNR15");
        // The fallback here is -1 rather than 0, which matches the -1 that
        // HitListsReply.getRealUser returns when a list has no stored animals.
        long l = -1;
        try {
            // The broader catch covers the same missing or non-numeric cases as the other numeric
            // getters.
            l = Long.parseLong(num);
        } catch (Exception ex) {
            // ignore, if doesn't work
        }
        return l;
    }

    @Override
    public String getAge() {
        return getKeyVal().get("UNTS_ALTER");
    }

    /**
     * This getter and the other UAUF_ and _IMP getters return the raw server text. A value sent as
     * "%--" arrives here as an empty string. A line whose value count did not match its fields has
     * an empty map, so all of these return null.
     */
    @Override
    public String getBHV() {
        return getKeyVal().get("UAUF_BHV");
    }

    @Override
    public String getBVD() {
        return getKeyVal().get("UAUF_BVD");
    }

    @Override
    public String getBTV() {
        return getKeyVal().get("UAUF_BTV");
    }

    @Override
    public String getLEU() {
        return getKeyVal().get("UAUF_LEU");
    }

    @Override
    public String getBRU() {
        return getKeyVal().get("UAUF_BRU");
    }

    @Override
    public String getMAP() {
        return getKeyVal().get("UAUF_MAP");
    }

    @Override
    public String getMKS() {
        return getKeyVal().get("UAUF_MKS");
    }

    @Override
    public String getKSP() {
        return getKeyVal().get("UAUF_KSP");
    }

    @Override
    public String getASP() {
        return getKeyVal().get("UAUF_ASP");
    }

    @Override
    public String getAK() {
        return getKeyVal().get("UAUF_AK");
    }

    @Override
    public String getAI() {
        return getKeyVal().get("UAUF_AI");
    }

    @Override
    public String getSON() {
        return getKeyVal().get("UAUF_SON");
    }

    @Override
    public String getSONT() {
        return getKeyVal().get("UAUF_SONT");
    }

    @Override
    public String getSBV() {
        return getKeyVal().get("UAUF_SBV");
    }

    @Override
    public String getQFI() {
        return getKeyVal().get("UAUF_QFI");
    }

    @Override
    public String getCHL() {
        return getKeyVal().get("UAUF_CHL");
    }

    @Override
    public String getNEO() {
        return getKeyVal().get("UAUF_NEO");
    }

    @Override
    public String getABO() {
        return getKeyVal().get("UAUF_ABO");
    }

    @Override
    public String getIA() {
        return getKeyVal().get("UAUF_IA");
    }

    @Override
    public String getTBC() {
        return getKeyVal().get("UAUF_TBC");
    }

    @Override
    public String getBVD_IMP() {
        return getKeyVal().get("BVD_IMP");
    }

    @Override
    public String getBHV1_IMP() {
        return getKeyVal().get("BHV1_IMP");
    }

    @Override
    public String getBTV_IMP() {
        return getKeyVal().get("BTV_IMP");
    }
}
