/*
 * Declares the contract of a connector plug-in. It is set up with init from a SezInterface and an
 * IoTConnectorConf, and each IoTConnectorInput passed to invoke yields an IoTConnectorResponse of
 * string data. The contract also covers a ping and an unplug that report success as a boolean, a
 * list of SubInterface items, and registration of SPIIoTEventListener objects that receive its
 * events.
 */
package Telbetix.smeui.iotspi.interaction.interfaces;

import Telbetix.smeui.iotspi.datastructure.interfaces.SezInterface;
import Telbetix.smeui.iotspi.datastructure.interfaces.SubInterface;
import Telbetix.smeui.iotspi.datastructure.iotconnector.IoTConnectorConf;
import Telbetix.smeui.iotspi.datastructure.iotconnector.IoTConnectorInput;
import Telbetix.smeui.iotspi.datastructure.iotconnector.IoTConnectorResponse;

import java.util.ArrayList;

/**
 * Connettore IoT (plug-in A37)
 */
public interface SPIIoTConnectorInterface 
{
	public boolean init(SezInterface aSez, IoTConnectorConf aConfiguration);
	
	public IoTConnectorResponse invoke(IoTConnectorInput aInput);
	
	public boolean ping();
	
	public boolean unplug();
	
	public ArrayList<SubInterface> getSubList();
	
	public void addEventListener(SPIIoTEventListener aListener);
}
