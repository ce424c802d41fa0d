/*
 * Static holder for the MicroProfile Config, the config name and the adapter service, filled by
 * the startup bean so that As400ConfigurationImpl can reach the service from its constructor.
 */
package com.telbetix.iot.as400.adapter.conf;

import com.telbetix.iot.as400.adapter.service.IotAs400AdapterService;

import org.eclipse.microprofile.config.Config;

public class As400ConfigHelper {

	/**
	 * All three fields stay null until the startup bean calls the setters, and the getters do no
	 * checks.
	 */
	private static Config config;
	private static String configName;
	private static IotAs400AdapterService service;

	public static void setConfig(Config config) {
		As400ConfigHelper.config = config;
	}
	
	public static void setConfigName(String configName) {
		As400ConfigHelper.configName = configName;
	}

	public static void setService(IotAs400AdapterService service) {
		As400ConfigHelper.service = service;
	}

	public static Config getConfig() {
		return config;
	}
	
	public static String getConfigName() {
		return configName;
	}

	public static IotAs400AdapterService getService() {
		return service;
	}

}
