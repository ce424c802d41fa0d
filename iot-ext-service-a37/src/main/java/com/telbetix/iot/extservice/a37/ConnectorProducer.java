package com.telbetix.iot.extservice.a37;

import Telbetix.smeui.iotspi.interaction.interfaces.SPIIoTConnectorInterface;

import com.telbetix.iostpi.multidummy.MultiDummyConnector;

import javax.enterprise.inject.Produces;

/**
 * Gives ExtA37PluginWrapper its A37 connector: the project's MultiDummyConnector (telbetix-com, a jar without beans.xml)
 */
public class ConnectorProducer {

	/**
	 * CDI resolves every SPIIoTConnectorInterface injection point through this method, giving each
	 * one a new connector.
	 */
	@Produces
	public SPIIoTConnectorInterface createConnector() {
		return new MultiDummyConnector();
	}

}
