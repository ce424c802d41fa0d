/*
 * Starts the gateway eagerly when the application deploys and stops it on undeploy. Startup reads
 * the named MicroProfile config source and initialises the queue manager, then the gateway service
 * with that config. Only after that does it start the ping and statistics timers, which read their
 * delays from the service's microservice definition. Shutdown stops the timers first, then closes
 * external services, and disposes the queue manager last.
 */
package com.telbetix.iot.gateway.bootstrap;

import com.telbetix.iot.commons.microprofile.IotMicroprofileHelper;
import com.telbetix.iot.commons.queue.QueueManager;
import com.telbetix.iot.gateway.manager.MicroserviceManager;
import com.telbetix.iot.gateway.manager.PingMicroservicesThread;
import com.telbetix.iot.gateway.manager.StatisticsMicroservicesThread;
import com.telbetix.iot.gateway.service.GatewayService;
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
public class IotGatewayApplicationBootstrap {

	@Inject
	GatewayService gatewayService;

	@Inject
	PingMicroservicesThread pingService;

	@Inject
	protected IotMicroserviceOutputInterface gatewayDispatcher;

	@Inject
	QueueManager queueManager;

	@Inject
	MicroserviceManager microservices;

	@Inject
	Config config;

	@Inject
	@ConfigProperty(name = "CONFIG_NAME")
	String configName;

	@Inject
	StatisticsMicroservicesThread statistics;

	@Inject
	protected LogService logService;

	@PostConstruct
	public void init() {

		ConfigSource microserviceConfig = IotMicroprofileHelper.getConfig(config, configName, true);
		// The config properties are copied into a Properties object only to read the microservice
		// UUID for the log lines.
		Properties properties = new Properties();
		properties.putAll(microserviceConfig.getProperties());

		logService.logInfo(properties.getProperty("iotMicroservice.UUID"), "Startup");
		queueManager.init();
		gatewayService.init(microserviceConfig);
		logService.logInfo(properties.getProperty("iotMicroservice.UUID"), "Pinger startup");
		// Must follow gatewayService.init, because both timers parse their delay and interval from
		// gatewayService.getMicroserviceDefinition().
		pingService.init();
		logService.logInfo(properties.getProperty("iotMicroservice.UUID"), "Statistics startup");
		statistics.init();
	}

	@PreDestroy
	public void destroy() {

		// Timers are cancelled first, so no ping or statistics tick runs against the services
		// being closed below.
		gatewayService.logInfo("Statistics shutdown");
		statistics.destroy();

		gatewayService.logInfo("Pinger shutdown");
		pingService.destroy();

		gatewayService.logInfo("Close external services");
		gatewayService.closeExternalServices();

		gatewayService.logInfo("Shutdown");
		queueManager.dispose();
	}
}
