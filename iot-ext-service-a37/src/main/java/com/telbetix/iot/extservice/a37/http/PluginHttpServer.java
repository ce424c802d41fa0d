/*
 * Wraps the JDK HttpServer. start binds the port and gives the plugin wrapper to the invoke and
 * destroy handlers, and the server itself to the destroy handler. It then registers check, invoke
 * and destroy contexts under a base path built from the UUID and runs them on a five-thread pool.
 * stop halts the server without delay and interrupts the pool. start must run before stop, because
 * both fields stay null until start sets them.
 */
package com.telbetix.iot.extservice.a37.http;

import com.telbetix.iot.extservice.a37.ExtA37PluginWrapper;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ApplicationScoped
public class PluginHttpServer {
	private HttpServer server;// NOSONAR
	@Inject
	InvokeHttpHandler invokeHandler;
	@Inject
	DestroyHttpHandler destroyHandler;
	@Inject
	CheckHttpHandler checkHandler;
	
	private ExecutorService httpThreadPool;
	private static Logger LOGGER = LoggerFactory.getLogger(PluginHttpServer.class);

	public void start(String uuid, ExtA37PluginWrapper pluginWrapper, int port) throws IOException {// NOSONAR
		// A backlog of 0 uses the system default. If the port is already bound, the IOException
		// goes to the caller.
		server = HttpServer.create(new InetSocketAddress(port), 0);

		this.invokeHandler.setPluginWrapper(pluginWrapper);
		this.destroyHandler.setPluginWrapper(pluginWrapper);
		this.destroyHandler.setPluginHttpServer(this);

		String contextBaseStr = "/iot-ext-service-a37-";
		
		// Dots become hyphens, so uuid "a.b.c" gives the base "/iot-ext-service-a37-a-b-c" and the
		// check path "/iot-ext-service-a37-a-b-c/api/check".
		contextBaseStr += uuid.replace(".", "-");
		String checkContext = contextBaseStr + "/api/check";
		LOGGER.info("Create external context: " + checkContext);
		// Unlike the other two handlers, the check handler receives no wrapper here.
		server.createContext(checkContext, checkHandler);

		
		
		
		String invokeContext = contextBaseStr + "/api/invoke";
		LOGGER.info("Create external context: " + invokeContext);
		server.createContext(invokeContext, invokeHandler);

		String destroyContext = contextBaseStr + "/api/destroy";
		LOGGER.info("Create external context: " + destroyContext);
		server.createContext(destroyContext, destroyHandler);
		
		// At most five requests are handled at the same time.
		httpThreadPool = Executors.newFixedThreadPool(5);
		server.setExecutor(httpThreadPool);
		server.start();
	}

	public void stop() {// NOSONAR
		// A delay of 0 stops the server without waiting for open exchanges to finish.
		server.stop(0);
		// shutdownNow interrupts running handler threads, including one that is running the
		// destroy handler.
		httpThreadPool.shutdownNow();
		
	}
	
}
