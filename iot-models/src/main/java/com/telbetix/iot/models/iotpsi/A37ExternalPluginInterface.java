/*
 * Contract a plugin implements: init receives a Sez and the connector configuration, invoke turns
 * a connector input into a response, and ping and unplug report their outcome as booleans.
 */
package com.telbetix.iot.models.iotpsi;

import Telbetix.smeui.iotspi.datastructure.iotconnector.IoTConnectorConf;
import Telbetix.smeui.iotspi.datastructure.iotconnector.IoTConnectorInput;
import Telbetix.smeui.iotspi.datastructure.iotconnector.IoTConnectorResponse;

import com.telbetix.iot.models.config.Sez;

public interface A37ExternalPluginInterface {
	public void init(Sez aSezIotspi, IoTConnectorConf osgiPropsMap);
	public IoTConnectorResponse invoke(IoTConnectorInput anInput);
	public boolean ping();
	public boolean unplug();
}
