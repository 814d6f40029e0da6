/*
 * Converts SchemaMetadata to and from JSON bytes with Jackson, building a fresh ObjectMapper for
 * each call and rethrowing Jackson failures as SerializationException carrying only the message,
 * so the cause's stack trace is dropped.
 */
package com.lanvezo.bdp.schema;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class SchemaMetadataSerializer {
    public byte[] serialize(SchemaMetadata schemaMetadata) throws SerializationException {
        try {
            return new ObjectMapper().writeValueAsBytes(schemaMetadata);
        } catch (JsonProcessingException e) {
            throw new SerializationException(e.getMessage());
        }
    }

    public SchemaMetadata deserialize(byte[] value) throws SerializationException {
        try {
            return new ObjectMapper().readValue(value, SchemaMetadata.class);
        } catch (IOException e) {
            throw new SerializationException(e.getMessage());
        }
    }
}
