/*
 * Checked error for failed schema lookups, holding only a message.
 */
package com.lanvezo.bdp.schema.repository;

public class SchemaRepositoryException extends Exception {
    public SchemaRepositoryException(String msg) {
        super(msg);
    }
}
