package com.telbetix.iot.models.microservice;

import com.telbetix.iot.models.message.IotMessage;

import java.io.IOException;

/**
 * Interfaccia di invio/trasmissione.
 */
public interface IotMicroserviceOutputInterface {
	
	/**
	 * Invio messaggio di attivazione al sistema
	 * 
	 * @param iotService
	 * @return valore di successo dell'invio
	 */
	boolean registerMicroservice(IotMicroserviceDef iotService);

	/**
	 * Dis-attivazione
	 * 
	 * @param iotService
	 * @return valore di successo dell'invio
	 * @throws IOException
	 */
	boolean unregisterMicroservice(IotMicroserviceDef iotService) throws IOException;

	/**
	 * Invia un messaggio al servizio indicato nella propiedade messageTo
	 * 
	 * @param iotMessage
	 * @return
	 * @throws IOException
	 */
	boolean sendMessage(IotMessage iotMessage) throws IOException;
	
}
