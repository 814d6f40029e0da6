/*
 * Assembles a Flume event whose headers carry topic, key and message type and whose body frames an
 * Avro payload behind a schema ID. Setters return the builder for chaining, and the header setters
 * keep the first value written, so repeat calls for the same header have no effect. setSchemaID
 * must come before setBody, setAllInOne does both from a decoded event, and build wraps the
 * current header map and body.
 */
package com.lanvezo.bdp.flume.client;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.apache.flume.Event;
import org.apache.flume.event.EventBuilder;

public class FlumeAvroEventBuilder {
    public enum EventType {
        TEXT,
        AVRO,
        METC,
        ELOG
    }

    private Map<String, String> eventHeader;
    private byte[] eventBody;
    private Integer schemaID;

    public FlumeAvroEventBuilder() {
        eventHeader = new HashMap<>();
    }

    /**
     * Returns the live map, so changes made through it before build are included in the built
     * event.
     */
    public Map<String, String> getEventHeader() {
        return eventHeader;
    }

    public byte[] getEventBody() {
        return eventBody;
    }

    public FlumeAvroEventBuilder setEventType(EventType eventType) {
        if (eventHeader.containsKey("mt") == false) {
            eventHeader.put("mt", eventType.name());
        }
        return this;
    }

    public FlumeAvroEventBuilder setTopic(String topic) {
        if (eventHeader.containsKey("topic") == false) {
            eventHeader.put("topic", topic);
        }
        return this;
    }

    public FlumeAvroEventBuilder setKey(String key) {
        if (eventHeader.containsKey("key") == false) {
            eventHeader.put("key", key);
        }
        return this;
    }

    public FlumeAvroEventBuilder setSchemaID(Integer schemaID) {
        this.schemaID = schemaID;
        return this;
    }

    // Body layout: magic byte, 4-byte schema ID, then the Avro payload
    public FlumeAvroEventBuilder setBody(byte[] avroData) {
        // Five extra bytes hold the magic byte plus the big-endian int ID; for example schema ID 7
        // and a 10-byte payload give a 15-byte body starting 00 00 00 00 07. schemaID is unboxed
        // here, so a null ID fails.
        ByteBuffer bf = ByteBuffer.allocate(avroData.length + 5);
        byte MAGIC_BYTE = 0x0;
        bf.put(MAGIC_BYTE);
        bf.putInt(schemaID);
        bf.put(avroData);
        eventBody = bf.array();
        return this;
    }

    public FlumeAvroEventBuilder setAllInOne(FlumeAvroEvent flumeAvroEvent) {
        if (eventHeader.containsKey("topic") == false) {
            eventHeader.put("topic", flumeAvroEvent.headerTopic);
        }
        if (eventHeader.containsKey("key") == false) {
            eventHeader.put("key", flumeAvroEvent.headerKey);
        }
        this.schemaID = flumeAvroEvent.schemaID;
        ByteBuffer bf = ByteBuffer.allocate(flumeAvroEvent.avroData.length + 5);
        byte MAGIC_BYTE = 0x0;
        bf.put(MAGIC_BYTE);
        bf.putInt(this.schemaID);
        bf.put(flumeAvroEvent.avroData);
        eventBody = bf.array();
        return this;
    }

    public Event build() {
        return EventBuilder.withBody(eventBody, eventHeader);
    }
}
