package de.welnedor.hitscanner.hit.message;

/**
 * This class represents a message for the server for a login of the veterinarian.
 *
 */
public class HitLogin extends HitMessage {

    /**
     * Data order must match field order; meld_wg is sent as its decimal text.
     */
    public HitLogin(String nbr15, String pin, int meld_wg) {
        super("XS", "LOGON",
                new String[] {"BNR15", "PIN",
                        "MELD_WG"},
                new String[] {nbr15, pin, "" + meld_wg});
    }

    /**
     * Same as above, but also sends MBN between BNR15 and PIN.
     */
    public HitLogin(String nbr15, String mbn, String pin, int meld_wg) {
        super("XS", "LOGON",
                new String[] {"BNR15", "MBN",
                        "PIN", "MELD_WG"},
                new String[] {nbr15, mbn, pin, "" + meld_wg});
    }
}
