/*
 * Starts ZooKeeper and one Kafka broker in the JVM on free loopback ports, creates a one-partition
 * topic and reads it through KafkaUtils. Two messages are written, read and committed before the
 * consumer shuts down; a third is written while no consumer runs, and a new consumer in the same
 * group must start with it. Teardown sits in finally so the broker and ZooKeeper stop even when an
 * assertion fails.
 */
package com.lanvezo.bdp.utils;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.Properties;

import kafka.consumer.ConsumerIterator;
import kafka.consumer.ConsumerTimeoutException;
import kafka.message.MessageAndMetadata;
import kafka.server.KafkaServerStartable;
import org.apache.kafka.clients.admin.AdminClient;
import org.apache.kafka.clients.admin.NewTopic;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringSerializer;
import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// ZooKeeper and a Kafka broker in this JVM on 127.0.0.1; KafkaUtils is pointed at them by "zookeeper.connect".
public class KafkaUtilsTest {
    private static final String TOPIC = "events";

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * The socket is closed at once so the caller can bind the port a moment later.
     */
    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Blocks until the next message arrives and renders it as key=value, decoding both byte arrays
     * with the platform charset.
     */
    private static String next(ConsumerIterator<byte[], byte[]> messages) {
        MessageAndMetadata<byte[], byte[]> message = messages.next();
        return new String(message.key()) + "=" + new String(message.message());
    }

    /**
     * The builder is asked for one stream of TOPIC, so the first list element is the only one.
     */
    private static ConsumerIterator<byte[], byte[]> stream(KafkaUtils consumer) {
        return consumer.getKafkaStreamList(TOPIC).get(0).iterator();
    }

    @Test(timeout = 180000)
    public void readsWhatWasWrittenAndResumesAfterCommittedOffsets() throws Exception {
        // Snapshot and transaction log go to separate temporary folders; 500 is the tick time in
        // milliseconds.
        ZooKeeperServer zooKeeper = new ZooKeeperServer(dir.newFolder(), dir.newFolder(), 500);
        ServerCnxnFactory zooKeeperConnections = ServerCnxnFactory.createFactory(new InetSocketAddress("127.0.0.1", freePort()), 60);
        zooKeeperConnections.startup(zooKeeper);
        String zooKeeperConnect = "127.0.0.1:" + zooKeeperConnections.getLocalPort();

        Properties brokerProps = new Properties();
        brokerProps.put("broker.id", "0");
        brokerProps.put("zookeeper.connect", zooKeeperConnect);
        brokerProps.put("listeners", "PLAINTEXT://127.0.0.1:" + freePort());
        brokerProps.put("log.dirs", dir.newFolder().getPath());
        // The default is 3, more than this single broker can hold, so the offsets topic could not
        // be created without this.
        brokerProps.put("offsets.topic.replication.factor", "1");
        KafkaServerStartable broker = KafkaServerStartable.fromProps(brokerProps);
        broker.startup();
        String bootstrap = brokerProps.getProperty("listeners").substring("PLAINTEXT://".length());

        Properties producerProps = new Properties();
        producerProps.put("bootstrap.servers", bootstrap);
        try (AdminClient admin = AdminClient.create(producerProps);
             KafkaProducer<String, String> producer = new KafkaProducer<>(producerProps, new StringSerializer(), new StringSerializer())) {
            admin.createTopics(Collections.singleton(new NewTopic(TOPIC, 1, (short) 1))).all().get();

            Properties consumerProps = new Properties();
            consumerProps.put("zookeeper.connect", zooKeeperConnect);
            consumerProps.put("group.id", "kafka-utils-test");
            KafkaUtils consumer = KafkaUtils.Builder.build(Collections.singletonMap(TOPIC, 1), consumerProps);
            ConsumerIterator<byte[], byte[]> messages = stream(consumer);
            try {
                messages.hasNext();  // a new group starts at the end of the log: let the fetcher start first
            } catch (ConsumerTimeoutException expected) {
            }
            // get() waits for each acknowledgement, so k1 is in the log before k2 and both are
            // there before reading.
            producer.send(new ProducerRecord<>(TOPIC, "k1", "v1")).get();
            producer.send(new ProducerRecord<>(TOPIC, "k2", "v2")).get();
            assertEquals("k1=v1", next(messages));
            assertEquals("k2=v2", next(messages));
            // Records the position after k2 for the group, which is where the next consumer
            // starts.
            consumer.commitOffsets();
            consumer.shutdownConsumer();

            producer.send(new ProducerRecord<>(TOPIC, "k3", "v3")).get();
            // Same group.id, so this consumer resumes from the committed offset and its first
            // message is k3, not k1.
            KafkaUtils resumed = KafkaUtils.Builder.build(Collections.singletonMap(TOPIC, 1), consumerProps);
            assertEquals("k3=v3", next(stream(resumed)));
            resumed.shutdownConsumer();
        } finally {
            // awaitShutdown waits until the broker has stopped before ZooKeeper, which the broker
            // depends on, is shut down.
            broker.shutdown();
            broker.awaitShutdown();
            zooKeeperConnections.shutdown();
        }
    }
}
