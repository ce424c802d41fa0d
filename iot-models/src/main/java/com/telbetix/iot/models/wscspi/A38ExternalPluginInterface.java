/*
 * Contract for an external plugin: one call turns an IoT connector input into a connector
 * response.
 */
package com.telbetix.iot.models.wscspi;

import Telbetix.smeui.iotspi.datastructure.iotconnector.IoTConnectorInput;
import Telbetix.smeui.iotspi.datastructure.iotconnector.IoTConnectorResponse;

public interface A38ExternalPluginInterface {
	IoTConnectorResponse invoke(IoTConnectorInput input);
}
