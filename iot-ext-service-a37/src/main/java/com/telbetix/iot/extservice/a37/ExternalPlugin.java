/*
 * Entry point that boots a Weld CDI container and takes the HTTP server and plugin wrapper beans
 * from it. It loads the microservice definition, starts the server on the port named by
 * "iotMicroservice.port", and then initialises the wrapper. A shutdown hook that stops both is
 * registered only when all of that succeeds without an IOException.
 */
package com.telbetix.iot.extservice.a37;

import com.telbetix.iot.extservice.a37.http.PluginHttpServer;
import com.telbetix.iot.models.microservice.IotMicroserviceDef;

import java.io.IOException;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;

public class ExternalPlugin {
	
	public ExternalPlugin() {
		WeldContainer weld = new Weld().initialize();
		final PluginHttpServer pluginHttpServer = weld.select(PluginHttpServer.class).get();
		final ExtA37PluginWrapper pluginWrapper = weld.select(ExtA37PluginWrapper.class).get();
		
		try {
			IotMicroserviceDef iotMicroserviceDef = pluginWrapper.loadMicroserviceDefinition();
			// The value is cast to String and trimmed. A missing key throws NullPointerException
			// and a non-numeric value throws NumberFormatException; neither is caught here.
			String port = ((String) iotMicroserviceDef.getOtherValues().get("iotMicroservice.port")).trim();
			// The server starts before init, so its handlers can already be reached while init
			// runs.
			pluginHttpServer.start(iotMicroserviceDef.getUuid(), pluginWrapper, Integer.parseInt(port));
			pluginWrapper.init(iotMicroserviceDef);
		} catch (IOException e) {
			e.printStackTrace();
			// not started (e.g. port in use): nothing to stop at shutdown
			return;
		}
		
		
		//shutdown hook
		Runtime.getRuntime().addShutdownHook(new Thread() {
	        @Override
	        public void run() {
	            System.out.println("Call shutdown hook...");
	            pluginHttpServer.stop();
	            pluginWrapper.destroy();
	        }
	    });

	}
	
	public static void main(String[] args) {
		new ExternalPlugin();
	}

}
