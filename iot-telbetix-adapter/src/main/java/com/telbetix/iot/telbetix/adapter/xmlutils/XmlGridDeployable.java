/*
 * Renders deployable microservice configurations as grid XML through a Velocity template. postInit
 * must run first: it defines seven fixed columns on a reusable table and loads the grid template
 * from the classpath, and until then both fields are null. Each getXml call empties the table's
 * rows and adds one row per configuration in sorted key order. The icon codes in each row come
 * from the matching service definition and war flag, and the filled table is then merged into the
 * template.
 */
package com.telbetix.iot.telbetix.adapter.xmlutils;

import com.telbetix.iot.models.config.IotMicroserviceConfig;
import com.telbetix.iot.models.microservice.IotMicroserviceDef;

import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.transformer.table.TelbetixTableImpl;
import it.zenviro.transformer.table.TelbetixTableVelocityContext;

import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.PostConstruct;

import org.apache.velocity.Template;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

public class XmlGridDeployable {
	
	/**
	 * Column definitions stay fixed after postInit; only the rows are replaced on each getXml
	 * call.
	 */
	TelbetixTable table;
	Template template;
	
	/**
	 * getXml refers to these columns by index 0 to 6 in the order they are added here, so adding
	 * or moving a column means updating those indexes too. The classpath loader resolves the
	 * template name from the classpath root, and a missing template makes getTemplate throw, which
	 * fails initialization.
	 */
	@PostConstruct
	public void postInit() {
		table = new TelbetixTableImpl();
		
		Column col = null;
		
		col = new Column(); col.setCode("CONF"); col.setText("Plugin"); col.setTip(""); col.setLun("10"); col.setIO("O"); col.setDpy(""); col.setFill(""); col.setAut(""); col.setOgg("SESEZ.A37");
		table.getColumnsMap().put(col.getCode(), col);
		col = new Column(); col.setCode("TEXT"); col.setText("Text"); col.setTip(""); col.setLun("50"); col.setIO("O"); col.setDpy(""); col.setFill(""); col.setAut(""); col.setOgg("");
		table.getColumnsMap().put(col.getCode(), col);
		col = new Column(); col.setCode("STATUS"); col.setText("Status"); col.setTip(""); col.setLun("10"); col.setIO(""); col.setDpy(""); col.setFill(""); col.setAut(""); col.setOgg("J4ICO");
		table.getColumnsMap().put(col.getCode(), col);
		col = new Column(); col.setCode("ONLINE"); col.setText("On-line"); col.setTip(""); col.setLun("10"); col.setIO(""); col.setDpy(""); col.setFill(""); col.setAut(""); col.setOgg("J4ICO");
		table.getColumnsMap().put(col.getCode(), col);		
		col = new Column(); col.setCode("READY"); col.setText("Ready"); col.setTip(""); col.setLun("10"); col.setIO(""); col.setDpy(""); col.setFill(""); col.setAut(""); col.setOgg("J4ICO");
		table.getColumnsMap().put(col.getCode(), col);	
		col = new Column(); col.setCode("WAR"); col.setText("File war"); col.setTip(""); col.setLun("10"); col.setIO(""); col.setDpy(""); col.setFill(""); col.setAut(""); col.setOgg("J4ICO");
		table.getColumnsMap().put(col.getCode(), col);
		col = new Column(); col.setCode("EXT"); col.setText("External"); col.setTip(""); col.setLun("10"); col.setIO(""); col.setDpy(""); col.setFill(""); col.setAut(""); col.setOgg("V2SI/NO");
		table.getColumnsMap().put(col.getCode(), col);
		
		VelocityEngine ve = new VelocityEngine();
		
		ve.setProperty("resource.loader", "classpath");
		ve.setProperty("classpath.resource.loader.class", ClasspathResourceLoader.class.getName()); 
		
		ve.init();

		template = ve.getTemplate("/xmlDefaultGrid.vm", "UTF8");
	}
	
	
	public String getXml(Map<String, IotMicroserviceConfig> deployables, Map<String, IotMicroserviceDef> services, Map<String, Boolean> wars) {
		String statusIcon;
		String onlineIcon;
		String warIcon;
		String readyIcon;
		String id;
		String external;
		Map<String, TelbetixObject> row = null;
		table.getRows().clear();
		// Copying into a TreeMap sorts rows by key in natural String order, where uppercase comes
		// before lowercase: keys "b", "A", "B" come out as "A", "B", "b". A null key would make
		// this copy throw.
		Map<String, IotMicroserviceConfig> treeMap = new TreeMap<String, IotMicroserviceConfig>(deployables);
		
		
		for(Map.Entry<String, IotMicroserviceConfig> deployable : treeMap.entrySet()) {
			// Each icon starts at the same default code, so a configuration with no matching
			// service and no war entry shows four default icons and an empty external cell.
			statusIcon = "VO;COD_AGG;000011";
			onlineIcon = "VO;COD_AGG;000011";
			warIcon = "VO;COD_AGG;000011";
			readyIcon = "VO;COD_AGG;000011";
			external = "";
			IotMicroserviceDef service = services.get(deployable.getKey());
			if (service != null) {
				if(service.isActive())
					statusIcon = "VO;COD_AGG;000012";
				
				// The online icon depends only on a service being found, not on its active or
				// ready flags.
				onlineIcon = "VO;COD_AGG;000012";
				
				if(service.isReady())
					readyIcon = "VO;COD_AGG;000012";
			}
			
			// The service lookup above uses the untrimmed key and the war lookup uses the trimmed
			// one, so a key with surrounding spaces can match in wars but not in services.
			id = deployable.getKey().trim();
			if(wars.containsKey(id)) {
				if(wars.get(id))
					warIcon = "VO;COD_AGG;000012";
			}
			
			// Only the presence of an "External" property matters; any non-null value yields "1".
			if(deployable.getValue().getSez().getConf().getPropertyTable().get("External") != null) {
				external = "1";
			}
			
			row = new LinkedHashMap<String, TelbetixObject>();
			row.put(table.getColumn(0).getCode(), new TelbetixObject(";;"+deployable.getKey()));
			row.put(table.getColumn(1).getCode(), new TelbetixObject(";;"+deployable.getValue().getSez().getName()));
			row.put(table.getColumn(2).getCode(), new TelbetixObject(";;"+statusIcon));
			row.put(table.getColumn(3).getCode(), new TelbetixObject(";;"+onlineIcon));
			row.put(table.getColumn(4).getCode(), new TelbetixObject(";;"+readyIcon));
			row.put(table.getColumn(5).getCode(), new TelbetixObject(";;"+warIcon));
			row.put(table.getColumn(6).getCode(), new TelbetixObject(";;"+external));
			table.getRows().add(row);
		}
		
		TelbetixTableVelocityContext context = TelbetixTableVelocityContext.createTelbetixTableVelocityContext(table);
		// These names are set to empty strings so the template receives defined values instead of
		// unresolved references.
		context.put("providername", "");
		context.put("loa37", "");
		context.put("loa37sez", "");
		StringWriter writer = new StringWriter();
		template.merge(context, writer);
		return writer.toString();
	}

}
