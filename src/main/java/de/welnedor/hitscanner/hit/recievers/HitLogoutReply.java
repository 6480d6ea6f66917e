package de.welnedor.hitscanner.hit.recievers;

/**
 * This class represents a recieved logout confirmation.
 *
 */
public class HitLogoutReply extends HitReciever {

    /**
     * Never chained to a previous reply, so entity and fields must come from this line.
     */
    public HitLogoutReply(String msg) {
        super(msg, null);
    }
}
