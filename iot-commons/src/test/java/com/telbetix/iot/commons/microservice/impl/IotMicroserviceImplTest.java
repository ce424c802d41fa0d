/*
 * Tests how IotMicroserviceImpl matches requests to replies, using a gateway that answers each REQ
 * at once by feeding a peer function's reply back into invoke. Replies are matched on correlation
 * id: a RES with the request's id is returned, a REF yields null, and a RES with another id lets
 * the wait time out. A last test checks that IotConfigSourceProvider gives no sources when the
 * configuration folder is missing.
 */
package com.telbetix.iot.commons.microservice.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.telbetix.iot.commons.microprofile.IotConfigSourceProvider;
import com.telbetix.iot.models.log.LogService;
import com.telbetix.iot.models.message.IotMessage;
import com.telbetix.iot.models.message.MessageType;
import com.telbetix.iot.models.message.PayloadObject;
import com.telbetix.iot.models.message.PayloadType;
import com.telbetix.iot.models.microservice.IotMicroserviceDef;
import com.telbetix.iot.models.microservice.IotMicroserviceOutputInterface;

import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;

import org.junit.Test;

public class IotMicroserviceImplTest {

	/**
	 * Builds the service by hand rather than through CDI: its fields are set directly,
	 * postConstruct is called, and init receives a ready definition with uuid TEST.
	 */
	private static IotMicroserviceImpl service(Function<IotMessage, IotMessage> peer) {
		IotMicroserviceImpl service = new IotMicroserviceImpl() {
			@Override
			public IotMessage manageInvokeRequest(IotMessage request) {
				return null;
			}
		};
		// Every log call does nothing and returns null.
		service.logService = (LogService) Proxy.newProxyInstance(LogService.class.getClassLoader(),
				new Class<?>[] { LogService.class }, (proxy, method, args) -> null);
		service.outputDispatcher = new IotMicroserviceOutputInterface() {
			public boolean registerMicroservice(IotMicroserviceDef def) {
				return true;
			}

			public boolean unregisterMicroservice(IotMicroserviceDef def) {
				return true;
			}

			public boolean sendMessage(IotMessage message) {
				if (message.getMessageType() == MessageType.REQ) {
					try {
						// The reply is delivered inside sendMessage, before request can start
						// waiting, so these tests pass only if request records its correlation id
						// before sending.
						service.invoke(peer.apply(message));
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
				}
				return true;
			}
		};
		// startRegistrationThread is emptied, so no background registration runs.
		service.registrationThread = new RegistrationThreadImpl() {
			@Override
			public void startRegistrationThread() {
			}
		};
		service.postConstruct();
		IotMicroserviceDef def = new IotMicroserviceDef();
		def.setUuid("TEST");
		def.setReady(true);
		service.init(def);
		return service;
	}

	/**
	 * Copies the request's correlation id, so the reply matches unless a test overrides it.
	 */
	private static IotMessage reply(IotMessage request, MessageType type, String value) {
		IotMessage response = new IotMessage();
		response.setFrom("PEER");
		response.setMessageType(type);
		response.setCorrelationId(request.getCorrelationId());
		response.setPayload(new PayloadObject(PayloadType.TXT, value));
		return response;
	}

	private static IotMessage funRequest() {
		IotMessage request = new IotMessage();
		request.setFrom("TEST");
		request.setRoutingKey("PEER.in");
		request.setPayload(new PayloadObject(PayloadType.FUN, "PROVIDER.NAME"));
		return request;
	}

	@Test
	public void responseWithTheRequestCorrelationIdWakesTheRequest() {
		IotMicroserviceImpl service = service(req -> reply(req, MessageType.RES, "provider"));
		IotMessage response = service.request(funRequest(), 5000);
		assertEquals(MessageType.RES, response.getMessageType());
		assertEquals("provider", response.getPayload().getValue());
	}

	@Test
	public void refusedRequestYieldsNull() {
		// A REF answer carries the refused request as JSON; request returns null instead of that
		// message.
		IotMicroserviceImpl service = service(req -> reply(req, MessageType.REF, new Gson().toJson(req)));
		assertNull(service.request(funRequest(), 5000));
	}

	@Test
	public void responseWithAnotherCorrelationIdTimesOut() {
		IotMicroserviceImpl service = service(req -> {
			IotMessage other = reply(req, MessageType.RES, "late");
			// No pending request has this id, so the reply is ignored; the 200 ms wait keeps the
			// timeout short.
			other.setCorrelationId("other");
			return other;
		});
		assertNull(service.request(funRequest(), 200));
	}

	@Test
	public void requestsInTheSameMillisecondGetDistinctCorrelationIds() {
		Set<String> ids = new HashSet<>();
		IotMicroserviceImpl service = service(req -> {
			ids.add(req.getCorrelationId());
			return reply(req, MessageType.RES, "provider");
		});
		// Twenty requests in a tight loop can fall in the same millisecond, yet the set must still
		// collect 20 distinct correlation ids, one per request.
		for (int i = 0; i < 20; i++) {
			assertEquals("provider", service.request(funRequest(), 5000).getPayload().getValue());
		}
		assertEquals(20, ids.size());
	}

	@Test
	public void missingConfigurationFolderGivesNoConfigSources() {
		String home = System.getProperty("user.home");
		// user.home is JVM-wide, so it points at a missing folder only for this check and is
		// restored in finally.
		System.setProperty("user.home", home + "/no-such-folder");
		try {
			assertFalse(new IotConfigSourceProvider().getConfigSources(null).iterator().hasNext());
		} finally {
			System.setProperty("user.home", home);
		}
	}
}
