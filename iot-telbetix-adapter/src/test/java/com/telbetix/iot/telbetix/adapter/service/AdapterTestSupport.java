/*
 * Runs the adapter service inside a test with no container: its collaborators are built by hand,
 * their private fields are filled by reflection, and postConstruct and init are called as a
 * container would call them. The support object is itself the output dispatcher, so every message
 * the service sends lands in sendMessage. There it is recorded, a reply addressed to the listener
 * is kept, and canned answers to requests are fed straight back into the service. A local HTTP
 * server answers configuration lookups from the configs map. The constructor must finish before
 * call is used, and close stops the server.
 */
package com.telbetix.iot.telbetix.adapter.service;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.telbetix.iot.commons.microprofile.IotConfigSource;
import com.telbetix.iot.commons.propertiesUtils.UrlPropertiesConfig;
import com.telbetix.iot.models.log.LogService;
import com.telbetix.iot.models.message.IotMessage;
import com.telbetix.iot.models.message.MessageType;
import com.telbetix.iot.models.message.PayloadObject;
import com.telbetix.iot.models.message.PayloadType;
import com.telbetix.iot.models.microservice.IotMicroserviceDef;
import com.telbetix.iot.models.microservice.IotMicroserviceOutputInterface;
import com.telbetix.iot.models.registration.RegistrationThread;
import com.telbetix.iot.telbetix.adapter.xmlutils.XmlDashboard;
import com.telbetix.iot.telbetix.adapter.xmlutils.XmlGridConfig;
import com.telbetix.iot.telbetix.adapter.xmlutils.XmlGridDeployable;
import com.telbetix.iot.telbetix.adapter.xmlutils.XmlGridLogs;
import com.telbetix.iot.telbetix.adapter.xmlutils.XmlGridSubsezMsg;
import com.telbetix.iot.telbetix.adapter.xmlutils.XmlGridSubsezVar;
import com.telbetix.iot.telbetix.adapter.xmlutils.XmlQueueRabbit;
import com.telbetix.iot.telbetix.adapter.xmlutils.XmlStatistics;
import com.telbetix.iot.telbetix.adapter.xmlutils.XmlUtils;

import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.transformer.table.XMLToTelbetixTable;

import java.io.OutputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;

import javax.xml.stream.XMLInputFactory;

import org.eclipse.microprofile.config.Config;
import org.eclipse.microprofile.config.spi.ConfigSource;

/**
 * The adapter wired as CDI wires it (fields set directly), the other services answered by a fake gateway
 * (the output dispatcher) and the config manager by a local HTTP server.
 */
public class AdapterTestSupport implements IotMicroserviceOutputInterface {

	/** answers of the other services: "routingKey payloadValue" -> answer payload */
	public final Map<String, String> answers = new HashMap<>();
	/** every message the adapter sent */
	public final List<IotMessage> sent = new ArrayList<>();
	/** config manager answers: section id -> json */
	public final Map<String, String> configs = new HashMap<>();
	/**
	 * Built once per support object; the reflective set calls in the constructor fill its fields
	 * before postConstruct runs.
	 */
	public final TelbetixAdapterService service = new TelbetixAdapterService();
	/**
	 * Last message the service addressed to listener.in; call clears it before each invoke and
	 * reads it afterwards.
	 */
	private IotMessage response;
	private HttpServer configManager;

	public AdapterTestSupport() throws Exception {
		// Port 0 lets the system pick a free port, which is read back into the config-manager URL
		// below.
		configManager = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		configManager.createContext("/iot-config-manager/api/configs/", exchange -> {
			// Everything after the context prefix is the config id, e.g. a request for
			// .../configs/A1.01 looks up "A1.01".
			String id = exchange.getRequestURI().getPath().substring("/iot-config-manager/api/configs/".length());
			byte[] body = configs.containsKey(id) ? configs.get(id).getBytes(StandardCharsets.UTF_8) : new byte[0];
			// A known id answers 200 with its JSON; an unknown one answers 404 with no body, since
			// length -1 means an empty response.
			exchange.sendResponseHeaders(configs.containsKey(id) ? 200 : 404, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		configManager.start();

		// Each source is a named properties set, and getOptionalValue scans them in this order, so
		// a key found in several sources, such as iotMicroservice.UUID, resolves to the first one,
		// "gateway".
		Config config = config(
				source("iot-gateway", "iotMicroservice.UUID", "gateway", "iotMicroservice.URL", "http://localhost:8080/iot-gateway"),
				source("iot-as400-adapter", "iotMicroservice.UUID", "as400adapter", "iotMicroservice.system", "localhost",
						"iotMicroservice.user", "IOTUSR", "iotMicroservice.env", "PROD"),
				source("iot-a37-dispatcher", "iotMicroservice.UUID", "dispatcher", "iotMicroservice.system", "localhost",
						"iotMicroservice.user", "DSPUSR", "iotMicroservice.env", "TEST"),
				source("iot-deployer", "iotMicroservice.UUID", "deployer"),
				source("iot-logger", "iotMicroservice.UUID", "logger"),
				source("iot-config-manager", "iotMicroservice.UUID", "configmanager"),
				source("iot-url", "URL.CONFIG-MANAGER",
						"http://localhost:" + configManager.getAddress().getPort() + "/iot-config-manager"));

		// One XmlUtils instance is shared by the helper and every function class below.
		XmlUtils xmlUtils = new XmlUtils();
		TelbetixAdapterFunJAUtils utils = new TelbetixAdapterFunJAUtils();
		set(utils, "config", config);
		set(utils, "xmlUtils", xmlUtils);
		UrlPropertiesConfig urls = new UrlPropertiesConfig();
		set(urls, "config", config);

		TelbetixAdapterFunJA24 ja24 = new TelbetixAdapterFunJA24();
		set(ja24, "xmlUtils", xmlUtils);
		// Each grid builder goes through init, which calls its postInit, before it is stored in a
		// function field.
		TelbetixAdapterFunJA46 ja46 = new TelbetixAdapterFunJA46();
		set(ja46, "dashboard", init(new XmlDashboard()));
		set(ja46, "funJAUtils", utils);
		TelbetixAdapterFunJA51 ja51 = new TelbetixAdapterFunJA51();
		set(ja51, "config", config);
		set(ja51, "gridConfig", init(new XmlGridConfig()));
		set(ja51, "gridMsg", init(new XmlGridSubsezMsg()));
		set(ja51, "gridVar", init(new XmlGridSubsezVar()));
		set(ja51, "gridDeployable", init(new XmlGridDeployable()));
		set(ja51, "gridStatistics", init(new XmlStatistics()));
		set(ja51, "gridQueueRabbit", init(new XmlQueueRabbit()));
		set(ja51, "gridLogs", init(new XmlGridLogs()));
		set(ja51, "urlPropertiesConfig", urls);
		set(ja51, "xmlUtils", xmlUtils);
		set(ja51, "funJAUtils", utils);
		TelbetixAdapterFunJA ja = new TelbetixAdapterFunJA();
		set(ja, "xmlUtils", xmlUtils);
		set(ja, "ja24", ja24);
		set(ja, "ja46", ja46);
		set(ja, "ja51", ja51);
		TelbetixAdapterFunManager manager = new TelbetixAdapterFunManager();
		set(manager, "funJA", ja);
		set(manager, "funJAUtils", utils);

		set(service, "config", config);
		set(service, "funManager", manager);
		set(service, "funJAUtils", utils);
		set(service, "outputDispatcher", this);
		set(service, "logService", new QuietLog());
		set(service, "registrationThread", new NoRegistration());
		// postConstruct runs only after every field above is set; init then receives a definition
		// with uuid telbetix-adapter marked ready.
		service.postConstruct();
		IotMicroserviceDef def = new IotMicroserviceDef();
		def.setUuid("telbetix-adapter");
		def.setReady(true);
		service.init(def);

		// Default answer to the gateway's A37.LIST request is an empty JSON object; a test that
		// needs entries puts its own value under the same key, replacing this one.
		answers.put("gateway.in A37.LIST", "{}");
	}

	public void close() {
		// Delay 0 stops the server at once, so the next support object can start its own.
		configManager.stop(0);
	}

	/** Sends the message of a UI function (fields Field2..Field28, Field35) as a listener does, returns the answer */
	public String call(String... fields) throws Exception {
		// Field2..Field28 and Field35 all start empty, in that order, so the request JSON always
		// carries every field; the pairs then overwrite single entries.
		Map<String, String> map = new LinkedHashMap<>();
		for (int i = 2; i <= 28; i++)
			map.put("Field" + i, "");
		map.put("Field35", "");
		// Arguments come as name, value pairs, e.g. call("Field3", "JA_00_51", "Field4",
		// "IOT.A37") sets two fields; an odd count fails on fields[i + 1].
		for (int i = 0; i < fields.length; i += 2)
			map.put(fields[i], fields[i + 1]);
		IotMessage request = new IotMessage();
		request.setFrom("listener");
		request.setRoutingKey("telbetix-adapter.in");
		request.setMessageType(MessageType.REQ);
		request.setCorrelationId("listener-1");
		request.setPayload(new PayloadObject(PayloadType.FUN, new Gson().toJson(map)));
		// The answer reaches sendMessage during invoke, so response is cleared first and read
		// right after; if the service sends nothing to listener.in, response stays null and
		// getPayload throws.
		response = null;
		service.invoke(request);
		return response.getPayload().getValue();
	}

	public static TelbetixTable table(String xml) throws Exception {
		// Parses the answer XML through a StAX event reader into a table that tests query by
		// column code.
		return XMLToTelbetixTable.toTelbetixTable(XMLInputFactory.newInstance().createXMLEventReader(new StringReader(xml)));
	}

	public static List<String> column(TelbetixTable table, String code) {
		List<String> values = new ArrayList<>();
		// Collects, in row order, the code of every cell in the column with that code.
		table.getColumnValues(code).forEach(o -> values.add(o.getCodice()));
		return values;
	}

	@Override
	public boolean sendMessage(IotMessage message) {
		// Every message is recorded, whether or not an answer is found.
		sent.add(message);
		if (message.getRoutingKey().equals("listener.in")) {
			response = message;
		} else if (message.getMessageType() == MessageType.REQ) {
			// The lookup key is the routing key, a space and the payload value, e.g. "deployer.in
			// DEPLOYABLE.LIST"; a request with no entry gets no reply.
			String answer = answers.get(message.getRoutingKey() + " " + message.getPayload().getValue());
			if (answer != null) {
				IotMessage reply = new IotMessage();
				// The reply claims to come from the target: every ".in" is removed from the
				// routing key, so "as400adapter.in" gives "as400adapter". It also keeps the
				// request's correlation id.
				reply.setFrom(message.getRoutingKey().replace(".in", ""));
				reply.setMessageType(MessageType.RES);
				reply.setCorrelationId(message.getCorrelationId());
				reply.setPayload(new PayloadObject(PayloadType.TXT, answer));
				try {
					// The reply is invoked synchronously, nested inside the service's own send, so
					// it is handled before sendMessage returns; any exception is rethrown
					// unchecked.
					service.invoke(reply);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		}
		// Every send is reported as accepted.
		return true;
	}

	@Override
	public boolean registerMicroservice(IotMicroserviceDef iotService) {
		return true;
	}

	@Override
	public boolean unregisterMicroservice(IotMicroserviceDef iotService) {
		return true;
	}

	private static <T> T init(T grid) throws Exception {
		// getMethod finds only a public postInit, declared or inherited; a class without one fails
		// with NoSuchMethodException.
		grid.getClass().getMethod("postInit").invoke(grid);
		return grid;
	}

	private static void set(Object target, String name, Object value) throws Exception {
		// Walks from the object's class up through each superclass, so a field declared by a
		// parent is found too; the first class declaring the name wins, and a name found nowhere
		// ends in NoSuchFieldException.
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				// Lets private injected fields be written.
				field.setAccessible(true);
				field.set(target, value);
				return;
			} catch (NoSuchFieldException e) {
				// field of the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	private static ConfigSource source(String name, String... keyValues) {
		Properties properties = new Properties();
		for (int i = 0; i < keyValues.length; i += 2)
			properties.setProperty(keyValues[i], keyValues[i + 1]);
		// keyValues alternate key and value; the source is named after the service with
		// ".properties" appended.
		return new IotConfigSource(name + ".properties", Arrays.asList(properties));
	}

	private static Config config(ConfigSource... sources) {
		return new Config() {
			@Override
			public <T> T getValue(String propertyName, Class<T> propertyType) {
				// A missing property makes Optional.get throw NoSuchElementException.
				return getOptionalValue(propertyName, propertyType).get();
			}

			@Override
			public <T> Optional<T> getOptionalValue(String propertyName, Class<T> propertyType) {
				// The first source holding a non-null value wins; the value is cast to the
				// requested type, so asking for a type other than String throws
				// ClassCastException.
				for (ConfigSource source : sources)
					if (source.getValue(propertyName) != null)
						return Optional.of(propertyType.cast(source.getValue(propertyName)));
				return Optional.empty();
			}

			@Override
			public Iterable<String> getPropertyNames() {
				// Names are concatenated across sources, so a key defined in several sources
				// appears once per source.
				List<String> names = new ArrayList<>();
				for (ConfigSource source : sources)
					names.addAll(source.getProperties().keySet());
				return names;
			}

			@Override
			public Iterable<ConfigSource> getConfigSources() {
				return Arrays.asList(sources);
			}
		};
	}

	/**
	 * Registration that does nothing and reports no definition.
	 */
	private static class NoRegistration implements RegistrationThread {
		public void setTimeout(long timeout) {
		}

		public void setMicroserviceDef(IotMicroserviceDef iotService) {
		}

		public IotMicroserviceDef getMicroserviceDef() {
			return null;
		}

		public void startRegistrationThread() {
		}

		public void stopRegistrationThread() {
		}
	}

	/**
	 * Log service that drops info, debug and warning lines and prints only errors to standard
	 * error.
	 */
	private static class QuietLog implements LogService {
		public void sysOut(String from, String message) {
		}

		public void logInfo(String from, String message) {
		}

		public void logInfo(IotMicroserviceDef iotService, String message) {
		}

		public void logDebug(String from, String message) {
		}

		public void logDebug(IotMicroserviceDef iotService, String message) {
		}

		public void logWarning(String from, String message) {
		}

		public void logWarning(IotMicroserviceDef iotService, String message) {
		}

		public void logError(String from, String message) {
			System.err.println(from + ": " + message);
		}

		public void logError(IotMicroserviceDef iotService, String message) {
			System.err.println(iotService.getUuid() + ": " + message);
		}

		public void logError(String from, Throwable excp) {
			excp.printStackTrace();
		}

		public void logError(IotMicroserviceDef iotService, Throwable excp) {
			excp.printStackTrace();
		}
	}
}
