/*
 * Runs once at application startup as a singleton bean. It loads the config source named by
 * CONFIG_NAME, logs a startup line under the configured UUID, fills the static As400ConfigHelper,
 * and then initialises the service with that source. On shutdown it logs and destroys the service.
 */
package com.telbetix.iot.as400.adapter.bootstrap;

import com.telbetix.iot.as400.adapter.conf.As400ConfigHelper;
import com.telbetix.iot.as400.adapter.service.IotAs400AdapterService;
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
public class IotAs400AdapterBootstrap {

	@Inject
	IotAs400AdapterService service;

	@Inject
	protected IotMicroserviceOutputInterface gatewayDispatcher;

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
		// The source's properties are copied into a Properties so that the UUID can be read with
		// getProperty.
		properties.putAll(microserviceConfig.getProperties());
		logService.logInfo(properties.getProperty("iotMicroservice.UUID"), "Startup");

		// Settings for As400Configuration
		As400ConfigHelper.setConfig(config);
		// As400ConfigurationImpl reads the service from the helper in its constructor, so these
		// setters must run before that class is built.
		As400ConfigHelper.setConfigName(this.configName);
		As400ConfigHelper.setService(service);

		service.init(microserviceConfig);

	}

	@PreDestroy
	public void destroy() {
		service.logInfo("Shutdown");
		service.destroy();
	}

}
