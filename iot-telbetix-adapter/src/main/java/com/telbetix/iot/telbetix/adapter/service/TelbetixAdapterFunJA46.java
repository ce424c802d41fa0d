/*
 * Builds the provider dashboard grid for JA_00_46 requests whose Field4 is INF.SPR. It puts the
 * provider name, the gateway URL, and the system, user and environment of both the
 * iot-as400-adapter and the A37 dispatcher into one map. It then fetches the service list over the
 * message bus and hands both, with the A37 map, to XmlDashboard.
 */
package com.telbetix.iot.telbetix.adapter.service;

import com.telbetix.iot.models.microservice.IotMicroserviceDef;
import com.telbetix.iot.telbetix.adapter.xmlutils.XmlDashboard;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.eclipse.microprofile.config.Config;

public class TelbetixAdapterFunJA46 {
	
	
	@Inject 
	private XmlDashboard dashboard;	
	
	@Inject
	Config config;
	
	@Inject
	private TelbetixAdapterFunJAUtils funJAUtils;

	public String getXml(TelbetixAdapterService service, Map<String, String> mapMsg, Map<String, IotMicroserviceDef> mapA37Sez, String uID) {
		
		String xml = "";
		String typeFun = mapMsg.get("Field3");
		typeFun = typeFun.trim();

		String keyId = mapMsg.get("Field28") ;

		service.logDebug("Fun " + typeFun);

		service.logDebug("Write response keyed " + typeFun + " " + keyId); 
		
		// Any other Field4 value leaves xml empty, so the caller gets an empty string; a missing
		// Field4 throws on trim.
		if(mapMsg.get("Field4").trim().equals("INF.SPR")) {
			Map<String, String> mapOav = new HashMap<>();
			Map<String, IotMicroserviceDef> services = new HashMap<>();
			

			mapOav.put("providerName", funJAUtils.getProviderName(service));
			mapOav.put("providerAddress", funJAUtils.getGatewayProperties().getProperty("iotMicroservice.URL"));
			mapOav.put("serverName",funJAUtils.getAS400Properties().getProperty("iotMicroservice.system"));
			mapOav.put("serverUser", funJAUtils.getAS400Properties().getProperty("iotMicroservice.user"));
			mapOav.put("serverEnv", funJAUtils.getAS400Properties().getProperty("iotMicroservice.env"));
			// Keys ending in D carry the dispatcher's settings, beside the iot-as400-adapter ones
			// above.
			mapOav.put("serverNameD",funJAUtils.getDispatcherProperties().getProperty("iotMicroservice.system"));
			mapOav.put("serverUserD", funJAUtils.getDispatcherProperties().getProperty("iotMicroservice.user"));
			mapOav.put("serverEnvD", funJAUtils.getDispatcherProperties().getProperty("iotMicroservice.env"));
			
			services = funJAUtils.getServiceList(service);

			xml=dashboard.getXmlDashboardProviderGrid(mapOav,services,mapA37Sez);
		}
		return xml;
	}
}
