/*
 * Serves requests to this adapter microservice, choosing a handler from the payload type. FUN
 * requests carry a JSON map of Field keys. Codes starting with JA_00 go to the JA handlers
 * together with the A37 service list, and other codes become a function string run by the
 * iot-as400-adapter; the text obtained either way returns as a TXT payload. EVT requests carry an
 * event that is turned into an EVT_FWD function and sent on to the A37 dispatcher, with no reply
 * read.
 */
package com.telbetix.iot.telbetix.adapter.service;

import Telbetix.smeui.iotspi.interaction.SPIIoTEvent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telbetix.iot.commons.microprofile.IotMicroprofileHelper;
import com.telbetix.iot.commons.microservice.impl.IotMicroserviceImpl;
import com.telbetix.iot.models.message.IotMessage;
import com.telbetix.iot.models.message.PayloadObject;
import com.telbetix.iot.models.message.PayloadType;
import com.telbetix.iot.models.microservice.IotMicroserviceDef;
import com.telbetix.iot.models.microservice.IotMicroserviceInterface;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.inject.Inject;

import org.eclipse.microprofile.config.Config;

public class TelbetixAdapterService extends IotMicroserviceImpl implements IotMicroserviceInterface {
	
	/*Delimiters for free text field content (so: without a maximum length) 
	 * inserted in a function.
	 * The field content is placed between the delimiters, 
	 * so that only the values which contain parentheses are escaped. */
	public static final String FREE_TEXT_START = "_$_STXT_$_";
	public static final String FREE_TEXT_END = "_$_ETXT_$_";

	
	public static long counter = 0;

	/**
	 * Holds the gateway settings, loaded on the first call to getGatewayProperties and then kept.
	 */
	private Properties gatewayProperties;
	
	@Inject 
	private TelbetixAdapterFunManager funManager;
	
	@Inject 
	private TelbetixAdapterFunJAUtils funJAUtils;
		
	@Inject
	Config config;

	private Gson gson=new Gson();

	@Override
	public IotMessage manageInvokeRequest(IotMessage requestMsg) {
		
		PayloadObject payload = requestMsg.getPayload();
		IotMessage response = null;
		
		// TXT and MAP payloads and unlisted types get an empty message, while EVT gets null
		// because manageEvtRequest passes its result on by a separate send.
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
		return new IotMessage();
	}
		
	private IotMessage manageFunRequest(IotMessage requestMsg) {
		IotMessage responseXml = new IotMessage();
		Map<String, String> mapMsg= new HashMap<>();

		String mapAsJson = requestMsg.getPayload().getValue();
		
		// An absent or empty payload leaves mapMsg empty; Field3 is then null, so the dispatch
		// below throws inside the try and the result is an empty reply.
		if(mapAsJson!= null && mapAsJson.length()>0) {
			Type typeOfHashMap =new TypeToken<Map<String, String>>(){}.getType();

			mapMsg = new Gson().fromJson(mapAsJson,typeOfHashMap);
		}
		

		for (Map.Entry<String, String> field : mapMsg.entrySet()) {
			this.logDebug("Field: "+field.getKey()+ " --- Value: "+field.getValue().trim());
		}
		
		String xml = "";
		
		try {
		    
			String typeFun = mapMsg.get("Field3");
					
	
			// Fetched for every request, though only the JA_00 branch passes it on.
			Map<String, IotMicroserviceDef> mapA37Sez = getA37ServiceList();
				
			if(typeFun.startsWith("JA_00")) {
				xml = funManager.manageJAFun(this, mapMsg, mapA37Sez,this.getMicroserviceDefinition().getUuid());
			}else {			
				xml = funManager.manageASFun(this, mapMsg);
			}

			
		}catch(Exception e){
			this.logError("Write to keyed queue "+e.getMessage());
			this.logError(e);
		}

		
		PayloadObject responsePayload = new PayloadObject(PayloadType.TXT, xml);

		responseXml.setPayload(responsePayload);
		
		return responseXml;
	}
	private IotMessage manageMapRequest(IotMessage requestMsg) {
		return new IotMessage();
	}

	private IotMessage manageEvtRequest(IotMessage requestMsg) {

		SPIIoTEvent evt = gson.fromJson(requestMsg.getPayload().getValue(), SPIIoTEvent.class);		

		String vRet = null;
		HashMap<String, String> vEventDataTable = evt.getDataTable();
		String vSourceSubId = evt.getSourceSubId();		
		Long vEventTimestamp = evt.getTimestamp();		
		Integer vQuality = 0;			
		// Source type "SE" and parameter "SUB.A37" are fixed; the event's sub-id, timestamp and
		// data table supply the rest.
		vRet = forwardEventToDestination("SE", "SUB.A37", vSourceSubId, vEventTimestamp, vQuality, vEventDataTable);
		
		Properties properties = new Properties();

		// The dispatcher settings are read on every event; the dispatcher's UUID plus ".in" is the
		// destination.
		properties.putAll(IotMicroprofileHelper.getConfig(config, "iot-a37-dispatcher", true).getProperties());
		
		Map<String, String> map = new HashMap<>();
		map.put("FUN.EXEC", vRet);
		
		IotMessage iotMessage = new IotMessage();
		iotMessage.setFrom(this.getMicroserviceDefinition().getUuid());
		iotMessage.setRoutingKey(properties.getProperty("iotMicroservice.UUID") + ".in");
		
		PayloadObject responsePayload = new PayloadObject(PayloadType.FUN, new Gson().toJson(map));
		iotMessage.setPayload(responsePayload);
		
		// Sent with sendMessage rather than request, so no reply is read, and the method returns
		// null.
		this.sendMessage(iotMessage);
		
		return null;
		
	}
	
	/*
	 * Build the function that forwards the data provided by an inbound event.
	 * 
	 */ 
	private synchronized String forwardEventToDestination(String aSourceTipo, String aSourcePar, String aSourceCod, Long aTimestamp, Integer aQuality, HashMap<String, String> aEventDataTable)
	{


		
		// A null timestamp becomes an empty string in the function.
		String vTimestampString = aTimestamp!= null? aTimestamp.toString():"";
		String vQualityString = aQuality!= null? aQuality.toString():"";
		
		String provider = funJAUtils.getProviderName(this);

		// The arguments fill the template's slots in order: source type, parameter and code go
		// into 1(...), the timestamp into 4(I3;1;...), and the provider name into 5(V3;LSE;...).
		String vFun = TelbetixAdapterFun.EVT_FWD.buildFunction(aSourceTipo, aSourcePar, aSourceCod, 
				vTimestampString, provider, vQualityString);

		String vInputToAs400 = "";

		
		// A null data table leaves the input empty. Otherwise the entries become key(value) pairs
		// joined by single spaces, in HashMap iteration order, and are wrapped as MSG(...). For
		// example, {T=20} gives "MSG(T(20))", and a null value prints as "null".
		if(aEventDataTable != null)
		{
			Iterator<String> vKeys = aEventDataTable.keySet().iterator();

			while(vKeys.hasNext())
			{
				String vKey = vKeys.next();
				String vValue = escapeEventDataValue(aEventDataTable.get(vKey));
				vInputToAs400 = vInputToAs400.concat(vKey +"("+vValue+")");
				
				if(vKeys.hasNext())
				{
					vInputToAs400 = vInputToAs400.concat(" ");
				}
			}
			vInputToAs400 = "MSG("+vInputToAs400+")";
		}

		// Everything through "INPUT(" is kept, then the input and a closing parenthesis are
		// appended, turning the template's "INPUT()" into, for example, "INPUT(MSG(T(20)))".
		int i = vFun.indexOf("INPUT(");
		vFun = vFun.substring(0, i+6)+vInputToAs400+")";
		

		return vFun;
	}
	
	/*Put a string containing parentheses between free text delimiters, that way escaping its content*/
	private String escapeEventDataValue(String aValue)
	{
		// Values without parentheses pass unchanged; "a(b)" becomes "_$_STXT_$_a(b)_$_ETXT_$_".
		String vRet = aValue; 
		
		if(aValue != null && (aValue.indexOf("(") > -1 || aValue.indexOf(")") > -1 ))
		{
			vRet = FREE_TEXT_START.concat(aValue).concat(FREE_TEXT_END);
		}
		return vRet;
	}
	
	private  Properties getGatewayProperties() {
		if (gatewayProperties==null){
			gatewayProperties = new Properties();
			gatewayProperties.putAll(IotMicroprofileHelper.getConfig(config, "iot-gateway", true).getProperties());
		}
		return gatewayProperties;
	}
	
	/**
	 * Asks the gateway for "A37.LIST"; no reply, no payload or empty text yields an empty map, and
	 * otherwise the JSON is read as service definitions keyed by string.
	 */
	private Map<String, IotMicroserviceDef> getA37ServiceList(){
	
		Properties properties = getGatewayProperties();
		
		IotMessage iotMessage = new IotMessage();
		iotMessage.setFrom(this.getMicroserviceDefinition().getUuid());
		iotMessage.setRoutingKey(properties.getProperty("iotMicroservice.UUID")+".in");
		
		PayloadObject responsePayload = new PayloadObject(PayloadType.FUN, "A37.LIST");
		iotMessage.setPayload(responsePayload);
		
		IotMessage response = request(iotMessage);
		Map<String, IotMicroserviceDef> map = new HashMap<>();			
		if (response != null && response.getPayload() != null) {
			String a37list = response.getPayload().getValue();
			if (a37list != null && a37list.length() > 0) {
				Type typeOfHashMap =new TypeToken<Map<String, IotMicroserviceDef>>(){}.getType();	
				map = new Gson().fromJson(a37list,typeOfHashMap);
			}
		}
		return map;
	}
	
}
