/*
 * Checks that an undeliverable message comes back as a REF from GATEWAY. It must be routed to the
 * sender's queue, "SENDER" plus ".in", keep the same correlation id, and carry the original
 * message as JSON in a MSG payload.
 */
package com.telbetix.iot.commons.message;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.telbetix.iot.models.message.IotMessage;
import com.telbetix.iot.models.message.MessageType;
import com.telbetix.iot.models.message.PayloadObject;
import com.telbetix.iot.models.message.PayloadType;

import org.junit.Test;

public class MessageUtilitiesTest {

	@Test
	public void undeliverableMessageGoesBackToItsSenderAsRef() {
		IotMessage undelivered = new IotMessage();
		undelivered.setFrom("SENDER");
		undelivered.setRoutingKey("NOBODY.in");
		undelivered.setCorrelationId("42");
		undelivered.setPayload(new PayloadObject(PayloadType.FUN, "PROVIDER.NAME"));

		IotMessage error = MessageUtilities.buildUndeliverableErrorMessage(undelivered);

		assertEquals(MessageType.REF, error.getMessageType());
		assertEquals("SENDER.in", error.getRoutingKey());
		assertEquals("GATEWAY", error.getFrom());
		assertEquals("42", error.getCorrelationId());
		assertEquals(PayloadType.MSG, error.getPayload().getType());
		// The payload is the whole original message serialized as JSON, so its routing key and
		// payload survive the round trip.
		IotMessage inside = new Gson().fromJson(error.getPayload().getValue(), IotMessage.class);
		assertEquals("NOBODY.in", inside.getRoutingKey());
		assertEquals("PROVIDER.NAME", inside.getPayload().getValue());
	}
}
