/*
 * Startup singleton that sets the service up at deployment and tears it down at shutdown. It loads
 * the config source named by CONFIG_NAME and logs startup under that source's
 * iotMicroservice.UUID. It then initialises ConfigService with the source and starts the periodic
 * retriever. On shutdown it logs and destroys both.
 */
package com.telbetix.iot.config.manager.bootstrap;

import com.telbetix.iot.commons.microprofile.IotMicroprofileHelper;
import com.telbetix.iot.config.manager.service.ConfigService;
import com.telbetix.iot.config.manager.service.ConfigServiceRetriever;
import com.telbetix.iot.models.log.LogService;

import java.util.Properties;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.inject.Inject;

import org.eclipse.microprofile.config.Config;
import org.eclipse.microprofile.config.inject.ConfigProperty;
import org.eclipse.microprofile.config.spi.ConfigSource;

@Singleton
@Startup
public class IotConfigManagerApplicationBootstrap {

	@Inject
	ConfigService service;

	@Inject
	ConfigServiceRetriever retriever;

	@Inject
	Config config;

	@Inject
	@ConfigProperty(name = "CONFIG_NAME")
	String configName;
	
	@Inject
	protected LogService logService;

	@PostConstruct
	public void init() {
		ConfigSource microserviceConfig = IotMicroprofileHelper.getConfig(config, configName, true);
		Properties properties = new Properties();
		properties.putAll(microserviceConfig.getProperties());
		logService.logInfo(properties.getProperty("iotMicroservice.UUID"), "Startup");
		// retriever.init reads its timer settings from the service's microservice definition, so
		// it comes after service.init.
		service.init(microserviceConfig);
		retriever.init();
	}

	@PreDestroy
	public void destroy() {
		service.logInfo("Shutdown");
		service.destroy();
		// retriever.destroy cancels the timer created in init, which stops further scheduled
		// configuration writes.
		retriever.destroy();
	}

}
