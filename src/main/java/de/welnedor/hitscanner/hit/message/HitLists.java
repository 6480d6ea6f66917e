package de.welnedor.hitscanner.hit.message;

/**
 * This class represnts a request for lists to the sever.
 *
 */
public class HitLists extends HitMessage {

    public HitLists() {
        // Requests all fields ("*") of UNTAUF_K and sends an empty data part.
        super("RS",
                "UNTAUF_K",
                new String[] {"*"},
                new String[] {});
    }
}
