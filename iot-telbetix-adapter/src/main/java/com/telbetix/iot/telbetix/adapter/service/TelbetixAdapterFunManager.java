/*
 * Takes a parsed request map and produces the reply text. JA requests are logged and passed to the
 * injected JA dispatcher. Other requests are turned into a function string built from Field2 to
 * Field14 and sent to the iot-as400-adapter through getXmlFun, whose reply payload is returned.
 */
package com.telbetix.iot.telbetix.adapter.service;

import com.telbetix.iot.models.microservice.IotMicroserviceDef;

import java.util.Map;

import javax.inject.Inject;

import org.eclipse.microprofile.config.Config;

public class TelbetixAdapterFunManager {
	
	
	@Inject
	Config config;

	@Inject 
	private TelbetixAdapterFunJA funJA;
	
	@Inject 
	private TelbetixAdapterFunJAUtils funJAUtils;

	public String manageJAFun(TelbetixAdapterService service, Map<String, String> mapMsg, Map<String, IotMicroserviceDef> mapA37Sez, String uID ) {
		String typeFun = mapMsg.get("Field3");
		typeFun = typeFun.trim();

		String keyId = mapMsg.get("Field28") ;

		service.logDebug("Fun " + typeFun);

		service.logDebug("Write response keyed " + typeFun + " " + keyId);

		return funJA.getXml(service, mapMsg, mapA37Sez, uID );
	}

	public String manageASFun(TelbetixAdapterService service, Map<String, String> mapMsg ) {
		// buildFunction runs first, so a missing field fails before any message is sent.
		return funJAUtils.getXmlFun(service,buildFunction(service, mapMsg));
	}
	
	/*Compose the function string F(..) 1(..) 2(..) 3(..) P(..) from the message fields Field2 to Field14*/
	private String buildFunction(TelbetixAdapterService service, Map<String, String> mapMsg) {
		
		// With fields 2 to 14 holding A to M, the result is "F(A;B;C) 1(D;E;F) 2(G;H;I) 3(J;K;L)
		// P(M)"; every field is trimmed and must be present.
		String fun="F(";
		
		fun=fun+mapMsg.get("Field2").trim()+";";
		fun=fun+mapMsg.get("Field3").trim()+";";
		fun=fun+mapMsg.get("Field4").trim()+")";
		
		fun=fun+" 1(";		
		fun=fun+mapMsg.get("Field5").trim()+";";
		fun=fun+mapMsg.get("Field6").trim()+";";
		fun=fun+mapMsg.get("Field7").trim()+")";
		
		fun=fun+" 2(";		
		fun=fun+mapMsg.get("Field8").trim()+";";
		fun=fun+mapMsg.get("Field9").trim()+";";
		fun=fun+mapMsg.get("Field10").trim()+")";
		
		
		fun=fun+" 3(";		
		fun=fun+mapMsg.get("Field11").trim()+";";
		fun=fun+mapMsg.get("Field12").trim()+";";
		fun=fun+mapMsg.get("Field13").trim()+")";
		
		fun=fun+" P("				
		+mapMsg.get("Field14").trim()+")";							
		
		
		service.logDebug("Build Fun " + fun);
		
		return fun;
	}
}
