package com.telbetix.iot.it;

import static com.telbetix.iot.it.Platform.GATEWAY;
import static com.telbetix.iot.it.Platform.GSON;
import static com.telbetix.iot.it.Platform.get;
import static com.telbetix.iot.it.Platform.message;
import static com.telbetix.iot.it.Platform.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.telbetix.iot.it.Platform.Peer;
import com.telbetix.iot.models.message.IotMessage;
import com.telbetix.iot.models.message.MessageType;
import com.telbetix.iot.models.message.PayloadType;
import com.telbetix.iot.models.microservice.IotMicroserviceDef;
import com.telbetix.iot.models.rabbitmq.RabbitMQJsonQueue;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/** The jobs of iot-gateway, through the gateway started by bin/start.sh with RabbitMQ. */
public class GatewayTest {

	@BeforeClass
	public static void startPlatform() throws Exception {
		Platform.start();
	}

	/**
	 * Gson gives null for an empty body, so an unknown uuid yields null rather than an exception.
	 */
	private static IotMicroserviceDef registered(String uuid) throws Exception {
		return GSON.fromJson(get(GATEWAY + "/getConfig/" + uuid).body, IotMicroserviceDef.class);
	}

	/** Gateway and logger register at start; a service registers and unregisters with its queue. */
	@Test
	public void registerAndUnregister() throws Exception {
		assertEquals("http://localhost:8080/iot-gateway", registered("GATEWAY").getUrl());
		assertEquals("LOGGER.in", registered("LOGGER").getBindingKeys().get(0));
		try (Peer peer = new Peer("IT_REG").register()) {
			assertEquals(peer.definition().getUrl(), registered("IT_REG").getUrl());
			assertEquals("IT_REG", GSON.fromJson(get(GATEWAY + "/queueinfo/IT_REG").body, RabbitMQJsonQueue.class).name);
		}
		// close() has unregistered the peer, so the gateway no longer returns a definition for it.
		assertNull(registered("IT_REG"));
	}

	/** A FUN PROVIDER.NAME request to the gateway comes back through RabbitMQ as RES. */
	@Test
	public void routeProviderName() throws Exception {
		try (Peer peer = new Peer("IT_ROUTE").register()) {
			IotMessage res = peer.request("GATEWAY.in", PayloadType.FUN, "PROVIDER.NAME");
			assertEquals(MessageType.RES, res.getMessageType());
			assertEquals("GATEWAY", res.getFrom());
			assertEquals("Telbetix IoT gateway (localhost)", res.getPayload().getValue());
			assertEquals("Telbetix IoT gateway (localhost)", get(GATEWAY + "/providername").body);
		}
	}

	/** A message nobody is bound to comes back as REF; a LOG message nobody takes does not. */
	@Test
	public void unroutableComesBackAsRef() throws Exception {
		try (Peer peer = new Peer("IT_REF").register()) {
			IotMessage ref = peer.request("IT_NOBODY.in", PayloadType.FUN, "X");
			assertEquals(MessageType.REF, ref.getMessageType());
			assertEquals("Cannot deliver request to IT_NOBODY.in", ref.getMessage());
			// The REF payload is the undelivered message as JSON, so its routing key is the one
			// that found no queue.
			assertEquals("IT_NOBODY.in", GSON.fromJson(ref.getPayload().getValue(), IotMessage.class).getRoutingKey());

			IotMessage log = message("IT_REF", "IT_NOBODY.in", PayloadType.LOG, "INFlost");
			post(GATEWAY + "/sendmessage", log);
			// Null after 3 s means no REF came back for the LOG message.
			assertNull(peer.receive(log.getCorrelationId(), 3));
		}
	}

	/** A request its target refuses until its TTL ends is dead-lettered and comes back as REF. */
	@Test
	public void expiredRequestComesBackAsRef() throws Exception {
		try (Peer sender = new Peer("IT_DL_FROM").register(); Peer target = new Peer("IT_DL_TO").register()) {
			// The target answers 500 to every invoke, so the request is never accepted and runs
			// out its 1000 ms TTL.
			target.status = 500;
			IotMessage msg = message("IT_DL_FROM", "IT_DL_TO.in", PayloadType.FUN, "X");
			msg.setTTL(1000L);
			post(GATEWAY + "/sendmessage", msg);
			// Up to 30 s for the dead-lettered REF to reach the sender.
			IotMessage ref = sender.receive(msg.getCorrelationId(), 30);
			assertEquals(MessageType.REF, ref.getMessageType());
			assertEquals("Cannot deliver request to IT_DL_TO.in", ref.getMessage());
			assertEquals("IT_DL_TO.in", GSON.fromJson(ref.getPayload().getValue(), IotMessage.class).getRoutingKey());
		}
	}

	/** SERVICE.LIST, A37.LIST, STATISTICS.NOW and RABBITMQ.QUEUES. */
	@Test
	public void funRequests() throws Exception {
		try (Peer peer = new Peer("IT_FUN").register()) {
			Map<String, IotMicroserviceDef> services = GSON.fromJson(peer.request("GATEWAY.in", PayloadType.FUN, "SERVICE.LIST").getPayload().getValue(),
					new TypeToken<Map<String, IotMicroserviceDef>>() {
					}.getType());
			assertTrue(services.containsKey("GATEWAY") && services.containsKey("LOGGER") && services.containsKey("IT_FUN"));
			// Peers register with A37Plugin "0", so IT_FUN is not among the A37 plug-ins.
			assertFalse(peer.request("GATEWAY.in", PayloadType.FUN, "A37.LIST").getPayload().getValue().contains("IT_FUN"));
			// STATISTICS.NOW answers a JSON object with exactly one entry.
			assertEquals(1, GSON.fromJson(peer.request("GATEWAY.in", PayloadType.FUN, "STATISTICS.NOW").getPayload().getValue(), Map.class).size());
			assertTrue(peer.request("GATEWAY.in", PayloadType.FUN, "RABBITMQ.QUEUES").getPayload().getValue().contains("\"name\":\"IT_FUN\""));
		}
	}

	/** MAP IOT.QUUSED, IOT.PURQUE, IOT.DELQUE and DESTROY.PLUGIN. */
	@Test
	public void mapRequests() throws Exception {
		try (Peer peer = new Peer("IT_MAP").register(); Peer plugin = new Peer("IT_PLUGIN").register()) {
			assertEquals("1", peer.request("GATEWAY.in", PayloadType.MAP, "{\"IOT.QUUSED\":\"IT_PLUGIN\"}").getPayload().getValue());
			assertEquals("0", peer.request("GATEWAY.in", PayloadType.MAP, "{\"IOT.QUUSED\":\"IT_NONE\"}").getPayload().getValue());
			assertEquals("OK", peer.request("GATEWAY.in", PayloadType.MAP, "{\"DESTROY.PLUGIN\":\"IT_PLUGIN\"}").getPayload().getValue());
			assertNotNull(plugin.destroyed.poll(5, TimeUnit.SECONDS));
			// The plug-in is unregistered before its queue is purged and deleted. close() later
			// posts the unregistration again.
			post(GATEWAY + "/unregisterservice", plugin.definition());
			assertEquals("\"ok\"", peer.request("GATEWAY.in", PayloadType.MAP, "{\"IOT.PURQUE\":\"IT_PLUGIN\"}").getPayload().getValue());
			assertEquals("\"ok\"", peer.request("GATEWAY.in", PayloadType.MAP, "{\"IOT.DELQUE\":\"IT_PLUGIN\"}").getPayload().getValue());
			// 204 is what queueinfo answers for a queue RabbitMQ no longer has.
			assertEquals(204, get(GATEWAY + "/queueinfo/IT_PLUGIN").status);
		}
	}

	/** Queue administration answered from RabbitMQ. */
	@Test
	public void queueAdministration() throws Exception {
		try (Peer peer = new Peer("IT_QUEUE").register()) {
			assertTrue(get(GATEWAY + "/queueslist").body.contains("\"name\":\"LOGGER\""));
			JsonObject info = GSON.fromJson(get(GATEWAY + "/queueinfo/IT_QUEUE").body, JsonObject.class);
			assertEquals("IT_QUEUE", info.get("name").getAsString());
			assertEquals(0, info.get("messages").getAsInt());
			assertEquals(204, get(GATEWAY + "/queueinfo/IT_UNKNOWN").status);
			assertEquals(204, get(GATEWAY + "/queuepurge/IT_QUEUE").status);
			post(GATEWAY + "/unregisterservice", peer.definition());
			assertEquals(204, get(GATEWAY + "/queuedelete/IT_QUEUE").status);
			assertEquals(204, get(GATEWAY + "/queueinfo/IT_QUEUE").status);
		}
	}

	/** How many deliveries of the queue RabbitMQ has sent again (0 for a queue it does not know). */
	private static long redelivered(String queue) throws Exception {
		RabbitMQJsonQueue info = GSON.fromJson(get(GATEWAY + "/queueinfo/" + queue).body, RabbitMQJsonQueue.class);
		// A queue without message_stats counts as 0 redeliveries, as does an unknown queue.
		return info == null || info.message_stats == null ? 0 : info.message_stats.redeliver;
	}

	/**
	 * The pinger keeps a service that answers active and marks a silent one inactive, and one on a closed port too:
	 * its ping is dead-lettered once and the gateway takes the REF, neither is sent again.
	 */
	@Test
	public void silentServiceIsDropped() throws Exception {
		// Baselines are taken first, because the counters keep what earlier tests and runs left.
		long gatewayRedelivered = redelivered("GATEWAY");
		long closedRedelivered = redelivered("IT_CLOSED");
		// closed is never registered with its real port. It is registered below with a URL on port
		// 1 instead.
		try (Peer live = new Peer("IT_LIVE").register(); Peer silent = new Peer("IT_SILENT").register(); Peer closed = new Peer("IT_CLOSED")) {
			silent.answerPings = false;
			IotMicroserviceDef closedPort = closed.definition();
			closedPort.setUrl("http://localhost:1/closed");
			assertEquals(200, post(GATEWAY + "/registerservice", closedPort).status);
			// The pinger gets up to 90 s to mark both services inactive.
			long end = System.currentTimeMillis() + 90000;
			while ((registered("IT_SILENT").isActive() || registered("IT_CLOSED").isActive()) && System.currentTimeMillis() < end) {
				Thread.sleep(1000);
			}
			assertFalse(registered("IT_SILENT").isActive());
			assertFalse(registered("IT_CLOSED").isActive());
			assertTrue(registered("IT_LIVE").isActive());
			// the statistics of the management API are some seconds old
			Thread.sleep(6000);
			// Unchanged redelivery counts show that the failed ping and its REF were each
			// delivered once.
			assertEquals(closedRedelivered, redelivered("IT_CLOSED"));
			assertEquals(gatewayRedelivered, redelivered("GATEWAY"));
		}
	}

	/** Event counters go into the statistics on the timer; time and clearstatistics. */
	@Test
	public void statistics() throws Exception {
		try (Peer peer = new Peer("IT_STAT").register()) {
			// /time names the current statistics period and changes when the timer starts a new
			// one.
			String time = get(GATEWAY + "/time").body;
			post(GATEWAY + "/sendmessage", message("IT_STAT", "IT_STAT.in", PayloadType.EVT, "event"));
			assertNotNull(peer.inbox.poll(10, TimeUnit.SECONDS));
			// the timer stores the counters under the period's time and starts a new period
			long end = System.currentTimeMillis() + 30000;
			// Waits up to 30 s for the period to roll over, so the event's counter has been
			// stored.
			while (time.equals(get(GATEWAY + "/time").body) && System.currentTimeMillis() < end) {
				Thread.sleep(500);
			}
			String stats = peer.request("GATEWAY.in", PayloadType.FUN, "STATISTICS").getPayload().getValue();
			// A nonzero incoming count somewhere in the stored statistics.
			assertTrue(stats, stats.matches(".*\"incoming\":[1-9].*"));
			assertEquals(204, get(GATEWAY + "/clearstatistics").status);
			assertEquals(200, get(GATEWAY + "/newtime").status);
		}
	}
}
