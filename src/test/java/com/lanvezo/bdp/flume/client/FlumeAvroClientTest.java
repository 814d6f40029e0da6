/*
 * Runs a real AvroSource on the loopback address that feeds one MemoryChannel, points a
 * FlumeAvroClient at it and drains the channel after each step to see exactly which events have
 * arrived so far. The channel is created once per test instance and outlives the sources, so a
 * source restarted on the same port fills the same channel.
 */
package com.lanvezo.bdp.flume.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.flume.Channel;
import org.apache.flume.Context;
import org.apache.flume.Event;
import org.apache.flume.EventDeliveryException;
import org.apache.flume.Transaction;
import org.apache.flume.channel.ChannelProcessor;
import org.apache.flume.channel.MemoryChannel;
import org.apache.flume.channel.ReplicatingChannelSelector;
import org.apache.flume.conf.Configurables;
import org.apache.flume.event.EventBuilder;
import org.apache.flume.source.AvroSource;
import org.junit.After;
import org.junit.Test;

// Sends to a real Flume AvroSource on 127.0.0.1, and reads what arrived from its MemoryChannel.
public class FlumeAvroClientTest {
    private final MemoryChannel channel = new MemoryChannel();
    private AvroSource source;

    private void startSource(int port, String compressionType) {
        ReplicatingChannelSelector selector = new ReplicatingChannelSelector();
        selector.setChannels(Collections.<Channel>singletonList(channel));
        source = new AvroSource();
        source.setChannelProcessor(new ChannelProcessor(selector));
        Map<String, String> settings = new HashMap<>();
        settings.put("bind", "127.0.0.1");
        settings.put("port", String.valueOf(port));
        settings.put("compression-type", compressionType);
        Configurables.configure(source, new Context(settings));
        source.start();
    }

    private int startAgent(String compressionType) throws IOException {
        // keep-alive 0 makes take return null at once on an empty channel instead of waiting, so
        // received stops as soon as nothing is left.
        Configurables.configure(channel, new Context(Collections.singletonMap("keep-alive", "0")));
        channel.start();
        int port;
        // Port 0 lets the system pick a free port; the socket is closed again so the source can
        // bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        startSource(port, compressionType);
        return port;
    }

    private List<String> received() {
        List<String> bodies = new ArrayList<>();
        Transaction transaction = channel.getTransaction();
        transaction.begin();
        // All takes share one transaction, and the commit removes them, so the next call sees only
        // events that arrived later.
        for (Event event; (event = channel.take()) != null; ) {
            bodies.add(new String(event.getBody()));
        }
        transaction.commit();
        transaction.close();
        return bodies;
    }

    private static Event event(String body) {
        return EventBuilder.withBody(body.getBytes());
    }

    @After
    public void stopAgent() {
        source.stop();
        channel.stop();
    }

    @Test
    public void sendsFullBatchesAndFlushesTheRest() throws Exception {
        for (String compressionType : new String[]{"none", "deflate"}) {
            // The same compression type is given to client and source; the assertions then expect
            // batches of two events: nothing after a, a and b together after b, and c only on
            // flush.
            FlumeAvroClient client = new FlumeAvroClient("127.0.0.1", startAgent(compressionType), 3, 2, 2, compressionType);
            client.open();
            client.write(event("a"));
            assertEquals(Collections.emptyList(), received());
            client.write(event("b"));
            assertEquals(Arrays.asList("a", "b"), received());
            client.write(event("c"));
            assertEquals(Collections.emptyList(), received());
            client.flush();
            assertEquals(Collections.singletonList("c"), received());
            client.close();
            // Stops this round's source and channel so the next compression type gets a fresh
            // agent on a new port.
            stopAgent();
        }
    }

    @Test
    public void reconnectsWhenTheAgentIsBack() throws Exception {
        int port = startAgent("none");
        FlumeAvroClient client = new FlumeAvroClient("127.0.0.1", port, 3, 5, 2, "none");
        client.open();
        // Only the source stops; the channel keeps running and the port stays free for the same
        // source to come back.
        source.stop();
        client.write(event("kept"));
        // The failed flush must keep the written event, since the second flush after the restart
        // delivers it without another write.
        assertThrows(EventDeliveryException.class, client::flush);
        startSource(port, "none");
        client.flush();
        assertEquals(Collections.singletonList("kept"), received());
        client.close();
    }
}
