/*
 * Contract for fetching a microservice configuration, either by a single key or by a config type
 * together with a root file.
 */
package com.telbetix.iot.models.config;

public interface ConfigReaderInterface{
	public IotMicroserviceConfig getConfig(String aKey);

	public IotMicroserviceConfig getConfig(ConfigType type, String rootFile);
}
