package com.telbetix.iot.commons.queue;

import com.telbetix.iot.models.message.IotMessage;
import com.telbetix.iot.models.message.IotMessageDeliveryException;
import com.telbetix.iot.models.microservice.IotMicroserviceDef;

import java.io.IOException;

/** Interface to a generic Queue Manager */
public interface QueueManager {

    /**
     * Queues are created and consumers registered from an IotMicroserviceDef, but purged and
     * removed by a partition key String.
     */
    boolean init();
    
    /**
     * Unlike the queue operations, dispose declares no checked exception.
     */
    void dispose();
    
    /** Create a message queue */
    void createQueue(IotMicroserviceDef microservice) throws IOException;
    
    /** Purge the queue content */
    void purgeQueue(String partitionKey) throws IOException;
    
    /** Remove a message queue */
    void removeQueue(String partitionKey) throws IOException;
    
    /**
     * Subscribe the consumer to the message queue.
     */
    void registerConsumer(IotMicroserviceDef microservice) throws IOException;
    
    /**
     * Unsubscribe the consumer from the message queue.
     */
    void unregisterConsumer(IotMicroserviceDef microservice) throws IOException;
    
    /** 
     * Post a message to the message queue
     */
    void writeMessage(IotMessage message) throws IOException, IotMessageDeliveryException;    
}
