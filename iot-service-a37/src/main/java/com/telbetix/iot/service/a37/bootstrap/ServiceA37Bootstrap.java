/*
 * Startup singleton that initializes the A37 wrapper with the "Properties" microprofile
 * configuration when the container starts and destroys it at shutdown. Both steps check
 * initialized() first, so a wrapper that is already live is not initialized twice and one that
 * never came up is not torn down.
 */
package com.telbetix.iot.service.a37.bootstrap;

import com.telbetix.iot.commons.microprofile.IotMicroprofileHelper;
import com.telbetix.iot.models.log.LogService;
import com.telbetix.iot.service.a37.plugin.A37PluginWrapper;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.inject.Inject;

import org.eclipse.microprofile.config.Config;

@Singleton
@Startup
public class ServiceA37Bootstrap {

	@Inject
	A37PluginWrapper pluginWrapper;

	@Inject
	Config config;
	
	@Inject
    protected LogService logService;

	@PostConstruct
	public void init(){
		logService.logInfo("", "Startup");
		if (!pluginWrapper.initialized()) {
			pluginWrapper.init(IotMicroprofileHelper.getConfig(config, "Properties", false));
		}
	}

	@PreDestroy
	public void destroy(){
		pluginWrapper.logInfo("Shutdown");
		if (pluginWrapper.initialized()) {
			pluginWrapper.destroy();
		}
	}
}
