/*
 * Reverses the builder's body framing: it checks the leading zero byte, reads the big-endian
 * schema ID, and copies the remaining bytes into a FlumeAvroEvent along with the given topic and
 * key.
 */
package com.lanvezo.bdp.flume.client;

import java.nio.ByteBuffer;

public class FlumeAvroEventDecoder {
    private static byte MAGIC_BYTE = 0x0;

    public static FlumeAvroEvent decode(String topic, String key, byte[] messageBody) {
        FlumeAvroEvent flumeAvroEvent = new FlumeAvroEvent();
        ByteBuffer buffer = ByteBuffer.wrap(messageBody);
        if (buffer.get() != MAGIC_BYTE)
            throw new IllegalArgumentException("Unknown magic byte!");
        flumeAvroEvent.headerTopic = topic;
        flumeAvroEvent.headerKey = key;
        flumeAvroEvent.schemaID = buffer.getInt();
        // For example, a 15-byte body leaves 10 payload bytes.
        Integer length = buffer.limit() - 5;
        flumeAvroEvent.avroData = new byte[length];
        buffer.get(flumeAvroEvent.avroData);
        return flumeAvroEvent;
    }
}
