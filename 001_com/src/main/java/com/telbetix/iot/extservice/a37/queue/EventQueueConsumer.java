package com.telbetix.iot.extservice.a37.queue;

import com.google.gson.Gson;
import com.telbetix.iot.models.message.IotMessage;

/**
 * Runnable Consumer which extract a message from the Message Queue and send it
 * using the A37Wrapper executed.
 * 
 * If some issue occurs on sending the message to A37, the message is not
 * dequeued. The next message could not be sent until the enqueued one is not
 * sent.
 */
public class EventQueueConsumer extends Thread {

	private EventQueueService queueService;

	private boolean active = true;

	private Gson gson;

	/**
	 * Init method which save a reference to the queue service
	 * 
	 * @param queueService
	 */
	public void init(EventQueueService queueService) {
		this.queueService = queueService;
		this.gson = new Gson();
	}

	/**
	 * Method which extract a message from the queue service and send it in the A37
	 * context
	 */
	public void run() {
		while (active) {
			if (!this.queueService.getQueue().isEmpty() && this.queueService.getA37Wrapper().getMicroserviceDefinition().isReady()) {
				byte[] peek = this.queueService.getQueue().peek();
				
				// if the message is not null, we try a parsing to return an IotMessage
				if (peek != null) {
					IotMessage message = gson.fromJson(new String(peek), IotMessage.class);
					// if the message is correctly sent, then dequeue the event
					if (this.queueService.getA37Wrapper().sendMessage(message)) {
						this.queueService.getQueue().dequeue();
					}
				}
				try {
					synchronized (this) {
						wait(10);
					}
				} catch (InterruptedException e) {
					this.queueService.getA37Wrapper().logError(e);
				}
			} else {
				try {
					synchronized (this) {
						wait(100);
					}
				} catch (InterruptedException e) {
					this.queueService.getA37Wrapper().logError(e);
				}
			}
		}
	}

	/**
	 * Stop the running thread
	 */
	public void stopThread() {
		this.active = false;
	}

}
