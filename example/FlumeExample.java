/*
 * The repository works in both directions: its latest "user" schema encodes the record, and the
 * schema ID carried in the event body picks the schema that decodes it. Decoding reads the event
 * object still held in memory, so it runs the same whether the event reached an agent or was only
 * printed.
 */
import com.lanvezo.bdp.flume.client.AbstractFlumeClient;
import com.lanvezo.bdp.flume.client.DummyFlumeClient;
import com.lanvezo.bdp.flume.client.FlumeAvroClient;
import com.lanvezo.bdp.flume.client.FlumeAvroEvent;
import com.lanvezo.bdp.flume.client.FlumeAvroEventBuilder;
import com.lanvezo.bdp.flume.client.FlumeAvroEventDecoder;
import com.lanvezo.bdp.schema.SchemaMetadata;
import com.lanvezo.bdp.schema.repository.BaseSchemaRepository;
import com.lanvezo.bdp.schema.repository.LocalSchemaRepository;
import com.lanvezo.bdp.utils.AvroUtils;

import java.util.Arrays;

import org.apache.avro.Schema;
import org.apache.flume.Event;

// Encodes a record with the latest "user" schema, sends it as a Flume event and decodes it back.
// Arguments: [flume-agent-host flume-agent-port]; without them the event is printed by DummyFlumeClient.
public class FlumeExample {
    public static void main(String[] args) throws Exception {
        BaseSchemaRepository repository = new LocalSchemaRepository("example/schemas.jsonl");
        SchemaMetadata latest = repository.getLatestSchemaMetadata("user");
        // The values are matched to the schema's fields by position, so their order must follow
        // the field order of the latest "user" schema.
        byte[] avroData = AvroUtils.convertList2AvroBytes(latest.getSchema(), Arrays.<Object>asList("Ada", 36, "ada@example.org"));

        Event event = new FlumeAvroEventBuilder()
                .setEventType(FlumeAvroEventBuilder.EventType.AVRO)
                .setTopic("users")
                .setKey("ada")
                .setSchemaID(latest.getId())
                .setBody(avroData)
                .build();

        // Exactly two arguments select FlumeAvroClient; any other count falls back to
        // DummyFlumeClient, and a port that is not a number makes Integer.valueOf throw before
        // anything is opened.
        AbstractFlumeClient client = args.length == 2
                ? new FlumeAvroClient(args[0], Integer.valueOf(args[1]), 3, 10, 2, "none")
                : new DummyFlumeClient("localhost", 0, 3, 10, 2, "none");
        client.open();
        client.write(event);
        client.flush();
        client.close();
        System.out.println("sent with " + client.getClass().getSimpleName() + ": " + event.getHeaders());

        // Topic and key come back from the headers, while the schema ID and the Avro bytes are
        // split out of the body.
        FlumeAvroEvent decoded = FlumeAvroEventDecoder.decode(event.getHeaders().get("topic"), event.getHeaders().get("key"), event.getBody());
        Schema schema = repository.getSchemaMetadataByID(decoded.schemaID).getSchema();
        System.out.println("decoded (schema ID " + decoded.schemaID + "): " + AvroUtils.convertBytes2GenericRecord(schema, decoded.avroData));
    }
}
