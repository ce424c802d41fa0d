/*
 * Supports the JA handlers and the function path with lookups over the message bus and with cached
 * configuration. Every request is built the same way: the sender is the calling service's UUID,
 * the routing key is a target microservice's UUID plus ".in", and a FUN payload names what is
 * asked for. Configuration for other microservices is read through IotMicroprofileHelper into
 * Properties objects. Most of these are kept in fields after the first read, so later calls reuse
 * them.
 */
package com.telbetix.iot.telbetix.adapter.service;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telbetix.iot.commons.microprofile.IotMicroprofileHelper;
import com.telbetix.iot.models.message.IotMessage;
import com.telbetix.iot.models.message.PayloadObject;
import com.telbetix.iot.models.message.PayloadType;
import com.telbetix.iot.models.microservice.IotMicroserviceDef;
import com.telbetix.iot.telbetix.adapter.xmlutils.XmlUtils;

import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.inject.Inject;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.eclipse.microprofile.config.Config;
import org.xml.sax.InputSource;

public class TelbetixAdapterFunJAUtils {
	
	
	/**
	 * Created on the first call to getAS400Properties and reused afterwards.
	 */
	private Properties AS400Properties;

	@Inject
	Config config;

	@Inject 
	public XmlUtils xmlUtils;
	
	/**
	 * Empty means the name is not known yet; getProviderName asks the gateway for as long as it
	 * stays empty.
	 */
	private String providerName="";
	
	private Properties gatewayProperties;
	private Properties deployerProperties;
	private Properties dispatcherProperties;
	private Properties configProperties;
	private Properties loggerProperties;


	
	public  Map<String, IotMicroserviceDef> getServiceList(TelbetixAdapterService service){
	
		Properties properties = getGatewayProperties();
		
		IotMessage iotMessage = new IotMessage();
		iotMessage.setFrom(service.getMicroserviceDefinition().getUuid());
		// Addressed to the gateway: its configured UUID plus ".in".
		iotMessage.setRoutingKey(properties.getProperty("iotMicroservice.UUID")+".in");
		
		PayloadObject responsePayload = new PayloadObject(PayloadType.FUN, "SERVICE.LIST");
		iotMessage.setPayload(responsePayload);
		
		IotMessage response = service.request(iotMessage);
		Map<String, IotMicroserviceDef> map = new HashMap<>();			
		// No reply, no payload or an empty value yields an empty map; otherwise the JSON is read
		// as a map of service definitions keyed by string.
		if (response != null && response.getPayload() != null) {
			String serviceList = response.getPayload().getValue();
			if (serviceList != null && serviceList.length() > 0) {
				Type typeOfHashMap =new TypeToken<Map<String, IotMicroserviceDef>>(){}.getType();	
				map = new Gson().fromJson(serviceList,typeOfHashMap);
			}
		}
		return map;
	}
	
	public  Properties getAS400Properties()
	{
		// The first call builds and stores the iot-as400-adapter settings; later calls return that
		// same object.
		if(AS400Properties==null)
		{
				AS400Properties = new Properties();
				AS400Properties.putAll(IotMicroprofileHelper.getConfig(config, "iot-as400-adapter", true).getProperties());
		}
		return  AS400Properties;
	}
	
	/**
	 * Parses an XML string with dom4j; on a DocumentException the error is logged and null is
	 * returned, so callers must check for null.
	 */
	public Document convertStringToDocument(TelbetixAdapterService service, String xmlStr) {

        SAXReader reader = new SAXReader();

        InputSource inputSource = new InputSource(new StringReader(xmlStr));
        Document document = null;

		try {
			document = reader.read(inputSource);
		} catch (DocumentException e1) {
			service.logError(e1);
		}
      

        return document;
    }
	
	
	public  String getProviderName(TelbetixAdapterService service) {
		
		// Only asks while the cached name is empty; a reply without a value leaves it empty, so
		// the next call asks again.
		if(providerName.isEmpty()) {

			Properties properties = getGatewayProperties();

			IotMessage iotMessage = new IotMessage();
			iotMessage.setFrom(service.getMicroserviceDefinition().getUuid());
			iotMessage.setRoutingKey(properties.getProperty("iotMicroservice.UUID")+".in");

			PayloadObject responsePayload = new PayloadObject(PayloadType.FUN, "PROVIDER.NAME");
			iotMessage.setPayload(responsePayload);

			IotMessage response = service.request(iotMessage);

			if (response != null && response.getPayload() != null && response.getPayload().getValue() != null)
				providerName =  response.getPayload().getValue();

		
		}
		return providerName;
	}
	
	public  Properties getGatewayProperties() {
		// Uses the same lazy pattern as getAS400Properties, here for the gateway settings; the
		// logger, deployer, dispatcher and config-manager getters below follow it with their own
		// microservice names.
		if (gatewayProperties==null){
			gatewayProperties = new Properties();
			gatewayProperties.putAll(IotMicroprofileHelper.getConfig(config, "iot-gateway", true).getProperties());
		}
		return gatewayProperties;
	}
	
	public  Properties getLoggerProperties() {
		if (loggerProperties==null){
			loggerProperties = new Properties();
			loggerProperties.putAll(IotMicroprofileHelper.getConfig(config, "iot-logger", true).getProperties());
		}
		return loggerProperties;
	}
	
	public  Properties getDeployerProperties() {
		if (deployerProperties==null){
			deployerProperties = new Properties();
			deployerProperties.putAll(IotMicroprofileHelper.getConfig(config, "iot-deployer", true).getProperties());
		}
		return deployerProperties;
	}
	
	public  Properties getDispatcherProperties() {
		if (dispatcherProperties==null){
			dispatcherProperties = new Properties();
			dispatcherProperties.putAll(IotMicroprofileHelper.getConfig(config, "iot-a37-dispatcher", true).getProperties());
		}
		return dispatcherProperties;
	}
	
	public  Properties getConfigProperties() {
		if (configProperties==null){
			configProperties = new Properties();
			configProperties.putAll(IotMicroprofileHelper.getConfig(config, "iot-config-manager", true).getProperties());
		}
		return configProperties;
	}
	/**
	 * Sends a function string to the iot-as400-adapter wrapped as JSON and returns the reply's
	 * payload text. For example, fun "F(A;B;C)" travels as {"FUN.EXEC":"F(A;B;C)"}.
	 */
	public  String getXmlFun(TelbetixAdapterService service, String fun) {
		
		
		// Unlike getAS400Properties, the adapter settings are read afresh on every call here.
		Properties properties = new Properties();
		
		properties.putAll(IotMicroprofileHelper.getConfig(config, "iot-as400-adapter", true).getProperties());


		Map<String, String> map = new HashMap<>();
		map.put("FUN.EXEC", fun);
		
		IotMessage iotMessage = new IotMessage();
		iotMessage.setFrom(service.getMicroserviceDefinition().getUuid());
		iotMessage.setRoutingKey(properties.getProperty("iotMicroservice.UUID") + ".in");
		
		PayloadObject responsePayload = new PayloadObject(PayloadType.FUN, new Gson().toJson(map));
		iotMessage.setPayload(responsePayload);

		IotMessage response = service.request(iotMessage);
		
		// The reply and its payload must not be null, or this line throws.
		return response.getPayload().getValue();


	}
}
