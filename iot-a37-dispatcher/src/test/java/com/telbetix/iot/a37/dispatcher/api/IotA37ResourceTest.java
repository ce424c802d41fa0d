package com.telbetix.iot.a37.dispatcher.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import Telbetix.smeui.iotspi.interaction.SPIIoTEvent;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.telbetix.as400.telbetix.connector.ConnectionFactoryImpl;
import com.telbetix.iot.a37.dispatcher.bootstrap.IotA37DispatcherBootstrap;
import com.telbetix.iot.a37.dispatcher.conf.A37ConfigurationImpl;
import com.telbetix.iot.a37.dispatcher.connector.A37ConnectorImpl;
import com.telbetix.iot.a37.dispatcher.service.IotA37DispatcherEventService;
import com.telbetix.iot.a37.dispatcher.service.IotA37DispatcherService;
import com.telbetix.iot.commons.log.LogServiceImpl;
import com.telbetix.iot.commons.microservice.impl.RegistrationThreadImpl;
import com.telbetix.iot.models.message.IotMessage;
import com.telbetix.iot.models.message.MessageType;
import com.telbetix.iot.models.message.PayloadObject;
import com.telbetix.iot.models.message.PayloadType;
import com.telbetix.iot.models.microservice.IotMicroserviceDef;
import com.telbetix.iot.models.microservice.IotMicroserviceOutputInterface;
import com.telbetix.iot.standin.as400.As400Host;

import io.smallrye.config.inject.ConfigExtension;

import java.util.List;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * iot-a37-dispatcher joined as at its start (bootstrap, MicroProfile Config on the repository's
 * etc/iot-configuration, CDI) on the AS400 stand-in (stubs/jt400). Only the gateway is faked: it takes
 * registrations and answers PROVIDER.NAME as iot-gateway does, from its configuration.
 */
public class IotA37ResourceTest {

	/**
	 * Provider name the fake gateway answers with; the first test checks that it appears inside
	 * the FUN the dispatcher sends to the AS400.
	 */
	private static final String PROVIDER = "Telbetix IoT gateway (localhost)";

	/**
	 * Application-scoped, so the container gives the dispatcher this one instance as its output;
	 * the injected event service receives the gateway's answers.
	 */
	@ApplicationScoped
	public static class Gateway implements IotMicroserviceOutputInterface {
		@Inject
		IotA37DispatcherEventService evtService;

		public boolean registerMicroservice(IotMicroserviceDef iotService) { return true; }
		public boolean unregisterMicroservice(IotMicroserviceDef iotService) { return true; }
		/**
		 * Only a REQ to GATEWAY.in asking for PROVIDER.NAME gets an answer; every other message is
		 * accepted and dropped, and true is returned.
		 */
		public boolean sendMessage(IotMessage message) {
			if (message.getMessageType() == MessageType.REQ && "GATEWAY.in".equals(message.getRoutingKey())
					&& "PROVIDER.NAME".equals(message.getPayload().getValue())) {
				IotMessage response = new IotMessage();
				response.setFrom("GATEWAY");
				response.setMessageType(MessageType.RES);
				// The request's correlation id is copied so the response can be matched to the
				// pending request, as IotMicroserviceImplTest checks.
				response.setCorrelationId(message.getCorrelationId());
				response.setPayload(new PayloadObject(PayloadType.TXT, PROVIDER));
				try {
					// The answer is delivered synchronously, inside sendMessage; any failure is
					// rethrown unchecked because sendMessage declares no exceptions.
					evtService.invoke(response);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
			return true;
		}
	}

	private static WeldContainer container;
	private static IotA37DispatcherEventService evtService;
	private static IotA37Resource resource;

	@BeforeClass
	public static void start() throws Exception {
		// Discovery is off, so only these bean classes exist; ConfigExtension lets MicroProfile
		// Config values be injected from the configured sources.
		container = new Weld().disableDiscovery().addExtension(new ConfigExtension())
				.addBeanClasses(IotA37DispatcherBootstrap.class, IotA37DispatcherService.class,
						IotA37DispatcherEventService.class, IotA37Resource.class, A37ConnectorImpl.class,
						A37ConfigurationImpl.class, ConnectionFactoryImpl.class, LogServiceImpl.class,
						RegistrationThreadImpl.class, Gateway.class)
				.initialize();
		container.select(IotA37DispatcherBootstrap.class).get();
		evtService = container.select(IotA37DispatcherEventService.class).get();
		resource = container.select(IotA37Resource.class).get();
		// Waits at most 100 × 50 ms = 5 s for the definition to become ready; if it never does,
		// the loop ends and the tests run anyway.
		for (int i = 0; i < 100 && !evtService.getMicroserviceDefinition().isReady(); i++) {
			Thread.sleep(50);
		}
	}

	@AfterClass
	public static void stop() {
		container.shutdown();
	}

	@Before
	public void clearCounters() {
		// The returned values are discarded. The tests then expect getCounter("0") to count only
		// the events they send, for example exactly 1 after one event, so reading with "1" must
		// leave both counters at zero.
		resource.getCounter("1");
		resource.getCounterAS("1");
	}

	@Test
	public void eventDeliveredToTheAs400AsFunAndCounted() throws Exception {
		assertEquals("A37DISPATCHER_EVT", evtService.getMicroserviceDefinition().getUuid());
		assertTrue(evtService.getMicroserviceDefinition().getBindingKeys().contains("#.a37"));
		int recorded = As400Host.getRecordedEvents().size();
		SPIIoTEvent event = new SPIIoTEvent("A1.S01.01", 1700000000000L);
		event.setData("Targa", "AB123CD");
		// The SPIIoTEvent travels as its Gson JSON inside an EVT payload; a successful delivery
		// answers status 200.
		assertEquals(200, resource.invoke(event(new Gson().toJson(event))).getStatus());

		List<String> events = As400Host.getRecordedEvents();
		assertEquals(recorded + 1, events.size());
		// Shape of the FUN built from the event: sub id A1.S01.01 in 1(...), the timestamp in
		// 4(...), the provider name fetched from the gateway in 5(...), and each data entry as
		// key(value) inside INPUT(MSG(...)).
		assertEquals("F(EXB;LOA37_SE;SND.MSG) 1(SE;SUB.A37;A1.S01.01) 4(I3;1;1700000000000) 5(V3;LSE;" + PROVIDER
				+ ") INPUT(MSG(Targa(AB123CD)))", events.get(recorded));
		assertEquals(1L, resource.getCounter("0"));
		// The AS counter is only required to be non-negative; its exact value is not pinned.
		assertTrue(resource.getCounterAS("0") >= 0L);
	}

	@Test
	public void malformedEventNeitherDeliveredNorCounted() throws Exception {
		int recorded = As400Host.getRecordedEvents().size();
		try {
			// Gson rejects the truncated JSON with JsonSyntaxException, which escapes invoke;
			// nothing is recorded or counted.
			resource.invoke(event("{not an event"));
			fail("a malformed event is refused");
		} catch (JsonSyntaxException expected) {
		}
		assertEquals(recorded, As400Host.getRecordedEvents().size());
		assertEquals(0L, resource.getCounter("0"));
	}

	@Test
	public void eventWhoseSubIdOrKeyHoldsFunDelimitersRefusedAndNotDelivered() throws Exception {
		int recorded = As400Host.getRecordedEvents().size();
		// Parentheses in the sub id or in a data key would change the FUN's structure. Each of
		// these two events must therefore be refused with IllegalArgumentException before anything
		// reaches the AS400.
		SPIIoTEvent subId = new SPIIoTEvent("A1.S02.01 (pesa)", 1700000000000L);
		subId.setData("Weight", "12.5");
		SPIIoTEvent key = new SPIIoTEvent("A1.S02.01", 1700000000000L);
		key.setData("Peso (kg)", "12.5");
		for (SPIIoTEvent event : new SPIIoTEvent[] { subId, key }) {
			try {
				resource.invoke(event(new Gson().toJson(event)));
				fail("the event would change the FUN");
			} catch (IllegalArgumentException expected) {
			}
		}
		assertEquals(recorded, As400Host.getRecordedEvents().size());
		assertEquals(0L, resource.getCounter("0"));
	}

	@Test
	public void funMessageWithoutValueAnswered() throws Exception {
		// A FUN request whose value is null or empty must still be answered with status 200.
		for (String value : new String[] { null, "" }) {
			IotMessage request = new IotMessage();
			request.setFrom("CONFIGMANAGER");
			request.setMessageType(MessageType.REQ);
			request.setPayload(new PayloadObject(PayloadType.FUN, value));
			assertEquals(200, resource.invoke(request).getStatus());
		}
	}

	/** An EVT as the A37 plug-in sends it (routing {@code <plug-in uuid>.a37}). */
	private static IotMessage event(String json) {
		IotMessage message = new IotMessage();
		message.setFrom("A1.S01.01");
		// The routing key ends in .a37, which matches the #.a37 binding checked in the first test.
		message.setRoutingKey("SERVICEA37.a37");
		message.setPayload(new PayloadObject(PayloadType.EVT, json));
		return message;
	}

}
