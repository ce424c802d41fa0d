/*
 * Integration checks for the config manager, the telbetix adapter, the A37 dispatcher and the
 * deployer. They work through Peers registered with the gateway and through direct HTTP calls.
 * Deployment is asynchronous, so until, eventsOf and gatewayStatusWhenGone poll until a service
 * answers or disappears. The deploy tests go from create to deploy to undeploy, checking
 * registration and events along the way. All tests need the platform started once by
 * Platform.start.
 */
package com.telbetix.iot.it;

import static com.telbetix.iot.it.Platform.GATEWAY;
import static com.telbetix.iot.it.Platform.GSON;
import static com.telbetix.iot.it.Platform.call;
import static com.telbetix.iot.it.Platform.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telbetix.iot.it.Platform.Peer;
import com.telbetix.iot.models.message.IotMessage;
import com.telbetix.iot.models.message.PayloadType;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * iot-config-manager, iot-telbetix-adapter, the internal A37 plug-in iot-service-a37,
 * iot-deployer and the external A37 plug-in it starts, all started by bin/start.sh on the AS400 stand-in.
 */
public class PluginTest {

	static final String CONFIG = "http://localhost:8080/iot-config-manager/api";
	static final String DISPATCHER = "http://localhost:8080/iot-a37-dispatcher/api";
	static final String DEPLOYER = "http://localhost:8080/iot-deployer/api";

	@BeforeClass
	public static void startPlatform() throws Exception {
		Platform.start();
	}

	/**
	 * Up to 120 tries 500 ms apart, sleeping before each one, for about 60 s in all. An
	 * IOException, such as a service not yet listening, counts as an empty answer. An HTTP error
	 * body counts as an answer. The last answer is returned for the caller to assert on.
	 */
	private static String until(String url, String method, String body, String expected) throws Exception {
		String answer = "";
		for (int i = 0; i < 120 && !answer.contains(expected); i++) {
			Thread.sleep(500);
			try {
				answer = call(method, url, body).body;
			} catch (IOException notYet) {
				answer = "";
			}
		}
		return answer;
	}

	/** The configuration read from the AS400 (IOT.RFH) is listed and served by section. */
	@Test
	public void configurationReadAndServed() throws Exception {
		try (Peer peer = new Peer("IT_CONFIG").register()) {
			// The expected value is the JSON string "ok", quotes included.
			assertEquals("\"ok\"", peer.request("CONFIGMANAGER.in", PayloadType.FUN, "IOT.RFH").getPayload().getValue());
			String list = peer.request("CONFIGMANAGER.in", PayloadType.FUN, "IOT.LISTCONF").getPayload().getValue();
			assertTrue(list, list.contains("\"A1.S01\"") && list.contains("\"A2.S02\""));
			// A MAP payload is a JSON object; here the single key IOT.GETCONF names the section
			// whose entries are wanted.
			IotMessage one = peer.request("CONFIGMANAGER.in", PayloadType.MAP,
					GSON.toJson(Collections.singletonMap("IOT.GETCONF", "A2.S01")));
			assertTrue(one.getPayload().getValue(), one.getPayload().getValue().contains("\"A2.S01.02\""));
		}
		assertTrue(get(CONFIG + "/configs/A1.S02").body.contains("\"Weight\""));
	}

	/** The dummy connector's events reach the AS400; a MAP invoke and PLUGIN.CONFIG are answered. */
	@Test
	public void internalPlugin() throws Exception {
		// Polls the dispatcher with the same body until its answer mentions an event of section
		// A1.S01.
		String events = until(DISPATCHER + "/fun", "POST", "F(EXB;STANDIN;SND.LIST)", "1(SE;SUB.A37;A1.S01.");
		assertTrue(events, events.contains("1(SE;SUB.A37;A1.S01."));
		try (Peer peer = new Peer("IT_PLUGIN").register()) {
			IotMessage res = peer.request("A1.S01.in", PayloadType.MAP, "{\"Cmd\":\"OPEN\"}");
			// The MAP command must come back unchanged as the reply value.
			assertEquals("{\"Cmd\":\"OPEN\"}", res.getPayload().getValue());
			res = peer.request("A1.S01.in", PayloadType.FUN, "PLUGIN.CONFIG");
			assertTrue(res.getPayload().getValue(), res.getPayload().getValue().contains("MultiDummyConnector"));
		}
	}

	/** A JA function gives the grid of a section; any other function is run on the AS400. */
	@Test
	public void telbetixAdapter() throws Exception {
		try (Peer peer = new Peer("IT_UI").register()) {
			String grid = peer.request("TELBETIXADAPTER.in", PayloadType.FUN,
					fields("JA", "JA_00_51", "SEZ.ATR", "A1", "A1.S01", "")).getPayload().getValue();
			assertTrue(grid, grid.contains("configClass|com.telbetix.iostpi.multidummy.MultiDummyConnector"));
			String xml = peer.request("TELBETIXADAPTER.in", PayloadType.FUN,
					fields("EXB", "LOA37_SE", "MAT.TAG", "A1", "", "Tag(::SEZ)")).getPayload().getValue();
			assertTrue(xml, xml.contains("S01|Varco automezzi"));
		}
	}

	/**
	 * Builds a JSON object with Field2 to Field28 all empty, then fills the given positions.
	 * LinkedHashMap keeps insertion order, and putting an existing key keeps its place, so the
	 * output starts {"Field2":"JA","Field3":"JA_00_51","Field4":"SEZ.ATR","Field5":"",…}. Field35
	 * comes last.
	 */
	private static String fields(String component, String function, String method, String obj1, String obj2, String p) {
		Map<String, String> map = new LinkedHashMap<>();
		for (int i = 2; i <= 28; i++) {
			map.put("Field" + i, "");
		}
		map.put("Field2", component);
		map.put("Field3", function);
		map.put("Field4", method);
		map.put("Field7", obj1);
		map.put("Field10", obj2);
		map.put("Field14", p);
		map.put("Field35", "");
		return GSON.toJson(map);
	}

	/** The internal section is created, deployed (Payara's autodeploy folder) and undeployed, without a restart. */
	@Test
	public void internalPluginDeployed() throws Exception {
		// The section must be created, answering 200, before the deployer is asked to deploy it.
		assertEquals(200, get(DEPLOYER + "/create/A1.S02").status);
		try (Peer peer = new Peer("IT_DEPLOY_I").register()) {
			IotMessage res = peer.request("DEPLOYER.in", PayloadType.MAP, GSON.toJson(Collections.singletonMap("IOT.DPL", "A1.S02")));
			assertEquals("OK", res.getPayload().getValue());
			String a37 = "";
			// Asks the gateway's A37.LIST up to 60 times, one second apart, until the new section
			// shows up. Each request itself may wait up to 30 s for its reply.
			for (int i = 0; i < 60 && !a37.contains("\"A1.S02\""); i++) {
				Thread.sleep(1000);
				a37 = peer.request("GATEWAY.in", PayloadType.FUN, "A37.LIST").getPayload().getValue();
			}
			assertTrue(a37, a37.contains("\"A1.S02\""));
			String events = until(DISPATCHER + "/fun", "POST", "F(EXB;STANDIN;SND.LIST)", "1(SE;SUB.A37;A1.S02.");
			assertTrue(events, events.contains("1(SE;SUB.A37;A1.S02."));
			res = peer.request("DEPLOYER.in", PayloadType.MAP, GSON.toJson(Collections.singletonMap("IOT.UDP", "A1.S02")));
			assertEquals("OK", res.getPayload().getValue());
		}
		// After undeploy the gateway must stop answering 200 for the section and is expected to
		// answer 204.
		assertEquals(204, gatewayStatusWhenGone("A1.S02"));
		// The pause lets events still in flight arrive. The count must then stay the same over the
		// next wait, so that no events arrive after undeploy.
		Thread.sleep(2000);
		int sent = eventsOf("A1.S02");
		Thread.sleep(21000); // more than the section's Timeout (20 s) between two events
		assertEquals(sent, eventsOf("A1.S02"));
	}

	private static int eventsOf(String section) throws IOException {
		// Splitting on the marker yields one more piece than there are occurrences. A body such as
		// "a1(SE;SUB.A37;A1.S02.x b1(SE;SUB.A37;A1.S02.y" splits into 3 pieces, giving 2.
		return call("POST", DISPATCHER + "/fun", "F(EXB;STANDIN;SND.LIST)").body.split("1\\(SE;SUB.A37;" + section + "\\.").length - 1;
	}

	/** The external section is created, listed, deployed (its own process) and undeployed. */
	@Test
	public void externalPluginDeployed() throws Exception {
		assertEquals(200, get(DEPLOYER + "/create/A2.S02").status);
		try (Peer peer = new Peer("IT_DEPLOY").register()) {
			String exist = peer.request("DEPLOYER.in", PayloadType.FUN, "WAREXIST.LIST").getPayload().getValue();
			// Right after create, the deployer is expected to list A2.S02 as present.
			assertTrue(exist, exist.contains("\"A2.S02\":true"));
			assertEquals(200, get(DEPLOYER + "/deploy/A2.S02").status);
			// The external plug-in runs in its own process on port 8095; this polls its check
			// endpoint until it answers OK.
			String check = until("http://localhost:8095/iot-ext-service-a37-A2-S02/api/check", "GET", null, "OK");
			assertEquals("OK", check.trim());
			// Waits until the gateway knows the section before routing to it; the answer is not
			// asserted.
			until(GATEWAY + "/getConfig/A2.S02", "GET", null, "A2.S02");
			IotMessage res = peer.request("A2.S02.in", PayloadType.MAP, "{\"Cmd\":\"COUNT\"}");
			// The MAP command sent to the external section must come back unchanged.
			assertEquals("{\"Cmd\":\"COUNT\"}", res.getPayload().getValue());
			String events = until(DISPATCHER + "/fun", "POST", "F(EXB;STANDIN;SND.LIST)", "1(SE;SUB.A37;A2.S02.");
			assertTrue(events, events.contains("1(SE;SUB.A37;A2.S02."));
		} finally {
			get(DEPLOYER + "/undeploy/A2.S02");
		}
		assertEquals(204, gatewayStatusWhenGone("A2.S02"));
	}

	/** What the gateway answers for a service once it no longer answers 200 (it unregistered), or after a minute. */
	private static int gatewayStatusWhenGone(String uuid) throws Exception {
		// Starts at 200 so the loop runs. It returns the first other status, or 200 after 120
		// tries 500 ms apart.
		int status = 200;
		for (int i = 0; i < 120 && status == 200; i++) {
			Thread.sleep(500);
			status = get(GATEWAY + "/getConfig/" + uuid).status;
		}
		return status;
	}
}
