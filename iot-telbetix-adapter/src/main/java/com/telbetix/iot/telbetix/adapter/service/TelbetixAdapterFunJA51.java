/*
 * Turns a function request, given as a map of numbered text fields, into an XML response string.
 * getXml dispatches on the trimmed Field4 code. Some codes build the XML locally. Most send an
 * IotMessage through service.request to another microservice, addressed by that service's UUID
 * plus ".in", and decode the Gson JSON reply. The SEZ.ATR, SUB.VAR and SUB.MSG codes instead fetch
 * a plugin configuration over REST from the config manager. The private helpers each wrap one
 * request and reply, and the injected grid builders turn the decoded data into XML.
 */
package com.telbetix.iot.telbetix.adapter.service;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telbetix.iot.commons.propertiesUtils.UrlPropertiesConfig;
import com.telbetix.iot.commons.statistics.StatisticBean;
import com.telbetix.iot.models.config.IotMicroserviceConfig;
import com.telbetix.iot.models.config.Sub;
import com.telbetix.iot.models.message.IotMessage;
import com.telbetix.iot.models.message.MessageType;
import com.telbetix.iot.models.message.PayloadObject;
import com.telbetix.iot.models.message.PayloadType;
import com.telbetix.iot.models.microservice.IotMicroserviceDef;
import com.telbetix.iot.models.rabbitmq.RabbitMQJsonQueue;
import com.telbetix.iot.telbetix.adapter.parser.AS400FunParser;
import com.telbetix.iot.telbetix.adapter.xmlutils.XmlGridConfig;
import com.telbetix.iot.telbetix.adapter.xmlutils.XmlGridDeployable;
import com.telbetix.iot.telbetix.adapter.xmlutils.XmlGridLogs;
import com.telbetix.iot.telbetix.adapter.xmlutils.XmlGridSubsezMsg;
import com.telbetix.iot.telbetix.adapter.xmlutils.XmlGridSubsezVar;
import com.telbetix.iot.telbetix.adapter.xmlutils.XmlQueueRabbit;
import com.telbetix.iot.telbetix.adapter.xmlutils.XmlStatistics;
import com.telbetix.iot.telbetix.adapter.xmlutils.XmlUtils;

import java.lang.reflect.Type;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.inject.Inject;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.WebTarget;

import org.dom4j.Document;
import org.dom4j.Element;
import org.eclipse.microprofile.config.Config;

public class TelbetixAdapterFunJA51 {
	
    @Inject
    Config config;
 
	@Inject
	private XmlGridConfig gridConfig;
	@Inject
	private XmlGridSubsezMsg gridMsg;
	@Inject
	private XmlGridSubsezVar gridVar;
	@Inject
	private XmlGridDeployable gridDeployable;
	@Inject
	private XmlStatistics gridStatistics;
	@Inject
	private XmlQueueRabbit gridQueueRabbit;
	@Inject
	private XmlGridLogs gridLogs;
	@Inject
	private UrlPropertiesConfig urlPropertiesConfig;
	@Inject
	public XmlUtils xmlUtils;
	@Inject
	private TelbetixAdapterFunJAUtils funJAUtils;
		
	/**
	 * Returns the XML for one function call, or an empty string when Field4 matches no case.
	 * Field3 and Field28 are only trimmed and logged. Field13 is the subsection and Field35 the
	 * raw message text. mapA37Sez is read only by NTW.TRE, and uID only becomes the sender of the
	 * SND.OUT message. Each case either breaks to the final return or returns directly, so no case
	 * falls through into the next one.
	 */
	public String getXml(TelbetixAdapterService service, Map <String, String> mapMsg, Map <String, IotMicroserviceDef> mapA37Sez, String uID) {

		String typeFun = mapMsg.get("Field3");
		// Field3 and Field4 must be present, since trim is called on them with no null check.
		typeFun = typeFun.trim();
		String keyId = mapMsg.get("Field28");
		service.logDebug("Fun " + typeFun);
		service.logDebug("Write response keyed " + typeFun + " " + keyId);
		String xml  = "";		
		Map<String, String> mapValues = new HashMap<String, String>();
		String methodFun = mapMsg.get("Field4");
		methodFun = methodFun.trim();
		String msgout = mapMsg.get("Field35");
		String subsection = mapMsg.get("Field13");
		Map<String, String> parameters = null;
		Properties properties = null;
		
		switch (methodFun) {
		
			case "FMK.INI":
		
				mapValues.put("*OK","Inizializzazione interfaccia col campo effettuata");
				xml = xmlUtils.getXmlGrid(xmlUtils.ENCODING, mapValues);

				break;

			// When a SEND.OUT occurs on the JA 
			case "SND.OUT":
				
				AS400FunParser funParser = new AS400FunParser();
				// Skips the first seven characters and ends one character before the trimmed
				// length. For example, a trimmed length of 20 keeps characters 7 through 18. The
				// end index comes from the trimmed text but is applied to the untrimmed string.
				String values = msgout.substring(7, msgout.trim().length()-1);
				HashMap<String, String> map = funParser.getValues(values);
				IotMessage iotMessage = new IotMessage();
				iotMessage.setFrom(uID);
				iotMessage.setRoutingKey(subsection.trim()+".in");
				PayloadObject responsePayload =
						new PayloadObject(PayloadType.MAP, (new Gson()).toJson(map));
				iotMessage.setPayload(responsePayload);
				IotMessage response = service.request(iotMessage); 
				// A null reply is only logged here, then handled below as an empty grid.
				if (response == null)
					service.logError("Response null");
				// A REF-type reply becomes an *ERROR row naming the subsection and carrying the
				// reply's message text.
				if (response != null && response.getMessageType()==MessageType.REF) {
					mapValues.clear();
					mapValues.put("*ERROR", "Sezione "+subsection+" "+response.getMessage());
					xml = xmlUtils.getXmlGrid(xmlUtils.ENCODING, mapValues);
				}
				else {
					String mapAs = null;
					mapValues.clear();
					// Starts with an empty grid, so a missing payload or an empty value still
					// produces valid XML. The grid is replaced only when the reply holds a
					// non-empty JSON map.
					xml = xmlUtils.getXmlGrid(xmlUtils.ENCODING,mapValues);
					if (response != null && response.getPayload()!=null) {
						mapAs = response.getPayload().getValue();
						if (mapAs!=null && mapAs.length()>0) {
							Type typeOfHashMap = new TypeToken<Map<String, String>>() { }.getType();
							Map<String, String> responseValues = (new Gson()).fromJson(mapAs, typeOfHashMap);
							xml = xmlUtils.getXmlGrid(xmlUtils.ENCODING, responseValues);
						}
					}
				}
				break;

			case "NTW.TRE":
				
				
				// The codes kept in the tree are the distinct two-character prefixes of the
				// deployed section keys.
				List<String> mapSE = getSEfromSez(mapA37Sez);
				// The fixed function string is passed as-is to funJAUtils.getXmlFun. Its reply XML
				// is then parsed so that nodes can be removed from it.
				xml = funJAUtils.getXmlFun(service, 
						"F(TRE;LOA07_SE;LIS.EXP) 1(;GRU;) 2(;;) "
						+ "P(Scp(LOA37_) AuEx(1)  FGr() FSe() FSu()  Sscp(1))");
				Document vTreeDoc = funJAUtils.convertStringToDocument(service, xml);
				// When the reply cannot be parsed into a Document, the unfiltered XML from
				// getXmlFun is returned unchanged.
				if (vTreeDoc != null)
				{
					// Keep only the tree nodes whose code matches a deployed section
					ArrayList<Element> vGroupElList = new ArrayList<Element>(vTreeDoc.getRootElement().elements("Oggetto"));
					Iterator<Element> vIterator = vGroupElList.iterator();
					while (vIterator.hasNext())
					{
						Element vElement = vIterator.next();
						if (!mapSE.contains(vElement.attributeValue("Codice", ""))) 
							vElement.detach();
					}
					xml = vTreeDoc.asXML();
				}
				break;

			case "SEZ.ATR":
				
				// Field7 must equal the first two characters of the trimmed Field10. Field10
				// therefore needs at least two characters, or substring throws. On a mismatch an
				// empty configuration grid is returned.
				if (mapMsg.get("Field7").trim().equals(mapMsg.get("Field10").trim().substring(0, 2))) {
					
					// This local config holds the plugin configuration for section Field10, not
					// the injected Config field, which it hides inside this block. A REST failure
					// inside getPluginConfig propagates out of getXml.
					IotMicroserviceConfig config = getPluginConfig(service,mapMsg.get("Field10").trim());
					
					Map<String, String> mapConfig = new HashMap<String, String>();
					
					mapConfig.put("configSez", config.getSez().getId());
					mapConfig.put("configName", config.getSez().getName());
					mapConfig.put("configClass", config.getSez().getPluginClass());				
					// configType is always the constant "0". All other entries are copied from the
					// section part of the configuration.
					mapConfig.put("configType", "0");
					mapConfig.put("configTOgg", config.getSez().getTOgg());
					mapConfig.put("configOgg", config.getSez().getOgg());
					mapConfig.put("configPgm", config.getSez().getPgm());
					mapConfig.put("configConnectorGroup", config.getSez().getPluginGroup());
					mapConfig.put("configConnectorArtifact", config.getSez().getPluginArtifact());
					mapConfig.put("configConnectorVersion", config.getSez().getPluginVersion());	
					
					xml = gridConfig.getXmlConfigProviderGrid(mapConfig,config.getSez().getConf().getPropertyTable());
				
					return xml;
				}
				else {
					Map<String, String> mapConfig = new HashMap<String, String>();
					xml = gridConfig.getXmlConfigProviderGrid(mapConfig,new HashMap<String, String>());
					return xml;
				}
			
			case "SUB.VAR":
			
				// An empty Field13 and a subsection missing from the section's sub table both give
				// the same *ERROR grid.
				if (!mapMsg.get("Field13").trim().isEmpty()) {
					
					IotMicroserviceConfig config = getPluginConfig(service,mapMsg.get("Field10").trim());
					Sub sub = config.getSez().getSubTable().get(mapMsg.get("Field13").trim());
					if (sub == null) {
						mapValues.put("*ERROR", "La funzione ha generato errore");
						return xmlUtils.getXmlGridSubV3LSE(xmlUtils.ENCODING, mapValues);
					}
					// SUB.VAR renders the sub's conf table, while SUB.MSG below renders the conf
					// table of the sub's message. Otherwise the two cases are identical.
					xml = gridVar.getXmlSubsezProviderGrid(sub.getConf().getConfTable());
				
					return xml;
				}
				else {
					mapValues.put("*ERROR", "La funzione ha generato errore");
					xml = xmlUtils.getXmlGridSubV3LSE(xmlUtils.ENCODING, mapValues);
					return xml;
				}

			case "SUB.MSG":

				if (!mapMsg.get("Field13").trim().isEmpty()) {
					
					IotMicroserviceConfig config = getPluginConfig(service,mapMsg.get("Field10").trim());

					Sub sub = config.getSez().getSubTable().get(mapMsg.get("Field13").trim());
					if (sub == null) {
						mapValues.put("*ERROR", "La funzione ha generato errore");
						return xmlUtils.getXmlGridSubV3LSE(xmlUtils.ENCODING, mapValues);
					}
					xml = gridMsg.getXmlSubsezProviderGrid(sub.getMessage().getConfTable());
				
					return xml;
				}
				else {
					mapValues.put("*ERROR", "La funzione ha generato errore");
					xml = xmlUtils.getXmlGridSubV3LSE(xmlUtils.ENCODING, mapValues);
					return xml;
				}
				
			case "STA.HST":
				
				// The empty map is overwritten at once. getStatistics never returns null, so
				// getXml always receives a map.
				Map<String, StatisticBean> statistics = new HashMap<String, StatisticBean>();
				statistics = getStatistics(service);
				// STA.HST passes false and STA.NOW passes true to the same grid builder. Both use
				// the same gateway request, differing only in the function name sent.
				xml = gridStatistics.getXml(statistics, false);
				break;
					
			case "STA.NOW":
				
				Map<String, StatisticBean> statisticsNow = new HashMap<String, StatisticBean>();
				statisticsNow = getStatisticsNow(service);
				xml = gridStatistics.getXml(statisticsNow, true);
				break;
				
				
			case "IOT.A37":	
				
					// The deployment grid joins three separate answers: deployable configs and the
					// war-exists flags from the deployer, and the running service list from
					// funJAUtils. Empty maps stand in when a request gets no reply.
					Map<String, IotMicroserviceConfig> deployables = new HashMap<String, IotMicroserviceConfig>();
					Map<String, Boolean> warsExist = new HashMap<String, Boolean>();
					Map<String, IotMicroserviceDef> services = new HashMap<String, IotMicroserviceDef>();
					deployables = geta37ConfigList(service);
					services = funJAUtils.getServiceList(service);
					warsExist = geta37WarExistList(service);
					xml = gridDeployable.getXml(deployables,services, warsExist);
					break;
					
			case "IOT.DAL":	
				
				// The UUID in the deployer properties selects the target queue. The reply is
				// stored but not read, so the INFO text is returned whether or not the deployer
				// answered.
				properties = funJAUtils.getDeployerProperties();
				
				iotMessage = new IotMessage();

				iotMessage.setFrom(service.getMicroserviceDefinition().getUuid());
				iotMessage.setRoutingKey(properties.getProperty("iotMicroservice.UUID")+".in");

				responsePayload = new PayloadObject(PayloadType.FUN, "IOT.DAL");
				iotMessage.setPayload(responsePayload);
				
				response = service.request(iotMessage); 
				
				// The INFO message only reports that the request was sent; it does not confirm
				// that the plugins started.
				xml = xmlUtils.getXmlMessage(xmlUtils.ENCODING, "All Plugins are going to start", "", "50", "INFO");
				
				break;
				
			case "IOT.UAL":	
				
				properties = funJAUtils.getDeployerProperties();
				
				iotMessage = new IotMessage();

				iotMessage.setFrom(service.getMicroserviceDefinition().getUuid());
				iotMessage.setRoutingKey(properties.getProperty("iotMicroservice.UUID")+".in");

				responsePayload = new PayloadObject(PayloadType.FUN, "IOT.UAL");
				iotMessage.setPayload(responsePayload);
				
				response = service.request(iotMessage); 
				
				xml = xmlUtils.getXmlMessage(xmlUtils.ENCODING, "All Plugins are going to stop", "", "50", "INFO");
				
				break;				
				
			// If the plugin in Field7 already appears in the service list, no request is sent.
			// Otherwise the deployer gets a JSON map with the single key IOT.CPL holding the
			// plugin name.
			case "IOT.CPL":
				
					services = funJAUtils.getServiceList(service);
					if (services.containsKey(mapMsg.get("Field7").trim())) {
						xml = xmlUtils.getXmlMessage(xmlUtils.ENCODING, 
								"Plugin "+mapMsg.get("Field7").trim()+" has already started", "", "50", "INFO");
						return xml;	
					}	
					else {
						
						parameters = new HashMap<String, String>();
						parameters.put("IOT.CPL",mapMsg.get("Field7").trim());
						properties = funJAUtils.getDeployerProperties();
						
						iotMessage = new IotMessage();

						iotMessage.setFrom(service.getMicroserviceDefinition().getUuid());
						iotMessage.setRoutingKey(properties.getProperty("iotMicroservice.UUID")+".in");

						responsePayload =
								new PayloadObject(PayloadType.MAP, (new Gson()).toJson(parameters));
						iotMessage.setPayload(responsePayload);
						
						// The reply is not inspected. The "going to create" message is returned as
						// soon as the request call returns.
						response = service.request(iotMessage); 						
						
						xml = xmlUtils.getXmlMessage(xmlUtils.ENCODING, 
								"Plugin "+mapMsg.get("Field7").trim()+" are going to create", "", "50", "INFO");
						return xml;
					}
					
			
			
			
			
			case "IOT.DPL":
				
					// The same already-running check as IOT.CPL, but this case waits on the reply
					// to choose its message.
					services = funJAUtils.getServiceList(service);
					if (services.containsKey(mapMsg.get("Field7").trim())) {
						xml = xmlUtils.getXmlMessage(xmlUtils.ENCODING, 
								"Plugin "+mapMsg.get("Field7").trim()+" has already started", "", "50", "INFO");
						return xml;	
					}	
					else {
						
						parameters = new HashMap<String, String>();
						parameters.put("IOT.DPL",mapMsg.get("Field7").trim());
						properties = funJAUtils.getDeployerProperties();
						
						iotMessage = new IotMessage();

						iotMessage.setFrom(service.getMicroserviceDefinition().getUuid());
						iotMessage.setRoutingKey(properties.getProperty("iotMicroservice.UUID")+".in");

						responsePayload =
								new PayloadObject(PayloadType.MAP, (new Gson()).toJson(parameters));
						iotMessage.setPayload(responsePayload);
						
						response = service.request(iotMessage); 						
						
						// A null reply counts as "KO". Any payload value other than "KO" is
						// reported as started.
						String result = response == null ? "KO" : response.getPayload().getValue();
						if (result.equals("KO")) {
							xml = xmlUtils.getXmlMessage(xmlUtils.ENCODING, 
									"Plugin "+mapMsg.get("Field7").trim()+" not started", "", "50", "INFO");
							return xml;
						}
						
						xml = xmlUtils.getXmlMessage(xmlUtils.ENCODING, 
								"Plugin "+mapMsg.get("Field7").trim()+" is started", "", "50", "INFO");
						return xml;
					}
			case "IOT.UDP":

				
				// Unlike IOT.DPL, no service-list check is made before the stop request is sent.
				parameters = new HashMap<String, String>();
				parameters.put("IOT.UDP",mapMsg.get("Field7").trim());
				properties = funJAUtils.getDeployerProperties();
				
				iotMessage = new IotMessage();

				iotMessage.setFrom(service.getMicroserviceDefinition().getUuid());
				iotMessage.setRoutingKey(properties.getProperty("iotMicroservice.UUID")+".in");

				responsePayload =
						new PayloadObject(PayloadType.MAP, (new Gson()).toJson(parameters));
				iotMessage.setPayload(responsePayload);
				
				response = service.request(iotMessage); 						
				
				// Same rule as IOT.DPL: a null reply or the value "KO" gives the "not stopped"
				// message, and anything else counts as stopped.
				String result = response == null ? "KO" : response.getPayload().getValue();
				if (result.equals("KO")) {
					xml = xmlUtils.getXmlMessage(xmlUtils.ENCODING, 
							"Plugin "+mapMsg.get("Field7").trim()+" not stopped", "", "50", "INFO");
					return xml;
				}
				xml = xmlUtils.getXmlMessage(xmlUtils.ENCODING, 
						"Plugin "+mapMsg.get("Field7").trim()+" is stopped", "", "50", "INFO");
				
				return xml;
								
			
			case "IOT.DEL":
				
				// IOT.DEL and IOT.RFH address the UUID from the config properties, not the
				// deployer properties used by the other plugin commands.
				properties = funJAUtils.getConfigProperties();
				iotMessage = new IotMessage();

				iotMessage.setFrom(service.getMicroserviceDefinition().getUuid());
				iotMessage.setRoutingKey(properties.getProperty("iotMicroservice.UUID")+".in");

				responsePayload = new PayloadObject(PayloadType.FUN, "IOT.DEL");
				iotMessage.setPayload(responsePayload);
				
				response = service.request(iotMessage); 
				
				xml = xmlUtils.getXmlMessage(xmlUtils.ENCODING, "All Plugins are going to delete", "", "50", "INFO");
				break;
				
			case "IOT.RFH":
				
				properties = funJAUtils.getConfigProperties();
				iotMessage = new IotMessage();

				iotMessage.setFrom(service.getMicroserviceDefinition().getUuid());
				iotMessage.setRoutingKey(properties.getProperty("iotMicroservice.UUID")+".in");

				responsePayload = new PayloadObject(PayloadType.FUN, "IOT.RFH");
				iotMessage.setPayload(responsePayload);
				
				response = service.request(iotMessage); 
				
				xml = xmlUtils.getXmlMessage(xmlUtils.ENCODING, "All Plugins are going to update", "", "50", "INFO");
				break;			
								
			case "IOT.RABBIT":
				
				// getQueueRabbit returns null when no reply arrives, and that null is passed on to
				// the grid builder.
				xml = gridQueueRabbit.getXml(getQueueRabbit(service));
				break;
				
			case "IOT.LOGLST":
				
				xml = gridLogs.getXmlList(service,getLogPath(service));
				break;
				
			case "IOT.LOGFIL":
				
				// The file name is taken from index 3 of Field35 up to one character before its
				// trimmed length. For example, a trimmed length of 15 yields characters 3 through
				// 13.
				String file = mapMsg.get("Field35").substring(3, mapMsg.get("Field35").trim().length()-1 );
				// A file that resolves outside the log directory, or any file when no log path is
				// known, gets the "not found" message instead of its content.
				if (isInsideLogPath(getLogPath(service), file))
					xml = gridLogs.getXmlFile(service,file).trim();
				else
					xml = xmlUtils.getXmlMessage(xmlUtils.ENCODING, "Log file "+file+" not found", "", "50", "INFO");
				
				break;
				
			case "IOT.PURQUE":
				
				// Success only means the gateway sent a reply; its content is not checked.
				if (queuePurge(service, mapMsg.get("Field7").trim()))
					xml = xmlUtils.getXmlMessage(xmlUtils.ENCODING, "Queue "+mapMsg.get("Field7").trim()+" is being purged", "", "50", "INFO");
				else
					xml = xmlUtils.getXmlMessage(xmlUtils.ENCODING, "Attention!!! Error in purge queue "+mapMsg.get("Field7").trim(), "", "50", "INFO");
				
				break;
			
			case "IOT.DELQUE":
				
				// The delete request goes out only when the gateway reports the queue as unused.
				// queueDelete's result is ignored, so the "being deleted" message follows either
				// way.
				if (isQueueUsed(service,mapMsg.get("Field7").trim())) {
					xml = xmlUtils.getXmlMessage(xmlUtils.ENCODING, "Attention!!! Queue "+mapMsg.get("Field7").trim()+" is in use", "", "50", "INFO");
				} else {
					queueDelete(service, mapMsg.get("Field7").trim());
					xml = xmlUtils.getXmlMessage(xmlUtils.ENCODING, "Queue "+mapMsg.get("Field7").trim()+" is being deleted", "", "50", "INFO");
				}
				break;
												
			case "IOT.DPA":
				
				// IOT.DPA and IOT.CPA send only their function name to the deployer and return
				// their INFO message whatever the reply.
				properties = funJAUtils.getDeployerProperties();
				iotMessage = new IotMessage();

				iotMessage.setFrom(service.getMicroserviceDefinition().getUuid());
				iotMessage.setRoutingKey(properties.getProperty("iotMicroservice.UUID")+".in");

				responsePayload = new PayloadObject(PayloadType.FUN, "IOT.DPA");
				iotMessage.setPayload(responsePayload);
				
				response = service.request(iotMessage); 
				
				xml = xmlUtils.getXmlMessage(xmlUtils.ENCODING, "All jar/war are going to delete", "", "50", "INFO");
				break;
				
			case "IOT.CPA":
				
				properties = funJAUtils.getDeployerProperties();
				iotMessage = new IotMessage();

				iotMessage.setFrom(service.getMicroserviceDefinition().getUuid());
				iotMessage.setRoutingKey(properties.getProperty("iotMicroservice.UUID")+".in");

				responsePayload = new PayloadObject(PayloadType.FUN, "IOT.CPA");
				iotMessage.setPayload(responsePayload);
				
				response = service.request(iotMessage); 
				
				xml = xmlUtils.getXmlMessage(xmlUtils.ENCODING, "All jar/war are going to create", "", "50", "INFO");
				break;
			

		}


		return xml;
				
	}

	/**
	 * Allows only files whose resolved path lies under the log directory. Both paths are made
	 * absolute and normalized, so ".." segments are collapsed before the check. With base "logs",
	 * the file "a/../b.log" resolves to logs/b.log and passes, while "../x.log" resolves beside
	 * logs and fails. An absolute file name replaces the base when resolved, so it passes only if
	 * it lies under the base. Path.startsWith compares whole name elements, so "logs2" is not
	 * inside "logs". An empty log path or a malformed name returns false.
	 */
	private boolean isInsideLogPath(String logPath, String file) {
		if (logPath.isEmpty())
			return false;
		try {
			Path base = Paths.get(logPath).toAbsolutePath().normalize();
			Path target = base.resolve(file).toAbsolutePath().normalize();
			return target.startsWith(base);
		} catch (InvalidPathException e) {
			return false;
		}
	}

	/**
	 * Asks the gateway whether the queue is used by sending a JSON map with the key IOT.QUUSED. A
	 * payload of exactly "0" means unused, and any other value means used. With no reply it
	 * returns false, so the queue counts as unused.
	 */
	private boolean isQueueUsed(TelbetixAdapterService service, String queue) {
		
		boolean used = false;
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("IOT.QUUSED",queue);
		Properties properties = funJAUtils.getGatewayProperties();
		
		IotMessage iotMessage = new IotMessage();

		iotMessage.setFrom(service.getMicroserviceDefinition().getUuid());
		iotMessage.setRoutingKey(properties.getProperty("iotMicroservice.UUID")+".in");

		PayloadObject responsePayload =
				new PayloadObject(PayloadType.MAP, (new Gson()).toJson(parameters));
		iotMessage.setPayload(responsePayload);						
		IotMessage response = service.request(iotMessage);
		if (response==null)
			return false;
		String usedQueue = response.getPayload().getValue();		

		if (usedQueue.equals("0"))
			used = false;
		else
			used = true;
		
		return used;
	}

	/**
	 * Sends the purge request to the gateway UUID and returns true whenever any reply arrives,
	 * without reading its payload.
	 */
	private boolean queuePurge(TelbetixAdapterService service, String queue) {
		
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("IOT.PURQUE",queue);
		Properties properties = funJAUtils.getGatewayProperties();
		
		IotMessage iotMessage = new IotMessage();

		iotMessage.setFrom(service.getMicroserviceDefinition().getUuid());
		iotMessage.setRoutingKey(properties.getProperty("iotMicroservice.UUID")+".in");

		PayloadObject responsePayload =
				new PayloadObject(PayloadType.MAP, (new Gson()).toJson(parameters));
		iotMessage.setPayload(responsePayload);						
		IotMessage response = service.request(iotMessage);
		if (response==null)
			return false;
		return true;
	}

	/**
	 * Same pattern as queuePurge, with the key IOT.DELQUE. It returns true whenever a reply
	 * arrives.
	 */
	private boolean queueDelete(TelbetixAdapterService service, String queue) {

		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("IOT.DELQUE", queue);
		Properties properties = funJAUtils.getGatewayProperties();
		
		IotMessage iotMessage = new IotMessage();

		iotMessage.setFrom(service.getMicroserviceDefinition().getUuid());
		iotMessage.setRoutingKey(properties.getProperty("iotMicroservice.UUID")+".in");

		PayloadObject responsePayload =
				new PayloadObject(PayloadType.MAP, (new Gson()).toJson(parameters));
		iotMessage.setPayload(responsePayload);						
		IotMessage response = service.request(iotMessage);
		if (response==null)
			return false;
		return true;
	}

	/**
	 * Collects the first two characters of each key, keeping each prefix once, in the map's
	 * iteration order. Keys "AB01" and "AB02" both give "AB". Every key needs at least two
	 * characters, or substring throws. An empty map gives an empty list.
	 */
	private List<String> getSEfromSez(Map<String, IotMicroserviceDef> mapA37Sez) {
		
		List<String> se = new ArrayList<String>();
		if (mapA37Sez.isEmpty())
			return se;		
		for (Map.Entry<String, IotMicroserviceDef> sez : mapA37Sez.entrySet()) {
			if (!se.contains(sez.getKey().substring(0, 2)))
				se.add(sez.getKey().substring(0, 2));
		}
		return se;
	}

	/**
	 * Fetches the JSON configuration for the section with a GET on the config manager URL plus
	 * "/api/configs/" and the section. The JAX-RS client is closed in finally, so it is released
	 * even when the request throws. Any error from the GET reaches the caller. The body is parsed
	 * with Gson only after the client is closed.
	 */
	private IotMicroserviceConfig getPluginConfig(TelbetixAdapterService service, String section) {
		
		Client client = ClientBuilder.newClient();
		WebTarget webTarget = client.target(urlPropertiesConfig.getUrlProperties().getConfigManager()+"/api/configs/"+section);
		String jsonConfig;
		try {
			jsonConfig = webTarget.request().get(String.class);
		} finally {
			client.close();
		}
		return new Gson().fromJson(jsonConfig, IotMicroserviceConfig.class);
	}

	/**
	 * Asks the deployer for DEPLOYABLE.LIST and decodes the reply as a JSON map of configs by key.
	 * A missing reply, a missing payload, or a null or empty value leaves the result as an empty
	 * map rather than null.
	 */
	private Map<String, IotMicroserviceConfig> geta37ConfigList(TelbetixAdapterService service) {
		
		Properties properties = funJAUtils.getDeployerProperties();
		
		IotMessage iotMessage = new IotMessage();

		iotMessage.setFrom(service.getMicroserviceDefinition().getUuid());
		iotMessage.setRoutingKey(properties.getProperty("iotMicroservice.UUID")+".in");

		PayloadObject responsePayload = new PayloadObject(PayloadType.FUN, "DEPLOYABLE.LIST");
		iotMessage.setPayload(responsePayload);
		
		IotMessage response = service.request(iotMessage); 
		String deployableList = "";
		Map<String, IotMicroserviceConfig> map = new HashMap<String, IotMicroserviceConfig>();
		
		if (response != null && response.getPayload()!=null) {
			deployableList = response.getPayload().getValue();
			if (deployableList!=null && deployableList.length()>0) {
				Type typeOfHashMap = new TypeToken<Map<String, IotMicroserviceConfig>>() { }.getType();
				map = (new Gson()).fromJson(deployableList, typeOfHashMap);
			}
		}
		return map;
		
	}

	/**
	 * Same request-and-decode pattern with WAREXIST.LIST, giving a map of Boolean flags. It
	 * returns an empty map when there is nothing to decode.
	 */
	private Map<String, Boolean> geta37WarExistList(TelbetixAdapterService service) {
		
		Properties properties = funJAUtils.getDeployerProperties();
		
		IotMessage iotMessage = new IotMessage();

		iotMessage.setFrom(service.getMicroserviceDefinition().getUuid());
		iotMessage.setRoutingKey(properties.getProperty("iotMicroservice.UUID")+".in");

		PayloadObject responsePayload = new PayloadObject(PayloadType.FUN, "WAREXIST.LIST");
		iotMessage.setPayload(responsePayload);
		
		IotMessage response = service.request(iotMessage); 
		String warExistList = "";
		Map<String, Boolean> map = new HashMap<String, Boolean>();
		
		if (response != null && response.getPayload()!=null) {
			warExistList = response.getPayload().getValue();
			if (warExistList!=null && warExistList.length()>0) {
				Type typeOfHashMap = new TypeToken<Map<String, Boolean>>() { }.getType();
				map = (new Gson()).fromJson(warExistList, typeOfHashMap);
			}
		}
		return map;
		
	}
	
/**
 * Requests STATISTICS from the gateway and decodes a map of StatisticBean. Any missing or empty
 * reply gives an empty map.
 */
private Map<String, StatisticBean> getStatistics(TelbetixAdapterService service) {
		
		Properties properties = funJAUtils.getGatewayProperties();
		
		IotMessage iotMessage = new IotMessage();

		iotMessage.setFrom(service.getMicroserviceDefinition().getUuid());
		iotMessage.setRoutingKey(properties.getProperty("iotMicroservice.UUID")+".in");

		PayloadObject responsePayload = new PayloadObject(PayloadType.FUN, "STATISTICS");
		iotMessage.setPayload(responsePayload);
		
		IotMessage response = service.request(iotMessage); 
		String statistics = "";
		Map<String, StatisticBean> map = new HashMap<String, StatisticBean>();
		
		if (response != null && response.getPayload()!=null) {
			statistics = response.getPayload().getValue();
			if (statistics!=null && statistics.length()>0) {
				Type typeOfHashMap = new TypeToken<Map<String, StatisticBean>>() { }.getType();
				map = (new Gson()).fromJson(statistics, typeOfHashMap);
			}
		}
		return map;
		
	}


/**
 * Identical to getStatistics except that it sends the function name STATISTICS.NOW.
 */
private Map<String, StatisticBean> getStatisticsNow(TelbetixAdapterService service) {
	
	Properties properties = funJAUtils.getGatewayProperties();
	
	IotMessage iotMessage = new IotMessage();

	iotMessage.setFrom(service.getMicroserviceDefinition().getUuid());
	iotMessage.setRoutingKey(properties.getProperty("iotMicroservice.UUID")+".in");

	PayloadObject responsePayload = new PayloadObject(PayloadType.FUN, "STATISTICS.NOW");
	iotMessage.setPayload(responsePayload);
	
	IotMessage response = service.request(iotMessage); 
	String statistics = "";
	Map<String, StatisticBean> map = new HashMap<String, StatisticBean>();
	
	if (response != null && response.getPayload()!=null) {
		statistics = response.getPayload().getValue();
		if (statistics!=null && statistics.length()>0) {
			Type typeOfHashMap = new TypeToken<Map<String, StatisticBean>>() { }.getType();
			map = (new Gson()).fromJson(statistics, typeOfHashMap);
		}
	}
	return map;
	
}	
	
/**
 * Requests RABBITMQ.QUEUES from the gateway and decodes the JSON array into RabbitMQJsonQueue
 * objects. It returns null when no reply arrives, unlike the map helpers, which fall back to an
 * empty map.
 */
private Collection<RabbitMQJsonQueue> getQueueRabbit(TelbetixAdapterService service) {
		
		Properties properties = funJAUtils.getGatewayProperties();
		
		IotMessage iotMessage = new IotMessage();

		iotMessage.setFrom(service.getMicroserviceDefinition().getUuid());
		iotMessage.setRoutingKey(properties.getProperty("iotMicroservice.UUID")+".in");

		PayloadObject responsePayload = new PayloadObject(PayloadType.FUN, "RABBITMQ.QUEUES");
		iotMessage.setPayload(responsePayload);
		
		IotMessage response = service.request(iotMessage); 
		if (response==null)
			return null;

		String queueList = response.getPayload().getValue();
		Type collectionType = new TypeToken<Collection<RabbitMQJsonQueue>>(){}.getType();
		Collection<RabbitMQJsonQueue> queues = (new Gson()).fromJson(queueList , collectionType);
		
		return queues;
	}

/**
 * Asks the logger service for its log directory. A missing reply or a null value becomes an empty
 * string, which isInsideLogPath always rejects.
 */
private String getLogPath(TelbetixAdapterService service) {
	
	Properties properties = funJAUtils.getLoggerProperties();
	
	IotMessage iotMessage = new IotMessage();

	iotMessage.setFrom(service.getMicroserviceDefinition().getUuid());
	iotMessage.setRoutingKey(properties.getProperty("iotMicroservice.UUID")+".in");

	PayloadObject responsePayload = new PayloadObject(PayloadType.FUN, "IOT.LOGPHT");
	iotMessage.setPayload(responsePayload);
	
	IotMessage response = service.request(iotMessage); 

	String path = response == null ? null : response.getPayload().getValue();
	
	if (path==null)
		return "";
	
	return path;
}	
	
}
