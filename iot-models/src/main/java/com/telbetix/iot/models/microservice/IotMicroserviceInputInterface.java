package com.telbetix.iot.models.microservice;

import com.telbetix.iot.models.message.IotMessage;

/**
 * Interfaccia di ricezione eventi/comandi.
 */
public interface IotMicroserviceInputInterface {

	/**
	 * Riceve un messaggio
	 *
	 * @param iotMessage
	 * @throws InvokeException 
	 */
	public void invoke(IotMessage iotMessage) throws InvokeException;

}
