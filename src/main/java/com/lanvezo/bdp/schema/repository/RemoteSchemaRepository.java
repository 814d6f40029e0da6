/*
 * Looks schemas up in a schema registry over REST through RestUtils and parses each returned
 * schema string with AvroUtils into SchemaMetadata. Lookups by ID and by subject and version are
 * cached in memory for the life of the object and never evicted, while latest-version and
 * by-schema lookups always go to the registry. Every REST or I/O failure is rethrown as
 * SchemaRepositoryException keeping only the message.
 */
package com.lanvezo.bdp.schema.repository;

import com.lanvezo.bdp.schema.SchemaMetadata;
import com.lanvezo.bdp.utils.AvroUtils;

import io.confluent.kafka.schemaregistry.client.rest.entities.SchemaString;
import io.confluent.kafka.schemaregistry.client.rest.entities.requests.RegisterSchemaRequest;
import io.confluent.kafka.schemaregistry.client.rest.exceptions.RestClientException;
import io.confluent.kafka.schemaregistry.client.rest.utils.RestUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.avro.Schema;

public class RemoteSchemaRepository extends BaseSchemaRepository {
    private String baseUrl;

    /**
     * Filled only by getSchemaMetadataByID; version lookups do not add to it.
     */
    private Map<Integer, SchemaMetadata> idCache;
    /**
     * Filled only by getSchemaMetadataByVersion, with plain HashMaps for the versions, so no
     * version ordering is kept.
     */
    private Map<String, Map<Integer, SchemaMetadata>> nameVersionCache;


    /**
     * No network call is made here; the registry is first contacted on the first lookup.
     */
    public RemoteSchemaRepository(String repositoryURL) throws SchemaRepositoryException {
        super(repositoryURL);
        this.baseUrl = repositoryURL;
        this.idCache = new HashMap<>();
        this.nameVersionCache = new HashMap<>();
    }


    public SchemaMetadata getSchemaMetadataByID(Integer schemaID) throws SchemaRepositoryException {
        try {
            if (idCache.containsKey(schemaID)) {
                return idCache.get(schemaID);
            }
            // Only the schema string is taken from this response, so the cached record has an
            // empty subject and version -1.
            SchemaString schemaString = RestUtils.getId(this.baseUrl, RestUtils.DEFAULT_REQUEST_PROPERTIES, schemaID);
            Schema schema = AvroUtils.parseSchema(schemaString.getSchemaString());
            SchemaMetadata schemaMetadata = new SchemaMetadata("", schemaID, -1, schema);
            // The cache is written only after the fetch and parse succeed, so a failed lookup
            // leaves nothing behind and is retried on the next call.
            idCache.put(schemaID, schemaMetadata);
            return schemaMetadata;
        } catch (RestClientException e) {
            throw new SchemaRepositoryException(e.getMessage());
        } catch (IOException e) {
            throw new SchemaRepositoryException(e.getMessage());
        }
    }

    public SchemaMetadata getLatestSchemaMetadata(String schemaName) throws SchemaRepositoryException {
        try {
            // This result is not cached, so each call asks the registry again and reflects
            // whatever version is currently latest for the subject.
            io.confluent.kafka.schemaregistry.client.rest.entities.Schema response =
                    RestUtils.getLatestVersion(this.baseUrl, RestUtils.DEFAULT_REQUEST_PROPERTIES, schemaName);
            int id = response.getId();
            int version = response.getVersion();
            Schema schema = AvroUtils.parseSchema(response.getSchema());
            return new SchemaMetadata(schemaName, id, version, schema);
        } catch (IOException e) {
            throw new SchemaRepositoryException(e.getMessage());
        } catch (RestClientException e) {
            throw new SchemaRepositoryException(e.getMessage());
        }
    }

    public SchemaMetadata getSchemaMetadataByVersion(String schemaName, Integer schemaVersion) throws SchemaRepositoryException {
        try {
            SchemaMetadata schemaMetadata = null;
            // For a known subject, a cached version is served or else fetched and added to that
            // subject's map. For an unknown subject, the version is fetched and a new map is
            // started for the subject. Either way the record carries the caller's version and the
            // ID from the response.
            if (nameVersionCache.containsKey(schemaName)) {
                Map<Integer, SchemaMetadata> versionCache = nameVersionCache.get(schemaName);
                if (versionCache.containsKey(schemaVersion)) {
                    schemaMetadata = versionCache.get(schemaVersion);
                } else {
                    io.confluent.kafka.schemaregistry.client.rest.entities.Schema response =
                            RestUtils.getVersion(this.baseUrl, RestUtils.DEFAULT_REQUEST_PROPERTIES, schemaName, schemaVersion);
                    Integer schemaID = response.getId();
                    Schema schema = AvroUtils.parseSchema(response.getSchema());
                    schemaMetadata = new SchemaMetadata(schemaName, schemaID, schemaVersion, schema);
                    versionCache.put(schemaVersion, schemaMetadata);
                }
            } else {
                io.confluent.kafka.schemaregistry.client.rest.entities.Schema response =
                        RestUtils.getVersion(this.baseUrl, RestUtils.DEFAULT_REQUEST_PROPERTIES, schemaName, schemaVersion);
                Integer schemaID = response.getId();
                Schema schema = AvroUtils.parseSchema(response.getSchema());
                schemaMetadata = new SchemaMetadata(schemaName, schemaID, schemaVersion, schema);
                Map<Integer, SchemaMetadata> versionCache = new HashMap<>();
                versionCache.put(schemaVersion, schemaMetadata);
                nameVersionCache.put(schemaName, versionCache);
            }
            return schemaMetadata;
        } catch (RestClientException e) {
            throw new SchemaRepositoryException(e.getMessage());
        } catch (IOException e) {
            throw new SchemaRepositoryException(e.getMessage());
        }
    }

    public SchemaMetadata getSchemaMetadataBySchema(String schemaName, Schema schema) throws SchemaRepositoryException {
        String schemaString = schema.toString();
        // The schema's JSON text is sent as a lookup request under the subject, and the response
        // supplies the ID and version.
        RegisterSchemaRequest request = new RegisterSchemaRequest();
        request.setSchema(schemaString);
        io.confluent.kafka.schemaregistry.client.rest.entities.Schema response;
        try {
            response = RestUtils.lookUpSubjectVersion(this.baseUrl, RestUtils.DEFAULT_REQUEST_PROPERTIES, request, schemaName);
        } catch (IOException e) {
            throw new SchemaRepositoryException(e.getMessage());
        } catch (RestClientException e) {
            throw new SchemaRepositoryException(e.getMessage());
        }
        Integer id = response.getId();
        Integer version = response.getVersion();
        // The returned record holds the caller's Schema object rather than one parsed from the
        // response, and it is not cached.
        return new SchemaMetadata(schemaName, id, version, schema);
    }
}
