/*
 * Holds one registered schema version: its subject, registry ID, version number and parsed Avro
 * schema. Jackson reads it through the private factory, which parses the schema text, and writes
 * it through the getters.
 */
package com.lanvezo.bdp.schema;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.lanvezo.bdp.utils.AvroUtils;

import org.apache.avro.Schema;

// JSON form: {"subject":"...","id":1,"version":1,"schema":"<the Avro schema's JSON, as a string>"}
public class SchemaMetadata {
    private String subject;
    private Integer id;
    private Integer version;
    private Schema schema;

    /**
     * Takes an already parsed schema; no field is checked, so nulls are kept as given.
     */
    public SchemaMetadata(String subject, Integer id, Integer version, Schema schema) {
        this.subject = subject;
        this.id = id;
        this.version = version;
        this.schema = schema;
    }

    @JsonCreator
    private static SchemaMetadata fromJson(@JsonProperty("subject") String subject, @JsonProperty("id") Integer id,
                                           @JsonProperty("version") Integer version, @JsonProperty("schema") String schema) {
        return new SchemaMetadata(subject, id, version, AvroUtils.parseSchema(schema));
    }

    public String getSubject() {
        return subject;
    }

    public Integer getId() {
        return id;
    }

    public Integer getVersion() {
        return version;
    }

    /**
     * Writes the schema as a JSON string holding Schema.toString(), the schema's own JSON, which
     * is the text fromJson parses back.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    public Schema getSchema() {
        return schema;
    }
}
