package com.lanvezo.bdp.utils;

/**
 * Checked exception thrown by getHeaderSchema when the schema lacks a "header" field.
 */
public class SchemaFieldNotFoundException extends Exception {

    /**
     * Instantiates a new Schema field not found exception.
     *
     * @param msg message
     */
    public SchemaFieldNotFoundException(String msg) {
        super(msg);
    }
}
