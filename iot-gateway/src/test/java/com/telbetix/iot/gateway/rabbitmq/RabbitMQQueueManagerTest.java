package com.telbetix.iot.gateway.rabbitmq;

import static org.junit.Assert.assertTrue;

import com.rabbitmq.client.Channel;
import com.telbetix.iot.models.microservice.IotMicroserviceDef;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class RabbitMQQueueManagerTest {

	/** A service registered, unregistered and registered again has its consumer cancelled at the next unregistration. */
	@Test
	public void unregisterAfterRegisteringAgain() throws Exception {
		// the consumers of the channel; like RabbitMQ, it refuses to cancel a tag it does not know
		Set<String> consumers = new HashSet<>();
		AtomicInteger tags = new AtomicInteger();
		// A channel where basicConsume hands out new tags and basicCancel fails for unknown ones.
		// Every other call does nothing and returns null.
		Channel channel = (Channel) Proxy.newProxyInstance(Channel.class.getClassLoader(), new Class<?>[] { Channel.class },
				(proxy, method, args) -> {
					if (method.getName().equals("basicConsume")) {
						String tag = "tag" + tags.incrementAndGet();
						consumers.add(tag);
						return tag;
					}
					if (method.getName().equals("basicCancel") && !consumers.remove(args[0])) {
						throw new IOException("Unknown consumerTag " + args[0]);
					}
					return null;
				});
		// Overriding getChannel lets the manager run without init or a broker.
		RabbitMQQueueManager manager = new RabbitMQQueueManager() {
			@Override
			public Channel getChannel() {
				return channel;
			}
		};
		IotMicroserviceDef service = new IotMicroserviceDef();
		service.setUuid("SERVICE");
		service.getBindingKeys().add("SERVICE.in");

		manager.registerConsumer(service);
		manager.unregisterConsumer(service);
		manager.registerConsumer(service);
		manager.unregisterConsumer(service);
		// An empty set means every consumer that was started was cancelled exactly once. A stale
		// tag would already have thrown in the second unregister.
		assertTrue(consumers.isEmpty());
	}
}
