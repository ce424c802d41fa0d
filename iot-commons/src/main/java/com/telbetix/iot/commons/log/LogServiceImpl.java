/*
 * Turns log calls into IotMessages routed to "LOGGER.in" and hands them to the injected output
 * dispatcher. Each message carries a LOG payload whose value is a three-letter level prefix (INF,
 * DBG, WAR, ERR) followed directly by the text. The overloads taking an IotMicroserviceDef only
 * pass its uuid on. sendMessage fills in a missing timestamp and TTL before dispatch. On
 * IOException the message goes to manageUndeliveredMessage: a LOG message is printed to standard
 * output, and any other message is reported through logInfo.
 */
package com.telbetix.iot.commons.log;

import com.telbetix.iot.models.log.LogService;
import com.telbetix.iot.models.message.IotMessage;
import com.telbetix.iot.models.message.PayloadObject;
import com.telbetix.iot.models.message.PayloadType;
import com.telbetix.iot.models.microservice.IotMicroserviceDef;
import com.telbetix.iot.models.microservice.IotMicroserviceInterface;
import com.telbetix.iot.models.microservice.IotMicroserviceOutputInterface;

import java.io.IOException;

import javax.inject.Inject;

public class LogServiceImpl implements LogService {
	/**
	 * Every log message leaves through this injected output, whatever implementation the container
	 * supplies.
	 */
	@Inject protected IotMicroserviceOutputInterface eventDispatcher;
	
	public void logInfo(IotMicroserviceDef microserviceDef, String message) {
		logInfo(microserviceDef.getUuid(), message);
		
	}

	public void logInfo(String microserviceUUID, String message) {
		IotMessage logMessage = new IotMessage();
		logMessage.setFrom(microserviceUUID);
		logMessage.setRoutingKey("LOGGER.in");

		PayloadObject payloadObj = new PayloadObject();

		payloadObj.setType(PayloadType.LOG);
		// There is no separator between prefix and text: "INF" + "started" gives "INFstarted".
		// manageUndeliveredMessage relies on this fixed three-character prefix when it strips it.
		payloadObj.setValue("INF"+message);

		logMessage.setPayload(payloadObj);

		sendMessage(logMessage, microserviceUUID);
		
	}

	public void logDebug(IotMicroserviceDef microserviceDef, String message) {
		logDebug(microserviceDef.getUuid(), message);
		
	}
	
	public void logDebug(String microserviceUUID, String message) {
		IotMessage logMessage = new IotMessage();
		logMessage.setFrom(microserviceUUID);
		logMessage.setRoutingKey("LOGGER.in");

		PayloadObject payloadObj = new PayloadObject();

		payloadObj.setType(PayloadType.LOG);
		payloadObj.setValue("DBG"+message);

		logMessage.setPayload(payloadObj);

		sendMessage(logMessage, microserviceUUID);
	}


	public void logWarning(IotMicroserviceDef microserviceDef, String message) {
		logWarning(microserviceDef.getUuid(),message);
	}
	
	public void logWarning(String microserviceUUID, String message) {
		IotMessage logMessage = new IotMessage();
		logMessage.setFrom(microserviceUUID);
		logMessage.setRoutingKey("LOGGER.in");

		PayloadObject payloadObj = new PayloadObject();

		payloadObj.setType(PayloadType.LOG);
		payloadObj.setValue("WAR"+message);

		logMessage.setPayload(payloadObj);

		sendMessage(logMessage, microserviceUUID);
	}

	public void logError(IotMicroserviceDef microserviceDef, String message) {
		logError(microserviceDef.getUuid(), message);
	}
	
	public void logError(IotMicroserviceDef microserviceDef, Throwable exception) {
		logError(microserviceDef.getUuid(), exception);
	}
	
	public void logError(String microserviceUUID, Throwable exception) {
		// Only toString() is sent, which is the class name and message, so the stack trace is not
		// logged.
		logError(microserviceUUID, exception.toString());
	}
	
	public void logError(String microserviceUUID, String message) {
		IotMessage logMessage = new IotMessage();
		logMessage.setFrom(microserviceUUID);
		logMessage.setRoutingKey("LOGGER.in");

		PayloadObject payloadObj = new PayloadObject();

		payloadObj.setType(PayloadType.LOG);
		payloadObj.setValue("ERR"+message);

		logMessage.setPayload(payloadObj);
		sendMessage(logMessage, microserviceUUID);
	}



	/**
	 * Returns the dispatcher's result, or false after an IOException. Other exceptions are not
	 * caught and reach the caller. Timestamp and TTL are set only when null, so values already on
	 * the message are kept.
	 */
	private boolean sendMessage(IotMessage logMessage, String microserviceUUID) {
		if (logMessage.getTimestamp() == null) {
			logMessage.setTimestamp(new Long(System.currentTimeMillis()));
		}

		if (logMessage.getTTL() == null) {
			logMessage.setTTL(new Long(IotMicroserviceInterface.DEFAULT_LOG_TTL));

		}

		try {
			return eventDispatcher.sendMessage(logMessage);
		} catch (IOException  e) {
			manageUndeliveredMessage(logMessage, microserviceUUID);
			return false;
		}

	}



	public void sysOut(String microserviceUUID, String message) {
		System.out.println(microserviceUUID + " " + message);
	}
	

	public void manageUndeliveredMessage(IotMessage undeliveredMessage, String microserviceUUID) {

		// LOG messages go to standard output instead of back through logInfo. This stops a failing
		// dispatcher from looping: logInfo → sendMessage → failure → here → sysOut. substring(3)
		// drops the level prefix, for example "ERRboom" gives "boom". A value shorter than three
		// characters throws.
		if (undeliveredMessage.getPayload().getType().equals(PayloadType.LOG)) {
			    sysOut(microserviceUUID, "Undelivered message from " + undeliveredMessage.getFrom() + " with routingKey " 
			    		+ undeliveredMessage.getRoutingKey() + " *** Original message: " + undeliveredMessage.getPayload().getValue().substring(3));

		} else {
			// If this info message also fails, it is itself a LOG message and ends in the branch
			// above, so at most one more send is tried.
			logInfo(microserviceUUID, "Undelivered message from " + undeliveredMessage.getFrom() + " with routingKey " + undeliveredMessage.getRoutingKey());
		}
	}

}
