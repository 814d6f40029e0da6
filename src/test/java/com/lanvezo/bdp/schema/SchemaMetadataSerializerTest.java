/*
 * Checks that SchemaMetadataSerializer writes a SchemaMetadata as JSON bytes and reads it back
 * with all four fields equal, and that malformed JSON fails with SerializationException.
 */
package com.lanvezo.bdp.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lanvezo.bdp.utils.AvroUtils;

import org.apache.avro.Schema;
import org.junit.Test;

public class SchemaMetadataSerializerTest {
    private final SchemaMetadataSerializer serializer = new SchemaMetadataSerializer();

    @Test
    public void roundTripWritesTheSchemaAsItsJsonText() throws Exception {
        Schema schema = AvroUtils.parseSchema("{\"type\":\"record\",\"name\":\"R\",\"fields\":[{\"name\":\"f\",\"type\":\"int\"}]}");
        byte[] json = serializer.serialize(new SchemaMetadata("subject", 7, 2, schema));
        // The "schema" field must be a string holding the schema's JSON, not a nested object;
        // asText of an object node would be empty.
        assertEquals(schema.toString(), new ObjectMapper().readTree(json).get("schema").asText());

        SchemaMetadata back = serializer.deserialize(json);
        assertEquals("subject", back.getSubject());
        assertEquals(Integer.valueOf(7), back.getId());
        assertEquals(Integer.valueOf(2), back.getVersion());
        assertEquals(schema, back.getSchema());
    }

    @Test
    public void badJsonIsRefused() {
        // The input stops after the first key, so parsing cannot finish.
        assertThrows(SerializationException.class, () -> serializer.deserialize("{\"subject\": ".getBytes()));
    }
}
