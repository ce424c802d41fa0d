package com.telbetix.iot.models.registration;

import com.telbetix.iot.models.microservice.IotMicroserviceDef;

/**
 * Semplice tread in cui inviare
 * il messaggio di registrazione al sistema
 */
public interface RegistrationThread {

	/**
	 * Imposta il timeout
	 * 
	 * @param timeout
	 */
	public void setTimeout(long timeout);

	/**
	 * Imposta il servizio di cui inviare
	 * il messaggio
	 * 
	 * @param iotService
	 */
	public void setMicroserviceDef(IotMicroserviceDef iotService);

	/**
	 * Legge il servizio di cui inviare
	 * il messaggio
	 * 
	 * @return il servizio
	 */
	public IotMicroserviceDef getMicroserviceDef();

	/**
	 * Avvia il sistema 
	 */
	void startRegistrationThread();

	/**
	 * Chiude il sistema
	 */
	void stopRegistrationThread();
	
}
