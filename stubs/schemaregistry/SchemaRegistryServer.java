// Stand-in for a Confluent Schema Registry server (not served by Maven Central): answers the four look-ups of
// RemoteSchemaRepository from a schemas file in LocalSchemaRepository's format, one JSON SchemaMetadata a line.
// Run: java -cp ... schemaregistry.SchemaRegistryServer PORT SCHEMAS_FILE
package schemaregistry;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lanvezo.bdp.schema.SchemaMetadata;
import com.lanvezo.bdp.schema.SchemaMetadataSerializer;
import com.lanvezo.bdp.schema.SerializationException;
import com.lanvezo.bdp.schema.repository.LocalSchemaRepository;
import com.lanvezo.bdp.schema.repository.SchemaRepositoryException;
import com.lanvezo.bdp.utils.AvroUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class SchemaRegistryServer {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final SchemaMetadataSerializer SERIALIZER = new SchemaMetadataSerializer();

    public static HttpServer start(int port, String schemasFile) throws IOException, SchemaRepositoryException {
        LocalSchemaRepository repository = new LocalSchemaRepository(schemasFile);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> answer(exchange, repository));
        server.start();
        return server;
    }

    // GET /schemas/ids/{id}, GET /subjects/{subject}/versions/{version|latest}, POST /subjects/{subject}
    private static void answer(HttpExchange exchange, LocalSchemaRepository repository) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        byte[] body;
        int status = 200;
        try {
            if (path.length == 4 && path[1].equals("schemas") && path[2].equals("ids")) {
                SchemaMetadata found = repository.getSchemaMetadataByID(Integer.valueOf(path[3]));
                body = MAPPER.writeValueAsBytes(Collections.singletonMap("schema", found.getSchema().toString()));
            } else if (path.length == 5 && path[1].equals("subjects") && path[3].equals("versions")) {
                body = SERIALIZER.serialize(path[4].equals("latest") ? repository.getLatestSchemaMetadata(path[2])
                        : repository.getSchemaMetadataByVersion(path[2], Integer.valueOf(path[4])));
            } else if (path.length == 3 && path[1].equals("subjects") && exchange.getRequestMethod().equals("POST")) {
                String sent = MAPPER.readTree(exchange.getRequestBody()).path("schema").asText();
                body = SERIALIZER.serialize(repository.getSchemaMetadataBySchema(path[2], AvroUtils.parseSchema(sent)));
            } else {
                throw new SchemaRepositoryException("No such resource: " + exchange.getRequestURI());
            }
        } catch (SchemaRepositoryException | SerializationException | RuntimeException e) {
            status = 404;
            Map<String, Object> error = new LinkedHashMap<>();
            // Every failure here becomes a 404 with 40403 for /schemas paths and 40401 otherwise;
            // Confluent's Schema Registry answers a missing version with 40402 and a schema not
            // registered under a subject with 40403, so this stub does not tell those cases apart.
            error.put("error_code", path.length > 1 && path[1].equals("schemas") ? 40403 : 40401);
            error.put("message", e.getMessage());
            body = MAPPER.writeValueAsBytes(error);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.schemaregistry.v1+json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        HttpServer server = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("Schema Registry stand-in listening on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
