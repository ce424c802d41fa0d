package com.telbetix.iot.extservice.a37.queue;

import com.google.gson.Gson;
import com.telbetix.iot.models.message.IotMessage;

/**
 * Delivers queued events in order. The head is removed only after sendMessage reports success, so
 * a refused event is retried every 10 ms and blocks the ones behind it.
 */
public class EventQueueConsumer extends Thread {

	private EventQueueService queueService;
	/**
	 * Volatile so that stopThread, called from another thread, ends the loop.
	 */
	private volatile boolean active = true;
	private Gson gson;

	/**
	 * Must run before start().
	 */
	public void init(EventQueueService a37QueueService) {
		queueService = a37QueueService;
		gson = new Gson();
	}

	@Override
	public void run() {
		while (active) {

			// Check if we have something to read from the queue
			// Also we check if the A37 microservice is ready to receive data
			if (!queueService.getQueue().isEmpty() && queueService.getA37Wrapper().getMicroserviceDefinition().isReady()) {
				// Get message from the queue but not dequeing it
				byte[] event = queueService.getQueue().peek();
				if (event != null) {
					// Decoded with the platform charset, the same one saveMessage encodes with.
					String eventStr = new String(event);
					IotMessage iotMessage = gson.fromJson(eventStr, IotMessage.class);
					// Try to send information to the A37 microservice
					if (queueService.getA37Wrapper().sendMessage(iotMessage)) {
						// dequeue event
						queueService.getQueue().dequeue();
					}
				}
				// Wait for 10 milliseconds
				try {
					synchronized (this) {
						wait(10L);
					}
				} catch (InterruptedException ie) {
					// An interrupt is only logged; the loop keeps going until stopThread is
					// called.
					queueService.getA37Wrapper().logError(ie);
				}
			} else {
				// Wait for 100 milliseconds
				try {
					synchronized (this) {
						wait(100L);
					}
				} catch (InterruptedException ie) {
					queueService.getA37Wrapper().logError(ie);
				}

			}
		}
	}

	public void stopThread() {
		active = false;
	}

}
