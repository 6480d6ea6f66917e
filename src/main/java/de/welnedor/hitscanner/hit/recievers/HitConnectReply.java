package de.welnedor.hitscanner.hit.recievers;

/**
 * This class represents a recieved message after a connection request.
 *
 */
public class HitConnectReply extends HitReciever {

    public HitConnectReply(String msg) {
        super(msg, null);
    }

    /**
     * True for first codes 0 and 1, and for any negative code.
     */
    public boolean isConnected() {
        return (getFirstCode() < 2);
    }
}
