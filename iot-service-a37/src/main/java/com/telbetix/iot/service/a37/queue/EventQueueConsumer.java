/*
 * Runs a background loop that sends queued messages through the wrapper's sendMessage. Each
 * message is stored as JSON bytes. init must be called before start, because run reads the queue
 * service on every pass. stopThread ends the loop once the current pass finishes.
 */
package com.telbetix.iot.service.a37.queue;

import com.google.gson.Gson;
import com.telbetix.iot.models.message.IotMessage;

public class EventQueueConsumer extends Thread {
    private EventQueueService queueService;
    /**
     * volatile so that the false written by stopThread from another thread is seen by the loop
     * condition.
     */
    private volatile boolean active = true;
    private Gson gson;

    public void init(EventQueueService queueService) {
        this.queueService = queueService;
        gson = new Gson();
    }

    @Override
    public void run() {
        while (active) {

            // When the queue is empty, the loop polls again every 100 ms instead of blocking.
            if (queueService.getQueue().isEmpty()) {
                try {
                    synchronized (this) {
                        wait(100);
                    }
                } catch (InterruptedException e) {
                    queueService.getA37Wrapper().logError(e);
                }
                continue;
            }

            // peek leaves the head in place, so a message whose send returns false is tried again
            // on the next pass after the 10 ms pause.
            byte[] messageBytes = queueService.getQueue().peek();

            if (messageBytes != null) {
                // Decodes with the platform default charset, the same one saveMessage uses when it
                // encodes.
                IotMessage message = gson.fromJson(new String(messageBytes), IotMessage.class);
                // the message leaves the queue only once it has been sent
                if (queueService.getA37Wrapper().sendMessage(message)) {
                    queueService.getQueue().dequeue();
                }
            }

            try {
                synchronized (this) {
                    wait(10);
                }
            } catch (InterruptedException e) {
                queueService.getA37Wrapper().logError(e);
            }
        }
    }

    public void stopThread() {
        this.active = false;
    }
}
