/*
 * Bridges a field-side connector plugin to the microservice messaging layer. At construction a
 * plugin bean is selected. init then starts the queue service and startWrapper, which passes the
 * plugin a section configuration built lazily from the config reader and registers this wrapper as
 * the plugin's event listener. Events from the plugin, from CDI observers or from the REST
 * resource go through fieldEventPerformed, which wraps them as JSON messages and falls back to the
 * queue service when sending fails. Invoke requests are routed by payload type: MAP payloads are
 * forwarded to the plugin and FUN payloads are answered locally.
 */
package com.telbetix.iot.service.a37.plugin;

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
import com.telbetix.iot.commons.microservice.impl.IotMicroserviceImpl;
import com.telbetix.iot.models.config.ConfigReaderInterface;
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
import com.telbetix.iot.models.message.IotMessage;
import com.telbetix.iot.models.message.PayloadObject;
import com.telbetix.iot.models.message.PayloadType;
import com.telbetix.iot.models.microservice.InvokeException;
import com.telbetix.iot.models.microservice.IotMicroserviceDef;
import com.telbetix.iot.models.microservice.IotMicroserviceInterface;
import com.telbetix.iot.service.a37.queue.EventQueueService;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.PostConstruct;
import javax.enterprise.event.Observes;
import javax.enterprise.inject.Any;
import javax.enterprise.inject.Default;
import javax.enterprise.inject.Instance;
import javax.enterprise.util.AnnotationLiteral;
import javax.inject.Inject;

public class A37PluginWrapper extends IotMicroserviceImpl implements SPIIoTEventListener, Serializable, IotMicroserviceInterface {

	private static final long serialVersionUID = 1L;

	private SezInterface configuration = null;

	protected IotMicroserviceDef iotMicroservice;
	
    /**
     * Static, so shared by every wrapper instance: counts events toward the next 1000-event rate
     * log, while start holds the time the current batch began.
     */
    private static final AtomicLong counter = new AtomicLong();
    private static long start = 0L;

	/**
	 * Set from the section's External setting in startWrapper; while it is true, no in-process
	 * plugin is used.
	 */
	private boolean externalPlugin = false;
	
	@Inject
	@Any
	protected Instance<SPIIoTConnectorInterface> injectedPlugins;
	
	@Inject
	private EventQueueService queueService;

	@Inject
	private ConfigReaderInterface configReader;

	protected SPIIoTConnectorInterface plugin;
	
	protected IotMicroserviceConfig config;

	/**
	 * Set only by startWrapper and stopWrapper; initialized() needs it true before it pings the
	 * plugin.
	 */
	private boolean alive = false;

	private long A37_EVT_TTL = 10800000L; // 3 hours
	
	@PostConstruct
	public void selectPlugin() {
		if (!externalPlugin) {
			// The anonymous AnnotationLiteral subclass builds a qualifier instance that
			// Instance.select can match at runtime.
			Annotation qualifier = new AnnotationLiteral<A37Plugin>() {
		        private static final long serialVersionUID = 1L;
			};
			Instance<SPIIoTConnectorInterface> instance = injectedPlugins.select(qualifier);
			if (!instance.isUnsatisfied()) {
				this.plugin = instance.get();
			} else {
				qualifier = new AnnotationLiteral<Default>() {
			        private static final long serialVersionUID = 1L;
				};
				instance = injectedPlugins.select(qualifier);
				this.plugin = instance.get();
			}
		}
	}
	
 	public String fieldEventPerformed(@Observes SPIIoTEventInterface aEvent) {
        // A zero counter marks the start of a new 1000-event batch, so that batch's start time is
        // recorded here.
        if(counter.get() == 0L) {
            start = System.currentTimeMillis();
        }
        logService.logInfo(getMicroserviceDefinition().getUuid(), "A37 event received by " + getMicroserviceDefinition().getUuid() + " A37 Wrapper");
		
        IotMessage iotMessage = new IotMessage();
		iotMessage.setFrom(aEvent.getSourceSubId());
		PayloadObject payload = new PayloadObject();
		payload.setType(PayloadType.EVT);
		// The whole event is serialized with Gson as the payload value. The sender sub id becomes
		// the from field, and the routing key is the section UUID followed by ".a37".
		payload.setValue(new Gson().toJson(aEvent));
		iotMessage.setPayload(payload);
		iotMessage.setTTL(A37_EVT_TTL);
		iotMessage.setRoutingKey(getMicroserviceDefinition().getUuid() + ".a37");
		
		// On the 1000th event the rate is logged and the batch restarts. For example, 1000 events
		// over 4 seconds log 1000 / 4.0 = 250 events per second.
		if(counter.incrementAndGet() == 1000L) {
            long stop = System.currentTimeMillis();
            double seconds = (stop - start) / 1000d;
            logService.logInfo(getMicroserviceDefinition().getUuid(), "A37 evt ratio for " + getMicroserviceDefinition().getUuid() + ": " + 1000d / seconds);
            counter.set(0L);
        }
		// send event
		boolean messageSent = sendMessage(iotMessage);
		// A failed send is stored by the queue service instead of being dropped.
		if (!messageSent) {
			logService.logInfo(getMicroserviceDefinition().getUuid(), "Queue unsent event");
			queueService.saveMessage(iotMessage);
		}
		
		return "";
	}	
	
	/**
	 * Stores an undelivered message in the queue service, the same store that fieldEventPerformed
	 * uses for failed sends.
	 */
	public void manageUndeliveredMessage(IotMessage undeliveredMessage) {
		logService.logInfo(getMicroserviceDefinition().getUuid(), "Requeue undelivered event");
		queueService.saveMessage(undeliveredMessage);
	}	
	
	public IotMessage manageInvokeRequest(IotMessage input) throws InvokeException {
		IotMessage response = null;
		// TXT and EVT inputs produce a null response, FUN and MAP inputs are answered by their
		// handlers, and any other type gets an empty message.
		switch(input.getPayload().getType()) {
			case TXT :
			case EVT :
				break;
			case FUN:
				response = manageFunRequest(input);
  				break;
			case MAP:
				response = manageMapRequest(input);
  				break;				
			default :
				response = new IotMessage();
				break;
		}
  		return response;
	}		
	
	public void simulateFire() {
		// Only the plugin's first sub is used; when the plugin has no subs, nothing is fired.
		SubInterface sub = plugin.getSubList().isEmpty() ? null : plugin.getSubList().get(0);
		if(sub != null){
			ArrayList<Hashtable<String, String>> confTable = sub.getConf().getConfTable();
			SPIIoTEvent evtField = new SPIIoTEvent(sub.getId());
			// for each configured field
			for (Iterator<Hashtable<String, String>> confTableIterator = confTable.iterator(); confTableIterator.hasNext();) {
				Hashtable<String, String> varRow = confTableIterator.next();
				// add its default value to the event
				String varName = varRow.get("Name"); 
				String varValue = varRow.get("DftVal");
				if (varValue.equalsIgnoreCase("*BLANKS")) {
					varValue = "";
				}
				evtField.setData(varName, varValue);
			}
			// fire event
			fieldEventPerformed(evtField);
		}
	}
	
	private IotMessage manageMapRequest(IotMessage input) throws InvokeException {
		IotMessage response = new IotMessage();
		IoTConnectorInput connInput = null;
		String mapAsJson = input.getPayload().getValue();
		// A null or empty payload skips the plugin call entirely.
		if(mapAsJson != null && mapAsJson.length() > 0) {
	        // TypeToken keeps the generic Map<String, String> type, so Gson parses the JSON object
	        // as string pairs.
	        Type typeOfHashMap = new TypeToken<Map<String, String>>() { }.getType();
	        Map<String, String> map = new Gson().fromJson(mapAsJson, typeOfHashMap);
	        connInput = createConnectorInput(map);
		}
		IoTConnectorResponse connOutput = null;
		if(connInput != null) {
			connOutput = plugin.invoke(connInput);
		}
		Map<String, String> connResponse = null;
		if(connOutput != null) {
			connResponse = manageConnectorResponse(connOutput);
		}
  		// When the plugin was not called or returned null, connResponse is null and Gson writes
  		// the JSON text null as the payload value.
  		PayloadObject responsePayload = new PayloadObject(PayloadType.MAP, new Gson().toJson(connResponse));
		response.setPayload(responsePayload);
		return response;
	}
	
	private IotMessage manageFunRequest(IotMessage input) throws InvokeException {
		IotMessage response = new IotMessage();
		// Only the PLUGIN.CONFIG function is answered, with the section config as JSON in a TXT
		// payload; any other value returns a message without a payload being set.
		switch(input.getPayload().getValue()) {
			case "PLUGIN.CONFIG" :
				PayloadObject responsePayload = new PayloadObject(PayloadType.TXT, new Gson().toJson(getConfig()));
		  		response.setPayload(responsePayload);
				break;
			default :
				break;
		}
		return response;
	}	
	
	private Map<String, String> manageConnectorResponse(IoTConnectorResponse connResponse) {
		Map<String, String> responseMap = new Hashtable<String, String>();
		String key = null;
		String value = null;
		// Every key the connector response enumerates is copied, together with its data, into a
		// new Hashtable.
		for (Enumeration<String> keys = connResponse.getKeys(); keys.hasMoreElements();) {
			key = keys.nextElement();
			value = connResponse.getData(key);
			responseMap.put(key, value);
		}		
		return responseMap;	
	}	
	
	private IoTConnectorInput createConnectorInput(Map<String, String> map) {
		IoTConnectorInput connInput = new IoTConnectorInput();
		// The section UUID serves as the sub id, and every map entry becomes one data item of the
		// connector input.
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
	
	@Override
	public void init(IotMicroserviceDef microserviceDef) {
		// The base init runs first. queueService.init then receives this wrapper, and startWrapper
		// reads the section UUID and configuration.
		super.init(microserviceDef);
		queueService.init(this);
		startWrapper();
	}
	
	@Override
	public void destroy() {
		// Teardown order: the queue service stops before the plugin is unplugged, and the base
		// class is destroyed last.
		queueService.stopService();
		stopWrapper();
    	super.destroy();
	}

	@Override
	protected IotMessage buildPingResponse(IotMessage input) {
		IotMessage response = super.buildPingResponse(input);
		// The ping payload value is "1" only when a plugin is present and answers its ping;
		// otherwise it is "0".
		if(plugin != null && plugin.ping()) {
			response.getPayload().setValue("1");
		}
		else {
			response.getPayload().setValue("0");
		}
		return response;
	}
	
	// PUBLIC METHODS
	
	public void startWrapper() {
		logInfo("Starting A37 wrapper for section " + getMicroserviceDefinition().getUuid());
		// Only the exact value "1" marks the section as external.
		this.externalPlugin = "1".equals(getConfiguration().getConf().getValue("External"));
		if(externalPlugin) {
			// selectPlugin ran before the flag was known: an external section's plugin runs in its own process
			plugin = null;
		}
		if(plugin != null) {
			// Config
			IoTConnectorConf connectorConf = new IoTConnectorConf();
			// Every section conf value and every sub of the section are copied into the connector
			// configuration that the plugin is initialized with.
			for (String key : getConfiguration().getConf().getKeys()) {
				connectorConf.addData(key, getConfiguration().getConf().getValue(key));
			}
			Iterator<String> subTableIterator = getConfiguration().getSubTable().keySet().iterator();
			while(subTableIterator.hasNext()) {
				connectorConf.addSub(getConfiguration().getSubTable().get(subTableIterator.next()));
			}
			// Init
			plugin.init(getConfiguration(), connectorConf);
			// Registering this wrapper as listener routes plugin events into fieldEventPerformed;
			// alive is set only after plugin.init has returned.
			plugin.addEventListener(this);
			alive = true;
		}
		else {
			logService.logInfo(getMicroserviceDefinition().getUuid(), "A37 plugin external instance not connected");
			alive = false;
		}
	}

	public void stopWrapper() {
		logInfo("Stopping A37 wrapper for section " + getMicroserviceDefinition().getUuid());
		plugin.unplug();
		alive = false;
	}

	/**
	 * True only when startWrapper finished with a plugin and that plugin still answers ping; the
	 * bootstrap relies on this to decide whether to init or destroy.
	 */
	public boolean initialized() {
		boolean result = false;
		if (alive) {
			result = plugin.ping();
		}
		return result;
	}

	/**
	 * Built on the first call and then cached, so the section configuration is read once per
	 * wrapper instance.
	 */
	public SezInterface getConfiguration() {
		if (configuration == null) {
			configuration = readConfiguration();
		}
		return configuration;
	}

	// PRIVATE METHODS
	
	private SezInterface readConfiguration() {
		// Converts the section config from the config reader into the SPI model: the scalar fields
		// plus the UUID and logger, every conf property, and each sub with its message and conf
		// tables, stored under the same sub key.
		logInfo("Read configuration for section " + getMicroserviceDefinition().getUuid());
		Sez sez = getConfig().getSez();
		IotspiSezImpl iotspiSez = new IotspiSezImpl();
		iotspiSez.setId(sez.getId());
		iotspiSez.setName(sez.getName());
		iotspiSez.setPgm(sez.getPgm());
		iotspiSez.setTogg(sez.getTOgg());
		iotspiSez.setPluginClass(sez.getPluginClass());
		iotspiSez.setType(sez.getType());
		iotspiSez.setUUID(getMicroserviceDefinition().getUuid());
		iotspiSez.setLogger(logService);
		
		IotspiSezConfImpl iotspiSezConf = new IotspiSezConfImpl();
		for (Iterator<String> sezConfIterator = sez.getConf().getPropertyTable().keySet().iterator(); sezConfIterator.hasNext();) {
			String key = sezConfIterator.next();
			String value = sez.getConf().getPropertyTable().get(key);
			iotspiSezConf.addValue(key, value);
		}
		iotspiSez.setConf(iotspiSezConf);
		
		for (Iterator<String> subIterator = sez.getSubTable().keySet().iterator(); subIterator.hasNext();) {
			String subKey = subIterator.next();
			Sub sub = sez.getSubTable().get(subKey);
			IotspiSubImpl iotspiSub = new IotspiSubImpl();
			iotspiSub.setId(sub.getId());
			iotspiSub.setName(sub.getName());
			
			SubMessage message = sub.getMessage();
			IotspiSubMessageImpl iotspiMessage = new IotspiSubMessageImpl();
			iotspiMessage.setConfTable(message.getConfTable());
			iotspiSub.setSubMessage(iotspiMessage);

			SubConf subConf = sub.getConf();
			IotspiSubConfImpl iotspiSubConf = new IotspiSubConfImpl();
			iotspiSubConf.setConfTable(subConf.getConfTable());
			iotspiSub.setSubConf(iotspiSubConf);
			
			iotspiSez.getSubTable().put(subKey, iotspiSub);
		}
		return iotspiSez;
	}
	
	private IotMicroserviceConfig getConfig() {
		// Loaded lazily from the config reader by section UUID and cached in the config field for
		// later calls.
		if(config == null) {
			config = configReader.getConfig(getMicroserviceDefinition().getUuid());
		}
		return config;
	}

}
