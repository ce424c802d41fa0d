/*
 * Checks the AS400 adapter and the dispatcher in a running platform. A FUN sent straight over HTTP
 * and one sent through the gateway by a registered peer must give the same XML. An event posted to
 * the gateway must show up, within about 30 seconds, in the text the dispatcher's /fun returns for
 * SND.LIST.
 */
package com.telbetix.iot.it;

import static com.telbetix.iot.it.Platform.GATEWAY;
import static com.telbetix.iot.it.Platform.GSON;
import static com.telbetix.iot.it.Platform.call;
import static com.telbetix.iot.it.Platform.message;
import static com.telbetix.iot.it.Platform.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telbetix.iot.it.Platform.Peer;
import com.telbetix.iot.models.message.IotMessage;
import com.telbetix.iot.models.message.MessageType;
import com.telbetix.iot.models.message.PayloadType;

import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * iot-as400-adapter and iot-a37-dispatcher started by bin/start.sh, on the AS400 stand-in (stubs/jt400)
 * each WAR carries.
 */
public class As400Test {

	static final String ADAPTER = "http://localhost:8080/iot-as400-adapter/api";
	static final String DISPATCHER = "http://localhost:8080/iot-a37-dispatcher/api";
	/**
	 * FUN asked of the AS400 adapter both ways in funOnTheAs400.
	 */
	static final String FUN = "F(EXB;LOA37_SE;MAT.TAG) 1(;;A1) 2(;;) P(Tag(::SEZ)) INPUT()";

	@BeforeClass
	public static void startPlatform() throws Exception {
		Platform.start();
	}

	/** /api/fun and a FUN message through the gateway return the AS400's XML; an empty FUN gives no XML. */
	@Test
	public void funOnTheAs400() throws Exception {
		Platform.Response xml = call("POST", ADAPTER + "/fun", FUN);
		assertEquals(200, xml.status);
		assertTrue(xml.body, xml.body.contains("<Riga Fld=\"S01|Varco automezzi\"/>"));
		// An empty body gives an empty answer.
		assertEquals("", call("POST", ADAPTER + "/fun", "").body);
		try (Peer peer = new Peer("IT_AS400").register()) {
			IotMessage res = peer.request("AS400ADAPTER.in", PayloadType.FUN,
					GSON.toJson(Collections.singletonMap("FUN.EXEC", FUN)));
			assertEquals(MessageType.RES, res.getMessageType());
			// The answer through the gateway must equal the direct HTTP answer exactly.
			assertEquals(xml.body, res.getPayload().getValue());
		}
	}

	/** An EVT of a plug-in (routing {@code <uuid>.a37}) reaches the AS400 as the FUN the dispatcher builds. */
	@Test
	public void eventDeliveredToTheAs400() throws Exception {
		long timestamp = System.currentTimeMillis();
		IotMessage evt = message("A1.S01.01", "IT_A37.a37", PayloadType.EVT, "{\"iSourceSubId\":\"A1.S01.01\",\"iTimestamp\":"
				+ timestamp + ",\"iQuality\":1,\"iDataTable\":{\"Targa\":\"AB123CD\"}}");
		evt.setMessageType(null);
		evt.setCorrelationId(null);
		assertEquals(200, post(GATEWAY + "/sendmessage", evt).status);
		// Expected FUN built from the event: its source sub id, quality 1 and the same timestamp,
		// with the Targa value as INPUT(MSG(Targa(AB123CD))).
		String fun = "F(EXB;LOA37_SE;SND.MSG) 1(SE;SUB.A37;A1.S01.01) 4(I3;1;" + timestamp
				+ ") 5(V3;LSE;Telbetix IoT gateway (localhost)) INPUT(MSG(Targa(AB123CD)))";
		String events = "";
		// Polls up to 60 times, 500 ms apart, about 30 seconds, because the event reaches the
		// dispatcher after the post has returned.
		for (int i = 0; i < 60 && !events.contains(fun); i++) {
			Thread.sleep(500);
			events = call("POST", DISPATCHER + "/fun", "F(EXB;STANDIN;SND.LIST)").body;
		}
		assertTrue(events, events.contains(fun));
	}

}
