/*
 * Persists each IotMessage as JSON bytes in a disk-backed BigQueue under the user's home cache
 * directory, named by the microservice UUID, and starts a consumer thread that peeks, sends and
 * dequeues on success. init must run before saveMessage or getQueue; stopService halts the
 * consumer, then closes the queue.
 */
package com.telbetix.iot.extservice.a37.queue;

import com.bluejeans.common.bigqueue.BigArray;
import com.bluejeans.common.bigqueue.BigQueue;
import com.google.gson.Gson;
import com.telbetix.iot.extservice.a37.ExtA37PluginWrapper;
import com.telbetix.iot.models.message.IotMessage;

import java.io.IOException;

public class EventQueueService {

	private ExtA37PluginWrapper a37Wrapper;
	private BigQueue queue;
	private Gson gson;
	EventQueueConsumer consumer;

	public ExtA37PluginWrapper getA37Wrapper() {
		return a37Wrapper;
	}

	public void init(ExtA37PluginWrapper a37PluginWrapper) {

		a37Wrapper = a37PluginWrapper;

		consumer = new EventQueueConsumer();

		String queueDir = System.getProperty("user.home") + "/iot/cache/";
		// Queue data page size: 32 MB
		this.queue = new BigQueue(queueDir, a37Wrapper.getMicroserviceDefinition().getUuid(),
				BigArray.MINIMUM_DATA_PAGE_SIZE);
		this.gson = new Gson();

		consumer.init(this);
		// Started last, because the consumer's loop immediately reads getQueue and the wrapper.
		consumer.start();
	}

	public void saveMessage(IotMessage iotMessage) {
		// getBytes uses the default charset, matching the consumer's new String decoding.
		queue.enqueue(gson.toJson(iotMessage).getBytes());
	}

	public void stopService() {
		consumer.stopThread();
		try {
			// the consumer may still peek or dequeue: close the queue once it has stopped
			consumer.join();
			queue.close();
		} catch (IOException | InterruptedException ioe) {
			a37Wrapper.logError(ioe);
		}
	}

	public BigQueue getQueue() {
		return queue;
	}

}
