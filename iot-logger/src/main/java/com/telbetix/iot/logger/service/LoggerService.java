/*
 * Turns incoming microservice messages into log entries. manageInvokeRequest dispatches on payload
 * type to a function query, an explicit log request, or, for any other type, a trace line
 * describing the message. Every write goes through LoggerManager, which picks a logger by the
 * message's from value, so each sender gets its own file. Error entries are written twice, once to
 * the sender's logger and once to the configured error logger.
 */
package com.telbetix.iot.logger.service;

import com.telbetix.iot.commons.microservice.impl.IotMicroserviceImpl;
import com.telbetix.iot.models.message.IotMessage;
import com.telbetix.iot.models.message.PayloadObject;
import com.telbetix.iot.models.message.PayloadType;
import com.telbetix.iot.models.microservice.IotMicroserviceInterface;

import javax.inject.Inject;

import org.eclipse.microprofile.config.spi.ConfigSource;

public class LoggerService extends IotMicroserviceImpl implements IotMicroserviceInterface {

	@Inject
	LoggerManager manager;

	public IotMessage manageInvokeRequest(IotMessage requestMsg) {
		IotMessage response = null;
		PayloadObject payload = requestMsg.getPayload();

		switch (payload.getType()) {
		case FUN:
			response = manageFunRequest(requestMsg);
			break;
		case LOG:
			response = manageLogRequest(requestMsg);
			break;
		default:
			response = manageSnifferRequest(requestMsg);
			break;
		}
		return response;
	}
	
	
	
	@Override
	public void init(ConfigSource configSource) {
		super.init(configSource);
	}

	private IotMessage manageFunRequest(IotMessage requestMsg) {
		IotMessage response = new IotMessage();
		// Only "IOT.LOGPHT" is answered, with the logs folder as text. Any other value gets an
		// empty message with no payload or sender set.
		switch (requestMsg.getPayload().getValue()) {
		case "IOT.LOGPHT":
			PayloadObject responsePayload = new PayloadObject(PayloadType.TXT, manager.getlogsPath());
			response.setPayload(responsePayload);
			break;
		default:
			break;
		}
		return response;
	}

	private IotMessage manageLogRequest(IotMessage requestMsg) {
		IotMessage response = new IotMessage();
		String payloadValue = requestMsg.getPayload().getValue();
		// first three characters carry the log level
		String type = payloadValue.substring(0, 3);
		String payloadMsg = payloadValue.substring(3);
		switch (type) {
		case "INF":
			logInfo(requestMsg.getFrom(), "LOG From: " + requestMsg.getFrom() + " Message: " + payloadMsg);
			break;
		case "DBG":
			// Debug entries are written only when the definition's iotMicroservice.level is "1";
			// otherwise they are skipped.
			if (getMicroserviceDefinition().getOtherValues().get("iotMicroservice.level").equals("1")) {
				logDebug(requestMsg.getFrom(), "DBG From: " + requestMsg.getFrom() + " Message: " + payloadMsg);
			}
			break;
		case "WAR":
			logWarning(requestMsg.getFrom(), "WAR From: " + requestMsg.getFrom() + " Message: " + payloadMsg);
			break;
		case "ERR":
			logError(requestMsg.getFrom(), "ERR From: " + requestMsg.getFrom() + " Message: " + payloadMsg);
			break;
		default:
			break;
		}
		response.setFrom(getMicroserviceDefinition().getUuid());
		PayloadObject payloadObj = new PayloadObject(PayloadType.TXT, "");
		response.setPayload(payloadObj);
		return response;
	}

	private IotMessage manageSnifferRequest(IotMessage requestMsg) {
		IotMessage response = new IotMessage();
		String msg = "MSG From: " + requestMsg.getFrom() + " Routing: " + requestMsg.getRoutingKey();
		// When a correlation id is present, the trace line also records the message type and id.
		if (requestMsg.getCorrelationId() != null) {
			msg += " (SYNC Type: " + requestMsg.getMessageType() + " Id: " + requestMsg.getCorrelationId() + ")";
		}
		// Trace lines go to the sender's logger at info level, with the same effect as logInfo.
		manager.getLogger(requestMsg.getFrom()).info(msg);
		response.setFrom(getMicroserviceDefinition().getUuid());
		PayloadObject payloadObj = new PayloadObject(PayloadType.TXT, "");
		response.setPayload(payloadObj);
		return response;
	}

	
	

	public void logInfo(String uuid, String message) {
		manager.getLogger(uuid).info(message);
	}
	
	public void logDebug(String uuid, String message) {
		manager.getLogger(uuid).debug(message);
	}
	
	public void logWarning(String uuid, String message) {
		manager.getLogger(uuid).warn(message);
	}
	
	public void logError(String uuid,String message) {
		manager.getLogger(uuid).error(message);
		
		// getLogger lower-cases and trims this name, as LoggerManager.init does for the default
		// error name.
		manager.getLogger((String) getMicroserviceDefinition().getOtherValues().get("iotMicroservice.defaultErrorName")).error(message);
	}
}
