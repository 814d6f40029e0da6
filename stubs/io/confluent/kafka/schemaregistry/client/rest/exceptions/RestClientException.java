// Stand-in for Confluent's Schema Registry client (io.confluent:kafka-schema-registry-client, not served by
// Maven Central): an error answer of the registry, with its HTTP status and error code.
package io.confluent.kafka.schemaregistry.client.rest.exceptions;

public class RestClientException extends Exception {
    public RestClientException(String message, int status, int errorCode) {
        // Status and code exist only in this message; Confluent's class also keeps them for
        // getStatus and getErrorCode.
        super(message + "; status: " + status + "; error code: " + errorCode);
    }
}
