/*
 * Routes incoming IotMessage requests to deployment operations on an injected IotDeployerManager
 * and wraps each outcome in a response payload. manageInvokeRequest picks a handler by payload
 * type. Function requests carry a command name as the payload value. Map requests carry a JSON
 * object whose keys name operations and whose values name their target. Results are serialised
 * with Gson, either as JSON maps or as short text markers.
 */
package com.telbetix.iot.deployer.service;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telbetix.iot.commons.microservice.impl.IotMicroserviceImpl;
import com.telbetix.iot.models.config.IotMicroserviceConfig;
import com.telbetix.iot.models.message.IotMessage;
import com.telbetix.iot.models.message.PayloadObject;
import com.telbetix.iot.models.message.PayloadType;
import com.telbetix.iot.models.microservice.IotMicroserviceInterface;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.EJB;

public class IotDeployerService extends IotMicroserviceImpl implements IotMicroserviceInterface {

	/**
	 * Container-injected manager that holds the configurations list and carries out each create,
	 * deploy, undeploy, delete and existence check this class asks for.
	 */
	@EJB
	private IotDeployerManager manager;

	public final static String FREE_TEXT_START = "_$_STXT_$_";
	public final static String FREE_TEXT_END = "_$_ETXT_$_";

	@Override
	public IotMessage manageInvokeRequest(IotMessage requestMsg) {
		PayloadObject payload = requestMsg.getPayload();

		IotMessage response = null;
		// Any payload type other than the four handled falls to default, which answers with a
		// freshly constructed message.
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
		}
		return response;
	}

	/**
	 * Returns a new message without reading the request; manageEvtRequest behaves the same way.
	 */
	private IotMessage manageTxtRequest(IotMessage requestMsg) {
		IotMessage response = new IotMessage();
		return response;
	}

	private IotMessage manageFunRequest(IotMessage requestMsg) {
		IotMessage response = new IotMessage();
		// A command value that matches none of the cases leaves the response as constructed, with
		// no payload set here.
		switch (requestMsg.getPayload().getValue()) {
			case "DEPLOYABLE.LIST":
				Map<String, IotMicroserviceConfig> services = new HashMap<String, IotMicroserviceConfig>();
				// Entries are copied into a local HashMap before serialising, so the reply is a
				// JSON object keyed by configuration name.
				for (Map.Entry<String, IotMicroserviceConfig> config : this.manager.getConfigurationsList().entrySet()) {
					services.put(config.getKey(), config.getValue());
				}

				PayloadObject responsePayload = new PayloadObject(PayloadType.MAP, (new Gson()).toJson(services));
				response.setPayload(responsePayload);

				break;

			case "WAREXIST.LIST":
				Map<String, Boolean> warExistMap = new HashMap<String, Boolean>();
				for (Map.Entry<String, IotMicroserviceConfig> config : this.manager.getConfigurationsList().entrySet()) {
					// Each configuration name maps to the manager's warExist result, giving for
					// example {"a":true,"b":false}.
					warExistMap.put(config.getKey(), manager.warExist(config.getValue()));
				}

				PayloadObject responsePayload2 = new PayloadObject(PayloadType.MAP, (new Gson()).toJson(warExistMap));
				response.setPayload(responsePayload2);
				break;

			case "IOT.DAL":
				this.manager.deployAllBatch();

				// Gson encodes the string ok as a JSON string literal, so the payload text
				// includes the quote characters; the three batch cases below use the same form.
				PayloadObject responsePayload3 = new PayloadObject(PayloadType.TXT, (new Gson()).toJson("ok"));
				response.setPayload(responsePayload3);
				break;

			case "IOT.UAL":
				this.manager.undeployAllBatch();

				PayloadObject responsePayload4 = new PayloadObject(PayloadType.TXT, (new Gson()).toJson("ok"));
				response.setPayload(responsePayload4);
				break;

			case "IOT.DPA":
				this.manager.deleteAllWarBatch();

				PayloadObject responsePayload5 = new PayloadObject(PayloadType.TXT, (new Gson()).toJson("ok"));
				response.setPayload(responsePayload5);
				break;

			case "IOT.CPA":
				this.manager.createAllWarBatch();

				PayloadObject responsePayload6 = new PayloadObject(PayloadType.TXT, (new Gson()).toJson("ok"));
				response.setPayload(responsePayload6);
				break;
		}
		return response;
	}

	private IotMessage manageMapRequest(IotMessage requestMsg) {
		IotMessage response = new IotMessage();

		String mapAsJson = requestMsg.getPayload().getValue();
		Map<String, String> map = new HashMap<String, String>();

		// A null or empty payload keeps the empty map, so none of the key checks below match and
		// this method sets no payload on the response.
		if (mapAsJson != null && mapAsJson.length() > 0) {
			Type typeOfHashMap = new TypeToken<Map<String, String>>() {
			}.getType();
			map = new Gson().fromJson(mapAsJson, typeOfHashMap);
		}

		// Each recognised key triggers its operation; the last one handled sets the response
		if(map.get("IOT.CPL") != null) {
			this.manager.createBatch(map.get("IOT.CPL"));
			PayloadObject responsePayload2 = new PayloadObject(PayloadType.TXT, (new Gson()).toJson("ok"));
			response.setPayload(responsePayload2);
		}
		// Deploy and undeploy report plain OK or KO from the manager's boolean, unlike the quoted
		// JSON ok of the create branch; with both IOT.CPL and IOT.DPL present, the create runs
		// first but the reply carries the deploy's OK or KO.
		if(map.get("IOT.DPL") != null) {
			String ok = "OK";
			if (!this.manager.deploy(map.get("IOT.DPL")))
				ok = "KO";

			PayloadObject responsePayload = new PayloadObject(PayloadType.TXT, (ok));
			response.setPayload(responsePayload);
		}
		if(map.get("IOT.UDP") != null) {
			String ok = "OK";
			if (!this.manager.undeploy(map.get("IOT.UDP")))
				ok = "KO";

			PayloadObject responsePayload = new PayloadObject(PayloadType.TXT, (ok));
			response.setPayload(responsePayload);
		}
		if(map.get("IOT.WAREXT") != null) {
			
			String exist = "0";
			// The value is a configuration name, looked up in the configurations list before its
			// config is passed to warExist; the answer is "1" if the war exists, otherwise "0".
			if (manager.warExist(this.manager.getConfigurationsList().get(map.get("IOT.WAREXT"))))
				exist = "1";
			
			PayloadObject responsePayload = new PayloadObject(PayloadType.TXT, (exist));
			response.setPayload(responsePayload);
			
		}

		return response;
	}

	private IotMessage manageEvtRequest(IotMessage requestMsg) {
		IotMessage response = new IotMessage();
		return response;
	}

}
