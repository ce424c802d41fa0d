package com.telbetix.iot.models.microservice;

import com.telbetix.iot.models.message.IotMessage;

/**
 * Interfaccia generale microservizio IotService
 */
public interface IotMicroserviceInterface {

	/**
	 * Timeout default di attesa per riceve un messaggio di risposta (20 sec)
	 */
	public final static long DEFAULT_REQ_TIMEOUT = 20000;

	/**
	 * Timeout default di attesa per riceve un messaggio pong (1 sec)
	 */
	public final static long DEFAULT_PNG_TIMEOUT = 1000;

	/**
	 * Tempo per cui un messaggio ping rimane nella coda (10 sec)
	 */
	public final static long DEFAULT_PNG_WAIT = 10000;

	/**
	 * Timeout default per la sopravvivenza di un messaggio (30 sec)
	 */
	public final static long DEFAULT_MSG_TTL = 30000;

	/**
	 * Timeout default per la sopravvivenza di un messaggio log (1 sec)
	 */
	public final static long DEFAULT_LOG_TTL = 1000;
	
	/**
	 * Servizio su cui ping va in timeout 
	 */
	public static final String PING_KO = "0";

	/**
	 * Servizio su cui ping risponde
	 */
	public static final String PING_OK = "1";
	
	/**
	 * Inizializza il microservizio
	 * 
	 * @param iotService
	 */
	void init(IotMicroserviceDef iotService);

	/**
	 * Gestisce una richiesta di invoke sync. Attenzione, questa chiamata è
	 * presa dal consumer, quindi deve essere gestita in una nuova tread!!!
	 * 
	 * @param iotRequestMessage
	 * @throws InvokeException 
	 */
	IotMessage manageInvokeRequest(IotMessage iotRequestMessage) throws InvokeException;

	/**
	 * Gestisce il messaggio connesso a una undelivered exception.
	 * 
	 * @param undeliveredMessage
	 */
	void manageUndeliveredMessage(IotMessage undeliveredMessage);


	/**
	 * Richiede l'esecuzione di una azione ad un microservizio in modo
	 * sincrono. La richiesta rimane in attesa tempoMax msec
	 * 
	 * @param iotRequestMessage
	 * @param tempoMax
	 * @return
	 */
	IotMessage request(IotMessage iotRequestMessage, long tempoMax);

	/**
	 * Richiesta sincrona con il timeout di default (DEFAULT_REQ_TIMEOUT)
	 * 
	 * @param iotRequestMessage
	 * @return
	 */
	IotMessage request(IotMessage iotRequestMessage);

	/**
	 * Invia un messaggio attraverso il gateway
	 * 
	 * @param iotMessage
	 * @return valore di successo dell'invio
	 */
	boolean sendMessage(IotMessage iotMessage);

	/**
	 * Definizione del microservizio
	 * 
	 * @return
	 */
	IotMicroserviceDef getMicroserviceDefinition();

	/**
	 * These log methods take only the text. A37PluginWrapper uses logInfo for its lifecycle lines.
	 */
	void logDebug(String message);

	void logWarning(String message);

	void logInfo(String message);

	/**
	 * For event lines, the wrapper calls logService directly and passes the section uuid.
	 */
	void logError(String message);

	/**
	 * Verifica se un servizio accoda le richieste
	 * 
	 * @param serviceId
	 * @return
	 */
	boolean pingService(String serviceId);

	/**
	 * Chiusura del servizio
	 */
	void destroy();

}
