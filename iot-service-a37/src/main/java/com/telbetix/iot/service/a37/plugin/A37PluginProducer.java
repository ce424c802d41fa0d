package com.telbetix.iot.service.a37.plugin;

import Telbetix.smeui.iotspi.interaction.interfaces.SPIIoTConnectorInterface;

import com.telbetix.iostpi.multidummy.MultiDummyConnector;

import javax.enterprise.context.Dependent;
import javax.enterprise.inject.Produces;

/**
 * Gives A37PluginWrapper its @A37Plugin connector: the project's MultiDummyConnector (telbetix-com, a jar without beans.xml)
 */
@Dependent
public class A37PluginProducer {

	/**
	 * There is no scope on this method, so each injection point gets a new connector.
	 */
	@Produces
	@A37Plugin
	public SPIIoTConnectorInterface createPlugin() {
		return new MultiDummyConnector();
	}

}
