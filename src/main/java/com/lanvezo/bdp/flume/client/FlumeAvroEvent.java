/*
 * Plain holder for one event's topic, key, schema ID and payload.
 */
package com.lanvezo.bdp.flume.client;

public class FlumeAvroEvent {
    public String headerTopic;
    public String headerKey;
    public Integer schemaID;
    public byte[] avroData;
}
