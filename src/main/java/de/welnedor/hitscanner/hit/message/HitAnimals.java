/*
 * Builds read requests for the animal rows of one list in two variants: one also filtered by user
 * number, one by list number alone. Both ask for the same columns, which are the keys
 * HitAnimalsReply reads back. Both select only positions above minPos, ordered by position, so
 * repeated calls with a rising minPos walk through a list in batches.
 */
package de.welnedor.hitscanner.hit.message;

/**
 * This class represents a request for animals to the server.
 * The request is for one list, optionally restricted to one user.
 *
 */
public class HitAnimals extends HitMessage {

    public HitAnimals(long user, long listNum, int max, long minPos) {
        // max goes into the action, so max 50 gives "RS/R50". The condition is a flat token
        // sequence that is joined with ";" on sending. For example, user 7, list 3 and minPos 0
        // give "UNTAUF_BNR;EQ;7;AND;UNTAUF_ANR;EQ;3;AND;UNTAUF_PNR;GT;0;ORDER;UNTAUF_PNR".
        super("RS/R" + max,
                "UNTAUF_E",
                new String[] {"UNTAUF_ANR", "UNTAUF_BNR",
                        "UNTAUF_PNR", "UNTS_NDAT",
                        "LOM", "BSEPID_SUB",
                        "UNTS_TIERA",
                        "BNR15",
                        "UNTS_ALTER",
                        "UAUF_BHV", "UAUF_BVD",
                        "UAUF_BTV", "UAUF_LEU",
                        "UAUF_BRU", "UAUF_MAP",
                        "UAUF_MKS", "UAUF_KSP",
                        "UAUF_ASP", "UAUF_AK",
                        "UAUF_AI", "UAUF_SON",
                        "UAUF_SONT", "UAUF_SBV",
                        "UAUF_QFI", "UAUF_CHL",
                        "UAUF_NEO", "UAUF_ABO",
                        "UAUF_IA", "UAUF_TBC",
                        "BVD_IMP", "BHV1_IMP",
                        "BTV_IMP",
                        "$ALPHALOM(LOM)"},
                new String[] {"UNTAUF_BNR", "EQ", "" + user,
                        "AND", "UNTAUF_ANR", "EQ",
                        "" + listNum, "AND", "UNTAUF_PNR",
                        "GT", "" + minPos, "ORDER",
                        "UNTAUF_PNR"});
    }

    public HitAnimals(long listNum, int max, long minPos) {
        // Same action and columns as the constructor above, but the condition drops the UNTAUF_BNR
        // test, so rows of every user on the list match.
        super("RS/R" + max,
                "UNTAUF_E",
                new String[] {"UNTAUF_ANR", "UNTAUF_BNR",
                        "UNTAUF_PNR", "UNTS_NDAT",
                        "LOM", "BSEPID_SUB",
                        "UNTS_TIERA",
                        "BNR15",
                        "UNTS_ALTER",
                        "UAUF_BHV", "UAUF_BVD",
                        "UAUF_BTV", "UAUF_LEU",
                        "UAUF_BRU", "UAUF_MAP",
                        "UAUF_MKS", "UAUF_KSP",
                        "UAUF_ASP", "UAUF_AK",
                        "UAUF_AI", "UAUF_SON",
                        "UAUF_SONT", "UAUF_SBV",
                        "UAUF_QFI", "UAUF_CHL",
                        "UAUF_NEO", "UAUF_ABO",
                        "UAUF_IA", "UAUF_TBC",
                        "BVD_IMP", "BHV1_IMP",
                        "BTV_IMP",
                        "$ALPHALOM(LOM)"},
                new String[] {"UNTAUF_ANR", "EQ", "" + listNum,
                        "AND", "UNTAUF_PNR",
                        "GT", "" + minPos, "ORDER",
                        "UNTAUF_PNR"});
    }
}
