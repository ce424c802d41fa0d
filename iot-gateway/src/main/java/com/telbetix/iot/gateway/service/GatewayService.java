/*
 * The gateway microservice answers invoke requests by payload type, registers itself with the
 * microservice manager at init, and keeps traffic statistics. manageInvokeRequest routes FUN
 * requests to provider name, service lists, statistics snapshots or the RabbitMQ queue listing,
 * and MAP requests to queue checks, purges, deletions and plugin destruction. Incoming and error
 * counters live in this object behind synchronized methods. Consumed, outgoing and A37 counters
 * are fetched over HTTP from the dispatcher and listener, and the queue peak comes from parsing
 * the RabbitMQ queue list. addStatisticsMap stores samples in a map keyed by timestamp string, and
 * getStatistics returns that same map with a current sample added.
 */
package com.telbetix.iot.gateway.service;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telbetix.iot.commons.message.MessageUtilities;
import com.telbetix.iot.commons.microprofile.IotMicroprofileHelper;
import com.telbetix.iot.commons.microservice.impl.IotMicroserviceImpl;
import com.telbetix.iot.commons.propertiesUtils.UrlPropertiesConfig;
import com.telbetix.iot.commons.queue.HttpQueueInterface;
import com.telbetix.iot.commons.queue.QueueManager;
import com.telbetix.iot.commons.statistics.StatisticBean;
import com.telbetix.iot.gateway.manager.MicroserviceManager;
import com.telbetix.iot.gateway.messageDispatcher.MessageHttpDispatcher;
import com.telbetix.iot.models.message.IotMessage;
import com.telbetix.iot.models.message.PayloadObject;
import com.telbetix.iot.models.message.PayloadType;
import com.telbetix.iot.models.microservice.IotMicroserviceDef;
import com.telbetix.iot.models.microservice.IotMicroserviceInterface;
import com.telbetix.iot.models.rabbitmq.RabbitMQJsonQueue;

import java.io.IOException;
import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

import org.eclipse.microprofile.config.Config;

public class GatewayService extends IotMicroserviceImpl implements IotMicroserviceInterface {

	@Inject
	QueueManager queueManager;

	@Inject
	MicroserviceManager microserviceManager;

	/**
	 * incomingEvent and errorEvent are read, incremented and reset only through synchronized
	 * methods, so they share this object's lock.
	 */
	private long incomingEvent = 0L;
	private long errorEvent = 0L;
	/**
	 * Holds the highest ready plus unacknowledged total seen since the last clearQueueCount, not
	 * the current queue depth.
	 */
	private long queueCount = 0L;
	
	/**
	 * Created in init, so clearStatisticsMap, addStatisticsMap and getStatistics need init to have
	 * run first.
	 */
	private Map<String,StatisticBean> mapStatistics;
	/**
	 * Cached sample time: getNewTime replaces it, while getTime only creates it when it is still
	 * null.
	 */
	private Timestamp time;
	
	@Inject
	private UrlPropertiesConfig urlPropertiesConfig;
	
	@Inject HttpQueueInterface httpQueue;
	
	@Inject
	Config config;
	
	@Inject
	private MessageHttpDispatcher messageDispatcher;

	@Override
	public void init(IotMicroserviceDef microserviceDef) {
		// Runs first so that getMicroserviceDefinition returns the definition passed in before it
		// is registered.
		super.init(microserviceDef);
		// Code for init the microservice
		mapStatistics = new ConcurrentHashMap<>();
		
		try {
			// If registration throws, the exception is logged and setReady(true) is skipped, so
			// the service is not marked ready.
			microserviceManager.registerMicroservice(getMicroserviceDefinition());
			// status = ready
			getMicroserviceDefinition().setReady(true);
		} catch (Exception e) {
			logError(e);
		}

	}
	
	public IotMessage manageInvokeRequest(IotMessage requestMsg) {

		PayloadObject payload = requestMsg.getPayload();
		IotMessage response = null;

		// An unrecognised type falls to default and returns an empty IotMessage; a null payload or
		// type throws NullPointerException here.
		switch (payload.getType()) {
		case TXT:
			response = manageTxtRequest(requestMsg);
			break;
		case FUN:
			response = manageFunRequest(requestMsg);
			break;
		case EVT:
			response = manageEvtRequest(requestMsg);
			break;
		case MAP:
			response = manageMapRequest(requestMsg);
			break;
		default:
			response = new IotMessage();
		}

		return response;

	}

	/**
	 * Manage Text request for this microservice
	 */
	private IotMessage manageTxtRequest(IotMessage requestMsg) {
		IotMessage response = new IotMessage();

		return response;
	}

	/**
	 * Manage Fun request for this microservice
	 */
	private IotMessage manageFunRequest(IotMessage requestMsg) {
		IotMessage response = new IotMessage();

		// An unknown function name returns a message with no payload; a null value throws
		// NullPointerException in the string switch.
		switch (requestMsg.getPayload().getValue()) {
		case "PROVIDER.NAME":
			PayloadObject responsePayload = new PayloadObject(PayloadType.TXT, getProviderName());
			response.setPayload(responsePayload);
			break;

		case "SERVICE.LIST":
			Map<String, IotMicroserviceDef> registeredServices = microserviceManager.getMicroservicesMap();
			responsePayload = new PayloadObject(PayloadType.MAP, new Gson().toJson(registeredServices));
			response.setPayload(responsePayload);
			break;

		case "A37.LIST":
			Map<String, IotMicroserviceDef> a37services = new HashMap<>();
			for (Map.Entry<String, IotMicroserviceDef> service : microserviceManager.getMicroservicesMap().entrySet()) {
				// Only services whose A37 flag equals "1" are copied, re-keyed by their UUID; a
				// null flag throws here.
				if (service.getValue().getA37Plugin().equals("1")) {
					a37services.put(service.getValue().getUuid(), service.getValue());
				}
			}
			responsePayload = new PayloadObject(PayloadType.MAP, new Gson().toJson(a37services));
			response.setPayload(responsePayload);
			break;

		case "STATISTICS":
			// getStatistics writes a current sample into the shared statistics map, so this
			// request also changes stored state.
			responsePayload = new PayloadObject(PayloadType.MAP, new Gson().toJson(getStatistics()));
			response.setPayload(responsePayload);
			break;

		case "STATISTICS.NOW":
			responsePayload = new PayloadObject(PayloadType.MAP, new Gson().toJson(getStatisticsNow()));
			response.setPayload(responsePayload);
			break;

		case "RABBITMQ.QUEUES":
			responsePayload = new PayloadObject(PayloadType.TXT, queuesList());
			response.setPayload(responsePayload);
			break;

		default:

		}

		return response;
	}

	/**
	 * Manage Event request for this microservice
	 */
	private IotMessage manageEvtRequest(IotMessage requestMsg) {
		IotMessage response = new IotMessage();

		return response;
	}

	/**
	 * Manage Map request for this microservice
	 */
	private IotMessage manageMapRequest(IotMessage requestMsg) {
		IotMessage response = new IotMessage();
		PayloadObject responsePayload;

		String mapAsJson = requestMsg.getPayload().getValue();

		Map<String, String> map = new HashMap<>();

		// A null or empty payload leaves the map empty, so none of the keys below match and the
		// reply carries no payload.
		if ((mapAsJson != null) && (mapAsJson.length() > 0)) {
			Type typeOfHashMap = new TypeToken<Map<String, String>>() {
			}.getType();
			map = new Gson().fromJson(mapAsJson, typeOfHashMap);
		}

		// The keys are checked independently in this order, and each match overwrites the payload.
		// For example, {"IOT.QUUSED":"q1","IOT.PURQUE":"q1"} first sets "0" or "1", then purges q1
		// and replies with the JSON string "ok".
		if (map.get("IOT.QUUSED") != null) {
			String queue = map.get("IOT.QUUSED");

			// A queue counts as used when its name is a key of the registered microservices map.
			IotMicroserviceDef service = microserviceManager.getMicroservicesMap().get(queue);

			responsePayload = null;

			String used = "";

			if (service == null) {
				used = "0";
			} else
				used = "1";

			responsePayload = new PayloadObject(PayloadType.TXT, used);
			response.setPayload(responsePayload);

		}

		if (map.get("IOT.PURQUE") != null) {
			try {
				queueManager.purgeQueue(map.get("IOT.PURQUE"));
			} catch (IOException e) {
				logError(e);
				// On failure, later keys are not processed, but actions from earlier keys have
				// already taken effect.
				return MessageUtilities.buildErrorMessage(getMicroserviceDefinition().getUuid(), e.toString(), requestMsg);
			}

			// Gson.toJson("ok") yields the quoted text "ok" with its quotes, unlike the bare OK
			// sent for DESTROY.PLUGIN.
			responsePayload = new PayloadObject(PayloadType.TXT, new Gson().toJson("ok"));
			response.setPayload(responsePayload);
		}

		if (map.get("IOT.DELQUE") != null) {
			try {
				queueManager.removeQueue(map.get("IOT.DELQUE"));
			} catch (IOException e) {
				logError(e);
				return MessageUtilities.buildErrorMessage(getMicroserviceDefinition().getUuid(), e.toString(), requestMsg);
			}

			responsePayload = new PayloadObject(PayloadType.TXT, new Gson().toJson("ok"));
			response.setPayload(responsePayload);
		}

		if (map.get("DESTROY.PLUGIN") != null) {
			// The reply is the bare OK once destroyMicroservice returns, with no check of its
			// outcome.
			messageDispatcher.destroyMicroservice(microserviceManager.getMicroservice(map.get("DESTROY.PLUGIN")), requestMsg);
			responsePayload = new PayloadObject(PayloadType.TXT, "OK");
			response.setPayload(responsePayload);
		}

		return response;
	}

	/**
	 * Clear incoming event, returning the events cleared
	 */
	public synchronized long clearIncomingEvent() {
		// Reading and resetting under the same lock means no increment can land between the read
		// and the reset and be lost.
		long cleared = incomingEvent;
		incomingEvent = 0;
		return cleared;
	}

	/**
	 * Add incoming event
	 */
	public synchronized void addIncomingEvent() {
		incomingEvent += 1;
	}

	/**
	 * Get incoming event
	 */
	public synchronized long getIncomingEvent() {
		return this.incomingEvent;
	}

	/**
	 * Clear error event, returning the events cleared
	 */
	public synchronized long clearErrorEvent() {
		long cleared = errorEvent;
		errorEvent = 0;
		return cleared;
	}

	/**
	 * Add error event
	 */
	public synchronized void addErrorEvent() {
		errorEvent += 1;
	}

	/**
	 * Get error event
	 */
	public synchronized long getErrorEvent() {
		return this.errorEvent;
	}
	
	/**
	 * Clear map statistics
	 */
	public void clearStatisticsMap() {
		mapStatistics.clear();
	}
	
	public Timestamp getNewTime() {
		// Replaces the cached time, so later getTime calls and statistics keys use this instant.
		time = new Timestamp(System.currentTimeMillis());
		return this.time;
	}
	
	/**
	 * Get timestamp
	 */
	public Timestamp getTime() {
		// Lazily creates the time on first use; after that it stays fixed until getNewTime is
		// called.
		if (time == null) return getNewTime();
		return this.time;
	}
	
	/**
	 * Clear queue count
	 */
	public void clearQueueCount() {
		// Starts a new peak window, so the next setQueueCount records the current total.
		queueCount = 0L;
	}
	
	/**
	 * Update the peak message count of the dispatcher queue
	 */
	public void setQueueCount() {
		
		Properties properties = new Properties();
		
		// Reads the dispatcher's configuration to learn its UUID, which is used as the RabbitMQ
		// queue name.
		properties.putAll(IotMicroprofileHelper.getConfig(config, "iot-a37-dispatcher", true).getProperties());
		
		String queue = properties.getProperty("iotMicroservice.UUID");
		
		// queueInfo returns null when no queue has that name, and the peak is then left unchanged.
		RabbitMQJsonQueue queueBean = queueInfo(queue);

		if (queueBean != null) {
			// Example: 5 ready plus 3 unacknowledged gives 8; with a stored peak of 6, queueCount
			// becomes 8, but with a peak of 10 it stays 10.
			int total = queueBean.messages_ready + queueBean.messages_unacknowledged;
			if (total > queueCount) queueCount = total;
		}
	}
	
	/**
	 * Get queue count
	 */
	public long getQueueCount() {
		return this.queueCount;
	}
	
	/**
	 * Get consumed message from dispatcher
	 */
	public long getConsumed(boolean clear) {
		// A new client is built on every call and closed in finally; the clear flag only selects
		// the /1 or /0 path suffix.
		Client client = ClientBuilder.newClient();
		WebTarget webTarget = null;
		if (clear) {
			webTarget = client.target(urlPropertiesConfig.getUrlProperties().getDispatcher() + "/api/getcounter/1");	
		} else {
			webTarget = client.target(urlPropertiesConfig.getUrlProperties().getDispatcher() + "/api/getcounter/0");	
		}
		long consumed = 0;
		Response response = null;

		try {
			response = webTarget.request().get();
			consumed = response.readEntity(Long.class);
		} catch (Exception e) {
			// Any failure, such as an unreachable dispatcher or an unreadable body, returns 0,
			// which looks the same as a real zero count.
			return consumed;
		} finally {
			if (response != null) {
				response.close();
			}
			client.close();
		}

		return consumed;
	}

	/**
	 * Get outgoing message from listener
	 */
	public long getOutgoing(boolean clear) {
		Client client = ClientBuilder.newClient();
		WebTarget webTarget = null;
		if (clear) {
			webTarget = client.target(urlPropertiesConfig.getUrlProperties().getListener() + "/api/getcounter/1");	
		} else {
			webTarget = client.target(urlPropertiesConfig.getUrlProperties().getListener() + "/api/getcounter/0");	
		}
		long outgoing = 0;
		Response response = null;

		try {
			response = webTarget.request().get();
			outgoing = response.readEntity(Long.class);
		} catch (Exception e) {
			// As in getConsumed, a failed call to the listener is reported as 0 outgoing messages.
			return outgoing;
		} finally {
			if (response != null) {
				response.close();
			}
			client.close();
		}

		return outgoing;
	}
	
	/**
	 * Get counter of A37 from dispatcher
	 */
	public long getCounterAS(boolean clear) {
		Client client = ClientBuilder.newClient();
		WebTarget webTarget = null;
		
		if (clear) {
			webTarget = client.target(urlPropertiesConfig.getUrlProperties().getDispatcher() + "/api/getcounteras/1");
		} else {
			webTarget = client.target(urlPropertiesConfig.getUrlProperties().getDispatcher() + "/api/getcounteras/0");
		}
		
		long as400Time = 0;
		Response response = null;

		try {
			response = webTarget.request().get();
			as400Time = response.readEntity(Long.class);
		} catch (Exception e) {
			// A failed call is reported as 0, and the finally block still closes the response and
			// client.
			return as400Time;
		} finally {
			if (response != null) {
				response.close();
			}
			client.close();
		}

		return as400Time;
	}
	
	/**
	 * Add a statistics record in map statistics
	 */
	public void addStatisticsMap(String timestamp, long incoming, long consumed, long outgoing, long error, long as400Time, long queueCounter) {
		StatisticBean statBean = new StatisticBean();
		
		// Samples where every value is zero are dropped. For example, (0,0,0,0,0,0) stores
		// nothing, while (0,0,0,1,0,0) stores one record.
		if (incoming > 0L || consumed > 0L || outgoing > 0L || error > 0L || as400Time > 0L || queueCounter > 0L) {
			statBean.setIncoming(incoming);
			statBean.setConsumed(consumed);
			statBean.setOutgoing(outgoing);
			statBean.setError(error);
			statBean.setAs400Time(as400Time);
			statBean.setQueueCounter(queueCounter);
			// A repeated timestamp key replaces the earlier sample.
			mapStatistics.put(timestamp, statBean);
		}
	}
	
	/**
	 * Get current statistics only
	 */
	public Map<String, StatisticBean> getStatisticsNow() {
		// Builds a fresh one-entry map and leaves mapStatistics untouched; it makes three HTTP
		// calls, none of which clear the remote counters.
		Map<String,StatisticBean> mapStatisticsNow = new HashMap<>();
		
		StatisticBean statBean = new StatisticBean();
		statBean.setIncoming(getIncomingEvent());
		statBean.setConsumed(getConsumed(false));
		statBean.setOutgoing(getOutgoing(false));
		statBean.setError(getErrorEvent());
		statBean.setAs400Time(getCounterAS(false));
		statBean.setQueueCounter(getQueueCount());
		mapStatisticsNow.put(getTime().toString(), statBean);
		 
		
		return mapStatisticsNow;
	}	
	
	/**
	 * Get statistics
	 */
	public Map<String, StatisticBean> getStatistics() {
		// The live shared map is returned, not a copy, so callers see and can alter stored
		// samples.
		Map<String,StatisticBean> map = mapStatistics;

		StatisticBean statBean = new StatisticBean();
		
		statBean.setIncoming(getIncomingEvent());
		statBean.setConsumed(getConsumed(false));
		statBean.setOutgoing(getOutgoing(false));
		statBean.setError(getErrorEvent());
		statBean.setAs400Time(getCounterAS(false));
		statBean.setQueueCounter(getQueueCount());
		
		// Because getTime stays fixed until getNewTime, repeated calls overwrite the same entry
		// instead of adding new ones.
		map.put(getTime().toString(), statBean);
		  
		return map;
	}
	
	/**
	 * Get rabbitmq queues info
	 */
	public String queuesList() {
		return httpQueue.httpListQueue();
	}
	
	/**
	 * Get rabbitmq queue info
	 */
	public RabbitMQJsonQueue queueInfo(String queueId) {
		 
		 // Fetches the full queue listing each time and searches it locally.
		 String bean = httpQueue.httpListQueue();
		 
		Gson gson = new Gson();
		Type collectionType = new TypeToken<Collection<RabbitMQJsonQueue>>(){}.getType();
		Collection<RabbitMQJsonQueue> queues = gson.fromJson(bean, collectionType);
		
		for (RabbitMQJsonQueue queue : queues) {
			// Names must match exactly, and the first match is returned.
			if (queue.name.equals(queueId)) {
				return queue;
			}
		}
		return null;
	}
	
	public String getProviderName() {
		// Reads the provider name from the definition's extra values and casts it to String.
		return (String) getMicroserviceDefinition().getOtherValues().get("iotMicroservice.providerName");
	}

	/**
	 * Send a DESTROY action to plugins to close properly their external services
	 */
	public void closeExternalServices() {
		for (Map.Entry<String, IotMicroserviceDef> registeredServices : microserviceManager.getMicroservicesMap().entrySet()) {
			// Only services flagged as external are sent a destroy message.
			if (registeredServices.getValue().isExternal()) {
				IotMessage message = new IotMessage();
				// Each message carries an empty FUN payload; destroyMicroservice receives it as
				// the request the destroy is made for.
				PayloadObject responsePayload = new PayloadObject(PayloadType.FUN, "");
				message.setPayload(responsePayload);
				messageDispatcher.destroyMicroservice(registeredServices.getValue(), message);
			}
		}
	}

}
