/*
 * Sends Flume events to one agent in batches through an RPC client built by the Flume client
 * factory. write adds events to an in-memory buffer and ships it with appendBatch once it holds
 * batch_size events, and flush ships whatever is left. open must run before the first batch is
 * sent, and an inactive client is closed and rebuilt before each send.
 */
package com.lanvezo.bdp.flume.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.flume.Event;
import org.apache.flume.EventDeliveryException;
import org.apache.flume.FlumeException;
import org.apache.flume.api.RpcClient;
import org.apache.flume.api.RpcClientFactory;

public class FlumeAvroClient extends AbstractFlumeClient {
    private RpcClient avroRpcClient;
    private List<Event> eventBuff;

    public FlumeAvroClient(String hostname, Integer port, Integer max_attempts, Integer batch_size,
                           Integer max_io_workers, String compression_type) {
        super(hostname, port, max_attempts, batch_size, max_io_workers, compression_type);
        eventBuff = new ArrayList<>(flume_agent_batch_size);
    }

    private void connect() throws FlumeException {
        // Properties rejects null values and the numbers are converted with toString, so every
        // setting must be non-null.
        Properties props = new Properties();
        props.setProperty("hosts", flume_agent_hostname);
        // There is one host alias, equal to the hostname; for example hostname "h1" and port 4141
        // give hosts=h1 and hosts.h1=h1:4141.
        props.setProperty("hosts." + flume_agent_hostname, flume_agent_hostname + ":" + flume_agent_port);
        props.setProperty("max-attempts", flume_agent_max_attempts.toString());
        props.setProperty("batch-size", flume_agent_batch_size.toString());
        props.setProperty("maxIoWorkers", flume_agent_max_io_workers.toString());
        props.setProperty("compression-type", flume_agent_compression_type);
        avroRpcClient = RpcClientFactory.getInstance(props);
    }

    public synchronized void open() throws FlumeException {
        connect();
    }

    public synchronized void close() throws FlumeException {
        if (avroRpcClient != null) {
            avroRpcClient.close();
            avroRpcClient = null;
        }
    }

    private void reconnect() throws FlumeException {
        close();
        connect();
    }

    /**
     * If appendBatch throws, the buffer is left intact, so the next write or flush resends those
     * events together with the new ones.
     */
    public void write(Event event) throws FlumeException, EventDeliveryException {
        eventBuff.add(event);
        if (eventBuff.size() >= flume_agent_batch_size) {
            if (avroRpcClient.isActive() == false) {
                reconnect();
            }
            avroRpcClient.appendBatch(eventBuff);
            eventBuff.clear();
        }
    }

    public void flush() throws FlumeException, EventDeliveryException {
        if (eventBuff.size() > 0) {
            if (avroRpcClient.isActive() == false) {
                reconnect();
            }
            avroRpcClient.appendBatch(eventBuff);
            eventBuff.clear();
        }
    }
}
