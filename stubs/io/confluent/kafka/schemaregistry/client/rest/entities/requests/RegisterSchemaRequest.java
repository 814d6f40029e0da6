// Stand-in for Confluent's Schema Registry client (io.confluent:kafka-schema-registry-client, not served by
// Maven Central): the body {"schema": "..."} sent to look a schema up under a subject.
package io.confluent.kafka.schemaregistry.client.rest.entities.requests;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RegisterSchemaRequest {
    @JsonProperty
    private String schema;

    public void setSchema(String schema) {
        this.schema = schema;
    }
}
