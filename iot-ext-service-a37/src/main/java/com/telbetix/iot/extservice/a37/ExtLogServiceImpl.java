/*
 * Sends log lines to the gateway as IotMessages with routing key "LOGGER.in" and a LOG payload
 * whose value is a three-letter level prefix followed by the text. The overloads that take a
 * microservice definition pass its UUID to the String overloads, and the exception overloads pass
 * exception.toString(). Every level ends in sendMessage, which fills in a missing timestamp and
 * TTL and posts through the injected HTTP dispatcher. When the dispatcher returns false or throws
 * IOException, manageUndeliveredMessage writes the text to the local SLF4J logger instead.
 */
package com.telbetix.iot.extservice.a37;

import com.telbetix.iot.extservice.a37.http.PluginHttpDispatcher;
import com.telbetix.iot.models.log.LogService;
import com.telbetix.iot.models.message.IotMessage;
import com.telbetix.iot.models.message.PayloadObject;
import com.telbetix.iot.models.message.PayloadType;
import com.telbetix.iot.models.microservice.IotMicroserviceDef;

import java.io.IOException;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExtLogServiceImpl implements LogService {

	/**
	 * Used only by sysOut, which is the local fallback when a log message cannot be delivered.
	 */
	private static Logger LOGGER = LoggerFactory.getLogger(ExtLogServiceImpl.class);

	/**
	 * Every log call reaches this through sendMessage, so injection must finish before the first
	 * log call.
	 */
	@Inject
	protected PluginHttpDispatcher httpDispatcher;

	@Override
	public void logInfo(IotMicroserviceDef microserviceDef, String message) {
		logInfo(microserviceDef.getUuid(), message);
	}

	@Override
	public void logInfo(String microserviceUUID, String message) {
		IotMessage logMessage = new IotMessage();
		logMessage.setFrom(microserviceUUID);
		logMessage.setRoutingKey("LOGGER.in");

		PayloadObject payloadObj = new PayloadObject();
		payloadObj.setType(PayloadType.LOG);
		// The prefix must stay exactly three characters, because manageUndeliveredMessage removes
		// it with substring(3); for example "INFStarted" falls back locally as "Started".
		payloadObj.setValue("INF" + message);
		logMessage.setPayload(payloadObj);
		sendMessage(logMessage, microserviceUUID);
	}

	@Override
	public void logDebug(IotMicroserviceDef microserviceDef, String message) {
		logDebug(microserviceDef.getUuid(), message);

	}

	public void logDebug(String microserviceUUID, String message) {
		IotMessage logMessage = new IotMessage();
		logMessage.setFrom(microserviceUUID);
		logMessage.setRoutingKey("LOGGER.in");

		PayloadObject payloadObj = new PayloadObject();
		payloadObj.setType(PayloadType.LOG);
		payloadObj.setValue("DBG" + message);
		logMessage.setPayload(payloadObj);
		sendMessage(logMessage, microserviceUUID);

	}

	@Override
	public void logWarning(IotMicroserviceDef microserviceDef, String message) {
		logWarning(microserviceDef.getUuid(), message);

	}

	@Override
	public void logWarning(String microserviceUUID, String message) {
		IotMessage logMessage = new IotMessage();
		logMessage.setFrom(microserviceUUID);
		logMessage.setRoutingKey("LOGGER.in");

		PayloadObject payloadObj = new PayloadObject();
		payloadObj.setType(PayloadType.LOG);
		payloadObj.setValue("WAR" + message);
		logMessage.setPayload(payloadObj);
		sendMessage(logMessage, microserviceUUID);

	}

	@Override
	public void logError(IotMicroserviceDef microserviceDef, String message) {
		logError(microserviceDef.getUuid(), message);
	}

	@Override
	public void logError(IotMicroserviceDef microserviceDef, Throwable exception) {
		logError(microserviceDef.getUuid(), exception);
	}

	@Override
	public void logError(String microserviceUUID, Throwable exception) {
		// toString() keeps only the class name and message, such as
		// "java.lang.IllegalStateException: boom"; the stack trace is not sent.
		logError(microserviceUUID, exception.toString());
	}

	@Override
	public void logError(String microserviceUUID, String message) {
		IotMessage logMessage = new IotMessage();
		logMessage.setFrom(microserviceUUID);
		logMessage.setRoutingKey("LOGGER.in");

		PayloadObject payloadObj = new PayloadObject();
		payloadObj.setType(PayloadType.LOG);
		payloadObj.setValue("ERR" + message);
		logMessage.setPayload(payloadObj);
		sendMessage(logMessage, microserviceUUID);
	}

	/**
	 * Callers in this class ignore the returned flag; failures are handled here through
	 * manageUndeliveredMessage.
	 */
	private boolean sendMessage(IotMessage logMessage, String microserviceUUID) {
		boolean result = false;
		// Missing values are filled and preset ones are kept: the timestamp is the current epoch
		// milliseconds and the TTL defaults to 1000.
		if (logMessage.getTimestamp() == null) {
			logMessage.setTimestamp(new Long(System.currentTimeMillis()));
		}
		if (logMessage.getTTL() == null) {
			logMessage.setTTL(new Long(1000));
		}

		try {
			result = this.httpDispatcher.sendMessage(logMessage);
			// A false result and an IOException take the same fallback path, so the log text is
			// not lost on either failure.
			if (!result) {
				manageUndeliveredMessage(logMessage, microserviceUUID);
			}

		} catch (IOException e) {
			manageUndeliveredMessage(logMessage, microserviceUUID);
		}
		return result;
	}

	@Override
	public void sysOut(String microserviceUUID, String message) {
		// Despite the method name, this writes at SLF4J info level as "<uuid> <message>" rather
		// than to System.out.
		LOGGER.info(microserviceUUID + " " + message);
	}

	/**
	 * Outputs the message on SysOut stream
	 * 
	 * @param undeliveredMessage
	 */
	public void manageUndeliveredMessage(IotMessage undeliveredMessage, String microserviceUUID) {

		// Undelivered LOG messages go to the local logger. Any other payload type becomes a new
		// info log message, which is itself LOG-typed, so a second failure ends in sysOut rather
		// than recursing again. The payload must be non-null.
		if (undeliveredMessage.getPayload().getType().equals(PayloadType.LOG)) {
			sysOut(microserviceUUID, undeliveredMessage.getPayload().getValue().substring(3));
		} else {
			// create a new log message not to be repeated!
			logInfo(microserviceUUID, "Undelivered message from " + undeliveredMessage.getFrom() + " with routingKey "
					+ undeliveredMessage.getRoutingKey());

		}

	}

}
