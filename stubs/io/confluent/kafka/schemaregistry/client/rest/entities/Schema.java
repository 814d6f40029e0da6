// Stand-in for Confluent's Schema Registry client (io.confluent:kafka-schema-registry-client, not served by
// Maven Central): a subject's version as the registry answers it, with only the members this project calls.
package io.confluent.kafka.schemaregistry.client.rest.entities;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Schema {
    @JsonProperty
    private Integer id;
    @JsonProperty
    private Integer version;
    @JsonProperty
    private String schema;

    public Integer getId() {
        return id;
    }

    public Integer getVersion() {
        return version;
    }

    public String getSchema() {
        return schema;
    }
}
