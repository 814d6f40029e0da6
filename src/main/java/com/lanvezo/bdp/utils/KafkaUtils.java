/*
 * Wraps a ZooKeeper-based high-level Kafka consumer. The constructor, reached only through
 * Builder.build, reads five settings with defaults, connects, and creates the message streams at
 * once. Callers then fetch a topic's streams, call commitOffsets after processing, and call
 * shutdownConsumer when done.
 */
package com.lanvezo.bdp.utils;

import java.util.List;
import java.util.Map;
import java.util.Properties;

import kafka.consumer.Consumer;
import kafka.consumer.ConsumerConfig;
import kafka.consumer.KafkaStream;
import kafka.javaapi.consumer.ConsumerConnector;

public class KafkaUtils {

    private static String AUTO_COMMIT_ENABLED = "auto.commit.enable";
    private static String AUTO_COMMIT_INTERVAL = "auto.commit.interval.ms";
    private static String CONSUMER_TIMEOUT = "consumer.timeout.ms";
    private static String GROUP_ID = "group.id";
    private static String ZOOKEEPER_CONNECT = "zookeeper.connect";

    /**
     * Auto-commit defaults to off, so offsets are stored only when commitOffsets is called.
     */
    private static String DEFAULT_AUTO_COMMIT = "false";
    private static String DEFAULT_AUTO_INTERVAL = "1000";
    private static String DEFAULT_CONSUMER_TIMEOUT = "5000";
    private static String DEFAULT_GROUP_ID = "BatchLogLoaderTrigger";
    private static String DEFAULT_ZOOKEEPER_CONNECT = "kafka1.example:2181,kafka2.example:2181,kafka3.example:2181";

    private Properties kafkaProps = new Properties();

    private ConsumerConfig consumerConfig;
    private ConsumerConnector consumer;
    private Map<String, List<KafkaStream<byte[], byte[]>>> consumerMap;

    private KafkaUtils(Map<String, Integer> topicCountMap, Properties properties) {
        // Only these five keys are copied from the given properties; any other entry is ignored,
        // and each missing key takes its default.
        kafkaProps.put(AUTO_COMMIT_ENABLED, properties.getProperty(AUTO_COMMIT_ENABLED, DEFAULT_AUTO_COMMIT));
        kafkaProps.put(AUTO_COMMIT_INTERVAL, properties.getProperty(AUTO_COMMIT_INTERVAL, DEFAULT_AUTO_INTERVAL));
        kafkaProps.put(CONSUMER_TIMEOUT, properties.getProperty(CONSUMER_TIMEOUT, DEFAULT_CONSUMER_TIMEOUT));
        kafkaProps.put(GROUP_ID, properties.getProperty(GROUP_ID, DEFAULT_GROUP_ID));
        kafkaProps.put(ZOOKEEPER_CONNECT, properties.getProperty(ZOOKEEPER_CONNECT, DEFAULT_ZOOKEEPER_CONNECT));

        consumerConfig = new ConsumerConfig(kafkaProps);
        consumer = Consumer.createJavaConsumerConnector(consumerConfig);
        // Streams are created once, here: for a map such as {"logs": 2}, two streams are listed
        // under "logs".
        consumerMap = consumer.createMessageStreams(topicCountMap);
    }

    public List<KafkaStream<byte[], byte[]>> getKafkaStreamList(String topicName) {
        // Gives null for a topic that was not in the count map.
        return consumerMap.get(topicName);
    }

    public void shutdownConsumer() {
        consumer.shutdown();
    }

    public void commitOffsets() {
        consumer.commitOffsets();
    }

    public static class Builder {
        public static KafkaUtils build(Map<String, Integer> topicCountMap, Properties properties) {
            return new KafkaUtils(topicCountMap, properties);
        }
    }
}
