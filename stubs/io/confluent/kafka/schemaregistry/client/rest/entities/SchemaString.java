// Stand-in for Confluent's Schema Registry client (io.confluent:kafka-schema-registry-client, not served by
// Maven Central): the registry's answer to a look-up by schema ID.
package io.confluent.kafka.schemaregistry.client.rest.entities;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SchemaString {
    @JsonProperty("schema")
    private String schemaString;

    public String getSchemaString() {
        return schemaString;
    }
}
