package de.welnedor.hitscanner.hit.recievers;

/**
 * This class represents a recieved update confirmation
 *
 */
public class HitUpdateReply extends HitReciever {

    public HitUpdateReply(String msg, HitReciever previous) {
        super(msg, previous);
    }

    /**
     * Same rule as HitConnectReply: first codes below 2 count as good.
     */
    public boolean isGood() {
        return (this.getFirstCode() < 2);
    }

}
