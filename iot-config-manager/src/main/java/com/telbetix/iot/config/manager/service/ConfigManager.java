/*
 * Builds microservice configurations by querying a backend through the iot-as400-adapter
 * microservice and has YamlUtils store them. writeConfiguration first gets the provider name from
 * the gateway, then lists networks and their sections. For each section it calls getConfig with
 * forceWrite set, so the configuration is rebuilt before it is written. getConfig assembles a Sez
 * from several table-shaped XML replies, and buildSub adds each sub's variables and messages.
 * Every backend call goes through invokeFunPost and getXmlFun, and createTable and createTree
 * parse the XML.
 */
package com.telbetix.iot.config.manager.service;

import com.google.gson.Gson;
import com.telbetix.iot.commons.microprofile.IotMicroprofileHelper;
import com.telbetix.iot.config.manager.yamlUtils.YamlUtils;
import com.telbetix.iot.models.config.IotMicroserviceConfig;
import com.telbetix.iot.models.config.Sez;
import com.telbetix.iot.models.config.SezConf;
import com.telbetix.iot.models.config.Sub;
import com.telbetix.iot.models.config.SubConf;
import com.telbetix.iot.models.config.SubMessage;
import com.telbetix.iot.models.message.IotMessage;
import com.telbetix.iot.models.message.PayloadObject;
import com.telbetix.iot.models.message.PayloadType;

import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.transformer.table.XMLToTelbetixTable;
import it.zenviro.transformer.tree.TelbetixTreeNode;
import it.zenviro.transformer.tree.XMLToTelbetixTreeNode;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.annotation.Resource;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

import org.eclipse.microprofile.config.Config;

@Stateless
public class ConfigManager {

	@Inject
	private ConfigService service;

	@Inject
	private YamlUtils yamlUtils;

    @Resource
    SessionContext context;

    @Inject
    Config config;	

	/**
	 * Blocks until the whole tree is written; the calling thread stays in the request loop below
	 * for as long as the gateway returns null.
	 */
	public void writeConfiguration() {
		service.logInfo("Write configurations");
		Properties gatewayProperties = new Properties();
		// Only the gateway's iotMicroservice.UUID is used, to address the request to its ".in"
		// routing key.
		gatewayProperties.putAll(IotMicroprofileHelper.getConfig(config, "iot-gateway", true).getProperties());
		boolean alive = true;
		IotMessage response = null;
		// keep asking the gateway for the provider name until it answers
		while (alive) {
			IotMessage iotMessage = new IotMessage();
			iotMessage.setFrom(service.getMicroserviceDefinition().getUuid());
			iotMessage.setRoutingKey(gatewayProperties.getProperty("iotMicroservice.UUID") + ".in");
			PayloadObject requestPayload = new PayloadObject(PayloadType.FUN, "PROVIDER.NAME");
			iotMessage.setPayload(requestPayload);
			response = service.request(iotMessage);
			if (response != null) {
				alive = false;
			}
		}
		// At this point response is the first non-null reply, and its payload value is passed into
		// NET_LIST as the provider name.
		String providerName = response.getPayload().getValue();
		TelbetixTreeNode confTree;
		String confFun;
		String confXml;

		service.logDebug("Read NET.LIST");
		confFun = A37TelbetixFun.NET_LIST.buildFunction(providerName);
		confXml = invokeFunPost(confFun);
		confTree = createTree(confXml);
		if (confTree != null) {
			if (confTree.getChildren().size() > 0) {
				for (int i = 0; i < confTree.getChildren().size(); i++) {
					String codice = confTree.getChildren().get(i).getUserObject().getCodice();

					TelbetixTable confTable;
					service.logDebug("Read SEZ.LIST");
					confFun = A37TelbetixFun.SEZ_LIST.buildFunction(codice);
					confXml = invokeFunPost(confFun);
					confTable = createTable(confXml);
					if (confTable != null) {
						for (int ii = 0; ii < confTable.getRowCount(); ii++) {
							// The section id joins the trimmed network code and the trimmed Cod
							// cell, e.g. "N1 " and " S2" give "N1.S2". Passing true forces a fresh
							// backend read before the YAML is written.
							yamlUtils.writeConfig(service,
									getConfig(codice.trim() + "."
											+ confTable.getColumnValues("Cod").get(ii).getCodice().trim(),
											true));
						}
					}

				}
			}
		}
		service.logInfo("Write configurations completed");
	}

	/**
	 * Returns the configurations YamlUtils has stored, without going through getConfig.
	 */
	public List<IotMicroserviceConfig> getConfigsList() {
		return yamlUtils.getConfigurations(service);
	}

	/**
	 * With forceWrite false, a stored YAML configuration for sezId wins. Otherwise, or when none
	 * is stored, the configuration is rebuilt from four backend reads plus two per sub in
	 * buildSub. The rebuilt result is returned but not written here.
	 */
	public IotMicroserviceConfig getConfig(String sezId, boolean forceWrite) {
		service.logDebug("Configuration requested for section " + sezId);
		if (!forceWrite) {
			IotMicroserviceConfig yamlConfig = yamlUtils.readConfig(service, sezId);
			if (yamlConfig != null) {
				return yamlConfig;
			}
		}
		IotMicroserviceConfig microserviceConfig = new IotMicroserviceConfig();
		microserviceConfig.setId(sezId);
		Sez sez = new Sez();
		TelbetixTable confTable;
		String confFun;
		String confXml;

		service.logDebug("Read SUB.LIST");
		confFun = A37TelbetixFun.SUB_LIST.buildFunction(sezId);
		confXml = invokeFunPost(confFun);
		confTable = createTable(confXml);
		if (confTable != null) {
			sez.setId(sezId);
			// The section name comes from the Txt cell of the first SUB_LIST row, so this read
			// expects at least one row.
			sez.setName(confTable.getColumnValues("Txt").get(0).getCodice());
		}

		service.logDebug("Read SEZ.CLS");
		confFun = A37TelbetixFun.SEZ_CLS.buildFunction(sezId);
		confXml = invokeFunPost(confFun);
		confTable = createTable(confXml);
		if (confTable != null) {
			// Only the first class row is read; with no rows the plugin fields stay unset.
			if (!confTable.getRows().isEmpty()) {
				sez.setPluginClass(confTable.getColumnValues("Class").get(0).getCodice());
				sez.setPluginGroup(confTable.getColumnValues("CntGrp").get(0).getCodice());
				sez.setPluginArtifact(confTable.getColumnValues("CntArt").get(0).getCodice());
				sez.setPluginVersion(confTable.getColumnValues("CntVer").get(0).getCodice());
				sez.setPgm(confTable.getColumnValues("Pgm").get(0).getCodice());
				sez.setTOgg(confTable.getColumnValues("TOg").get(0).getCodice());
				sez.setOgg(confTable.getColumnValues("Ogg").get(0).getCodice());
			}
		}

		service.logDebug("Read SEZ.CNF");
		SezConf sezConf = new SezConf();
		confFun = A37TelbetixFun.SEZ_CNF.buildFunction(sezId);
		confXml = invokeFunPost(confFun);
		confTable = createTable(confXml);
		if (confTable != null) {
			for (int i = 0; i < confTable.getRowCount(); i++) {
				String name = confTable.getColumnValues("Name").get(i).getCodice();
				String value = confTable.getColumnValues("Value").get(i).getCodice();
				// Each row adds one Name-to-Value entry to the section's property table.
				sezConf.getPropertyTable().put(name, value);
			}
			// When the table could not be built, the section gets no conf at all rather than an
			// empty one.
			sez.setConf(sezConf);
		}

		service.logDebug("Read SUB.LST");
		String subListFun = A37TelbetixFun.SUB_LIST.buildFunction(sezId);
		String subXml = invokeFunPost(subListFun);
		TelbetixTable subListTable = createTable(subXml);
		if (subListTable != null) {
			for (int i = 0; i < subListTable.getRowCount(); i++) {
				String cod = subListTable.getColumnValues("Cod").get(i).getCodice();
				String desc = subListTable.getColumnValues("Txt").get(i).getCodice();
				// buildSub makes the id sezId.cod, e.g. S1 and A give S1.A, and that id also keys
				// the sub table.
				Sub sub = buildSub(sezId, cod);
				sub.setName(desc);
				sez.getSubTable().put(sub.getId(), sub);
			}
		}
		microserviceConfig.setSez(sez);
		service.logInfo("Configurations " + sezId + " was written");
		return microserviceConfig;
	}

	public void deleteAll() {
		yamlUtils.deleteConfigs();
	}

	/**
	 * Repeats the call while getXmlFun returns null. Because getXmlFun turns a missing reply into
	 * an empty string, the loop repeats only for a reply whose payload value is null, and an empty
	 * string reaches the parsers.
	 */
	private String invokeFunPost(String fun) {
		String response = "";
		boolean alive = true;
		while(alive) {
			response = getXmlFun(fun);
			if(response!=null) {
				alive = false;
			}
		}
		return response;
	}

	/**
	 * Builds one sub from two backend tables, SUB_VAR for its configuration and SUB_MSG for its
	 * messages, both queried with the full sub id. Each row is copied into a Hashtable from column
	 * name to cell code over the table's column names. Hashtable rejects null, so a cell with no
	 * code throws NullPointerException.
	 */
	private Sub buildSub(String sezId, String subId) {
		Sub sub = new Sub();
		sub.setId(sezId + "." + subId);
		TelbetixTable subConfTable;
		String subConfFun;
		String subConfXml;

		service.logDebug("Read SUB.CNF");
		SubConf subConf = new SubConf();
		subConfFun = A37TelbetixFun.SUB_VAR.buildFunction(sub.getId());
		subConfXml = invokeFunPost(subConfFun);
		subConfTable = createTable(subConfXml);
		if (subConfTable != null) {
			List<String> columnNames = subConfTable.getColumnNames();
			ArrayList<Hashtable<String, String>> confTable = new ArrayList<Hashtable<String, String>>();
			for (int i = 0; i < subConfTable.getRowCount(); i++) {
				Map<String, TelbetixObject> row = subConfTable.getRows().get(i);
				Hashtable<String, String> rowHash = new Hashtable<String, String>();
				for (int j = 0; j < columnNames.size(); j++) {
					String columnName = columnNames.get(j);
					String columnValue = row.get(columnName).getCodice();
					rowHash.put(columnName, columnValue);
				}
				confTable.add(rowHash);
			}
			subConf.setConfTable(confTable);
		}
		sub.setConf(subConf);

		service.logDebug("Read SUB.MSG");
		SubMessage subMessage = new SubMessage();
		String subMessageFun = A37TelbetixFun.SUB_MSG.buildFunction(sub.getId());
		String subMessageXml = invokeFunPost(subMessageFun);
		TelbetixTable subMessageTable = createTable(subMessageXml);
		if (subMessageTable != null) {
			List<String> columnNames = subMessageTable.getColumnNames();
			ArrayList<Hashtable<String, String>> confTable = new ArrayList<Hashtable<String, String>>();
			for (int i = 0; i < subMessageTable.getRowCount(); i++) {
				Map<String, TelbetixObject> row = subMessageTable.getRows().get(i);
				Hashtable<String, String> rowHash = new Hashtable<String, String>();
				for (int j = 0; j < columnNames.size(); j++) {
					String columnName = columnNames.get(j);
					String columnValue = row.get(columnName).getCodice();
					rowHash.put(columnName, columnValue);
				}
				confTable.add(rowHash);
			}
			subMessage.setConfTable(confTable);
		}
		sub.setMessage(subMessage);
		return sub;
	}

	/**
	 * Never returns null: when no reader can be built or parsing fails, the error is logged and an
	 * empty node comes back.
	 */
	private TelbetixTreeNode createTree(String confXml) {
		TelbetixTreeNode telbetixTreeNode = new TelbetixTreeNode();
		XMLEventReader eventReader = createXMLEventReader(confXml);
		if (eventReader != null) {
			try {
				XMLToTelbetixTreeNode.complete(telbetixTreeNode, eventReader);
			} catch (XMLStreamException e) {
				service.logError(e);
			}
		}
		return telbetixTreeNode;
	}

	/**
	 * Returns null after logging when no reader can be built or parsing throws, so callers test
	 * for null before reading rows.
	 */
	private TelbetixTable createTable(String xml) {
		TelbetixTable telbetixTable = null;
		XMLEventReader eventReader = createXMLEventReader(xml);
		if (eventReader != null) {
			try {
				telbetixTable = XMLToTelbetixTable.toTelbetixTable(eventReader);
			} catch (XMLStreamException e) {
				service.logError(e);
			}
		}
		return telbetixTable;
	}

	private XMLEventReader createXMLEventReader(String xml) {
		XMLEventReader eventReader = null;
		try {
			// The reply text is encoded as UTF-8 bytes for the StAX factory. An unsupported
			// encoding or a factory error is logged and null is returned.
			byte[] byteArray = xml.getBytes("UTF-8");
			ByteArrayInputStream inputStream = new ByteArrayInputStream(byteArray);
			XMLInputFactory inputFactory = XMLInputFactory.newInstance();
			// External entities are switched off, so the parser does not resolve entity references
			// in backend replies to outside resources.
			inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			eventReader = inputFactory.createXMLEventReader(inputStream);
		} catch (UnsupportedEncodingException e) {
			service.logError(e);
		} catch (XMLStreamException e) {
			service.logError(e);
		}
		return eventReader;
	}

	/**
	 * Sends one function call to the iot-as400-adapter and returns the reply's payload as a
	 * string. The adapter config is read on every call. The function text is wrapped in a JSON
	 * map, e.g. {"FUN.EXEC":"<function>"}, and sent as a FUN payload to the adapter UUID plus
	 * ".in".
	 */
	private String getXmlFun(String fun) {
		Properties properties = new Properties();
		properties.putAll(IotMicroprofileHelper.getConfig(config, "iot-as400-adapter", true).getProperties());
		Map<String, String> map = new HashMap<String, String>();
		map.put("FUN.EXEC", fun);
		IotMessage iotMessage = new IotMessage();
		iotMessage.setFrom(service.getMicroserviceDefinition().getUuid());
		iotMessage.setRoutingKey(properties.getProperty("iotMicroservice.UUID") + ".in");
		PayloadObject requestPayload = new PayloadObject(PayloadType.FUN, new Gson().toJson(map));
		iotMessage.setPayload(requestPayload);
		IotMessage response = service.request(iotMessage);
		if(response==null) {
			return "";
		}
		return response.getPayload().getValue();
	}
	
	
}
