/*
 * Contract for looking up SchemaMetadata by ID, by subject and version, by latest version, or by
 * schema, each failing with SchemaRepositoryException when nothing matches.
 */
package com.lanvezo.bdp.schema.repository;

import com.lanvezo.bdp.schema.SchemaMetadata;

import org.apache.avro.Schema;

public abstract class BaseSchemaRepository {
    /**
     * The URL is ignored here; subclasses keep their own copy.
     */
    public BaseSchemaRepository(String repositoryURL) {
    }

    public abstract SchemaMetadata getSchemaMetadataByID(Integer schemaID) throws SchemaRepositoryException;

    public abstract SchemaMetadata getLatestSchemaMetadata(String schemaName) throws SchemaRepositoryException;

    public abstract SchemaMetadata getSchemaMetadataByVersion(String schemaName, Integer schemaVersion) throws SchemaRepositoryException;

    public abstract SchemaMetadata getSchemaMetadataBySchema(String schemaName, Schema schema) throws SchemaRepositoryException;

}
