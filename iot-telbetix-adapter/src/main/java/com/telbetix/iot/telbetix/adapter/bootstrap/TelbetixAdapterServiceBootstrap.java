/*
 * Starts the adapter service when the application deploys and stops it when the application is
 * undeployed. On startup it loads the configuration source named by CONFIG_NAME and logs a startup
 * entry under the UUID found in that source. It then hands the same source to the service. On
 * destroy it logs the shutdown before releasing the service.
 */
package com.telbetix.iot.telbetix.adapter.bootstrap;

import com.telbetix.iot.commons.microprofile.IotMicroprofileHelper;
import com.telbetix.iot.models.log.LogService;
import com.telbetix.iot.telbetix.adapter.service.TelbetixAdapterService;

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
public class TelbetixAdapterServiceBootstrap {

    @Inject
    TelbetixAdapterService service;

    @Inject
    Config config;

    @Inject
    @ConfigProperty(name = "CONFIG_NAME")
    String configName;

    @Inject
    protected LogService logService;

    @PostConstruct
    public void init() {

        final ConfigSource microserviceConfig = IotMicroprofileHelper.getConfig(config, configName, true);
        final Properties properties = new Properties();
        // The source's entries are copied into Properties so the UUID can be read with
        // getProperty, which yields null if the key is absent.
        properties.putAll(microserviceConfig.getProperties());
        logService.logInfo(properties.getProperty("iotMicroservice.UUID"), "Startup");

        service.init(microserviceConfig);
    }

    @PreDestroy
    public void destroy() {
        service.logInfo("Shutdown");
        service.destroy();
    }
}
