package com.telbetix.iot.as400.adapter.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telbetix.as400.telbetix.connector.ConnectionFactoryImpl;
import com.telbetix.iot.as400.adapter.bootstrap.IotAs400AdapterBootstrap;
import com.telbetix.iot.as400.adapter.conf.As400ConfigurationImpl;
import com.telbetix.iot.as400.adapter.connector.AS400ConnectorImpl;
import com.telbetix.iot.as400.adapter.service.IotAs400AdapterService;
import com.telbetix.iot.commons.log.LogServiceImpl;
import com.telbetix.iot.commons.microservice.impl.RegistrationThreadImpl;
import com.telbetix.iot.models.message.IotMessage;
import com.telbetix.iot.models.message.MessageType;
import com.telbetix.iot.models.message.PayloadObject;
import com.telbetix.iot.models.message.PayloadType;
import com.telbetix.iot.models.microservice.IotMicroserviceDef;
import com.telbetix.iot.models.microservice.IotMicroserviceOutputInterface;

import io.smallrye.config.inject.ConfigExtension;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.enterprise.context.ApplicationScoped;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * iot-as400-adapter joined as at its start (bootstrap, MicroProfile Config on the repository's
 * etc/iot-configuration, CDI) on the AS400 stand-in (stubs/jt400). Only the gateway is faked.
 */
public class IotAs400ResourceTest {

	private static final String FUN = "F(EXB;LOA37_SE;MAT.TAG) 1(;;A1) 2(;;) P(Tag(::SEZ)) INPUT()";

	/** The gateway: takes registrations, keeps the messages sent to it. */
	@ApplicationScoped
	public static class Gateway implements IotMicroserviceOutputInterface {
		/**
		 * Static so the static helpers can read it. A copy-on-write list lets messages be added
		 * while a test iterates over it. It is cleared when each test starts.
		 */
		static final List<IotMessage> sent = new CopyOnWriteArrayList<>();
		public boolean registerMicroservice(IotMicroserviceDef iotService) { return true; }
		public boolean unregisterMicroservice(IotMicroserviceDef iotService) { return true; }
		public boolean sendMessage(IotMessage iotMessage) { sent.add(iotMessage); return true; }
	}

	private WeldContainer container;
	private IotAs400AdapterService service;
	private IotAs400Resource resource;

	@Before
	public void start() throws Exception {
		Gateway.sent.clear();
		// A new container per test, because unreachableAs400AnsweredEmptyAndLogged changes the
		// host in the definition and later tests need the configured one.
		container = new Weld().disableDiscovery().addExtension(new ConfigExtension())
				.addBeanClasses(IotAs400AdapterBootstrap.class, IotAs400AdapterService.class, IotAs400Resource.class,
						AS400ConnectorImpl.class, As400ConfigurationImpl.class, ConnectionFactoryImpl.class,
						LogServiceImpl.class, RegistrationThreadImpl.class, Gateway.class)
				.initialize();
		container.select(IotAs400AdapterBootstrap.class).get();
		service = container.select(IotAs400AdapterService.class).get();
		resource = container.select(IotAs400Resource.class).get();
		// Waits at most 5 s (100 × 50 ms) for the service definition to become ready, then
		// proceeds either way.
		for (int i = 0; i < 100 && !service.getMicroserviceDefinition().isReady(); i++) {
			Thread.sleep(50);
		}
	}

	@After
	public void stop() {
		container.shutdown();
	}

	@Test
	public void funAnsweredWithTheAs400Xml() throws Exception {
		String xml = resource.funExecutor(FUN);
		assertTrue(xml, xml.startsWith("<?xml"));
		assertTrue(xml, xml.contains("<Riga Fld=\"S01|Varco automezzi\"/>"));
		// the FUN message of a service through the gateway, answered to its sender
		IotMessage request = new IotMessage();
		request.setFrom("CONFIGMANAGER");
		request.setMessageType(MessageType.REQ);
		request.setCorrelationId("42");
		// Through the gateway, the FUN travels as a JSON object under the key FUN.EXEC rather than
		// as bare text.
		request.setPayload(new PayloadObject(PayloadType.FUN, "{\"FUN.EXEC\":\"" + FUN + "\"}"));
		assertEquals(200, resource.invoke(request).getStatus());
		// response() picks the first RES the adapter sent through the gateway.
		IotMessage response = response();
		// The reply goes to the sender's queue, CONFIGMANAGER plus ".in", keeps correlation id 42,
		// and carries the same XML that funExecutor returned.
		assertEquals("CONFIGMANAGER.in", response.getRoutingKey());
		assertEquals("42", response.getCorrelationId());
		assertEquals(PayloadType.TXT, response.getPayload().getType());
		assertEquals(xml, response.getPayload().getValue());
	}

	@Test
	public void emptyFunAnsweredEmptyWithoutError() throws Exception {
		// neither FUN nor COM: the connector reads the one row the AS400 answers and gives back no XML
		assertEquals("", resource.funExecutor(""));
		// An empty FUN gives an empty answer and, unlike an unreachable host, logs no error.
		assertEquals(false, errorLogged(""));
	}

	@Test
	public void unreachableAs400AnsweredEmptyAndLogged() throws Exception {
		// Points the definition's system at a host in the reserved .invalid domain, which never
		// resolves, so the next FUN cannot reach the AS400.
		service.getMicroserviceDefinition().getOtherValues().put("iotMicroservice.system", "as400.invalid");
		assertEquals("", resource.funExecutor(FUN));
		// The failure is reported as a LOG message whose text starts with "ERRERROR invoking fun"
		// followed by the FUN; the sent list is printed if no such message exists.
		assertTrue(Gateway.sent.toString(), errorLogged(FUN));
	}

	@Test
	public void funMessageWithoutValueAnsweredEmpty() throws Exception {
		// A FUN message with a null or empty value still gets a 200 and a RES with an empty
		// payload.
		for (String value : new String[] { null, "" }) {
			IotMessage request = new IotMessage();
			request.setFrom("CONFIGMANAGER");
			request.setMessageType(MessageType.REQ);
			request.setCorrelationId("43");
			request.setPayload(new PayloadObject(PayloadType.FUN, value));
			assertEquals(200, resource.invoke(request).getStatus());
			assertEquals("", response().getPayload().getValue());
			// Cleared so that response() in the next round finds that round's RES, not this one.
			Gateway.sent.clear();
		}
	}

	private static boolean errorLogged(String fun) {
		// ORs over every sent message, so any single matching LOG makes the result true; an empty
		// list gives false.
		boolean logged = false;
		for (IotMessage message : Gateway.sent) {
			logged |= message.getPayload().getType() == PayloadType.LOG
					&& message.getPayload().getValue().startsWith("ERRERROR invoking fun " + fun);
		}
		return logged;
	}

	private IotMessage response() {
		// Returns the first RES in send order, and fails the test if none was sent.
		for (IotMessage message : Gateway.sent) {
			if (message.getMessageType() == MessageType.RES) {
				return message;
			}
		}
		throw new AssertionError("no response in " + Gateway.sent);
	}

}
