package de.welnedor.hitscanner.hit.message;

import de.welnedor.hitscanner.hit.HitConnector;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * This class represents a general message to the server.
 * It is used for sending.
 * It can be sent alone with "HitMessage.sendAlone()" or several at the same time
 * by using "HitMessage.sendMany()".
 * With "recieve" all Strings, which belong "together" (are in the same packet)
 * are recieved as one message, but as several Strings.
 *
 */
public class HitMessage {

    /**
     * Shared by all instances and not synchronized. Each sendAlone call and each sendMany call
     * uses up one number.
     */
    private static int numberCnt = 1;

    private String action;
    private String entity;
    private String[] fields;
    private String[] data;

    /**
     * Constructor for a Message
      * @param action The action to perform
     * @param entity The entity ...
     * @param fields Fields of the key
     * @param data Value of the key.
     */
    protected HitMessage(String action, String entity, String[] fields, String[] data) {
        this.action = action;
        this.entity = entity;
        this.fields = fields;
        this.data = data;
    }

    protected String getAction() {
        return action;
    }

    protected String getEntity() {
        return entity;
    }

    /**
     * Combine all the fields to one String, separated by ";".
     * @return Combined keys
     */
    protected String getAllFields() {
        String fieldTot = "";
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                fieldTot += ";";
            }
            fieldTot += fields[i];
        }
        return fieldTot;
    }

    /**
     * With no fields this is just the entity, e.g. "LOGOFF"; otherwise e.g.
     * "LOGON/BNR15;PIN;MELD_WG".
     */
    protected String getEntityAndFields() {
        String res = getEntity();
        if (fields.length > 0) {
            res += "/" + getAllFields();
        }
        return res;
    }

    /**
     * Combine all the values (data) of the keys to one String, seperated by ";".
     * @return Combined values of keys
     */
    protected String getAllData() {
        // An empty data array gives an empty string; a null element is appended as the text
        // "null".
        String dataTot = "";
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                dataTot += ";";
            }
            dataTot += data[i];
        }
        return dataTot;
    }


    /**
     * This method recieves messages from the HIT server and returns them into
     * a vector of Strings (each line of the Server is one String of the vector).
     *
     * @param connector The Connector that is used.
     * @return List of all lines the server sent.
     * @throws IOException If something went wrong, an Exception is thrown,
     *         for example a connection failure or a connection closed before the reply ended.
     */
    public static Vector<String> recieve(HitConnector connector) throws IOException {
        Vector<String> res = new Vector<String>();
        String msg = connector.getInFromServer().readLine();
        res.add(msg);
        // A line starting with "%" means more lines follow. The first line without it ends the
        // reply and is still added.
        while (msg != null && msg.startsWith("%")) {
            msg = connector.getInFromServer().readLine();
            res.add(msg);
        }
        if (msg == null)
            throw new IOException("connection closed by the server");
        return res;
    }

    /**
     * Sends a Message with the "instance" to the server.
     *
     * @param hitConnector Connecter that is used for sending.
     * @throws IOException If the connection fails or somehting else fails.
     */
    public void sendAlone(HitConnector hitConnector) throws IOException {
        // Example frame: "*7:XS:LOGOFF:" plus CRLF. The current number is used before the counter
        // is incremented.
        String msg = "*" + (numberCnt++);
        msg += ":" + this.getAction();
        msg += ":" + this.getEntityAndFields();
        msg += ":" + this.getAllData();
        msg += "\r\n";
        // writeBytes keeps only the low byte of each char, so characters above Latin-1 are not
        // sent intact.
        hitConnector.getOutToServer().writeBytes(msg);
    }

    /**
     * Send several HIT-Messages to the server. All messages get the same number cnt and
     * a sub-number and are grouped together with "+"-signs.
     * The last message has a "*" to signal, that it is the last one.
     *
     * @param outToServer output Stream, in which are information send to the server
     * @param msgs All messages (in an array), that should be sent.
     * @throws IOException If there is a failure in the connection to the HIT-Server.
     */
    public static void sendMany(DataOutputStream outToServer, HitMessage[] msgs) throws IOException {
        // Incremented before use, so the group does not reuse the number of the last single
        // message. An empty array writes nothing but still uses up a number.
        numberCnt++;
        String msg;
        for (int i = 0; i < msgs.length; i++) {
            if (i == msgs.length - 1) {
                msg = "*";
            } else {
                // With counter 5 and three messages the lines are "+5+1:action:entity/fields:d1",
                // "+5+2::d2", "*::d3". A single message becomes "*:action:entity:data".
                msg = "+" + numberCnt + "+" + (i + 1);
            }
            if (i == 0) {
                msg += ":" + msgs[i].getAction();
                msg += ":" + msgs[i].getEntityAndFields() + ":";
            } else {
                msg += "::";
            }
            msg += msgs[i].getAllData();
            msg += "\r\n";
            outToServer.writeBytes(msg);
        }
    }

}
