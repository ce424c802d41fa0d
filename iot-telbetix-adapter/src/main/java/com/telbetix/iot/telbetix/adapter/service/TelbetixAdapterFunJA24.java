/*
 * Answers JA_00_24 requests without using the A37 map or uID: it only logs the trimmed Field3 code
 * with the Field28 key and returns xmlUtils.getXmlNull for the ENCODING setting.
 */
package com.telbetix.iot.telbetix.adapter.service;

import com.telbetix.iot.models.microservice.IotMicroserviceDef;
import com.telbetix.iot.telbetix.adapter.xmlutils.XmlUtils;

import java.util.Map;

import javax.inject.Inject;

import org.eclipse.microprofile.config.Config;

public class TelbetixAdapterFunJA24 {
	
	
	@Inject
	Config config;

	@Inject 
	public XmlUtils xmlUtils;
	
	
	public String getXml(TelbetixAdapterService service, Map<String, String> mapMsg, Map<String, IotMicroserviceDef> mapA37Sez, String uID ) {
		
		String typeFun = mapMsg.get("Field3");
		typeFun = typeFun.trim();

		String keyId = mapMsg.get("Field28") ;

		service.logDebug("Fun " + typeFun);

		service.logDebug("Write response keyed " + typeFun + " " + keyId);

		
		// This is the same reply the JA dispatcher gives for unknown codes.
		return xmlUtils.getXmlNull(xmlUtils.ENCODING);
	}
}
