/*
 * Runs once at application startup to load this microservice's configuration and set up logging,
 * and writes a shutdown entry on teardown. Order matters in init: LoggerManager must be
 * initialised before any logger is requested, so the startup entry and the service init come after
 * it.
 */
package com.telbetix.iot.logger.bootstrap;

import com.telbetix.iot.commons.microprofile.IotMicroprofileHelper;
import com.telbetix.iot.logger.service.LoggerManager;
import com.telbetix.iot.logger.service.LoggerService;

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
public class IotLoggerServiceBootstrap {

	@Inject LoggerService loggerService;
	@Inject LoggerManager loggerManager;
	@Inject Config config;
	@Inject
	@ConfigProperty(name = "CONFIG_NAME")
	String configName;
	
	@PostConstruct
	public void init() {
		// The named config source's properties are copied into a Properties object, the form
		// LoggerManager.init reads.
		ConfigSource microserviceConfig = IotMicroprofileHelper.getConfig(config, configName, true);
		Properties properties = new Properties();
		properties.putAll(microserviceConfig.getProperties());
		// This must come first, because it builds the logger map and default loggers that logInfo
		// looks up.
		loggerManager.init(properties);
		loggerService.logInfo(properties.getProperty("iotMicroservice.UUID"),"Startup");
		loggerService.init(microserviceConfig);
	}
	
	@PreDestroy
	public void destroy() {
		loggerService.logInfo("Shutdown");
		loggerService.destroy();
	}
	
}
