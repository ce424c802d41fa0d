package com.telbetix.iot.extservice.a37;

import com.telbetix.iot.extservice.a37.http.PluginHttpServer;
import com.telbetix.iot.models.microservice.IotMicroserviceDef;

import java.io.IOException;

import javax.enterprise.inject.se.SeContainer;
import javax.enterprise.inject.se.SeContainerInitializer;

/**
 * Main class to instantiate an external plugin
 */
public class ExternalPlugin
{
	/**
	 * Creates the plugin: load the definition, start the http server, call init() on wrapper
	 */
	public ExternalPlugin()
	{	    
		SeContainerInitializer initializer = SeContainerInitializer.newInstance();
	    SeContainer container = null;	    
        container = initializer.initialize();
        ExtA37PluginWrapper pluginWrapper = container.select(ExtA37PluginWrapper.class).get(); 

	    container.close();
			
		PluginHttpServer pluginHttpServer = new PluginHttpServer();
		IotMicroserviceDef iotMicroserviceDef = pluginWrapper.loadMicroserviceDefinition();
		String port = ((String) iotMicroserviceDef.getOtherValues().get("iotMicroservice.port")).trim();
		try 
		{
			pluginHttpServer.start(iotMicroserviceDef.getUuid(), pluginWrapper, Integer.parseInt(port));
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		pluginWrapper.init(iotMicroserviceDef);		
		
	    Runtime.getRuntime().addShutdownHook(new Thread() 
	    {
	        public void run() 
	        {
	            System.out.println("Call shutdown hook...");
	            pluginHttpServer.stop();
	    		pluginWrapper.destroy();
	        }
	    });
	}
	
	public static void main(String[] args)
	{
		@SuppressWarnings("unused")
		ExternalPlugin externalPlugin = new ExternalPlugin();
	}	
}
