/*
 * Runs once at deployment as a startup singleton. It loads the named config source, logs startup
 * under its UUID, and stores config, config name and main service in the static A37ConfigHelper.
 * It then initialises the main service and, from that service's definition, the event service.
 * Shutdown tears them down in reverse order.
 */
package com.telbetix.iot.a37.dispatcher.bootstrap;

import com.telbetix.iot.a37.dispatcher.conf.A37ConfigHelper;
import com.telbetix.iot.a37.dispatcher.service.IotA37DispatcherEventService;
import com.telbetix.iot.a37.dispatcher.service.IotA37DispatcherService;
import com.telbetix.iot.commons.microprofile.IotMicroprofileHelper;
import com.telbetix.iot.models.log.LogService;
import com.telbetix.iot.models.microservice.IotMicroserviceOutputInterface;

import java.util.Properties;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.inject.Inject;

import org.eclipse.microprofile.config.Config;
import org.eclipse.microprofile.config.inject.ConfigProperty;
import org.eclipse.microprofile.config.spi.ConfigSource;

@Startup
@Singleton
public class IotA37DispatcherBootstrap {
	
	@Inject
	IotA37DispatcherService service;
	
	@Inject
	IotA37DispatcherEventService eventService;
	
	@Inject
	protected IotMicroserviceOutputInterface gatewayDispatcher;
	
	@Inject
	Config config;
	
	@Inject
	@ConfigProperty(name="CONFIG_NAME")
	String configName;
	
	@Inject
	protected LogService logService;
	
	@PostConstruct
	public void init() {		
	
		ConfigSource microserviceConfig = IotMicroprofileHelper.getConfig(config, configName, true);		
		
		Properties properties = new Properties();
		properties.putAll( microserviceConfig.getProperties() );
		
		logService.logInfo(properties.getProperty("iotMicroservice.UUID"), "Startup");
		
		// The helper is filled before the services start, so any A37ConfigurationImpl built from
		// then on finds a non-null service in it.
		A37ConfigHelper.setConfig(config);
		A37ConfigHelper.setConfigName(configName);
		A37ConfigHelper.setService(service);
		
		service.init( 
				microserviceConfig );		
		// Must follow service.init, because the event service clones the definition the main
		// service holds after init.
		eventService.init(service.getMicroserviceDefinition() );
		
	}
	
	@PreDestroy
	public void destroy() {		
		service.logInfo("Shutdown");
		eventService.destroy();
		service.destroy();		
	}
}
