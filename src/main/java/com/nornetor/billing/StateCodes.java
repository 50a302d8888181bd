/*
 * Joins two keys with an underscore, reads an integer suffix from such a key, and maps transaction
 * state indexes 0 to 2 to the names PURCHASED, CANCELED and REFUNDED and back; TransactionRecord
 * uses the name mapping to store its result code as text.
 */
package com.nornetor.billing;

import com.nornetor.c.text.StringUtil;

/**
 * Helpers for joined keys and transaction state names.
 */
public abstract class StateCodes {

    /*transaction states for stream serialization*/
    private static final String[] transactionStates = {"PURCHASED", "CANCELED", "REFUNDED"};

    public static String joinKeys(final String keyA, final String keyB) {
        return keyA + "_" + keyB;
    }

    /**
     * Returns Integer.MIN_VALUE when there is no underscore, when the underscore is the last
     * character, or when the suffix is not an integer; for example "TX_42" gives 42 and "TX_"
     * gives Integer.MIN_VALUE.
     */
    public static int parseSuffixInt(String key) {
        int n = Integer.MIN_VALUE;
        int pos = key.lastIndexOf('_');
        int ofs = key.length() - 1;
        if (pos != -1 && pos < ofs) {
            pos++;
            String val = key.substring(pos);
            try {
                n = Integer.valueOf(val);
            } catch (NumberFormatException e) {
                //ignore
            }
        }
        return n;
    }

    //BEGIN transactionState

    //package-private
    static String stateName(final int state) {
        return transactionStates[state + 0];
    }

    static int parseState(final String s) {
        int pos = StringUtil.indexOf(transactionStates, s);
        // Unknown names give -1, which TransactionRecord.isValid then rejects.
        return pos != -1 ? pos + 0 : -1;
    }
//END transaction state
}
