/*
 * Runs the connection pool in a Weld SE container that holds only ConnectionFactoryImpl and a test
 * Configuration, then sends real FUN calls to the local AS400 host. The tests check three things:
 * a FUN is answered with XML, an unknown FUN is answered with a message that echoes it, and a
 * connection broken by a host restart is closed and replaced by the pool. The container is built
 * once before the class and shut down after all its tests.
 */
package com.telbetix.as400.telbetix.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.telbetix.iot.standin.as400.As400Host;
import com.telbetix.telbetix.connector.Connection;
import com.telbetix.telbetix.connector.ConnectionFactory;
import com.telbetix.telbetix.connector.TelbeTixException;

import javax.enterprise.context.ApplicationScoped;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The connector pool on the AS400 stand-in (stubs/jt400), joined by CDI as in the services.
 */
public class ConnectionFactoryImplTest {

	/**
	 * Its answer on the local host lists the sections S01 and S02.
	 */
	private static final String SEZ_LIST = "F(EXB;LOA37_SE;MAT.TAG) 1(;;A1) 2(;;) P(Tag(::SEZ)) INPUT()";

	/**
	 * Application-scoped, so the container creates one configuration for the whole run. A maximum
	 * of one connection with no idle minimum means every test gets the same pooled slot back.
	 */
	@ApplicationScoped
	public static class StandInConfiguration implements Configuration {
		private static final long serialVersionUID = 1L;
		public String getEnvironment() { return "IOT"; }
		public String getPassword() { return "secret"; }
		public String getServerName() { return "localhost"; }
		public String getUserName() { return "iotuser"; }
		public Logger getLogger() { return null; }
		public Integer getCCSID() { return 280; }
		public Integer getMinIdle() { return 0; }
		public Integer getMaxIdle() { return 1; }
		public Integer getMaxTotal() { return 1; }
	}

	private static WeldContainer container;
	private static ConnectionFactory factory;

	@BeforeClass
	public static void start() {
		// With discovery disabled, only the listed classes are beans, so ConnectionFactory can
		// resolve only to ConnectionFactoryImpl.
		container = new Weld().disableDiscovery()
				.addBeanClasses(ConnectionFactoryImpl.class, StandInConfiguration.class).initialize();
		factory = container.select(ConnectionFactory.class).get();
	}

	@AfterClass
	public static void stop() {
		container.shutdown();
	}

	@Test
	public void funAnsweredWithXmlThroughThePool() throws Exception {
		Connection connection = factory.getConnection();
		// The finally block gives the single pooled connection back even when an assertion fails.
		try {
			String xml = connection.prepareStatement(SEZ_LIST).executeToXMLString();
			assertTrue(xml, xml.startsWith("<?xml"));
			assertTrue(xml, xml.contains("<Riga Fld=\"S01|Varco automezzi\"/>"));
			assertTrue(xml, xml.contains("<Riga Fld=\"S02|Pesa a ponte\"/>"));
			// The metadata must report that the IOT environment from getEnvironment was set.
			assertTrue(connection.getMetaData(), connection.getMetaData().contains("Ambiente IOT impostato"));
		} finally {
			connection.close();
		}
	}

	@Test
	public void unknownFunAnsweredWithErrorMessage() throws Exception {
		Connection connection = factory.getConnection();
		try {
			String xml = connection.prepareStatement("F(EXB;NOSUCH_SE;NOP) 1(;;X)").executeToXMLString();
			// The error message carries the whole FUN text as TestoCompleto, together with its
			// Gravita.
			assertTrue(xml, xml.contains("TestoCompleto=\"F(EXB;NOSUCH_SE;NOP) 1(;;X)\" Gravita=\"50\""));
		} finally {
			connection.close();
		}
	}

	@Test
	public void connectionErrorInvalidatesThePooledConnection() throws Exception {
		Connection connection = factory.getConnection();
		// The restart ends the host session held by this connection, so its next FUN fails.
		As400Host.restart();
		try {
			connection.prepareStatement(SEZ_LIST).executeToXMLString();
			fail("the session ended with the host restart");
		} catch (TelbeTixException expected) {
			// The failure must mark this connection as closed.
			assertTrue(connection.isClosed());
		}
		// The broken connection is still closed here, which returns it to the pool.
		connection.close();
		// the pool holds one connection: the broken one must have been dropped
		Connection next = factory.getConnection();
		try {
			// With a maximum of one connection, the pool can only satisfy this request if the
			// broken one was discarded rather than handed out again.
			assertEquals(false, next.isClosed());
			assertTrue(next.prepareStatement(SEZ_LIST).executeToXMLString().contains("S01|Varco automezzi"));
		} finally {
			next.close();
		}
	}

}
