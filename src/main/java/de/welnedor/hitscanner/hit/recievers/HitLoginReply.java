package de.welnedor.hitscanner.hit.recievers;

/**
 * This class represents a recieved login result.
 *
 */
public class HitLoginReply extends HitReciever {

    public HitLoginReply(String msg) {
        super(msg, null);
    }

    /**
     * Only the second code decides; the first code is not checked.
     */
    public boolean isSuccess() {
        return (this.getSecondCode() == 223);
    }
}
