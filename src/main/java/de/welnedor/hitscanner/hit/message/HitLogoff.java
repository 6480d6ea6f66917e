package de.welnedor.hitscanner.hit.message;

/**
 * This class represents the "logoff" message for the HIT server.
 *
 */
public class HitLogoff extends HitMessage {

    public HitLogoff() {
        // With no fields, the entity is sent without a "/" suffix.
        super("XS", "LOGOFF",
                new String[] {}, new String[] {});
    }
}
