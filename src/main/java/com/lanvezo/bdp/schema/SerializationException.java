/*
 * Checked error for JSON conversion failures, holding only a message.
 */
package com.lanvezo.bdp.schema;

public class SerializationException extends Exception {
    public SerializationException(String msg) {
        super(msg);
    }
}
