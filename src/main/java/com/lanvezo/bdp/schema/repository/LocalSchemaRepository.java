/*
 * Loads a file of JSON-serialized SchemaMetadata records once, in the constructor, and answers
 * every lookup from two in-memory indexes with no further I/O: one by schema ID and one by subject
 * and then version. Lookups that find nothing throw SchemaRepositoryException rather than
 * returning null.
 */
package com.lanvezo.bdp.schema.repository;

import com.lanvezo.bdp.schema.SchemaMetadata;
import com.lanvezo.bdp.schema.SchemaMetadataSerializer;
import com.lanvezo.bdp.schema.SerializationException;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.avro.Schema;

public class LocalSchemaRepository extends BaseSchemaRepository {
    private String baseUrl;

    /**
     * Maps each schema ID to the first record read with that ID.
     */
    private Map<Integer, SchemaMetadata> idCache;
    /**
     * Maps each subject to a TreeMap of version to record, so versions iterate in ascending order;
     * each inner map gets its first entry when it is created, so it is never empty.
     */
    private Map<String, Map<Integer, SchemaMetadata>> nameVersionCache;

    // Loads one JSON-serialized SchemaMetadata per line from the given file
    public LocalSchemaRepository(String repositoryURL) throws SchemaRepositoryException {
        super(repositoryURL);
        this.baseUrl = repositoryURL;
        this.idCache = new HashMap<>();
        this.nameVersionCache = new HashMap<>();
        // Any failure, whether a missing file, a line that is not valid SchemaMetadata JSON, or a
        // read error, aborts construction with a SchemaRepositoryException holding only the
        // original message.
        try {
            FileReader in = new FileReader(repositoryURL);
            BufferedReader br = new BufferedReader(in);
            String schemaMetadataStr;
            SchemaMetadataSerializer serializer = new SchemaMetadataSerializer();
            while ((schemaMetadataStr = br.readLine()) != null) {
                byte[] buff = schemaMetadataStr.getBytes();
                SchemaMetadata schemaMetadata = serializer.deserialize(buff);
                String schemaName = schemaMetadata.getSubject();
                Integer schemaID = schemaMetadata.getId();
                Integer schemaVersion = schemaMetadata.getVersion();
                Schema schema = schemaMetadata.getSchema();
                // Duplicates keep the first occurrence: if the first and fourth records both carry
                // ID 3, lookups by ID 3 return the first record.
                if (idCache.containsKey(schemaID) == false) {
                    idCache.put(schemaID, schemaMetadata);
                }
                // The ID index and the subject/version index are filled independently, so a record
                // skipped as a duplicate ID can still be indexed by its subject and version.
                if (nameVersionCache.containsKey(schemaName) == false) {
                    Map<Integer, SchemaMetadata> versionCache = new TreeMap<>();
                    versionCache.put(schemaVersion, schemaMetadata);
                    nameVersionCache.put(schemaName, versionCache);
                } else {
                    Map<Integer, SchemaMetadata> versionCache = nameVersionCache.get(schemaName);
                    if (versionCache.containsKey(schemaVersion) == false) {
                        versionCache.put(schemaVersion, schemaMetadata);
                    }
                }
            }
        } catch (FileNotFoundException e) {
            throw new SchemaRepositoryException(e.getMessage());
        } catch (SerializationException e) {
            throw new SchemaRepositoryException(e.getMessage());
        } catch (IOException e) {
            throw new SchemaRepositoryException(e.getMessage());
        }
    }

    public SchemaMetadata getSchemaMetadataByID(Integer schemaID) throws SchemaRepositoryException {
        if (idCache.containsKey(schemaID)) {
            return idCache.get(schemaID);
        } else {
            throw new SchemaRepositoryException("Cannot find schemaID: " + schemaID);
        }
    }

    public SchemaMetadata getLatestSchemaMetadata(String schemaName) throws SchemaRepositoryException {
        if (nameVersionCache.containsKey(schemaName)) {
            Map<Integer, SchemaMetadata> versionCache = nameVersionCache.get(schemaName);
            SchemaMetadata schemaMetadata = null;
            // versions are kept sorted, so the last entry is the latest
            for (Map.Entry<Integer, SchemaMetadata> entry : versionCache.entrySet()) {
                schemaMetadata = entry.getValue();
            }
            return schemaMetadata;
        } else {
            throw new SchemaRepositoryException("Cannot find schemaName: " + schemaName);
        }
    }

    /**
     * Two separate messages tell an unknown subject apart from a known subject that lacks the
     * requested version.
     */
    public SchemaMetadata getSchemaMetadataByVersion(String schemaName, Integer schemaVersion) throws SchemaRepositoryException {
        if (nameVersionCache.containsKey(schemaName)) {
            Map<Integer, SchemaMetadata> versionCache = nameVersionCache.get(schemaName);
            if (versionCache.containsKey(schemaVersion)) {
                return versionCache.get(schemaVersion);
            }
            throw new SchemaRepositoryException("Cannot find schemaName: " + schemaName + ", schemaVersion: " + schemaVersion);
        }
        throw new SchemaRepositoryException("Cannot find schemaName: " + schemaName);
    }

    /**
     * Scans the whole ID index, comparing each record's schema by its JSON text and its subject.
     * If several records match, the one returned depends on HashMap iteration order, and records
     * dropped as duplicate IDs are never examined.
     */
    public SchemaMetadata getSchemaMetadataBySchema(String schemaName, Schema schema) throws SchemaRepositoryException {
        String schema_source = schema.toString();
        for (Map.Entry<Integer, SchemaMetadata> entry : idCache.entrySet()) {
            SchemaMetadata schemaMetadata = entry.getValue();
            String schema_target = schemaMetadata.getSchema().toString();
            if (schema_source.equals(schema_target) && schemaMetadata.getSubject().equals(schemaName)) {
                return schemaMetadata;
            }
        }
        throw new SchemaRepositoryException("Cannot find schemaName: " + schemaName + ", schema: " + schema_source);
    }
}
