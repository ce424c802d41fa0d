/*
 * Answers incoming microservice requests by payload type. FUN commands refresh, delete or list the
 * stored configurations through ConfigManager and YamlUtils, and a MAP request fetches one
 * configuration. TXT, EVT and other types get an empty reply.
 */
package com.telbetix.iot.config.manager.service;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telbetix.iot.commons.microservice.impl.IotMicroserviceImpl;
import com.telbetix.iot.config.manager.yamlUtils.YamlUtils;
import com.telbetix.iot.models.config.IotMicroserviceConfig;
import com.telbetix.iot.models.message.IotMessage;
import com.telbetix.iot.models.message.PayloadObject;
import com.telbetix.iot.models.message.PayloadType;
import com.telbetix.iot.models.microservice.IotMicroserviceInterface;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class ConfigService extends IotMicroserviceImpl implements IotMicroserviceInterface {

	@Inject
	private ConfigManager manager;

	@Inject
	private YamlUtils yamlUtils;

	@Override
	public IotMessage manageInvokeRequest(IotMessage requestMsg) {
		PayloadObject payload = requestMsg.getPayload();
		IotMessage response = null;
		// Switching on a null type throws NullPointerException, as does the string switch in
		// manageFunRequest on a null value.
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
		// An unrecognised command matches no case and returns a message with no payload.
		switch (requestMsg.getPayload().getValue()) {
		case "IOT.RFH":
			// Rebuilds and writes all configurations before replying, so the caller waits for the
			// whole refresh.
			manager.writeConfiguration();
			PayloadObject responsePayload1 = new PayloadObject(PayloadType.TXT, new Gson().toJson("ok"));
			response.setPayload(responsePayload1);
			break;
		case "IOT.DEL":
			manager.deleteAll();
			PayloadObject responsePayload2 = new PayloadObject(PayloadType.TXT, new Gson().toJson("ok"));
			response.setPayload(responsePayload2);
			break;
		case "IOT.LISTCONF":
			Map<String, IotMicroserviceConfig> listConfigs  = new HashMap<String, IotMicroserviceConfig>();
			// Keyed by configuration id; a later configuration with the same id replaces an
			// earlier one.
			for(IotMicroserviceConfig config:yamlUtils.getConfigurations(this)) {
				listConfigs.put(config.getId(), config);
			}
			PayloadObject responsePayload3 = new PayloadObject(PayloadType.MAP, new Gson().toJson(listConfigs));
			response.setPayload(responsePayload3);
			break;
		}
		return response;
	}

	private IotMessage manageEvtRequest(IotMessage requestMsg) {
		IotMessage response = new IotMessage();
		return response;
	}

	private IotMessage manageMapRequest(IotMessage requestMsg) {
		IotMessage response = new IotMessage();
		String mapAsJson = requestMsg.getPayload().getValue();
		Map<String, String> map = new HashMap<String, String>();
		// A null or empty value leaves the map empty, so the reply has no payload.
		if (mapAsJson != null) {
			if (mapAsJson.length() > 0) {
				Type typeOfHashMap = new TypeToken<Map<String, String>>() {
				}.getType();
				map = new Gson().fromJson(mapAsJson, typeOfHashMap);
			}
		}
		if (map.get("IOT.GETCONF") != null) {
			// Example: {"IOT.GETCONF":"N1.S2"} returns section N1.S2, taken from YAML when stored,
			// as Gson JSON in a TXT payload.
			IotMicroserviceConfig config = manager.getConfig(map.get("IOT.GETCONF"), false);
			PayloadObject responsePayload = new PayloadObject(PayloadType.TXT, new Gson().toJson(config));
			response.setPayload(responsePayload);
		}
		return response;
	}

}
