/*
 * Starts a Weld SE container holding the gateway, two annotated services and an observer of
 * GatewayFunRequest, then sends FUN strings to the gateway. The service named in the F section
 * selects the @Service bean, and the function name is answered by a @Function method that takes
 * the FUN. The result is returned to the caller and also delivered as an event, which the observer
 * records.
 */
package com.telbetix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.telbetix.telbetix.connector.fun.FUN;

import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.transformer.table.TelbetixTableImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.enterprise.event.Observes;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class BasicTelbetixServiceGatewayTest {

	@Service("ARTSRV")
	public static class ArticleService {

		@Function("LIST")
		public TelbetixTable list(FUN fun) {
			TelbetixTableImpl table = new TelbetixTableImpl();
			Column column = new Column();
			column.setCode("Cod");
			table.getColumnsMap().put("Cod", column);
			// The P section of the FUN reaches the function as getParametro, so F(...) P(A01)
			// yields one row whose Cod code is A01.
			table.addRow(Collections.singletonMap("Cod", new TelbetixObject("AR", "", fun.getParametro())));
			return table;
		}
	}

	@Service("CLOCK")
	public static class ClockService {

		public TelbetixTable now() {
			return new TelbetixTableImpl();
		}
	}

	public static class Requests {

		/**
		 * The list is static because the container creates the observer instance, and the tests
		 * read it from outside. The tests share it, so each test reads only the last entry.
		 */
		static final List<GatewayFunRequest> SEEN = new ArrayList<>();

		void seen(@Observes GatewayFunRequest request) {
			SEEN.add(request);
		}
	}

	private static WeldContainer container;

	@BeforeClass
	public static void start() {
		container = new Weld().disableDiscovery()
				.addBeanClasses(BasicTelbetixServiceGateway.class, ArticleService.class, ClockService.class, Requests.class).initialize();
	}

	@AfterClass
	public static void stop() {
		container.shutdown();
	}

	@Test
	public void aFunIsAnsweredByTheServiceItNames() {
		BasicTelbetixServiceGateway gateway = container.select(BasicTelbetixServiceGateway.class).get();

		TelbetixTable table = gateway.get(TelbetixTable.class, "F(EXB;ARTSRV;LIST) P(A01)");

		assertEquals("A01", table.getRows().get(0).get("Cod").getCodice());
		GatewayFunRequest request = Requests.SEEN.get(Requests.SEEN.size() - 1);
		assertEquals("F(EXB;ARTSRV;LIST) P(A01)", request.getFun());
		// The event must carry the very object that was returned, not an equal one.
		assertTrue(request.getResult() == table);
	}

	@Test
	public void anUnknownServiceIsAnError() {
		BasicTelbetixServiceGateway gateway = container.select(BasicTelbetixServiceGateway.class).get();
		try {
			gateway.get(TelbetixTable.class, "F(EXB;NOSRV;LIST)");
			fail("an unknown service must not answer");
		} catch (RuntimeException e) {
			// The messages are compared exactly, so the wording of the gateway's errors is part of
			// the contract.
			assertEquals("Service NOSRV not found", e.getMessage());
		}
		try {
			gateway.get(TelbetixTable.class, "F(EXB;CLOCK;NOW)"); // a method without the FUN is no function
			fail("a method without parameters must not answer");
		} catch (RuntimeException e) {
			assertEquals("Function not found for fun: F(EXB;CLOCK;NOW)", e.getMessage());
		}
	}
}
