/*
 * Buffers messages in a disk-backed queue under the user's home cache directory and owns the
 * consumer thread that drains it. init must run before saveMessage or getQueue, since it creates
 * the queue and starts the consumer. stopService stops the consumer and waits for it before
 * closing the queue.
 */
package com.telbetix.iot.service.a37.queue;

import com.bluejeans.common.bigqueue.BigArray;
import com.bluejeans.common.bigqueue.BigQueue;
import com.google.gson.Gson;
import com.telbetix.iot.models.message.IotMessage;
import com.telbetix.iot.service.a37.plugin.A37PluginWrapper;

import java.io.IOException;

import javax.inject.Inject;

public class EventQueueService {

    private A37PluginWrapper a37Wrapper;
    private BigQueue queue;
    private Gson gson;
    @Inject EventQueueConsumer consumer;

    public A37PluginWrapper getA37Wrapper() {
        return a37Wrapper;
    }

    public void init(A37PluginWrapper a37Wrapper) {
        this.a37Wrapper = a37Wrapper;
        String dir = System.getProperty("user.home") + "/iot/cache/";
        // Named by the microservice UUID, so each microservice definition writes to its own queue
        // files in the shared cache directory.
        queue = new BigQueue(dir, a37Wrapper.getMicroserviceDefinition().getUuid(), BigArray.MINIMUM_DATA_PAGE_SIZE);
        gson = new Gson();
        // The consumer must receive this service before start, because its loop calls getQueue and
        // getA37Wrapper straight away.
        consumer.init(this);
        consumer.start();
    }

    public void saveMessage(IotMessage message) {
        // Stores the message as JSON in default-charset bytes, which the consumer parses back into
        // an IotMessage.
        queue.enqueue(gson.toJson(message).getBytes());
    }

    public void stopService() {
        consumer.stopThread();
        try {
            // the consumer may still peek or dequeue: close the queue once it has stopped
            consumer.join();
            queue.close();
        } catch (IOException | InterruptedException e) {
            // If join is interrupted, the exception is only logged and close is not reached.
            a37Wrapper.logError(e);
        }
    }

    public BigQueue getQueue() {
        return queue;
    }

}
