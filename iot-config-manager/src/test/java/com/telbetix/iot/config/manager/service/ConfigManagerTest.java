package com.telbetix.iot.config.manager.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telbetix.as400.telbetix.connector.ConnectionManager;
import com.telbetix.iot.commons.microprofile.IotConfigSourceProvider;
import com.telbetix.iot.commons.microprofile.IotMicroprofileHelper;
import com.telbetix.iot.commons.microservice.impl.RegistrationThreadImpl;
import com.telbetix.iot.config.manager.api.ConfigResource;
import com.telbetix.iot.config.manager.bootstrap.IotConfigManagerApplicationBootstrap;
import com.telbetix.iot.config.manager.yamlUtils.YamlUtils;
import com.telbetix.iot.models.config.IotMicroserviceConfig;
import com.telbetix.iot.models.config.Sez;
import com.telbetix.iot.models.config.Sub;
import com.telbetix.iot.models.log.LogService;
import com.telbetix.iot.models.message.IotMessage;
import com.telbetix.iot.models.message.MessageType;
import com.telbetix.iot.models.message.PayloadObject;
import com.telbetix.iot.models.message.PayloadType;
import com.telbetix.iot.models.microservice.IotMicroserviceDef;
import com.telbetix.iot.models.microservice.IotMicroserviceOutputInterface;
import com.telbetix.telbetix.connector.Connection;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import javax.ejb.SessionContext;
import javax.ejb.Timer;
import javax.ejb.TimerService;

import org.eclipse.microprofile.config.Config;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * iot-config-manager joined as at its start (bootstrap, service, manager, retriever) on the shipped settings
 * (etc/iot-configuration copied to ${user.home}/etc/iot-configuration, user.home set by surefire: also the YAML folder). The gateway is faked at the service's output:
 * PROVIDER.NAME is answered, FUNs for iot-as400-adapter run on the AS400 stand-in (stubs/jt400) through the
 * Telbetix connector as the adapter runs them.
 */
public class ConfigManagerTest {

	private static final String[] SECTIONS = { "A1.S01", "A1.S02", "A2.S01", "A2.S02" };

	/**
	 * One connection per test class, opened in connect and closed in disconnect; route runs the
	 * adapter's FUNs on it.
	 */
	private static Connection as400;

	private ConfigService service;
	private ConfigManager manager;
	private ConfigServiceRetriever retriever;
	/**
	 * Only the RES messages the service sends; ask reads the newest one as its answer.
	 */
	private final List<IotMessage> sentResponses = new ArrayList<>();
	/**
	 * The second argument of each logError call, converted to a string.
	 */
	private final List<String> errors = new ArrayList<>();
	/**
	 * The first two arguments of each createTimer call, in call order.
	 */
	private final List<Long> timerArguments = new ArrayList<>();
	/**
	 * When true, route refuses every request addressed to the AS400 adapter.
	 */
	private boolean as400AdapterDown;

	@BeforeClass
	public static void connect() throws Exception {
		// the AS400 (stand-in) as iot-as400-adapter reaches it
		Properties adapter = new Properties();
		// The path is resolved against the working directory: the repository's etc folder one
		// level up.
		try (FileReader reader = new FileReader("../etc/iot-configuration/iot-as400-adapter.properties")) {
			adapter.load(reader);
		}
		// Opened with the adapter's own settings, with the ccsid parsed as an integer, so FUNs run
		// as the adapter would run them.
		as400 = ConnectionManager.getConnection(adapter.getProperty("iotMicroservice.system"),
				adapter.getProperty("iotMicroservice.user"), adapter.getProperty("iotMicroservice.pwd"),
				adapter.getProperty("iotMicroservice.env"), Integer.valueOf(adapter.getProperty("iotMicroservice.ccsid")));
	}

	@AfterClass
	public static void disconnect() {
		as400.close();
	}

	@Before
	public void start() throws Exception {
		// The configuration folder, which also receives the YAML, is emptied before each test so
		// no YAML from an earlier test or run is seen.
		File folder = new File(IotMicroprofileHelper.CONFIG_BASEPATH);
		folder.mkdirs();
		for (File file : folder.listFiles()) {
			file.delete();
		}
		// the shipped settings of every service (etc/iot-configuration of the repository), not the YAML a run left there
		for (File file : new File("../etc/iot-configuration").listFiles((dir, name) -> name.endsWith(IotMicroprofileHelper.CONFIGFILE_EXTENSION))) {
			Files.copy(file.toPath(), new File(folder, file.getName()).toPath());
		}
		// The Config proxy answers only getConfigSources, with the sources IotConfigSourceProvider
		// finds; any other method returns null.
		Config config = proxy(Config.class, (m, a) -> "getConfigSources".equals(m.getName())
				? new IotConfigSourceProvider().getConfigSources(getClass().getClassLoader())
				: null);
		LogService logs = proxy(LogService.class, (m, a) -> {
			// Records the second argument of each logError call; every other log call is ignored.
			if (m.getName().equals("logError")) {
				errors.add(String.valueOf(a[1]));
			}
			return null;
		});
		IotMicroserviceOutputInterface gateway = new IotMicroserviceOutputInterface() {
			public boolean registerMicroservice(IotMicroserviceDef def) {
				return true;
			}

			public boolean unregisterMicroservice(IotMicroserviceDef def) {
				return true;
			}

			// A REQ is answered synchronously through route, a RES is collected, and any other
			// type is accepted and dropped.
			public boolean sendMessage(IotMessage message) {
				if (message.getMessageType() == MessageType.REQ) {
					try {
						route(message);
					} catch (IOException e) {
						throw new IllegalStateException(e);
					}
				} else if (message.getMessageType() == MessageType.RES) {
					sentResponses.add(message);
				}
				return true;
			}
		};
		// An anonymous subclass whose initializer sets the output, logging and registration fields
		// before postConstruct runs; the emptied startRegistrationThread keeps registration from
		// running in the background.
		service = new ConfigService() {
			{
				this.logService = logs;
				this.outputDispatcher = gateway;
				this.registrationThread = new RegistrationThreadImpl() {
					@Override
					public void startRegistrationThread() {
					}
				};
			}
		};
		service.postConstruct();
		YamlUtils yamlUtils = new YamlUtils();
		// The manager, service and retriever refer to one another, so each is created first and
		// the references are set afterwards by reflection.
		manager = new ConfigManager();
		set(manager, "service", service);
		set(manager, "yamlUtils", yamlUtils);
		set(manager, "config", config);
		set(service, "manager", manager);
		set(service, "yamlUtils", yamlUtils);
		retriever = new ConfigServiceRetriever();
		set(retriever, "service", service);
		set(retriever, "manager", manager);
		set(retriever, "config", config);
		// Records createTimer's first two arguments as Longs. The proxy returns null, so no Timer
		// exists and nothing fires on its own.
		TimerService timerService = proxy(TimerService.class, (m, a) -> {
			if (m.getName().equals("createTimer")) {
				timerArguments.add((Long) a[0]);
				timerArguments.add((Long) a[1]);
			}
			return null;
		});
		set(retriever, "context", proxy(SessionContext.class, (m, a) -> timerService));
		// The retriever's context is set just before this point, so the timer the first test
		// checks is created by init here, not by postConstruct.
		IotConfigManagerApplicationBootstrap bootstrap = new IotConfigManagerApplicationBootstrap();
		set(bootstrap, "service", service);
		set(bootstrap, "retriever", retriever);
		set(bootstrap, "config", config);
		set(bootstrap, "configName", "iot-config-manager");
		set(bootstrap, "logService", logs);
		bootstrap.init();
		// Marked ready by hand, because no gateway registration takes place.
		service.getMicroserviceDefinition().setReady(true);
	}

	/** the gateway and the services behind it */
	private void route(IotMessage request) throws IOException {
		// Settings are reread from the copied folder on each call, so the UUIDs match the ones the
		// services themselves read.
		Properties gateway = settings("iot-gateway");
		IotMessage response = new IotMessage();
		response.setCorrelationId(request.getCorrelationId());
		response.setMessageType(MessageType.RES);
		// A request to the gateway's own queue, its UUID plus ".in", gets the configured provider
		// name.
		if (request.getRoutingKey().equals(gateway.getProperty("iotMicroservice.UUID") + ".in")) {
			response.setPayload(new PayloadObject(PayloadType.TXT, gateway.getProperty("iotMicroservice.providerName")));
		} else if (request.getRoutingKey().equals(settings("iot-as400-adapter").getProperty("iotMicroservice.UUID") + ".in")
				&& !as400AdapterDown) {
			Map<String, String> fun = new Gson().fromJson(request.getPayload().getValue(),
					new TypeToken<Map<String, String>>() {
					}.getType());
			response.setPayload(new PayloadObject(PayloadType.TXT,
					as400.prepareStatement(fun.get("FUN.EXEC")).executeToXMLString()));
		} else {
			// Unknown targets, and the adapter while as400AdapterDown is set, get a REF carrying
			// the request as JSON.
			response.setMessageType(MessageType.REF);
			response.setPayload(new PayloadObject(PayloadType.TXT, new Gson().toJson(request)));
		}
		try {
			// The answer goes back into the service within the same call, so the service's request
			// has its reply before sendMessage returns.
			service.invoke(response);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** a request from another service through the gateway; returns the payload of the answer */
	private String ask(PayloadType type, String value) throws Exception {
		IotMessage request = new IotMessage();
		request.setFrom("DEPLOYER");
		request.setRoutingKey(service.getMicroserviceDefinition().getUuid() + ".in");
		request.setMessageType(MessageType.REQ);
		// "R" plus the number of responses so far gives each ask in a test its own correlation id,
		// for example R0, then R1.
		request.setCorrelationId("R" + sentResponses.size());
		request.setPayload(new PayloadObject(type, value));
		service.invoke(request);
		// invoke answers through the gateway before returning, so the newest collected RES is this
		// request's answer; the routing and correlation checks below confirm it.
		IotMessage response = sentResponses.get(sentResponses.size() - 1);
		assertEquals("DEPLOYER.in", response.getRoutingKey());
		assertEquals(request.getCorrelationId(), response.getCorrelationId());
		return response.getPayload().getValue();
	}

	private static Properties settings(String name) throws IOException {
		Properties properties = new Properties();
		// Reads name plus ".properties" from the configuration folder, which start refills with
		// the shipped files before each test.
		try (FileReader reader = new FileReader(IotMicroprofileHelper.CONFIG_BASEPATH + name + ".properties")) {
			properties.load(reader);
		}
		return properties;
	}

	private static List<String> yamlFiles() {
		List<String> names = new ArrayList<>();
		// Collects the names of the .yml files in the configuration folder, sorted; the list is
		// empty if none were written.
		for (File file : new File(IotMicroprofileHelper.CONFIG_BASEPATH).listFiles()) {
			if (file.getName().endsWith(".yml")) {
				names.add(file.getName());
			}
		}
		Collections.sort(names);
		return names;
	}

	private interface Handler {
		Object handle(Method method, Object[] args) throws Exception;
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, Handler handler) {
		// A dynamic proxy that passes every call to the handler with the method and its arguments.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(p, method, args) -> handler.handle(method, args));
	}

	private static void set(Object target, String name, Object value) throws Exception {
		// Searches for the field from the runtime class up through its superclasses, because
		// anonymous subclasses such as the service declare none of these fields; the first match
		// is set, private or not.
		for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				field.set(target, value);
				return;
			} catch (NoSuchFieldException e) {
				// declared higher up
			}
		}
		// Reached only when no class in the chain declares the field.
		throw new NoSuchFieldException(name);
	}

	@Test
	public void timerStartedWithDelayAndSleepReadsTheSectionsFromTheAs400AndWritesYaml() throws Exception {
		Properties settings = settings("iot-config-manager");
		// init created exactly one timer, with the delay and then the sleep from the shipped
		// iot-config-manager settings.
		assertEquals(Arrays.asList(Long.valueOf(settings.getProperty("iotMicroservice.delay")),
				Long.valueOf(settings.getProperty("iotMicroservice.sleep"))), timerArguments);
		// The private timeout method is called directly, with a null Timer, instead of waiting for
		// a timer to fire.
		Method timeout = ConfigServiceRetriever.class.getDeclaredMethod("writeConfiguration", Timer.class);
		timeout.setAccessible(true);
		timeout.invoke(retriever, (Timer) null);

		// One YAML file per section the AS400 lists, named after the section with a .yml suffix.
		assertEquals(Arrays.asList("A1.S01.yml", "A1.S02.yml", "A2.S01.yml", "A2.S02.yml"), yamlFiles());
		IotMicroserviceConfig config = new YamlUtils().readConfig(service, "A2.S01");
		Sez sez = config.getSez();
		assertEquals("A2.S01", sez.getId());
		assertEquals("com.telbetix.iostpi.multidummy.MultiDummyConnector", sez.getPluginClass());
		assertEquals("telbetix-com", sez.getPluginArtifact());
		assertEquals("15000", sez.getConf().getPropertyTable().get("Timeout"));
		assertEquals(2, sez.getSubTable().size());
		Sub probe = sez.getSubTable().get("A2.S01.01");
		assertEquals("Sonda temperatura", probe.getName());
		assertEquals("Temperatura", probe.getConf().getConfTable().get(0).get("Name"));
		assertEquals("250", probe.getConf().getConfTable().get(0).get("Threshold"));
		assertEquals("ACCESO", probe.getMessage().getConfTable().get(1).get("DftVal"));
		// No error may be logged while reading and writing; if one was, the list is printed.
		assertTrue(errors.toString(), errors.isEmpty());
	}

	@Test
	public void listConfAndConfigsListTheWrittenConfigurations() throws Exception {
		// After IOT.RFH the sections' YAML exists, as the delete test checks; the command answers
		// the JSON string "ok".
		assertEquals("\"ok\"", ask(PayloadType.FUN, "IOT.RFH"));

		Map<String, IotMicroserviceConfig> map = new Gson().fromJson(ask(PayloadType.FUN, "IOT.LISTCONF"),
				new TypeToken<Map<String, IotMicroserviceConfig>>() {
				}.getType());
		// IOT.LISTCONF answers a JSON map from section id to configuration, with one entry per
		// section.
		assertEquals(new TreeSet<>(Arrays.asList(SECTIONS)), map.keySet());
		assertEquals("Pesa ingresso", map.get("A1.S02").getSez().getSubTable().get("A1.S02.01").getName());
		ConfigResource resource = new ConfigResource();
		set(resource, "configManager", manager);
		set(resource, "service", service);
		// getConfigs returns a JSON array in the same order as SECTIONS.
		IotMicroserviceConfig[] list = new Gson().fromJson(resource.getConfigs(), IotMicroserviceConfig[].class);
		assertEquals(SECTIONS.length, list.length);
		for (int i = 0; i < SECTIONS.length; i++) {
			assertEquals(SECTIONS[i], list[i].getId());
		}
	}

	@Test
	public void getConfAndConfigsIdServeOneSectionFromYaml() throws Exception {
		ask(PayloadType.FUN, "IOT.RFH");
		// From here on the adapter refuses every request, so the answers below must come from the
		// YAML written by IOT.RFH.
		as400AdapterDown = true;

		Map<String, String> map = new HashMap<>();
		map.put("IOT.GETCONF", "A1.S02");
		// IOT.GETCONF travels as a MAP payload: a JSON object with the section id under the key
		// IOT.GETCONF.
		String json = ask(PayloadType.MAP, new Gson().toJson(map));
		Sez sez = new Gson().fromJson(json, IotMicroserviceConfig.class).getSez();
		assertEquals("BALANCE", sez.getConf().getPropertyTable().get("Type"));
		Sub scale = sez.getSubTable().get("A1.S02.01");
		assertEquals("Weight", scale.getConf().getConfTable().get(1).get("Name"));
		assertEquals("40", scale.getConf().getConfTable().get(1).get("Threshold"));
		assertEquals("OGAR", scale.getMessage().getConfTable().get(0).get("Ogg"));

		ConfigResource resource = new ConfigResource();
		set(resource, "configManager", manager);
		// The resource serves the same JSON for the section as the IOT.GETCONF message did.
		assertEquals(json, resource.getConfig("A1.S02"));
	}

	@Test
	public void delRemovesTheConfigurations() throws Exception {
		ask(PayloadType.FUN, "IOT.RFH");
		assertEquals(4, yamlFiles().size());

		// IOT.DEL removes every YAML and answers "ok"; listing afterwards gives an empty map,
		// while the settings files remain.
		assertEquals("\"ok\"", ask(PayloadType.FUN, "IOT.DEL"));
		assertTrue(yamlFiles().isEmpty());
		assertEquals("{}", ask(PayloadType.FUN, "IOT.LISTCONF"));
		assertTrue(new File(IotMicroprofileHelper.CONFIG_BASEPATH + "iot-config-manager.properties").exists());
	}

	@Test
	public void sectionTheAs400DoesNotKnowFailsAndIsNotWritten() throws Exception {
		ConfigResource resource = new ConfigResource();
		set(resource, "configManager", manager);
		try {
			resource.getConfig("A9.S99");
			fail("SUB.LIST of an unknown section has no rows");
		} catch (IndexOutOfBoundsException expected) {
			// the container answers GET /api/configs/A9.S99 with an error
		}
		// The failed lookup leaves no YAML behind.
		assertTrue(yamlFiles().isEmpty());
	}

	@Test
	public void as400AdapterNotAnsweringGivesTheSectionWithoutContent() throws Exception {
		// The adapter refuses every request from the start, so nothing can be read from the AS400.
		as400AdapterDown = true;
		ConfigResource resource = new ConfigResource();
		set(resource, "configManager", manager);

		// getConfig still answers: the section id is set, but the section itself has no id, no
		// configuration and an empty sub table.
		IotMicroserviceConfig config = new Gson().fromJson(resource.getConfig("A1.S01"), IotMicroserviceConfig.class);
		assertEquals("A1.S01", config.getId());
		assertNull(config.getSez().getId());
		assertNull(config.getSez().getConf());
		assertTrue(config.getSez().getSubTable().isEmpty());
		// The refused answer shows up as a logged XMLStreamException, and no YAML is written.
		assertTrue(errors.toString(), errors.toString().contains("XMLStreamException"));
		assertTrue(yamlFiles().isEmpty());
	}
}
