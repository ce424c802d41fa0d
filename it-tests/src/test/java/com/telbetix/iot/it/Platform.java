/*
 * Shared helpers for the integration tests. start runs the platform's stop and start scripts once
 * per JVM and adds a shutdown hook that stops it again. get, post and call wrap HttpURLConnection,
 * and message builds request messages with unique correlation ids. Peer is a test microservice: a
 * test posts through the gateway's /sendmessage, and the gateway delivers to the Peer's
 * /api/invoke. That handler queues each message in inbox, where receive matches it by correlation
 * id. PNG payloads are answered with a RES pong instead of being queued.
 */
package com.telbetix.iot.it;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.telbetix.iot.models.message.IotMessage;
import com.telbetix.iot.models.message.MessageType;
import com.telbetix.iot.models.message.PayloadObject;
import com.telbetix.iot.models.message.PayloadType;
import com.telbetix.iot.models.microservice.IotMicroserviceDef;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Starts the platform once per test run with the README's start command (bin/start.sh: RabbitMQ and one
 * Payara Server domain with the service WARs), stops it at the end, and talks to the services over HTTP.
 */
public final class Platform {

	static final String GATEWAY = "http://localhost:8080/iot-gateway/api";
	static final String LOGGER = "http://localhost:8080/iot-logger/api";
	/**
	 * The test JVM's working directory is expected to be the it-tests module, so its parent is the
	 * repository root holding bin/ and logs/.
	 */
	static final File REPO = new File(System.getProperty("user.dir")).getParentFile();
	static final Gson GSON = new Gson();
	/**
	 * One counter for all peers, so correlation ids it-1, it-2, … never repeat within a run.
	 */
	private static final AtomicLong IDS = new AtomicLong();
	/**
	 * Read and written only inside the synchronized start, so several test classes in one JVM run
	 * the scripts once.
	 */
	private static boolean started;

	private Platform() {
	}

	static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		// Stopping first clears a platform left running by an earlier run. stop.sh must exit 0
		// even when nothing is running, or start throws.
		run("bin/stop.sh");
		run("bin/start.sh");
		started = true;
		// The hook stops the platform at JVM exit; a failure there is only printed.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				run("bin/stop.sh");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}));
	}

	/**
	 * Runs the script with bash from the repository root, appending stdout and stderr to
	 * target/platform.log, and waits up to 10 minutes. exitValue is read only after waitFor
	 * returned true, because it throws on a running process.
	 */
	private static void run(String script) throws Exception {
		File log = new File(REPO, "it-tests/target/platform.log");
		Process p = new ProcessBuilder("bash", new File(REPO, script).getPath()).directory(REPO).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.appendTo(log)).start();
		if (!p.waitFor(10, TimeUnit.MINUTES) || p.exitValue() != 0) {
			throw new IllegalStateException(script + " failed, see " + log);
		}
	}

	static Response get(String url) throws IOException {
		return call("GET", url, null);
	}

	static Response post(String url, Object body) throws IOException {
		return call("POST", url, GSON.toJson(body));
	}

	/**
	 * A null json sends no body. Connect and read time out after 5 s and 30 s, and only connection
	 * failures throw.
	 */
	static Response call(String method, String url, String json) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		c.setConnectTimeout(5000);
		c.setReadTimeout(30000);
		if (json != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = c.getOutputStream()) {
				out.write(json.getBytes(StandardCharsets.UTF_8));
			}
		}
		int status = c.getResponseCode();
		// A status of 400 or more reads the error stream, which can be null, so error answers
		// become a Response with an empty or error body.
		InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
		return new Response(status, in == null ? "" : read(in));
	}

	static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * Builds a REQ with a fresh correlation id, the current time and a 30000 ms TTL; callers may
	 * override type and id, as the pong does.
	 */
	static IotMessage message(String from, String routingKey, PayloadType type, String value) {
		IotMessage msg = new IotMessage();
		msg.setFrom(from);
		msg.setRoutingKey(routingKey);
		msg.setMessageType(MessageType.REQ);
		msg.setCorrelationId("it-" + IDS.incrementAndGet());
		msg.setTimestamp(System.currentTimeMillis());
		msg.setTTL(30000L);
		msg.setPayload(new PayloadObject(type, value));
		return msg;
	}

	static final class Response {
		final int status;
		final String body;

		Response(int status, String body) {
			this.status = status;
			this.body = body;
		}
	}

	/**
	 * A microservice of the test: an HTTP server on a free port of this machine, registered with the gateway,
	 * that keeps what the gateway posts to its /api/invoke and /api/destroy.
	 */
	static final class Peer implements AutoCloseable {
		final String uuid;
		final BlockingQueue<IotMessage> inbox = new LinkedBlockingQueue<>();
		final BlockingQueue<String> destroyed = new LinkedBlockingQueue<>();
		/**
		 * Volatile because the HttpServer's handler thread reads these while the test thread may
		 * change them.
		 */
		volatile boolean answerPings = true;
		/**
		 * HTTP status the invoke handler answers to the gateway.
		 */
		volatile int status = 200;
		private final HttpServer server;

		Peer(String uuid) throws IOException {
			this.uuid = uuid;
			// Port 0 lets the system pick a free port; definition reads the real port back.
			server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
			server.createContext("/api/invoke", exchange -> {
				IotMessage msg = GSON.fromJson(read(exchange.getRequestBody()), IotMessage.class);
				// The gateway's delivery call is answered and closed before the message is
				// handled, so a pong is posted only after that call has finished.
				exchange.sendResponseHeaders(status, -1);
				exchange.close();
				if (msg.getPayload() != null && msg.getPayload().getType() == PayloadType.PNG) {
					if (answerPings) {
						// The pong goes to the sender's ".in" key with the ping's correlation id,
						// typed RES.
						IotMessage pong = message(uuid, msg.getFrom() + ".in", PayloadType.PNG, "1");
						pong.setMessageType(MessageType.RES);
						pong.setCorrelationId(msg.getCorrelationId());
						post(GATEWAY + "/sendmessage", pong);
					}
				} else {
					inbox.add(msg);
				}
			});
			server.createContext("/api/destroy", exchange -> {
				destroyed.add(read(exchange.getRequestBody()));
				exchange.sendResponseHeaders(200, -1);
				exchange.close();
			});
			server.start();
		}

		/**
		 * Binding uuid.in means any message routed to "<uuid>.in" through the gateway is delivered
		 * to this peer's /api/invoke.
		 */
		IotMicroserviceDef definition() {
			IotMicroserviceDef def = new IotMicroserviceDef();
			def.setUuid(uuid);
			def.setUrl("http://localhost:" + server.getAddress().getPort());
			def.setRoutingKey(uuid + ".out");
			def.setA37Plugin("0");
			def.getBindingKeys().add(uuid + ".in");
			return def;
		}

		Peer register() throws IOException {
			// Any status other than 200 throws, so a test fails at registration rather than on a
			// later timeout.
			if (post(GATEWAY + "/registerservice", definition()).status != 200) {
				throw new IOException("registration of " + uuid + " refused");
			}
			return this;
		}

		/** Sends a request through the gateway and waits for the message that carries its correlation id. */
		IotMessage request(String routingKey, PayloadType type, String value) throws Exception {
			IotMessage msg = message(uuid, routingKey, type, value);
			post(GATEWAY + "/sendmessage", msg);
			return receive(msg.getCorrelationId(), 30);
		}

		/**
		 * Waits with the time still left; for 30 s, end is now + 30000 ms. Messages with another
		 * correlation id are taken from inbox and dropped. Returns null at timeout.
		 */
		IotMessage receive(String correlationId, int seconds) throws InterruptedException {
			long end = System.currentTimeMillis() + seconds * 1000L;
			for (long left; (left = end - System.currentTimeMillis()) > 0;) {
				IotMessage msg = inbox.poll(left, TimeUnit.MILLISECONDS);
				if (msg != null && correlationId.equals(msg.getCorrelationId())) {
					return msg;
				}
			}
			return null;
		}

		@Override
		public void close() throws IOException {
			// The unregister answer is ignored, and the server stops at once with no delay.
			post(GATEWAY + "/unregisterservice", definition());
			server.stop(0);
		}
	}
}
