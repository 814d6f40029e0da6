/*
 * Prints each written event's headers and body to standard output instead of sending it; the
 * connection settings are kept but unused, and open, close and flush do nothing.
 */
package com.lanvezo.bdp.flume.client;

import org.apache.flume.Event;
import org.apache.flume.EventDeliveryException;
import org.apache.flume.FlumeException;

public class DummyFlumeClient extends AbstractFlumeClient {
    public DummyFlumeClient(String hostname, Integer port, Integer max_attempts, Integer batch_size,
                            Integer max_io_workers, String compression_type) {
        super(hostname, port, max_attempts, batch_size, max_io_workers, compression_type);
    }

    public void open() throws FlumeException {

    }

    public void close() throws FlumeException {

    }

    public void write(Event event) throws FlumeException, EventDeliveryException {
        System.out.println("header=" + event.getHeaders());
        // The body is decoded with the platform default charset, so binary payloads may not print
        // readably.
        System.out.println("body=" + new String(event.getBody()));
    }

    public void flush() throws FlumeException, EventDeliveryException {

    }
}
