/*
 * Chooses which repository the factory builds: file-backed or registry-backed.
 */
package com.lanvezo.bdp.schema.repository;

public enum SchemaRepositoryType {
    LOCAL,
    REMOTE,
}
