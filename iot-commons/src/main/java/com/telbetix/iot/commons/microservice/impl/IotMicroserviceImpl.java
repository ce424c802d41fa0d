/*
 * Base implementation of an IoT microservice. It loads its definition from a MicroProfile config
 * source or a classpath properties file, keeps it registered through a background registration
 * thread, and exchanges IotMessage objects through an injected output dispatcher. Incoming
 * messages arrive at invoke, which either hands replies to a caller blocked in request or answers
 * pings and other requests via sendResponse. Synchronous requests pair an outgoing REQ with its
 * reply through a random correlation ID and a one-slot queue, held in a static map shared by every
 * instance in the JVM. init must run before anything else, and sendMessage sends nothing until the
 * registration thread marks the definition ready.
 */
package com.telbetix.iot.commons.microservice.impl;

import com.google.gson.Gson;
import com.telbetix.iot.models.log.LogService;
import com.telbetix.iot.models.message.IotMessage;
import com.telbetix.iot.models.message.MessageType;
import com.telbetix.iot.models.message.PayloadObject;
import com.telbetix.iot.models.message.PayloadType;
import com.telbetix.iot.models.microservice.InvokeException;
import com.telbetix.iot.models.microservice.IotMicroserviceDef;
import com.telbetix.iot.models.microservice.IotMicroserviceInputInterface;
import com.telbetix.iot.models.microservice.IotMicroserviceInterface;
import com.telbetix.iot.models.microservice.IotMicroserviceOutputInterface;
import com.telbetix.iot.models.registration.RegistrationThread;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

import org.eclipse.microprofile.config.spi.ConfigSource;

@ApplicationScoped
public abstract class IotMicroserviceImpl implements IotMicroserviceInterface, IotMicroserviceInputInterface {

	/**
	 * Set by init; nearly every method dereferences it, so init must be called first.
	 */
	private IotMicroserviceDef iotMicroserviceDef;
	/**
	 * Maps a correlation ID to the one-slot reply queue of a request still waiting. Because the
	 * map is static, a reply reaching any instance can wake a caller blocked in another.
	 */
	private static Map<String, BlockingQueue<IotMessage>> lockQueues = null;

	@Inject
	protected IotMicroserviceOutputInterface outputDispatcher;

	@Inject
	protected LogService logService;

	@Inject
	protected RegistrationThread registrationThread;

	@PostConstruct
	public void postConstruct() {
		// Created lazily once; the null check stops a later bean's post-construct from discarding
		// queues that are already registered.
		if (lockQueues == null) {
			lockQueues = new ConcurrentHashMap<>();
		}
	}
	
	/**
	 * Uses the classpath file when configSource is null, then registers with the resulting
	 * definition.
	 */
	public void init(ConfigSource configSource) {
		init(loadMicroserviceDefinition(configSource));
	}

	/**
	 * Starts periodic registration; the thread sets the definition's ready flag, which gates
	 * sendMessage.
	 */
	public void init(IotMicroserviceDef iotMicroserviceDef) {
		this.iotMicroserviceDef = iotMicroserviceDef;
		logInfo("Register microservice " + getMicroserviceDefinition().getUuid());
		registrationThread.setMicroserviceDef(getMicroserviceDefinition());
		registrationThread.startRegistrationThread();
	}

	/**
	 * Stops the registration loop first, then unregisters from the dispatcher; an IOException from
	 * unregistering is swallowed.
	 */
	public void destroy() {
		logInfo("Unregister microservice " + getMicroserviceDefinition().getUuid());
		try {
			registrationThread.stopRegistrationThread();
			outputDispatcher.unregisterMicroservice(getMicroserviceDefinition());
		} catch (IOException e) {
		}
	}

	@Override
	public IotMicroserviceDef getMicroserviceDefinition() {
		return iotMicroserviceDef;
	}

	/**
	 * Returns null when the classpath file is missing or unreadable, because the definition is
	 * only created after loading succeeds.
	 */
	private IotMicroserviceDef loadMicroserviceDefinition(ConfigSource configSource) {
		IotMicroserviceDef iotMicroserviceDef = null;
		InputStream propsIs = null;
		Properties props = new Properties();
		try {
			if (configSource == null) {
				propsIs = Thread.currentThread().getContextClassLoader()
						.getResourceAsStream("iot-service-config.properties");
				if (propsIs == null) {
					throw new FileNotFoundException("iot-service-config.properties");
				}
				props.load(propsIs);
			} else {
				props.putAll(configSource.getProperties());
			}

			iotMicroserviceDef = new IotMicroserviceDef();
			// Properties iterates in hash order, so when both binding keys are present their order
			// in the list is not fixed. Unrecognised keys, such as "db.host", are kept as strings
			// in otherValues.
			for (Map.Entry<Object, Object> e : props.entrySet()) {
				switch (e.getKey().toString()) {
				case "iotMicroservice.UUID":
					iotMicroserviceDef.setUuid(e.getValue().toString());
					break;
				case "iotMicroservice.URL":
					iotMicroserviceDef.setUrl(e.getValue().toString());
					break;
				case "iotMicroservice.routingKey":
					iotMicroserviceDef.setRoutingKey(e.getValue().toString());
					break;
				case "iotMicroservice.A37":
					iotMicroserviceDef.setA37Plugin(e.getValue().toString());
					break;
				case "iotMicroservice.bindingKey1":
					String bindingKey = e.getValue().toString();
					if (bindingKey != null) {
						iotMicroserviceDef.getBindingKeys().add(bindingKey);
					}
					break;
				case "iotMicroservice.bindingKey2":
					bindingKey = e.getValue().toString();
					if (bindingKey != null) {
						iotMicroserviceDef.getBindingKeys().add(bindingKey);
					}
					break;
				default:
					iotMicroserviceDef.getOtherValues().put(e.getKey().toString(), e.getValue().toString());
				}
			}
		} catch (IOException e) {
			logService.logError("IotMicroservice", e);
		} finally {
			if (propsIs != null) {
				try {
					propsIs.close();
				} catch (IOException e) {
				}
			}
		}
		return iotMicroserviceDef;
	}

	@Override
	public void invoke(IotMessage input) throws InvokeException {
		// Messages with a LOG payload are not logged again; a message with a null payload is
		// logged.
		if (input.getPayload() == null || !input.getPayload().getType().equals(PayloadType.LOG))
			logInfo("Invoked with " + input);

		String correlationId = input.getCorrelationId();
		// A RES, or a REF whose payload is an undelivered message, that carries a correlation ID
		// belongs to a pending request. It is offered to that request's queue rather than
		// answered.
		if (correlationId != null && correlationId.length() > 0
				&& (input.getMessageType() == MessageType.RES || input.getMessageType() == MessageType.REF)) {
			if (lockQueues.containsKey(correlationId)) {
				// offer fails when the one-slot queue already holds a reply, so a second reply
				// with the same ID is dropped.
				if (lockQueues.get(correlationId).offer(input)) {
					logService.logInfo(getMicroserviceDefinition().getUuid(),
							"Response offered to wait queue " + correlationId + " from " + input.getFrom());
				} else {
					logService.logInfo(getMicroserviceDefinition().getUuid(),
							"Cannot offer response to wait queue " + correlationId + " from " + input.getFrom());
				}
			} else {
				logService.logInfo(getMicroserviceDefinition().getUuid(),
						"No waiting queue for response message with correlationId " + correlationId + " from "
								+ input.getFrom());
			}

			if (input.getMessageType() == MessageType.REF) {
				Gson gson = new Gson();
				// The REF payload value is the undelivered message serialized as JSON.
				IotMessage undeliveredMsg = gson.fromJson(input.getPayload().getValue(), IotMessage.class);
				manageUndeliveredMessage(undeliveredMsg);
			}

		} else {
			// A REF without a correlation ID leaves response null, so sendResponse sends nothing
			// for it.
			IotMessage response = null;

			if (input.getMessageType() == MessageType.REF) {
				Gson gson = new Gson();
				IotMessage undeliveredMsg = gson.fromJson(input.getPayload().getValue(), IotMessage.class);
				manageUndeliveredMessage(undeliveredMsg);

			} else if (input.getPayload() != null && input.getPayload().getType() == PayloadType.PNG) {
				response = buildPingResponse(input);
			} else {
				response = manageInvokeRequest(input);
			}
			sendResponse(input, response);
		}
	}
	
	@Override
	public boolean sendMessage(IotMessage msg) {
		boolean result = false;

		// Until registration succeeds, nothing is sent and false is returned.
		if (getMicroserviceDefinition().isReady()) {
			// A missing routing key, timestamp or TTL is filled with this service's routing key,
			// the current time in milliseconds, or DEFAULT_MSG_TTL.
			if (msg.getRoutingKey() == null) {
				msg.setRoutingKey(getMicroserviceDefinition().getRoutingKey());
			}
			if (msg.getTimestamp() == null) {
				msg.setTimestamp(new Long(System.currentTimeMillis()));
			}
			if (msg.getTTL() == null) {
				msg.setTTL(new Long(DEFAULT_MSG_TTL));
			}

			String logMsg = "Sending message from " + msg.getFrom() + " with routing path " + msg.getRoutingKey();
			if (msg.getCorrelationId() != null) {
				logMsg += " with cId " + msg.getCorrelationId();
			}
			logService.logInfo(getMicroserviceDefinition().getUuid(), logMsg);
			try {
				outputDispatcher.sendMessage(msg);
				result = true;
			} catch (IOException e) {
				result = false;
			}
		} else {
			System.out.println("Microservice " + getMicroserviceDefinition().getUuid() + " not ready. Cannot send message");
		}
		return result;
	}

	/**
	 * Sends input as a REQ under a fresh correlation ID and blocks up to timeout milliseconds
	 * until invoke puts the reply into the queue. It returns null on timeout, on interruption, or
	 * when the reply is a REF. For example, with a timeout of 2000 and no reply, poll returns null
	 * after 2000 ms.
	 */
	@Override
	public IotMessage request(IotMessage input, long timeout) {
		logService.logInfo(getMicroserviceDefinition().getUuid(),
					 "Request received by " + getMicroserviceDefinition().getUuid());
		IotMessage response = null;
		String correlationId = UUID.randomUUID().toString();
		input.setMessageType(MessageType.REQ);
		input.setCorrelationId(correlationId);
		// The queue is registered before sending, so even an immediate reply finds it.
		BlockingQueue<IotMessage> lockQueue = new ArrayBlockingQueue<>(1);
		lockQueues.put(correlationId, lockQueue);
		sendMessage(input);
		try {
			response = lockQueue.poll(timeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			lockQueues.remove(correlationId);
			logService.logError(getMicroserviceDefinition().getUuid(), e);
		}
		// Removed in every outcome, so a late reply finds no queue and is only logged.
		lockQueues.remove(correlationId);
		if (response != null && response.getMessageType() == MessageType.REF) {
			response = null;
		}
		return response;
	}

	@Override
	public IotMessage request(IotMessage input) {
		return request(input, DEFAULT_REQ_TIMEOUT);
	}

	/**
	 * Sends a PNG request to destination + ".in" and returns true only if a reply arrives within
	 * the default timeout and its value equals PING_OK, ignoring case.
	 */
	@Override
	public boolean pingService(String destination) {
		boolean result = false;
		IotMessage pngMessage = new IotMessage();
		pngMessage.setFrom(getMicroserviceDefinition().getUuid());
		pngMessage.setRoutingKey(destination + ".in");
		pngMessage.setPayload(new PayloadObject(PayloadType.PNG, ""));

		IotMessage pngResponse = request(pngMessage);
		if (pngResponse != null && pngResponse.getPayload().getValue().equalsIgnoreCase(PING_OK)) {
			logService.logInfo(getMicroserviceDefinition().getUuid(), "Service " + destination + " successful pinged");
			result = true;
		} else {
			logService.logInfo(getMicroserviceDefinition().getUuid(), "Service " + destination + " not pinged");
		}

		return result;
	}

	@Override
	public void manageUndeliveredMessage(IotMessage undeliveredMessage) {
		if (undeliveredMessage.getPayload().getType().equals(PayloadType.LOG)) {
			logService.sysOut(getMicroserviceDefinition().getUuid(),
					"Undelivered message from " + undeliveredMessage.getFrom() + " with routingKey "
							+ undeliveredMessage.getRoutingKey());
		} else {
			logService.logInfo(getMicroserviceDefinition().getUuid(),
					"Undelivered message from " + undeliveredMessage.getFrom() + " with routingKey "
							+ undeliveredMessage.getRoutingKey());
		}
	}

	/**
	 * The reply copies the request's correlation ID so it lands in the requester's waiting queue.
	 */
	protected IotMessage buildPingResponse(IotMessage requestMessage) {
		IotMessage pingResponse = new IotMessage();
		pingResponse.setFrom(getMicroserviceDefinition().getUuid());
		PayloadObject payload = new PayloadObject();
		payload.setType(PayloadType.PNG);
		payload.setValue(PING_OK);
		pingResponse.setPayload(payload);
		pingResponse.setMessageType(MessageType.RES);
		pingResponse.setCorrelationId(requestMessage.getCorrelationId());
		return pingResponse;
	}

	/**
	 * Sends only a REF response, or a response to a REQ that carries a correlation ID. It is
	 * addressed to the sender's inbound queue and marked RES unless it is a REF. For example, a
	 * REQ from "svcA" with cId X yields a RES routed to "svcA.in" with cId X.
	 */
	public void sendResponse(IotMessage input, IotMessage response) {
		if (response != null && (response.getMessageType() == MessageType.REF
				|| (input.getCorrelationId() != null && input.getMessageType() == MessageType.REQ))) {
			response.setFrom(getMicroserviceDefinition().getUuid());
			response.setRoutingKey(input.getFrom() + ".in");
			if (response.getMessageType() != MessageType.REF)
				response.setMessageType(MessageType.RES);
			if (input.getCorrelationId() != null) {
				response.setCorrelationId(input.getCorrelationId());
			}
			sendMessage(response);
		}
	}

	/**
	 * These logging helpers forward to the log service together with this service's definition.
	 */
	@Override
	public void logDebug(String message) {
		logService.logDebug(getMicroserviceDefinition(), message);
	}

	@Override
	public void logWarning(String message) {
		logService.logWarning(getMicroserviceDefinition(), message);
	}

	@Override
	public void logInfo(String message) {
		logService.logInfo(getMicroserviceDefinition(), message);
	}
	
	@Override
	public void logError(String message) {
		logService.logError(getMicroserviceDefinition(), message);
	}

	public void logError(Throwable exception) {
		logService.logError(getMicroserviceDefinition(), exception);
	}
}
