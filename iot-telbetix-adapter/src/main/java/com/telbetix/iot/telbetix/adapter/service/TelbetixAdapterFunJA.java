/*
 * Routes a JA request to the handler for its trimmed Field3 code. JA_00_24, JA_00_46 and JA_00_51
 * each go to their injected handler, which receives the same service, message map, A37 service map
 * and uID. Any other code gets the XML from xmlUtils.getXmlNull.
 */
package com.telbetix.iot.telbetix.adapter.service;

import com.telbetix.iot.models.microservice.IotMicroserviceDef;
import com.telbetix.iot.telbetix.adapter.xmlutils.XmlUtils;

import java.util.Map;

import javax.inject.Inject;

import org.eclipse.microprofile.config.Config;

public class TelbetixAdapterFunJA {
	
	
	@Inject
	Config config;

	

	@Inject 
	public XmlUtils xmlUtils;
	@Inject 
	private TelbetixAdapterFunJA24 ja24;
	

	@Inject 
	private TelbetixAdapterFunJA46 ja46;
	
	@Inject 
	private TelbetixAdapterFunJA51 ja51;
	

	

	
	public String getXml(TelbetixAdapterService service, Map<String, String> mapMsg, Map<String, IotMicroserviceDef> mapA37Sez, String uID) {
		
		String typeFun = mapMsg.get("Field3");
		// Field3 must be present, since trim on a missing value throws; trimming lets padded codes
		// such as "JA_00_24  " still match a case.
		typeFun = typeFun.trim();

		String keyId = mapMsg.get("Field28") ;

		service.logDebug("Fun " + typeFun);

		service.logDebug("Write response keyed " + typeFun + " " + keyId);

		
		String xml="";
		switch(typeFun) { 
	      case "JA_00_24": 
	    	  xml = ja24.getXml(service,mapMsg,mapA37Sez,uID);
	         break; 
	         
	        case "JA_00_51": 
	    	  xml = ja51.getXml(service,mapMsg,mapA37Sez,uID);
	         break; 
		         
	      case "JA_00_46": 
	    	  xml = ja46.getXml(service,mapMsg,mapA37Sez,uID);
	         break; 
	 
	      default: 
	    	  xml = xmlUtils.getXmlNull(xmlUtils.ENCODING);
		} 
		return xml;
	}
}
