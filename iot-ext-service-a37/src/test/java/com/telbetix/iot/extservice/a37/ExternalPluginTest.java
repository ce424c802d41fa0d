package com.telbetix.iot.extservice.a37;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telbetix.iot.extservice.a37.http.PluginHttpDispatcher;
import com.telbetix.iot.models.config.IotMicroserviceConfig;
import com.telbetix.iot.models.config.Sez;
import com.telbetix.iot.models.config.SezConf;
import com.telbetix.iot.models.config.Sub;
import com.telbetix.iot.models.config.SubConf;
import com.telbetix.iot.models.config.SubMessage;
import com.telbetix.iot.models.log.LogService;
import com.telbetix.iot.models.message.IotMessage;
import com.telbetix.iot.models.message.MessageType;
import com.telbetix.iot.models.message.PayloadObject;
import com.telbetix.iot.models.message.PayloadType;
import com.telbetix.iot.models.microservice.IotMicroserviceDef;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.jboss.weld.environment.se.WeldContainer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The external A37 plug-in started as main() starts it (Weld SE, JDK HttpServer), with the definition of
 * src/test/resources/iot-service-config.properties; the gateway and iot-config-manager are a local HTTP server.
 * The destroy test stops the plug-in: it runs last (method names in order).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExternalPluginTest {

	/**
	 * The plug-in's own address; the tests append invoke, check or destroy to it.
	 */
	private static final String PLUGIN = "http://127.0.0.1:18191/iot-ext-service-a37-TEST-EXT/api/";
	private static final Gson GSON = new Gson();
	/**
	 * Filled by the server's handler threads and polled by the test thread.
	 */
	private static final BlockingQueue<IotMessage> SENT = new LinkedBlockingQueue<>();
	/** requests of the gateway and iot-config-manager: path and answer code */
	private static final List<String> CALLS = new CopyOnWriteArrayList<>();
	/**
	 * volatile because the test thread writes it while the server's handler threads read it.
	 */
	private static volatile boolean gatewayUp = false;
	private static HttpServer outside;

	@BeforeClass
	public static void startPlugin() throws Exception {
		// A fresh temporary home, so whatever this run places under the user's home starts empty.
		System.setProperty("user.home", Files.createTempDirectory("ext-a37").toString());
		outside = HttpServer.create(new InetSocketAddress("127.0.0.1", 18190), 0);
		outside.createContext("/iot-gateway/api/", ExternalPluginTest::gateway);
		outside.createContext("/iot-config-manager/api/configs/", ExternalPluginTest::configManager);
		outside.start();
		// main is expected to return while the plug-in keeps serving, since the tests run after
		// it.
		ExternalPlugin.main(new String[0]);
		// the gateway refuses the first registration, then takes the next ones
		for (int i = 0; i < 100 && !CALLS.contains("/iot-gateway/api/registerservice 503"); i++) {
			// The loop waits at most 100 × 100 ms = 10 s for the refused first registration; if
			// that never comes, the gateway opens anyway and the first test fails.
			Thread.sleep(100);
		}
		// From here the gateway answers 200, so the next registration and every send are accepted.
		gatewayUp = true;
	}

	@AfterClass
	public static void stopOutside() {
		// This stops only the peer server; the plug-in itself is stopped by the destroy test.
		outside.stop(0);
	}

	@Test
	public void aRegistersAgainAfterARefusalAndLogsToTheLogger() throws Exception {
		// Waiting for an event first gives the plug-in time to register again, so both
		// registration outcomes are in CALLS; a log line starting with INF must also reach
		// LOGGER.in.
		awaitSent(m -> m.getPayload().getType() == PayloadType.EVT);
		assertTrue(CALLS.contains("/iot-gateway/api/registerservice 503"));
		assertTrue(CALLS.contains("/iot-gateway/api/registerservice 200"));
		awaitSent(m -> "LOGGER.in".equals(m.getRoutingKey()) && m.getPayload().getValue().startsWith("INF"));
	}

	@Test
	public void bReadsItsSectionAndSendsConnectorEvents() throws Exception {
		// TEST.EXT is the section the plug-in asks for, and TEST.EXT.S1 is the sub id built by
		// configManager; the COUNTER type makes the data carry Counter.
		IotMessage evt = awaitSent(m -> m.getPayload().getType() == PayloadType.EVT);
		assertTrue(CALLS.contains("/iot-config-manager/api/configs/TEST.EXT 200"));
		assertEquals("TEST.EXT.a37", evt.getRoutingKey());
		assertEquals("TEST.EXT.S1", evt.getFrom());
		assertTrue(evt.getPayload().getValue().contains("\"Counter\""));
	}

	@Test
	public void cInvokeHandlerPassesAMapToTheConnector() throws Exception {
		IotMessage request = new IotMessage();
		request.setFrom("TESTER");
		request.setMessageType(MessageType.REQ);
		request.setCorrelationId("c7");
		request.setPayload(new PayloadObject(PayloadType.MAP, "{\"Door\":\"open\"}"));
		// The response must come back through the gateway to TESTER.in as a RES with the same
		// correlation id and the Door value unchanged.
		assertEquals(200, post("invoke", GSON.toJson(request)));
		IotMessage response = awaitSent(m -> "TESTER.in".equals(m.getRoutingKey()));
		assertEquals(MessageType.RES, response.getMessageType());
		assertEquals("c7", response.getCorrelationId());
		assertEquals("open", GSON.fromJson(response.getPayload().getValue(), Map.class).get("Door"));
	}

	@Test
	public void dInvokeHandlerAnswers400ToABrokenMessageAnd500WhenTheWrapperFails() throws Exception {
		// Truncated JSON and an empty body both give 400, the empty one through the handler's null
		// check; a message without a payload makes the wrapper fail with 500.
		assertEquals(400, post("invoke", "{\"from\": "));
		assertEquals(400, post("invoke", ""));
		assertEquals(500, post("invoke", "{\"from\":\"TESTER\"}"));
	}

	@Test
	public void eCheckHandlerAnswers() throws Exception {
		// No method is set, so this is a GET; the handler answers OK to any method.
		HttpURLConnection connection = (HttpURLConnection) new URL(PLUGIN + "check").openConnection();
		assertEquals(200, connection.getResponseCode());
		assertEquals("OK", read(connection.getInputStream()));
	}

	@Test
	public void fEventsRefusedByTheGatewayAreQueuedAndSentLater() throws Exception {
		// Clearing first means only events made from now on count.
		SENT.clear();
		// The counter of the first fresh event starts last; for one second the gateway refuses
		// every send, and any event accepted before the switch raises last.
		int last = counter(awaitSent(m -> m.getPayload().getType() == PayloadType.EVT));
		gatewayUp = false;
		Thread.sleep(1000);
		for (IotMessage taken : SENT) {
			last = taken.getPayload().getType() == PayloadType.EVT ? Math.max(last, counter(taken)) : last;
		}
		SENT.clear();
		gatewayUp = true;
		// the next event after the last one the gateway took arrives, though it was refused when it was made
		final int next = last + 1;
		// awaitSent waits up to 20 s, so the refused event must be sent again within that time for
		// this to pass.
		awaitSent(m -> m.getPayload().getType() == PayloadType.EVT && counter(m) == next);
	}

	@Test
	public void gConcurrentRequestsGetTheirOwnResponses() throws Exception {
		// A second wrapper with its own definition, TEST.REQ marked ready, sends through the
		// container's PluginHttpDispatcher to the same gateway.
		final IotMicroserviceDef def = new IotMicroserviceDef();
		def.setUuid("TEST.REQ");
		def.setReady(true);
		final ExtA37PluginWrapper wrapper = new ExtA37PluginWrapper() {
			@Override
			public IotMicroserviceDef getMicroserviceDefinition() {
				return def;
			}
		};
		// logs go nowhere: the requests are made at once
		wrapper.logService = (LogService) Proxy.newProxyInstance(LogService.class.getClassLoader(), new Class<?>[] { LogService.class }, (proxy, method, args) -> null);
		// WeldContainer.current() is the container that main started.
		wrapper.outputDispatcher = WeldContainer.current().select(PluginHttpDispatcher.class).get();
		// The wrapper is built with new, not by the container, so its post-construct setup has to
		// be called by hand.
		wrapper.postConstruct();
		ExecutorService pool = Executors.newFixedThreadPool(50);
		// The latch holds all 50 requests until countDown, so they are in flight together; each
		// waits up to 10000 ms for its response.
		final CountDownLatch go = new CountDownLatch(1);
		List<Future<IotMessage>> answers = new ArrayList<>();
		for (int i = 0; i < 50; i++) {
			final IotMessage request = new IotMessage();
			request.setFrom("TEST.REQ");
			request.setRoutingKey("REQUESTER.in");
			request.setPayload(new PayloadObject(PayloadType.TXT, "" + i));
			answers.add(pool.submit(() -> {
				go.await();
				return wrapper.request(request, 10000);
			}));
		}
		go.countDown();
		// the requester answers each request with its own payload
		for (int i = 0; i < 50; i++) {
			// Each REQ that reaches the gateway is turned into a response by changing only its
			// type and handed back to invoke; the payload stays "i", so every future must get the
			// answer to its own request.
			IotMessage answer = awaitSent(m -> "REQUESTER.in".equals(m.getRoutingKey()) && m.getMessageType() == MessageType.REQ);
			answer.setMessageType(MessageType.RES);
			wrapper.invoke(answer);
		}
		for (int i = 0; i < 50; i++) {
			IotMessage response = answers.get(i).get();
			// A timed-out request gives null, which fails the comparison instead of throwing.
			assertEquals("" + i, response == null ? null : response.getPayload().getValue());
		}
		pool.shutdown();
	}

	@Test
	public void zDestroyHandlerUnregistersAndStopsTheServer() throws Exception {
		// After destroy, the loop waits up to 50 × 100 ms = 5 s for the unregistration to reach
		// the gateway.
		assertEquals(200, post("destroy", "{}"));
		for (int i = 0; i < 50 && !CALLS.contains("/iot-gateway/api/unregisterservice 200"); i++) {
			Thread.sleep(100);
		}
		assertTrue(CALLS.contains("/iot-gateway/api/unregisterservice 200"));
		// Once the plug-in's server has stopped, opening a connection throws ConnectException.
		try {
			post("check", "");
			fail("the plug-in still answers");
		} catch (ConnectException expected) {
			// stopped
		}
	}

	/**
	 * Reads the Counter entry of iDataTable from an event payload, where it is a string.
	 */
	private static int counter(IotMessage evt) {
		Map<?, ?> event = GSON.fromJson(evt.getPayload().getValue(), Map.class);
		return Integer.parseInt((String) ((Map<?, ?>) event.get("iDataTable")).get("Counter"));
	}

	private static IotMessage awaitSent(Predicate<IotMessage> wanted) throws InterruptedException {
		// One 20 s deadline covers the whole wait, and each poll waits only the time left;
		// non-matching messages are removed and lost.
		long end = System.currentTimeMillis() + 20000;
		IotMessage message;
		while ((message = SENT.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
			if (wanted.test(message)) {
				return message;
			}
		}
		// fail throws, so the return only satisfies the compiler.
		fail("the gateway got no such message");
		return null;
	}

	/**
	 * Returns only the status code; getResponseCode does not throw for 4xx or 5xx answers, so
	 * those codes can be asserted.
	 */
	private static int post(String api, String body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(PLUGIN + api).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		return connection.getResponseCode();
	}

	private static void gateway(HttpExchange he) throws IOException {
		String body = read(he.getRequestBody());
		// The code is chosen per request from gatewayUp; every call is recorded, but only accepted
		// sendmessage bodies are queued.
		int code = gatewayUp ? 200 : 503;
		CALLS.add(he.getRequestURI().getPath() + " " + code);
		if (gatewayUp && he.getRequestURI().getPath().endsWith("/sendmessage")) {
			SENT.add(GSON.fromJson(body, IotMessage.class));
		}
		// A length of -1 sends no response body.
		he.sendResponseHeaders(code, -1);
		he.close();
	}

	// iot-config-manager: the section of the path, with a MultiDummyConnector configuration
	private static void configManager(HttpExchange he) throws IOException {
		// The last path segment is taken as the section id, so any id gets an answer.
		String id = he.getRequestURI().getPath().replaceAll(".*/", "");
		CALLS.add(he.getRequestURI().getPath() + " 200");
		Sub sub = new Sub();
		sub.setId(id + ".S1");
		sub.setName("Sub 1");
		sub.setConf(new SubConf());
		// The subsection's tables are set to empty lists rather than left unset.
		sub.getConf().setConfTable(new ArrayList<>());
		sub.setMessage(new SubMessage());
		sub.getMessage().setConfTable(new ArrayList<>());
		Sez sez = new Sez();
		sez.setId(id);
		sez.setName("Dummy section");
		sez.setConf(new SezConf());
		// Timeout and Type configure the MultiDummyConnector, and COUNTER gives the events their
		// Counter value.
		sez.getConf().getPropertyTable().put("Timeout", "200");
		sez.getConf().getPropertyTable().put("Type", "COUNTER");
		sez.getSubTable().put(sub.getId(), sub);
		IotMicroserviceConfig answer = new IotMicroserviceConfig();
		answer.setId(id);
		answer.setSez(sez);
		byte[] json = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
		he.sendResponseHeaders(200, json.length);
		he.getResponseBody().write(json);
		he.close();
	}

	private static String read(InputStream in) {
		// The \A delimiter makes the whole stream one token, and an empty stream gives "".
		Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
		return scanner.hasNext() ? scanner.next() : "";
	}
}
