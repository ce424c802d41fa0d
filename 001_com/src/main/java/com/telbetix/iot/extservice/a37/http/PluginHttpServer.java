package com.telbetix.iot.extservice.a37.http;

import com.telbetix.iot.extservice.a37.ExtA37PluginWrapper;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.enterprise.context.ApplicationScoped;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server to receive microservice http requests
 */
@ApplicationScoped
public class PluginHttpServer
{
	private HttpServer server;

	InvokeHttpHandler invokeHandler = new InvokeHttpHandler();
	DestroyHttpHandler destroyHandler = new DestroyHttpHandler();
	CheckHttpHandler checkHandler = new CheckHttpHandler();

	private ExecutorService httpThreadPool;

	private static Logger LOGGER = LoggerFactory.getLogger(PluginHttpServer.class);

	/**
	 * Starts the server with the microservice-specific plugin context
	 * @param uuid microservice UUID
	 * @param pluginWrapper the wrapper to invoke when the server receives a request
	 * @param port the http port
	 * @throws IOException exception rised by HttpServer
	 */
	public void start(String uuid, ExtA37PluginWrapper pluginWrapper, int port) throws IOException 
	{
		server = HttpServer.create(new InetSocketAddress(port), 0);

		invokeHandler.setPluginWrapper(pluginWrapper);
		destroyHandler.setPluginWrapper(pluginWrapper);
		destroyHandler.setPluginHttpServer(this);
		// Create contexts
		
		// Esterno
		String contextBaseStr = "/iot-ext-service-a37-";
		contextBaseStr = contextBaseStr + uuid.replace(".", "-");
		String invokeContext = contextBaseStr + "/api/check"; 
		LOGGER.info("Create external context: " + invokeContext);
		server.createContext(invokeContext, checkHandler);
		invokeContext = contextBaseStr + "/api/invoke"; 
		LOGGER.info("Create external context: " + invokeContext);
		server.createContext(invokeContext, invokeHandler);
		
		String destroyContext = contextBaseStr + "/api/destroy";
		LOGGER.info("Create external context: " + destroyContext);
		server.createContext(destroyContext, destroyHandler);
		
		httpThreadPool = Executors.newFixedThreadPool(5);
		server.setExecutor(httpThreadPool);
		server.start();
	}

	/**
	 * Stops the http server
	 */
	public void stop()
	{
		server.stop(0);
		httpThreadPool.shutdownNow();
	}
}
