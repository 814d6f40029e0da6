// Stand-in for Confluent's Schema Registry client (io.confluent:kafka-schema-registry-client, not served by
// Maven Central): the REST calls this project makes, over plain HTTP with the request properties as headers.
package io.confluent.kafka.schemaregistry.client.rest.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.confluent.kafka.schemaregistry.client.rest.entities.Schema;
import io.confluent.kafka.schemaregistry.client.rest.entities.SchemaString;
import io.confluent.kafka.schemaregistry.client.rest.entities.requests.RegisterSchemaRequest;
import io.confluent.kafka.schemaregistry.client.rest.exceptions.RestClientException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

public class RestUtils {
    public static final Map<String, String> DEFAULT_REQUEST_PROPERTIES =
            Collections.singletonMap("Content-Type", "application/vnd.schemaregistry.v1+json");

    private static final ObjectMapper MAPPER =
            new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static SchemaString getId(String baseUrl, Map<String, String> requestProperties, int id)
            throws IOException, RestClientException {
        return request(baseUrl + "/schemas/ids/" + id, "GET", requestProperties, null, SchemaString.class);
    }

    public static Schema getLatestVersion(String baseUrl, Map<String, String> requestProperties, String subject)
            throws IOException, RestClientException {
        return request(baseUrl + "/subjects/" + subject + "/versions/latest", "GET", requestProperties, null, Schema.class);
    }

    public static Schema getVersion(String baseUrl, Map<String, String> requestProperties, String subject, int version)
            throws IOException, RestClientException {
        return request(baseUrl + "/subjects/" + subject + "/versions/" + version, "GET", requestProperties, null, Schema.class);
    }

    public static Schema lookUpSubjectVersion(String baseUrl, Map<String, String> requestProperties,
                                              RegisterSchemaRequest registerSchemaRequest, String subject)
            throws IOException, RestClientException {
        byte[] body = MAPPER.writeValueAsBytes(registerSchemaRequest);
        return request(baseUrl + "/subjects/" + subject, "POST", requestProperties, body, Schema.class);
    }

    private static <T> T request(String url, String method, Map<String, String> requestProperties, byte[] body,
                                 Class<T> answerType) throws IOException, RestClientException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            for (Map.Entry<String, String> property : requestProperties.entrySet()) {
                connection.setRequestProperty(property.getKey(), property.getValue());
            }
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = connection.getResponseCode();
            if (status >= 400) {
                try (InputStream error = connection.getErrorStream()) {
                    JsonNode answer = error == null ? MAPPER.missingNode() : MAPPER.readTree(error);
                    throw new RestClientException(answer.path("message").asText(), status, answer.path("error_code").asInt());
                }
            }
            try (InputStream in = connection.getInputStream()) {
                return MAPPER.readValue(in, answerType);
            }
        } finally {
            connection.disconnect();
        }
    }
}
