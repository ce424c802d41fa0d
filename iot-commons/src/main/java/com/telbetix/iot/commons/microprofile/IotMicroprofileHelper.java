/*
 * Holds the configuration folder paths under the user's home, the properties file extension, and
 * the configuration names, plus a lookup that returns the first source in a MicroProfile Config
 * whose name matches.
 */
package com.telbetix.iot.commons.microprofile;

import org.eclipse.microprofile.config.Config;
import org.eclipse.microprofile.config.spi.ConfigSource;

public class IotMicroprofileHelper {
	/**
	 * Resolved once when the class loads. It must end with a slash, because
	 * IotConfigSourceProvider appends bare file names to it.
	 */
	public static final String CONFIG_BASEPATH = System.getProperty("user.home") + "/etc/iot-configuration/";
	public static final String CONFIG_DEPLOYBASEPATH = System.getProperty("user.home") + "/etc/iot-deployable/";
	public static final String CONFIGFILE_EXTENSION = ".properties";

	
	public static final String CONFIG_DEFAULT = "microprofile.config";
	public static final String CONFIG_URL = "iot-url";
	public static final String CONFIG_SMEUPADAPTER = "iot-telbetix-adapter";
	public static final String CONFIG_GATEWAY = "iot-gateway";
	public static final String CONFIG_DEPLOYER = "iot-deployer";
	public static final String CONFIG_AS400ADAPTER = "iot-as400-adapter";
	public static final String CONFIG_A37DISPATCHER = "iot-a37-dispatcher";
	public static final String CONFIG_CONFIGMANAGER = "iot-config-manager";
	public static final String CONFIG_LOGGER = "iot-logger";
	
	
	/**
	 * With extension true, "iot-gateway" matches a source named "iot-gateway.properties", as
	 * IotConfigSourceProvider names its sources; with false, the name is compared as given.
	 * Returns null when no source matches.
	 */
	public static 	ConfigSource  getConfig(Config config, String name, boolean extension) {
		 for (ConfigSource configSource : config.getConfigSources()) {
				
			 if (extension) {
				 if (configSource.getName().equals(name + CONFIGFILE_EXTENSION)){
					 return configSource;
				 }
			 } else {
				 if (configSource.getName().equals(name)){
					 return configSource;
				 }
			 }
			 
		 }
		 
		 return null;
	}





}
