/*
 * Pins down the event layout that FlumeAvroEventBuilder writes and FlumeAvroEventDecoder reads:
 * headers "mt", "topic" and "key", and a body of one zero byte, a four-byte big-endian schema ID
 * and then the Avro bytes. Also checks what DummyFlumeClient prints for an event.
 */
package com.lanvezo.bdp.flume.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;

import org.apache.flume.Event;
import org.apache.flume.event.EventBuilder;
import org.junit.Test;

public class FlumeAvroEventTest {

    @Test
    public void firstHeaderValueWinsAndBodyIsMagicByteSchemaIdPayload() {
        // Each setter is called twice and the assertions expect the first value, so a later call
        // must not overwrite an earlier one.
        Event event = new FlumeAvroEventBuilder()
                .setEventType(FlumeAvroEventBuilder.EventType.AVRO).setEventType(FlumeAvroEventBuilder.EventType.TEXT)
                .setTopic("t1").setTopic("t2")
                .setKey("k1").setKey("k2")
                .setSchemaID(258).setBody(new byte[]{7, 8})
                .build();
        assertEquals("AVRO", event.getHeaders().get("mt"));
        assertEquals("t1", event.getHeaders().get("topic"));
        assertEquals("k1", event.getHeaders().get("key"));
        // Schema ID 258 is 0x00000102, so after the leading 0 come 0, 0, 1, 2 and then the payload
        // 7, 8.
        assertArrayEquals(new byte[]{0, 0, 0, 1, 2, 7, 8}, event.getBody());
    }

    @Test
    public void allInOneKeepsHeadersSetBeforeAndDecodesBack() {
        FlumeAvroEvent in = new FlumeAvroEvent();
        in.headerTopic = "topic";
        in.headerKey = "key";
        in.schemaID = 5;
        in.avroData = new byte[]{9, 10};
        // The topic set before setAllInOne stays, while key, ID and data come from the
        // FlumeAvroEvent.
        Event event = new FlumeAvroEventBuilder().setTopic("first").setAllInOne(in).build();
        assertEquals("first", event.getHeaders().get("topic"));
        assertEquals("key", event.getHeaders().get("key"));
        assertArrayEquals(new byte[]{0, 0, 0, 0, 5, 9, 10}, event.getBody());

        FlumeAvroEvent out = FlumeAvroEventDecoder.decode("first", "key", event.getBody());
        assertEquals("first", out.headerTopic);
        assertEquals("key", out.headerKey);
        assertEquals(Integer.valueOf(5), out.schemaID);
        assertArrayEquals(in.avroData, out.avroData);
    }

    @Test
    public void decoderRefusesWrongMagicByte() {
        // The first byte is 1 instead of 0, so the body is refused.
        assertThrows(IllegalArgumentException.class, () -> FlumeAvroEventDecoder.decode("t", "k", new byte[]{1, 0, 0, 0, 5, 9}));
    }

    @Test
    public void dummyClientPrintsHeaderAndBody() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(printed, true));
        try {
            new DummyFlumeClient("localhost", 0, 1, 1, 1, "none")
                    .write(EventBuilder.withBody("hello".getBytes(), Collections.singletonMap("topic", "t")));
        } finally {
            // Restoring in finally keeps a failed write from leaving System.out redirected for
            // later tests.
            System.setOut(stdout);
        }
        assertEquals("header={topic=t}" + System.lineSeparator() + "body=hello" + System.lineSeparator(), printed.toString());
    }
}
