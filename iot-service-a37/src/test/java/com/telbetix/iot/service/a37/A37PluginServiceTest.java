/*
 * Runs the A37 plug-in service in a Weld SE container that holds only a fixed list of beans and a
 * hand-built MicroProfile Config. That config points the gateway and config-manager URLs at a
 * local HttpServer on a free port. The gateway context records each IotMessage posted to a path
 * ending in /sendmessage, but only while gatewayUp is true; the config-manager context answers any
 * section id with a section built from the fields type and external. Each test sets those fields,
 * calls startService, then waits in awaitSent for the message it expects. stopAll stops the
 * service first and the server last.
 */
package com.telbetix.iot.service.a37;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import Telbetix.smeui.iotspi.datastructure.iotconnector.IoTConnectorConf;
import Telbetix.smeui.iotspi.interaction.interfaces.SPIIoTEventInterface;

import com.google.gson.Gson;
import com.telbetix.iostpi.multidummy.MultiDummyConnector;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telbetix.iot.commons.config.ConfigReaderImpl;
import com.telbetix.iot.commons.log.LogServiceImpl;
import com.telbetix.iot.commons.message.HttpGatewayDispatcher;
import com.telbetix.iot.commons.message.MessageUtilities;
import com.telbetix.iot.commons.microprofile.IotConfigSource;
import com.telbetix.iot.commons.microservice.impl.RegistrationThreadImpl;
import com.telbetix.iot.commons.propertiesUtils.UrlPropertiesConfig;
import com.telbetix.iot.models.config.IotMicroserviceConfig;
import com.telbetix.iot.models.config.Sez;
import com.telbetix.iot.models.config.SezConf;
import com.telbetix.iot.models.config.Sub;
import com.telbetix.iot.models.config.SubConf;
import com.telbetix.iot.models.config.SubMessage;
import com.telbetix.iot.models.message.IotMessage;
import com.telbetix.iot.models.message.MessageType;
import com.telbetix.iot.models.message.PayloadObject;
import com.telbetix.iot.models.message.PayloadType;
import com.telbetix.iot.service.a37.api.SPIIoTEventReader;
import com.telbetix.iot.service.a37.api.ServiceA37Resource;
import com.telbetix.iot.service.a37.bootstrap.ServiceA37Bootstrap;
import com.telbetix.iot.service.a37.plugin.A37PluginProducer;
import com.telbetix.iot.service.a37.plugin.A37PluginWrapper;
import com.telbetix.iot.service.a37.queue.EventQueueConsumer;
import com.telbetix.iot.service.a37.queue.EventQueueService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.Properties;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.enterprise.inject.Produces;
import javax.ws.rs.core.MediaType;

import org.eclipse.microprofile.config.Config;
import org.eclipse.microprofile.config.spi.ConfigSource;
import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The A37 plug-in service as the WAR joins it (CDI, ServiceA37Bootstrap, iot-commons), with Weld SE and a
 * Jersey client in place of Payara; the outside (gateway and iot-config-manager) is a local HTTP server.
 */
public class A37PluginServiceTest {

	/**
	 * The section id that the assertions expect. configManager never reads it: it echoes whatever
	 * id the request path carries.
	 */
	private static final String SEZ = "A1.S01";

	/**
	 * A fresh folder for each test, used as user.home, so nothing one run writes under the home
	 * directory reaches another test.
	 */
	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	private final Gson gson = new Gson();
	/**
	 * Filled by the server's handler thread and drained by awaitSent on the test thread; a
	 * blocking queue lets poll wait with a timeout.
	 */
	private final BlockingQueue<IotMessage> sent = new LinkedBlockingQueue<>();
	/**
	 * Volatile because the tests flip it while the server thread reads it on every request.
	 */
	private volatile boolean gatewayUp = true;
	/**
	 * configManager reads this on every request, so a change takes effect the next time the
	 * service fetches its section, for example after a restart.
	 */
	private String type = "COUNTER";
	private String external = "0";
	private HttpServer outside;
	private WeldContainer container;
	private ServiceA37Bootstrap bootstrap;

	/** The MicroProfile Config of the run: iot-url.properties and the WAR's own "Properties" */
	static Config config;

	/**
	 * CDI producer for the Config. Weld creates this class itself, so it can only hand over the
	 * static field, and startService must assign that field before it initializes the container.
	 */
	public static class RunConfig {
		@Produces
		Config config() {
			return config;
		}
	}

	@Before
	public void startOutside() throws IOException {
		// Set before any service starts, so everything resolved from user.home falls inside the
		// temporary folder.
		System.setProperty("user.home", home.getRoot().getPath());
		// Port 0 lets the system pick a free port; base() reads the chosen port back.
		outside = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		outside.createContext("/iot-gateway/api/", this::gateway);
		outside.createContext("/iot-config-manager/api/configs/", this::configManager);
		outside.start();
	}

	@After
	public void stopAll() {
		// stopService is a no-op when no container is running, so tests that never start the
		// service, or that stopped it themselves, still reach outside.stop.
		stopService();
		outside.stop(0);
	}

	@Test
	public void connectorEventsReachTheGatewayAsEvt() throws Exception {
		startService();
		IotMessage evt = awaitSent(m -> isEvt(m, "\"Counter\""));
		// The message leaves with the section id plus ".a37" as routing key, and with the sub id
		// that configManager builds (id + ".S1") as sender.
		assertEquals(SEZ + ".a37", evt.getRoutingKey());
		assertEquals(SEZ + ".S1", evt.getFrom());
	}

	@Test
	public void externalSectionLeavesTheConnectorToTheExternalPlugin() throws Exception {
		// configManager serves this as the section's External property; with "1" the wrapper must
		// stay uninitialized.
		external = "1";
		startService();
		assertFalse(container.select(A37PluginWrapper.class).get().initialized());
	}

	@Test
	public void aConnectorWithoutEventThreadsAnswersThePing() {
		// The connector is built and initialized here outside any container, with a Timeout of "0"
		// and a null first argument.
		MultiDummyConnector connector = new MultiDummyConnector();
		IoTConnectorConf conf = new IoTConnectorConf();
		conf.addData("Timeout", "0");
		conf.addData("Type", "COUNTER");
		connector.init(null, conf);
		assertTrue(connector.ping());
	}

	@Test
	public void simulateFireSendsTheSubsectionDefaults() throws Exception {
		// "20" is the DftVal of the single row that configManager puts in both tables of the sub.
		startService().fireEvent();
		awaitSent(m -> isEvt(m, "\"Temp\":\"20\""));
	}

	@Test
	public void sendevtPassesAPostedEventOn() throws Exception {
		ServiceA37Resource resource = startService();
		String posted = "{\"iSourceSubId\":\"" + SEZ + ".S1\",\"iDataTable\":{\"Temp\":\"35\"}}";
		// The JSON goes through SPIIoTEventReader, as a JAX-RS runtime would, before it reaches
		// the resource.
		resource.sendevt(new SPIIoTEventReader().readFrom(SPIIoTEventInterface.class, null, null,
				MediaType.APPLICATION_JSON_TYPE, null, new ByteArrayInputStream(posted.getBytes(StandardCharsets.UTF_8))));
		IotMessage evt = awaitSent(m -> isEvt(m, "\"Temp\":\"35\""));
		assertEquals(SEZ + ".S1", evt.getFrom());
	}

	@Test
	public void mapInvokeIsAnsweredByTheConnector() throws Exception {
		ServiceA37Resource resource = startService();
		awaitReady();
		// The reply goes to the requester's From plus ".in", carries the correlation id "c1", and
		// holds the map value again as JSON.
		assertEquals(200, resource.invoke(request(PayloadType.MAP, "{\"Door\":\"open\"}")).getStatus());
		IotMessage response = awaitSent(m -> "TESTER.in".equals(m.getRoutingKey()));
		assertEquals(MessageType.RES, response.getMessageType());
		assertEquals("c1", response.getCorrelationId());
		assertEquals("open", gson.fromJson(response.getPayload().getValue(), Map.class).get("Door"));
	}

	@Test
	public void funPluginConfigReturnsTheSection() throws Exception {
		ServiceA37Resource resource = startService();
		awaitReady();
		// A FUN request with the value PLUGIN.CONFIG is answered with the section configuration as
		// JSON, which this test parses back.
		resource.invoke(request(PayloadType.FUN, "PLUGIN.CONFIG"));
		IotMessage response = awaitSent(m -> "TESTER.in".equals(m.getRoutingKey()));
		IotMicroserviceConfig answer = gson.fromJson(response.getPayload().getValue(), IotMicroserviceConfig.class);
		assertEquals(SEZ, answer.getSez().getId());
		assertEquals("COUNTER", answer.getSez().getConf().getPropertyTable().get("Type"));
	}

	@Test
	public void eventsQueuedWhileTheGatewayIsDownAreSentWhenItIsBack() throws Exception {
		gatewayUp = false;
		startService();
		Thread.sleep(1000);
		// While the gateway is down, the handler answers 503 and records nothing, so after a
		// second the queue is still empty.
		assertTrue(sent.isEmpty());
		// Taken before gatewayUp turns true, so any EVT whose iTimestamp is below it was made
		// while the gateway was down.
		long back = System.currentTimeMillis();
		gatewayUp = true;
		// an event made while the gateway was down
		awaitSent(m -> isEvt(m, "\"Counter\"") && ((Number) gson.fromJson(m.getPayload().getValue(), Map.class).get("iTimestamp")).longValue() < back);
	}

	@Test
	public void undeliveredEventComesBackAsRefAndIsSentAgain() throws Exception {
		ServiceA37Resource resource = startService();
		awaitReady();
		IotMessage lost = new IotMessage();
		lost.setFrom(SEZ + ".S1");
		lost.setRoutingKey(SEZ + ".a37");
		lost.setPayload(new PayloadObject(PayloadType.EVT, "{\"lost\":\"1\"}"));
		// The lost EVT goes back in wrapped as an undeliverable-error message; the test expects
		// its payload to reach the gateway again.
		resource.invoke(MessageUtilities.buildUndeliverableErrorMessage(lost));
		awaitSent(m -> isEvt(m, "lost"));
	}

	@Test
	public void queuedEventsSurviveARestart() throws Exception {
		gatewayUp = false;
		startService();
		Thread.sleep(1000);
		// Stops the service with the gateway still down, so the events it made have not been
		// delivered.
		stopService();
		// the new run's connector sends CAMERA events: COUNTER ones can only come from the kept queue
		type = "CAMERA";
		gatewayUp = true;
		startService();
		awaitSent(m -> isEvt(m, "\"Counter\""));
	}

	private ServiceA37Resource startService() throws IOException {
		Properties urls = new Properties();
		// These two keys are the only values in the "iot-url.properties" source; both point at the
		// local server.
		urls.setProperty("URL.GATEWAY", base() + "/iot-gateway");
		urls.setProperty("URL.CONFIG-MANAGER", base() + "/iot-config-manager");
		// Payara's "Properties" config source: the WAR's META-INF/microprofile-config.properties
		Properties definition = new Properties();
		try (InputStream in = getClass().getResourceAsStream("/META-INF/microprofile-config.properties")) {
			definition.load(in);
		}
		// Assigned before the Weld container is initialized, because RunConfig returns this static
		// field.
		config = config(new IotConfigSource("iot-url.properties", Collections.singletonList(urls)),
				new IotConfigSource("Properties", Collections.singletonList(definition)));
		// Discovery is off, so only the classes listed here exist as beans; a bean that the
		// service starts to need must be added to this list.
		container = new Weld().disableDiscovery().addBeanClasses(ServiceA37Bootstrap.class, ServiceA37Resource.class,
				A37PluginWrapper.class, A37PluginProducer.class, EventQueueService.class, EventQueueConsumer.class,
				HttpGatewayDispatcher.class, UrlPropertiesConfig.class, LogServiceImpl.class, RegistrationThreadImpl.class,
				ConfigReaderImpl.class, RunConfig.class).initialize();
		bootstrap = container.select(ServiceA37Bootstrap.class).get();
		return container.select(ServiceA37Resource.class).get();
	}

	private void stopService() {
		if (container != null) {
			// Calls destroy on the bootstrap explicitly before the container shuts down. Setting
			// container to null makes the second call from stopAll do nothing.
			bootstrap.destroy();
			container.shutdown();
			container = null;
		}
	}

	private void awaitReady() throws InterruptedException {
		A37PluginWrapper wrapper = container.select(A37PluginWrapper.class).get();
		// Polls at most 100 times, 100 ms apart (about 10 s), then asserts, so a service that
		// never becomes ready fails here and not later.
		for (int i = 0; i < 100 && !wrapper.getMicroserviceDefinition().isReady(); i++) {
			Thread.sleep(100);
		}
		assertTrue(wrapper.getMicroserviceDefinition().isReady());
	}

	private IotMessage awaitSent(Predicate<IotMessage> wanted) throws InterruptedException {
		// One 20 s deadline covers the whole wait, not each poll.
		long end = System.currentTimeMillis() + 20000;
		IotMessage message;
		// Messages that do not match are taken off and dropped, so a later awaitSent cannot see
		// them. Once the deadline has passed, poll returns null and the loop ends.
		while ((message = sent.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
			if (wanted.test(message)) {
				return message;
			}
		}
		// fail throws, so the return below is never reached.
		fail("the gateway got no such message");
		return null;
	}

	private static boolean isEvt(IotMessage message, String text) {
		// A plain substring test on the payload value, for example "\"Counter\"" matches any EVT
		// whose JSON contains that quoted key.
		return message.getPayload().getType() == PayloadType.EVT && message.getPayload().getValue().contains(text);
	}

	private static IotMessage request(PayloadType type, String value) {
		IotMessage request = new IotMessage();
		request.setFrom("TESTER");
		request.setMessageType(MessageType.REQ);
		request.setCorrelationId("c1");
		request.setPayload(new PayloadObject(type, value));
		return request;
	}

	private String base() {
		return "http://127.0.0.1:" + outside.getAddress().getPort();
	}

	// gateway: takes registrations and messages while it is up
	private void gateway(HttpExchange he) throws IOException {
		// The body is read on every request, even when it is then thrown away.
		String body = read(he.getRequestBody());
		if (gatewayUp && he.getRequestURI().getPath().endsWith("/sendmessage")) {
			sent.add(gson.fromJson(body, IotMessage.class));
		}
		// A length of -1 means the response has no body; every request gets 503 while the gateway
		// is down.
		he.sendResponseHeaders(gatewayUp ? 200 : 503, -1);
		he.close();
	}

	// iot-config-manager: the section of the path, with a MultiDummyConnector configuration
	private void configManager(HttpExchange he) throws IOException {
		// Keeps only the text after the last slash, for example ".../configs/A1.S01" gives
		// "A1.S01".
		String id = he.getRequestURI().getPath().replaceAll(".*/", "");
		Hashtable<String, String> row = new Hashtable<>();
		row.put("Name", "Temp");
		row.put("DftVal", "20");
		// The same row list is set in both the sub's conf table and its message table.
		ArrayList<Hashtable<String, String>> rows = new ArrayList<>(Collections.singletonList(row));
		Sub sub = new Sub();
		sub.setId(id + ".S1");
		sub.setName("Sub 1");
		sub.setConf(new SubConf());
		sub.getConf().setConfTable(rows);
		sub.setMessage(new SubMessage());
		sub.getMessage().setConfTable(rows);
		Sez sez = new Sez();
		sez.setId(id);
		sez.setName("Dummy section");
		sez.setConf(new SezConf());
		// Timeout, Type and External are the section properties the connector and the wrapper get;
		// Type and External come from the test's fields.
		sez.getConf().getPropertyTable().put("Timeout", "200");
		sez.getConf().getPropertyTable().put("Type", type);
		sez.getConf().getPropertyTable().put("External", external);
		sez.getSubTable().put(sub.getId(), sub);
		IotMicroserviceConfig answer = new IotMicroserviceConfig();
		answer.setId(id);
		answer.setSez(sez);
		byte[] json = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
		// The length is that of the UTF-8 bytes, not the characters, as the header requires.
		he.sendResponseHeaders(200, json.length);
		he.getResponseBody().write(json);
		he.close();
	}

	private static String read(InputStream in) {
		// The \A delimiter makes the whole stream a single token; an empty body gives "".
		Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
		return scanner.hasNext() ? scanner.next() : "";
	}

	private static Config config(final ConfigSource... sources) {
		// getValue always throws and getOptionalValue is always empty, so any value the service
		// gets must come from walking getConfigSources.
		return new Config() {
			@Override
			public <T> T getValue(String name, Class<T> type) {
				throw new NoSuchElementException(name);
			}

			@Override
			public <T> Optional<T> getOptionalValue(String name, Class<T> type) {
				return Optional.empty();
			}

			@Override
			public Iterable<String> getPropertyNames() {
				return Collections.emptyList();
			}

			@Override
			public Iterable<ConfigSource> getConfigSources() {
				return Arrays.asList(sources);
			}
		};
	}
}
