/*
 * Parses one server reply line of the form number:codes:entity/fields:values into its parts and a
 * map from field name to value. The line is split on ":". The first part gives the message number
 * and an optional sub number, the second two result codes that subclasses test, the third the
 * entity and field names, and the fourth the ";"-separated values. A follow-up line of a
 * multi-line reply is built with the previous reciever and reuses its entity and fields. When
 * field and value counts differ, the raw value text is kept as a message instead of a map.
 */
package de.welnedor.hitscanner.hit.recievers;

import java.util.HashMap;

/**
 * Represents a message the server has sent.
 * A messages structure gets split and organized in "fields".
 * One message only contains one line from the Server.
 *
 */
public class HitReciever {

    private boolean last;
    private boolean hasSub;
    private int subNumber;
    private int msgNumber;
    private int firstCode;
    private int secondCode;
    private String entity;
    private String[] fields;
    private HashMap<String, String> keyVal;
    private boolean hasMsg;
    private String message;

    protected HitReciever(String msg, HitReciever previous) {
        String[] msgComponents = msg.split(":");
        String[] numbers;
        String[] resultCodes;
        String[] data;
        // Analyze numbers
        String nbrInfo = msgComponents[0];
        if (nbrInfo.startsWith("=")) {
            last = true;
        } else if (nbrInfo.startsWith("=")) {
            last = false;
        }
        // The first character is dropped before splitting, so "=12%3" gives number 12 with sub
        // number 3, and "=12" gives 12 with no sub number.
        numbers = msgComponents[0].substring(1).split("%");
        if (numbers.length > 1) {
            hasSub = true;
            subNumber = Integer.parseInt(numbers[1]);
        } else {
            hasSub = false;
        }
        msgNumber = Integer.parseInt(numbers[0]);
        // Analyze Result codes
        resultCodes = msgComponents[1].split("/");
        firstCode = Integer.parseInt(resultCodes[0]);
        // Both codes must be numeric and separated by "/". Otherwise NumberFormatException or
        // ArrayIndexOutOfBoundsException leaves the constructor.
        secondCode = Integer.parseInt(resultCodes[1]);
        if (previous == null) {
            // Analyze Entity/Fields
            // Without a previous message, entity and fields are read from this line.
            if (msgComponents[2].length() > 0) {
                // For example, "ENT/A;B" gives entity ENT with fields A and B, while "ENT" alone
                // gives ENT with no fields. An empty third part leaves both null, so the values
                // fall into the message branch.
                if (msgComponents[2].contains("/")) {
                    entity = msgComponents[2].substring(0, msgComponents[2].indexOf("/"));
                    fields = msgComponents[2].substring(msgComponents[2].indexOf("/") + 1)
                            .split(";");
                } else {
                    entity = msgComponents[2];
                    fields = new String[] {};
                }
            }
        } else {
            entity = previous.entity;
            fields = previous.fields;
        }
        // Analyze data
        data = msgComponents[3].split(";");
        keyVal = new HashMap<String, String>();
        // String.split drops trailing empty strings, so the values "x;" give a single entry and a
        // two-field line falls into the message branch. The values "x;%--" give A=x and B="",
        // since "%--" marks an empty value.
        if ((fields != null) && (fields.length == data.length)) {
            for (int i = 0; i < fields.length && i < data.length; i++) {
                if (data[i].equals("%--")) {
                    data[i] = "";
                }
                keyVal.put(fields[i], data[i]);
            }
            hasMsg = false;
        } else {
            message = msgComponents[3];
            hasMsg = true;
        }
    }


    protected boolean isLast() {
        return last;
    }

    protected int getMsgNumber() {
        return msgNumber;
    }

    protected boolean isHasSub() {
        return hasSub;
    }

    protected int getSubNumber() {
        return subNumber;
    }

    protected int getFirstCode() {
        return firstCode;
    }

    protected int getSecondCode() {
        return secondCode;
    }

    protected String getEntity() {
        return entity;
    }

    protected String[] getFields() {
        return fields;
    }

    protected HashMap<String, String> getKeyVal() {
        return keyVal;
    }

    protected String getMessage() {
        return message;
    }

    protected boolean isHasMsg() {
        return hasMsg;
    }

    protected String getNumbers() {
        String res = "" + msgNumber;
        if (hasSub) {
            res += "," + subNumber;
        }
        return res;
    }

    protected String getCodes() {
        return firstCode + "/" + secondCode;
    }

    public String toString() {
        String res = this.getNumbers();
        res += " : " + this.getCodes();
        if (hasMsg) {
            res += " : " + message;
        } else {
            res += " : ";
            // This branch is reached only with fields set, because hasMsg is false only when the
            // fields matched the values.
            for (String f : fields) {
                res += "(" + f + " => " + keyVal.get(f) + ")";
            }
        }
        return res;
    }
}
