/*
 * HTTP handler that replies 200 with a text naming the microservice UUID, then destroys the plugin
 * wrapper and stops the HTTP server. Both collaborators arrive through setters that
 * PluginHttpServer.start calls before it creates the contexts, so handle relies on start having
 * run.
 */
package com.telbetix.iot.extservice.a37.http;

import com.telbetix.iot.extservice.a37.ExtA37PluginWrapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;

import javax.enterprise.context.ApplicationScoped;

@ApplicationScoped
public class DestroyHttpHandler implements HttpHandler {
	ExtA37PluginWrapper pluginWrapper;
	private PluginHttpServer pluginHttpServer;




	@Override
	public void handle(HttpExchange he) throws IOException {
		String response = "Request stop for external service " + this.pluginWrapper.getMicroserviceDefinition().getUuid();
	
		int responseCode = 200;// OK

		he.sendResponseHeaders(responseCode, response.length());
		OutputStream os = he.getResponseBody();
		os.write(response.getBytes());
		// The response is written and closed before the shutdown, so the client receives it.
		os.close();

		//Stop execution of external plugin
		this.pluginWrapper.destroy();
		// This is done last because stopping the server also calls shutdownNow on the pool thread
		// that runs this handler.
		this.pluginHttpServer.stop();
	}


	public void setPluginWrapper(ExtA37PluginWrapper pluginWrapper) {
	this.pluginWrapper = pluginWrapper;
		
	}
	
	public void setPluginHttpServer(PluginHttpServer pluginHttpServer) {
		this.pluginHttpServer = pluginHttpServer;
			
	}




}
