/*
 * Declares a single method, httpListQueue, which returns a String.
 */
package com.telbetix.iot.commons.queue;

public interface HttpQueueInterface {
    public String httpListQueue();
}
