/*
 * Static holder that lets code outside injection reach the config, config name and main dispatcher
 * service. Each getter returns null until the bootstrap has called the matching setter, and the
 * last setter call wins.
 */
package com.telbetix.iot.a37.dispatcher.conf;

import com.telbetix.iot.a37.dispatcher.service.IotA37DispatcherService;

import org.eclipse.microprofile.config.Config;

public class A37ConfigHelper {

	private static Config config;
	private static String configName;
	private static IotA37DispatcherService service;
	
	
	public static void setConfig(Config config) {
		A37ConfigHelper.config = config;
	}

	public static void setConfigName(String configName) {
		A37ConfigHelper.configName = configName;
	}

	public static void setService(IotA37DispatcherService service) {
		A37ConfigHelper.service = service;
	}

	public static Config getConfig() {
		return config;
	}

	public static String getConfigName() {
		return configName;
	}

	public static IotA37DispatcherService getService() {
		return service;
	}

	
}
