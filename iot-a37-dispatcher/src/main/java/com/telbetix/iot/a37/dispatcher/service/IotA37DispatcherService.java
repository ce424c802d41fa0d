/*
 * Main dispatcher microservice. Of its request types only FUN does work: it reads a JSON map from
 * the payload, runs its FUN.EXEC entry through the connector and returns the XML text as a TXT
 * payload. It rejects every tenth call with the same static counter scheme as the event service.
 */
package com.telbetix.iot.a37.dispatcher.service;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telbetix.iot.a37.dispatcher.connector.A37Connector;
import com.telbetix.iot.commons.microservice.impl.IotMicroserviceImpl;
import com.telbetix.iot.models.message.IotMessage;
import com.telbetix.iot.models.message.PayloadObject;
import com.telbetix.iot.models.message.PayloadType;
import com.telbetix.iot.models.microservice.InvokeException;
import com.telbetix.iot.models.microservice.IotMicroserviceInterface;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.eclipse.microprofile.config.Config;

public class IotA37DispatcherService extends IotMicroserviceImpl implements IotMicroserviceInterface {
	
	@Inject 
	A37Connector as400;
	
	@Inject
	Config config;
		
	public static final String FREE_TEXT_START = "_$_STXT_$_";
	public static final String FREE_TEXT_END = "_$_ETXT_$_";
		
	private static long consumed = 0L;	
	private static long as400Time = 0L;
	private static int counter = 0;

	@Override
	public IotMessage manageInvokeRequest(IotMessage requestMsg) throws InvokeException {
		
		// una richiesta ogni dieci viene rifiutata con InvokeException
		synchronized (IotA37DispatcherService.class) {
			// Shared by all instances through the static field and class lock; calls 1 to 9 pass,
			// and the tenth resets the counter and throws.
			if( counter == 9 ) {
				counter = 0;
				throw new InvokeException();
			} else {
				counter++;
			}
		}
		
		PayloadObject payload = requestMsg.getPayload();
		IotMessage response = null;
		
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
		// A null or empty payload leaves the map empty, so the connector is called with null. For
		// {"FUN.EXEC":"X"} the string X is sent, and other keys are ignored.
		if(mapAsJson!=null && mapAsJson.length()>0) {
			Type typeOfHashMap = new TypeToken<Map<String, String>>() { }.getType();
			mapFun = new Gson().fromJson(mapAsJson, typeOfHashMap);
		}		
		
		String xml = as400.invoke(mapFun.get("FUN.EXEC"));
		
		// Connector failures arrive as an empty string, so the reply is then an empty TXT payload
		// rather than an error.
		PayloadObject responsePayload = new PayloadObject(PayloadType.TXT, xml);
		response.setPayload(responsePayload);

		return response;
	}
	
	private IotMessage manageEvtRequest(IotMessage requestMsg) {
		IotMessage response = new IotMessage();
		
		return response;
	}
	
	private IotMessage manageMapRequest(IotMessage requestMsg) {
		IotMessage response = new IotMessage();
		return response;
	}
	
	public void clearConsumed() {
		consumed = 0;
	}
	public long getConsumed() {
		return consumed;
	}
	public void clearAs400Time() {
		as400Time = 0;
	}
	public long getAs400Time() {
		return as400Time;
	}

}
