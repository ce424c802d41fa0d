/*
 * Adapter microservice that routes incoming IotMessages by payload type. Only FUN payloads do
 * work: the payload value is parsed as a JSON object of string pairs, the FUN.EXEC entry is run
 * through the AS400 connector, and the XML is returned as a TXT payload. TXT, EVT and MAP
 * requests, and any other type, get an empty IotMessage. The connector is injected here and is
 * also reached by the REST resource directly.
 */
package com.telbetix.iot.as400.adapter.service;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telbetix.iot.as400.adapter.connector.AS400Connector;
import com.telbetix.iot.commons.microservice.impl.IotMicroserviceImpl;
import com.telbetix.iot.models.message.IotMessage;
import com.telbetix.iot.models.message.PayloadObject;
import com.telbetix.iot.models.message.PayloadType;
import com.telbetix.iot.models.microservice.IotMicroserviceInterface;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class IotAs400AdapterService extends IotMicroserviceImpl implements IotMicroserviceInterface {

	@Inject
	AS400Connector as400;

	public IotAs400AdapterService() {

	}

	@Override
	public IotMessage manageInvokeRequest(IotMessage requestMsg) {

		PayloadObject payload = requestMsg.getPayload();

		IotMessage response = null;

		// Switching on a null enum type throws NullPointerException, so a payload without a type
		// fails here.
		switch (payload.getType()) {
		case TXT:
			response = manageTxtRequest(requestMsg);
			break;
		case FUN:
			response = manageFunRequest(requestMsg);
			break;
		case EVT:
			response = manageEvtRequest(requestMsg);
			break;
		case MAP:
			response = manageMapRequest(requestMsg);
			break;
		default:
			response = new IotMessage();
			break;
		}

		return response;
	}

	private IotMessage manageTxtRequest(IotMessage requestMsg) {

		IotMessage response = new IotMessage();

		return response;

	}

	private IotMessage manageFunRequest(IotMessage requestMsg) {
		IotMessage response = new IotMessage();

		Map<String, String> mapFun = new HashMap<String, String>();

		String mapAsJson = requestMsg.getPayload().getValue();

		// A null or empty value skips parsing and leaves the map empty, so FUN.EXEC is null and
		// the connector receives null.
		if ((mapAsJson != null) && (mapAsJson.length() > 0)) {
			Type typeOfHashMap = new TypeToken<Map<String, String>>() {
			}.getType();
			// For example, {"FUN.EXEC":"X"} yields a map whose FUN.EXEC entry is X, and any other
			// keys are ignored.
			mapFun = new Gson().fromJson(mapAsJson, typeOfHashMap);
		}

		// Connector failures return an empty string, so the reply then carries an empty TXT
		// payload rather than an error.
		String xml = as400.invoke(mapFun.get("FUN.EXEC"));
		PayloadObject responsePayload = new PayloadObject(PayloadType.TXT, xml);
		response.setPayload(responsePayload);

		return response;
	}

	/**
	 * The request is ignored, and an empty IotMessage with no payload is returned.
	 */
	private IotMessage manageEvtRequest(IotMessage requestMsg) {

		IotMessage response = new IotMessage();

		return response;

	}

	private IotMessage manageMapRequest(IotMessage requestMsg) {

		IotMessage response = new IotMessage();

		return response;
	}

}
