/*
 * Base for clients that send Flume events to an agent: the constructor stores the connection and
 * batching settings in protected fields, and subclasses implement open, write, flush and close on
 * top of them. Callers open, write events, flush any remainder, then close.
 */
package com.lanvezo.bdp.flume.client;

import org.apache.flume.Event;
import org.apache.flume.EventDeliveryException;
import org.apache.flume.FlumeException;

public abstract class AbstractFlumeClient {

    /**
     * Settings are only stored here; each subclass decides how, or whether, to use them.
     */
    protected String flume_agent_hostname;
    protected Integer flume_agent_port;
    protected Integer flume_agent_max_attempts;
    protected Integer flume_agent_batch_size;
    protected Integer flume_agent_max_io_workers;
    protected String flume_agent_compression_type;

    public AbstractFlumeClient(String hostname, Integer port, Integer max_attempts, Integer batch_size,
                               Integer max_io_workers, String compression_type) {
        this.flume_agent_hostname = hostname;
        this.flume_agent_port = port;
        this.flume_agent_max_attempts = max_attempts;
        this.flume_agent_batch_size = batch_size;
        this.flume_agent_max_io_workers = max_io_workers;
        this.flume_agent_compression_type = compression_type;
    }

    public abstract void open() throws FlumeException;

    public abstract void close() throws FlumeException;

    public abstract void write(Event event) throws FlumeException, EventDeliveryException;

    public abstract void flush() throws FlumeException, EventDeliveryException;
}
