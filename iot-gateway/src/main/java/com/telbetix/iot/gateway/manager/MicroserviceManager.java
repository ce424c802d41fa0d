/*
 * Keeps the registry of known microservices, keyed by UUID. A first registration of a UUID sets up
 * its queue and consumer in the queue manager, and a removal unregisters the consumer.
 */
package com.telbetix.iot.gateway.manager;

import com.telbetix.iot.commons.queue.QueueManager;
import com.telbetix.iot.models.microservice.IotMicroserviceDef;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

@ApplicationScoped
public class MicroserviceManager {

	@Inject
	QueueManager queueManager;

	/**
	 * Static, so every instance shares one registry. PingMicroservicesThread iterates it live
	 * through getMicroservicesMap.
	 */
	private static Map<String, IotMicroserviceDef> registry = new ConcurrentHashMap<>();

	public void registerMicroservice(IotMicroserviceDef microservice) throws Exception {
		// Only the first registration of a UUID creates its queue and consumer. Registering the
		// same UUID again just replaces the stored definition.
		if (!registry.containsKey(microservice.getUuid())) {
			queueManager.createQueue(microservice);
			queueManager.registerConsumer(microservice);
		}
		registry.put(microservice.getUuid(), microservice);
	}

	public IotMicroserviceDef getMicroservice(String code) {
		return registry.get(code);
	}

	public Map<String, IotMicroserviceDef> getMicroservicesMap() {
		return registry;
	}

	public boolean isRegisteredMicroservice(String code) {
		return registry.containsKey(code);
	}

	public IotMicroserviceDef removeMicroservice(String code) throws Exception {
		IotMicroserviceDef microservice = registry.get(code);
		if (microservice != null) {
			microservice = registry.remove(code);
			// Only the consumer is unregistered and the queue stays. An unknown code returns null.
			queueManager.unregisterConsumer(microservice);
		}
		return microservice;
	}
}
