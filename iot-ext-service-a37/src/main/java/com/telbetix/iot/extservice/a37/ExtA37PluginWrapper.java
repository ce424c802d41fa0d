/*
 * Bridges an A37 plugin connector and a message-based microservice bus, running each way between
 * them. init reads service URLs from the definition, starts registration and the event queue
 * service, then startWrapper starts a thread that polls every five seconds for the remote
 * configuration, initializes the plugin with it and registers this object as the plugin's event
 * listener. Plugin events become EVT messages sent through the output dispatcher; unsent ones go
 * to the queue service. Bus input arrives through invoke: RES/REF replies carrying a correlation
 * id wake callers blocked in request through the static lockQueues map, REF payloads are queued
 * again, and ping, FUN and MAP requests are answered with sendResponse.
 */
package com.telbetix.iot.extservice.a37;

import Telbetix.smeui.iotspi.datastructure.interfaces.SezInterface;
import Telbetix.smeui.iotspi.datastructure.interfaces.SubInterface;
import Telbetix.smeui.iotspi.datastructure.iotconnector.IoTConnectorConf;
import Telbetix.smeui.iotspi.datastructure.iotconnector.IoTConnectorInput;
import Telbetix.smeui.iotspi.datastructure.iotconnector.IoTConnectorResponse;
import Telbetix.smeui.iotspi.interaction.SPIIoTEvent;
import Telbetix.smeui.iotspi.interaction.interfaces.SPIIoTConnectorInterface;
import Telbetix.smeui.iotspi.interaction.interfaces.SPIIoTEventInterface;
import Telbetix.smeui.iotspi.interaction.interfaces.SPIIoTEventListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telbetix.iot.extservice.a37.http.ConfigReader;
import com.telbetix.iot.extservice.a37.http.PluginHttpDispatcher;
import com.telbetix.iot.extservice.a37.queue.EventQueueService;
import com.telbetix.iot.models.config.ConfigType;
import com.telbetix.iot.models.config.IotMicroserviceConfig;
import com.telbetix.iot.models.config.Sez;
import com.telbetix.iot.models.config.Sub;
import com.telbetix.iot.models.config.SubConf;
import com.telbetix.iot.models.config.SubMessage;
import com.telbetix.iot.models.iotpsi.IotspiSezConfImpl;
import com.telbetix.iot.models.iotpsi.IotspiSezImpl;
import com.telbetix.iot.models.iotpsi.IotspiSubConfImpl;
import com.telbetix.iot.models.iotpsi.IotspiSubImpl;
import com.telbetix.iot.models.iotpsi.IotspiSubMessageImpl;
import com.telbetix.iot.models.log.LogService;
import com.telbetix.iot.models.message.IotMessage;
import com.telbetix.iot.models.message.MessageType;
import com.telbetix.iot.models.message.PayloadObject;
import com.telbetix.iot.models.message.PayloadType;
import com.telbetix.iot.models.microservice.InvokeException;
import com.telbetix.iot.models.microservice.IotMicroserviceDef;
import com.telbetix.iot.models.microservice.IotMicroserviceInterface;
import com.telbetix.iot.models.registration.RegistrationThread;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.PostConstruct;
import javax.enterprise.event.Observes;
import javax.inject.Inject;

public class ExtA37PluginWrapper implements SPIIoTEventListener, Serializable, IotMicroserviceInterface {

	private static final long serialVersionUID = 1L;
	/**
	 * Built on first use by getConfiguration; stays null, and is retried on the next call, while
	 * the remote configuration cannot be read.
	 */
	private SezInterface configuration = null;
	
	protected IotMicroserviceDef iotMicroservice;
	
	/**
	 * Static, so all wrapper instances share one event count and start time for the throughput
	 * printout in fieldEventPerformed.
	 */
	private static final AtomicLong counter = new AtomicLong();
	private static long start = 0;

	
	@Inject
	protected SPIIoTConnectorInterface plugin;
	
	@Inject
	protected LogService logService;
	
	@Inject
	protected PluginHttpDispatcher outputDispatcher;
	
	@Inject
	protected ConfigReader configReader;
	
	@Inject
	private RegistrationThread registrationThread;
	
	private EventQueueService queueService;
	
	protected IotMicroserviceConfig config;
	
	/**
	 * Set true by the configuration thread only after plugin.init and addEventListener have run;
	 * initialized() checks it before pinging the plugin.
	 */
	private boolean alive = false;
	
	/**
	 * TTL for plugin events in milliseconds: 10800000 / 1000 / 3600 = 3 hours, against the 30 s
	 * default sendMessage applies.
	 */
	private long A37_EVT_TTL = 10800000;
	private IotMicroserviceDef iotMicroserviceDef;
	private Thread configurationThread = null;
	
	/**
	 * Static map from correlation id to a one-slot queue; request creates and removes each entry,
	 * and invoke only offers replies into it.
	 */
	private static Map<String, BlockingQueue<IotMessage>> lockQueues = null;
	
	@PostConstruct
	public void postConstruct() {
		
		// Created only by the first instance, so later instances share the same map.
		if (lockQueues == null) lockQueues = new ConcurrentHashMap<String, BlockingQueue<IotMessage>>();
		
	}
	
	@Override
	public void init(IotMicroserviceDef iotMicroserviceDef) {
			
		// Must be stored first: the log helpers and registration read it through
		// getMicroserviceDefinition.
		this.iotMicroserviceDef = iotMicroserviceDef;
		
		/** Set the configuration service baseUrl */
		this.configReader.setConfigServiceURL((String)iotMicroserviceDef.getOtherValues().get("iotMicroservice.config.URL"));
		/** Set the gateway service baseUrl */
		this.outputDispatcher.setGatewayUrl((String)iotMicroserviceDef.getOtherValues().get("iotMicroservice.gateway.URL"));
		
		logInfo("Register microservice " + getMicroserviceDefinition().getUuid());
		/**
		 * Start registration thread
		 * */
		this.registrationThread.setMicroserviceDef(getMicroserviceDefinition());	
		// The definition is handed to the registration thread before the wrapper starts, so the
		// service registers even while the plugin waits for configuration.
		this.registrationThread.startRegistrationThread();
	
		/*
		 * Start queue service
		 */
		this.queueService = new EventQueueService();
		this.queueService.init(this);
		
		// Returns at once; plugin initialization continues on the configuration thread.
		startWrapper();
		
	}
	
	public IotMicroserviceDef getMicroserviceDefinition() {
		return iotMicroserviceDef;
	}


	/**
	 * Reads /iot-service-config.properties from the classpath, maps known keys to definition
	 * fields and puts every other key into otherValues, where init later finds the config and
	 * gateway URLs. If load throws IOException the definition is not yet created and null is
	 * returned.
	 */
	public IotMicroserviceDef loadMicroserviceDefinition() {
		
		IotMicroserviceDef iotMicroserviceDef = null;
		
		InputStream propsIs = null;
		Properties props = new Properties();
		
		try {
			
			propsIs = getClass().getResourceAsStream("/iot-service-config.properties");
			
			props.load(propsIs);

			iotMicroserviceDef = new IotMicroserviceDef();
			
			Iterator<Map.Entry<Object, Object>> propsIterator = props.entrySet().iterator();
			Map.Entry<Object, Object> e = null;
			while(propsIterator.hasNext()) {
				e = propsIterator.next();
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
				// Properties iterates in hash order, so the two binding keys may be added in
				// either order.
				case "iotMicroservice.bindingKey1":
					String bindingKey = e.getValue().toString();
					if (bindingKey != null) iotMicroserviceDef.getBindingKeys().add(
							bindingKey);
					break;
				case "iotMicroservice.bindingKey2":
					bindingKey = e.getValue().toString();
					if (bindingKey != null) iotMicroserviceDef.getBindingKeys().add(
							bindingKey);
					break;
				default:
					iotMicroserviceDef.getOtherValues().put(e.getKey().toString(), e.getValue().toString());
					break;
				}
			}
			// Marks the definition as external whatever the file contains.
			iotMicroserviceDef.setExternal(true);
		
		} catch (IOException e) {

			e.printStackTrace();
		} finally {
			try {
				if (propsIs != null) propsIs.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return iotMicroserviceDef;
		
	}
	
	
	public void invoke(IotMessage input) throws InvokeException {

		String correlationId = input.getCorrelationId();
		// Only RES or REF messages with a non-empty correlation id are routed to a waiting
		// request; everything else is treated as new input.
		if (correlationId != null && correlationId.length()>0 && 
				(input.getMessageType() == MessageType.RES || input.getMessageType() == MessageType.REF)) {
			
			BlockingQueue<IotMessage> lockQueue = lockQueues.get(correlationId);
			if (lockQueue != null) {
				// offer does not block; the queue holds one element, so a second reply with the
				// same id is rejected and only logged.
				if (lockQueue.offer(input)) {
					logInfo("Response offered to wait queue " + correlationId 
							+ " from " + input.getFrom());
				} else {
					logInfo("Cannot offer response to wait queue " + correlationId 
							+ " from " + input.getFrom());
				}
			} else {
				logInfo("No waiting queue for response message with correlationId " + correlationId
						+ " from " + input.getFrom());
			}
			
			// The REF payload holds the JSON of the original message, which is decoded and saved
			// for resending, after any waiter has been offered the REF itself.
			if (input.getMessageType() == MessageType.REF) {
				Gson gson = new Gson();	
				IotMessage undeliveredMsg = gson.fromJson(input.getPayload()
								.getValue(), IotMessage.class);
				manageUndeliveredMessage(undeliveredMsg);
			}
		
		} else {
		
			IotMessage response = null;
	
			// A REF with no correlation id gets no waiter; only its inner message is queued again,
			// and response stays null.
			if (input.getMessageType() == MessageType.REF) {
				
				Gson gson = new Gson();	
				IotMessage undeliveredMsg = gson.fromJson(input.getPayload()
								.getValue(), IotMessage.class);
				manageUndeliveredMessage(undeliveredMsg);
				
			} else if (input.getPayload() != null
					&& input.getPayload().getType() == PayloadType.PNG) {
				
				// Ping input
				response = buildPingResponse(input);
			} else {
				
				// Any payload type other than PNG, including a missing payload, goes here;
				// manageInvokeRequest reads the payload type without a null check.
				response = manageInvokeRequest(input);
			}
			
			// sendResponse drops null responses and replies only to REQ messages with a
			// correlation id, or when the response itself is REF.
			sendResponse(input, response);
		
		}
	}
	
	
	/**
	 * Fills in a missing routing key, timestamp and TTL before dispatch. Returns false when the
	 * definition is not ready, when the dispatcher reports failure, or when it throws IOException.
	 */
	public boolean sendMessage(IotMessage msg) {

		boolean result = false;

		if (getMicroserviceDefinition().isReady()) {

			if (msg.getRoutingKey() == null)
				msg.setRoutingKey(getMicroserviceDefinition().getRoutingKey());
			if (msg.getTimestamp() == null)
				msg.setTimestamp(new Long(System.currentTimeMillis()));
			// Default TTL 30000 ms, i.e. 30 seconds.
			if (msg.getTTL() == null)
				msg.setTTL(new Long(30000));

			String logMsg = "Sending message from " + msg.getFrom()
					+ " with routing path " + msg.getRoutingKey();
			if (msg.getCorrelationId() != null)
				logMsg += " with cId " + msg.getCorrelationId();
			logInfo(logMsg);

			try {
				if (this.outputDispatcher.sendMessage(msg))
				result = true;
			} catch (IOException e) {
				result = false;
			}
		} else {
			logService.sysOut(getMicroserviceDefinition().getUuid(),
					"External microservice not ready. Cannot send message");
		}
		return result;
	}
	
	
	/**
	 * Marks the message as REQ with a fresh random correlation id, then blocks up to timeout ms
	 * for invoke to offer the matching reply. The queue is registered before sending so a fast
	 * reply is not missed. The sendMessage result is not checked, so a send that fails returns
	 * null only after the timeout. A REF reply is turned into null, as is a timeout.
	 */
	@Override
	public IotMessage request(IotMessage input, long timeout) {

		logInfo("Request received by " + getMicroserviceDefinition().getUuid());
		
		IotMessage response = null;
		
		String correlationId = UUID.randomUUID().toString();
		
		input.setMessageType(MessageType.REQ);
		input.setCorrelationId(correlationId);
		
		BlockingQueue<IotMessage> lockQueue = new ArrayBlockingQueue<IotMessage>(1);
		lockQueues.put(correlationId, lockQueue);
		
		sendMessage(input);
		
		try {
			response = lockQueue.poll(timeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
			// The entry is removed again just below; removing a missing key does nothing.
			lockQueues.remove(correlationId);
		}
		
		lockQueues.remove(correlationId);
		
		if (response != null && response.getMessageType() == MessageType.REF)
			response = null;
		
		return response;

	}

	public IotMessage request(IotMessage input) {
		
		// Default wait of 20000 ms, i.e. 20 seconds.
		return request(input, 20000);
		
	}

	
	/**
	 * Sends an empty PNG request to destination + ".in", e.g. "svcB" gives routing key "svcB.in",
	 * and reports success only when the reply payload is "1" in any case.
	 */
	@Override
	public boolean pingService(String destination) {

		boolean result = false;

		// Prepare message
		IotMessage pngMessage = new IotMessage();
		pngMessage.setFrom(getMicroserviceDefinition().getUuid());
		pngMessage.setRoutingKey(destination + ".in");
		pngMessage.setPayload(new PayloadObject(PayloadType.PNG, ""));

		// Request
		IotMessage pngResponse = request(pngMessage);
		if (pngResponse != null
				&& pngResponse.getPayload().getValue().equalsIgnoreCase("1")) {
			logInfo("Service " + destination + " successful pinged");
			result = true;
		} else {
			logInfo("Service " + destination + " not pinged");
		}

		return result;

	}
	
	

	/**
	 * Returns the reply to the sender's input queue: for input from "svcA" with REQ and
	 * correlation id "c1", the response goes to "svcA.in" as RES carrying "c1". A REF response
	 * keeps its type.
	 */
	public void sendResponse(IotMessage input, IotMessage response) {
		
		if (response != null && (response.getMessageType() == MessageType.REF
				|| (input.getCorrelationId() != null && input.getMessageType() == MessageType.REQ))) {
				
				
				response.setFrom(getMicroserviceDefinition().getUuid());
				response.setRoutingKey(input.getFrom() + ".in");
				
				if (response.getMessageType() != MessageType.REF)
					response.setMessageType(MessageType.RES);
				
				if (input.getCorrelationId() != null)
					response.setCorrelationId(input.getCorrelationId());
				
				sendMessage(response);
		}
	}
	
	
	
	
	/**
	 * Logging helpers tag every entry with the current microservice definition.
	 */
	public void logDebug(String message) {
		logService.logDebug(getMicroserviceDefinition(), message);
	}

	public void logWarning(String message) {
		logService.logWarning(getMicroserviceDefinition(), message);
	}

	public void logInfo(String message) {
		logService.logInfo(getMicroserviceDefinition(), message);
	}

	public void logError(String message) {
		logService.logError(getMicroserviceDefinition(), message);
	}

	public void logError(Throwable exception) {
		logService.logError(getMicroserviceDefinition(), exception);
	}
	
	/**
	 * Receives plugin events, both as registered listener and as a CDI observer. Each event is
	 * serialized to JSON as an EVT payload from its source sub and routed to "<uuid>.a37". Always
	 * returns an empty string.
	 */
	@Override
	public String fieldEventPerformed(@Observes SPIIoTEventInterface aEvent) {

	
		// The start time is taken on the first event and again after each reset of the counter.
		if (counter.get() == 0) start = System.currentTimeMillis();
		logInfo("A37 event received by " + getMicroserviceDefinition().getUuid() 
				+ " A37 Wrapper");
		
		IotMessage iotMessage = new IotMessage();
		iotMessage.setFrom(aEvent.getSourceSubId());
		
		PayloadObject payload = new PayloadObject();
		payload.setType(PayloadType.EVT);
		payload.setValue(new Gson().toJson(aEvent));
		iotMessage.setPayload(payload);
		
		iotMessage.setTTL(A37_EVT_TTL);
		iotMessage.setRoutingKey(getMicroserviceDefinition().getUuid() + ".a37");
		
		// Every 1000 events the rate is printed and counting restarts: 1000 events over 4 s prints
		// 1000 / 4.0 = 250.
		if (counter.incrementAndGet() == 1000) {
			long stop = System.currentTimeMillis();
			double seconds = (stop-start)/1000.0;
			System.out.println("A37 evt ratio for " 
						+ getMicroserviceDefinition().getUuid() 
						+": " + 1000.0/seconds);
			counter.set(0);
		}
		
	    boolean messageSent = sendMessage(iotMessage);
	    
	    if (!messageSent) {
	    	logService.logWarning(getMicroserviceDefinition().getUuid(), 
	    			"Queue unsent event");
	    	// Failed sends are kept by the queue service instead of being lost.
	    	queueService.saveMessage(iotMessage);
	    }
	    
		return "";
	};

	@Override
	public void manageUndeliveredMessage(IotMessage undeliveredMessage) {
		System.out.println("Requeue undelivered event");
		// Also called from invoke for messages extracted from REF payloads.
		queueService.saveMessage(undeliveredMessage);
	}

	/**
	 * Chooses the reply by payload type: TXT and EVT give null so no reply is sent, FUN and MAP
	 * are delegated, and any other type gets an empty message. Expects a non-null payload.
	 */
	@Override
	public IotMessage manageInvokeRequest(IotMessage input)
			throws InvokeException {
		
		IotMessage response = null;
		
		switch (input.getPayload().getType()) {
		
		case TXT:
			// Nothing to do
			break;
		
		case EVT:
			// Through fieldEventPerformed arrive events from internal A37 listener
			break;
		
		case FUN:
			response = manageFunRequest(input);
			break;
			
		case MAP:
			// Map with response
			response = manageMapRequest(input);
			break;

		default:
			response = new IotMessage();
			break;
		}
		
		return response;
		
	}
	
	
	/**
	 * Builds a test event for the first sub of the plugin, using each conf row's Name and DftVal,
	 * with the value "*BLANKS" in any case replaced by an empty string, and passes it to
	 * fieldEventPerformed as if the plugin had raised it.
	 */
	public void simulateFire() {
		SubInterface sub = this.plugin.getSubList().get(0);
		if (sub != null) {
			ArrayList<Hashtable<String, String>> confTable = sub.getConf().getConfTable();
			SPIIoTEvent evtField = new SPIIoTEvent(sub.getId());
			Iterator<Hashtable<String, String>> confTableIterator = confTable.iterator();
			while (confTableIterator.hasNext()) {
				Hashtable<String, String> varRow = confTableIterator.next();
				String varName = varRow.get("Name");
				String varValue = varRow.get("DftVal");
				if (varValue.equalsIgnoreCase("*BLANKS")) varValue = "";
				evtField.setData(varName, varValue);
			}
			fieldEventPerformed(evtField);
		}
	}
	
	/**
	 * Decodes the payload as a JSON string map, calls the plugin with it, and returns the
	 * connector output as a JSON MAP payload. With a null or empty payload the plugin is not
	 * called and the payload value becomes Gson's "null".
	 */
	private IotMessage manageMapRequest(IotMessage input) throws InvokeException {
		
		IotMessage response = new IotMessage();
		
		/** Management of Function or Map requests */
		
		
		
		IoTConnectorInput connInput = null;
		
		String mapAsJson = input.getPayload()
				.getValue();
		if (mapAsJson != null
				&& mapAsJson.length() > 0) {
			Type typeOfHashMap = new TypeToken<Map<String, String>>() {
			}.getType();
			Map<String, String> map = new Gson()
					.fromJson(
							mapAsJson,
							typeOfHashMap);
			connInput = createConnectorInput(map);
		} 
		
		
		IoTConnectorResponse connOutput = null;
		
		if (connInput != null)
			connOutput = this.plugin
					.invoke(connInput);
		
		Map<String, String> connResponse = null;
		
		if (connOutput != null) {
			connResponse =  manageConnectorResponse(connOutput);
		}
		
		
 		PayloadObject responsePayload = new PayloadObject(PayloadType.MAP, new Gson().toJson(connResponse));

 		response.setPayload(responsePayload);
 		
 		return response;

	}
	
	/**
	 * Only the value "PLUGIN.CONFIG" is answered, with the remote configuration as JSON in a TXT
	 * payload; any other value returns a message with no payload.
	 */
	private IotMessage manageFunRequest(IotMessage input) throws InvokeException {
		
		IotMessage response = new IotMessage();
		
		/** Management of Function or Map requests */
		
		switch (input.getPayload().getValue()) {
		
		case "PLUGIN.CONFIG":
			
 		PayloadObject responsePayload = new PayloadObject(PayloadType.TXT, new Gson().toJson(getConfig()));
 		response.setPayload(responsePayload);
			break;

		default:
			break;
		}

 		return response;

	}
	
	
	private IoTConnectorInput createConnectorInput(Map<String, String> map) {
		
		IoTConnectorInput connInput = new IoTConnectorInput();

		// The connector input is always tagged with this microservice's UUID as its sub id.
		connInput.setSubId(getMicroserviceDefinition().getUuid());
		
		Iterator<String> keyIterator = map.keySet().iterator();
	
		String key = null;
		String value = null;
		
		while (keyIterator.hasNext()) {
			key = keyIterator.next();
			value = map.get(key);
			connInput.addData(key, value);
		}
		
		return connInput;
		
		
	}
	
	
	/**
	 * Copies every key of the connector response into a Hashtable; Hashtable rejects null values,
	 * so a key whose getData returns null makes put throw.
	 */
	private Map<String, String> manageConnectorResponse(IoTConnectorResponse connResponse) {
		
		Map<String, String> responseMap = new Hashtable<String, String>();
		
		Enumeration<String> keys = connResponse.getKeys();
		while (keys.hasMoreElements()) {

			String key = keys.nextElement();
			String value = connResponse.getData(key);
			responseMap.put(key, value);
			
		}
		
		return responseMap;
		
	}
	
	@Override
	public void destroy() {
		
		// The queue stops before the plugin is unplugged, then the service deregisters; only
		// IOException from these last steps is swallowed.
		this.queueService.stopService();
		stopWrapper();
		logInfo("Unregister microservice " + getMicroserviceDefinition().getUuid());
		/**
		 * Stop registration thread
		 * */
		try {
			this.registrationThread.stopRegistrationThread();
			this.outputDispatcher.unregisterMicroservice(getMicroserviceDefinition());
			
		} catch (IOException e) {
			// Ignored
		}
		
		
	}
	
	
	/**
	 * The payload starts as "1" and is then set from the plugin's own ping, so a reply of "0"
	 * means the service is up but its plugin is not.
	 */
	protected IotMessage buildPingResponse(IotMessage input) {

		IotMessage response = new IotMessage();
		response.setFrom(getMicroserviceDefinition().getUuid());
		
		PayloadObject payload = new PayloadObject();
		payload.setType(PayloadType.PNG);
		payload.setValue("1");
		response.setPayload(payload);
		response.setMessageType(MessageType.RES);
		
		response.setCorrelationId(input.getCorrelationId());
		
		if (this.plugin.ping()) {
			response.getPayload().setValue("1");
		} else {
			response.getPayload().setValue("0");
		}
		
		return response;
		
	}
	
	/**
	 * With a plugin present, starts the configuration thread; without one, marks the wrapper not
	 * alive and returns.
	 */
	public void startWrapper() {
		logInfo("Starting A37 wrapper for section " + getMicroserviceDefinition().getUuid());

	        if (this.plugin != null) {
	        	
	        	// Wait for the configuration, then initialize the plugin
	        	Runnable confThread = new Runnable() {
		        	
		            @Override
		            public void run() {
		                
		            	while (true) {
		            		

			        		// Each call while null triggers a fresh remote read through
			        		// getConfiguration.
			        		if (getConfiguration() != null) {

			        			IoTConnectorConf connectorConf = new IoTConnectorConf();
			        			for (String key : getConfiguration().getConf().getKeys()) 
			        				connectorConf.addData(key, getConfiguration().getConf().getValue(key));
			        			
			        			Iterator<String> subTableIterator = getConfiguration().getSubTable().keySet().iterator();
			        			while (subTableIterator.hasNext()) {
			        				connectorConf.addSub(getConfiguration().getSubTable().get(subTableIterator.next()));
			        			}
			        			
			        			plugin.init(getConfiguration(), connectorConf);
			        			// Registers the wrapper so plugin events reach
			        			// fieldEventPerformed.
			        			plugin.addEventListener(ExtA37PluginWrapper.this);
			        			alive = true;
			        			break;
			        			
				        	} 
				        	
		        		try {
		        			synchronized (this) {
		        				// Nothing notifies this monitor (the Runnable itself), so this
		        				// acts as a 5 s pause that ends early only on interrupt.
		        				this.wait(5000);
		        			}
						} catch (InterruptedException e) {
							// stopWrapper: stop waiting for the configuration
							break;
						}
		        			
		            	}
		            }
		        };
		        this.configurationThread = new Thread(confThread);
		        this.configurationThread.start();
	        
	        } else {
	        	
	        logInfo("A37 plugin external instance not connected");

	        	this.alive = false;
	        }
	        
	}

	/**
	 * Interrupts the configuration thread, ending its wait loop, then unplugs the plugin. Relies
	 * on startWrapper having created the thread whenever plugin is non-null.
	 */
	public void stopWrapper() {

		logInfo("Stopping A37 wrapper for section " + getMicroserviceDefinition().getUuid());
			
			if (this.plugin != null) {
			
				this.configurationThread.interrupt();
				this.plugin.unplug();
			
		}
			
			this.alive = false;
		
	}

	/**
	 * True only after the configuration thread has initialized the plugin and the plugin answers
	 * its ping.
	 */
	public boolean initialized() {

		boolean result = false;
		
		if (alive) {

		result = plugin.ping();
		
		}
		
			return result;
	}

	public SezInterface getConfiguration() {
		if (this.configuration==null) this.configuration = readConfiguration();
		return this.configuration;
	}
	
	/**
	 * Copies the remote A37 configuration into the SPI model: section fields, its property table,
	 * and every sub with its message and conf tables under the same key. Returns null when no
	 * configuration could be read.
	 */
	private SezInterface readConfiguration() {

		logInfo("Read configuration for section " + getMicroserviceDefinition().getUuid());
		
		IotspiSezImpl iotspiSez = null;
		
		/**
		 * Read remote configuration
		 * */
		IotMicroserviceConfig config = getConfig();
		
		if (config != null) {
		
			Sez sez = config.getSez();

			iotspiSez = new IotspiSezImpl();
			iotspiSez.setId(sez.getId());
			iotspiSez.setName(sez.getName());
			iotspiSez.setPgm(sez.getPgm());
			iotspiSez.setTogg(sez.getTOgg());
			iotspiSez.setPluginClass(sez.getPluginClass());
			iotspiSez.setType(sez.getType());
			iotspiSez.setUUID(getMicroserviceDefinition().getUuid());
			iotspiSez.setLogger(this.logService);
			
			// Create conf
			IotspiSezConfImpl iotspiSezConf = new IotspiSezConfImpl();
			Iterator<String> sezConfIterator = sez.getConf().getPropertyTable()
					.keySet().iterator();
			while (sezConfIterator.hasNext()) {
				String key = sezConfIterator.next();
				String value = sez.getConf().getPropertyTable()
						.get(key);
				iotspiSezConf.addValue(key, value);
			}
			iotspiSez.setConf(iotspiSezConf);

			// Create sub table
			Iterator<String> subIterator = sez.getSubTable().keySet().iterator();
			while (subIterator.hasNext()) {
				String subKey = subIterator.next();
				Sub sub = sez.getSubTable().get(subKey);

				IotspiSubImpl iotspiSub = new IotspiSubImpl();
				iotspiSub.setId(sub.getId());
				iotspiSub.setName(sub.getName());
				
				// Create sub message
				SubMessage message = sub.getMessage();
				IotspiSubMessageImpl iotspiMessage = new IotspiSubMessageImpl();
				iotspiMessage.setConfTable(message.getConfTable());
				iotspiSub.setSubMessage(iotspiMessage);
				
				// Create sub conf
				SubConf subConf = sub.getConf();
				IotspiSubConfImpl iotspiSubConf = new IotspiSubConfImpl();
				iotspiSubConf.setConfTable(subConf.getConfTable());
				iotspiSub.setSubConf(iotspiSubConf);
				
				iotspiSez.getSubTable().put(subKey, iotspiSub);

			}
		}
		return iotspiSez;
	}
	
	/**
	 * Caches the first non-null configuration; a null result is fetched again on the next call.
	 */
	private IotMicroserviceConfig getConfig() {
		
		if (this.config == null) {
			this.config = configReader.getConfig(ConfigType.A37, getMicroserviceDefinition().getUuid());
		}
		
		return this.config;
		
	}

	public SPIIoTConnectorInterface getPlugin() {
		return this.plugin;
	}


}
