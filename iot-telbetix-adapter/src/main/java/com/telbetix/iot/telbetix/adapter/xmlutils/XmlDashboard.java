/*
 * Renders a dashboard grid: it fills a TelbetixTable and merges it into the classpath template
 * /xmlDefaultGrid.vm through Velocity. postInit, run as @PostConstruct, must come first: it
 * defines five columns and loads the template once. Each call to getXmlDashboardProviderGrid
 * clears the rows and adds one row per attribute of mapOav, then one row per service, each group
 * sorted by key. Table and template are fields reused by every call.
 */
package com.telbetix.iot.telbetix.adapter.xmlutils;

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

/**
 * Dashboard of the provider: its attributes (provider, AS400 server of adapter and dispatcher),
 * then the registered services with their status, the A37 plugins marked.
 */
public class XmlDashboard {

	/**
	 * Holds only the rows of the latest call; each render clears the rows the last one left.
	 */
	TelbetixTable table;
	Template template;

	@PostConstruct
	public void postInit() {
		table = new TelbetixTableImpl();

		Column col = null;

		// The render takes each cell's key from getColumn(index).getCode(), so keep these puts in
		// step with the indexes 0 to 4 used there.
		col = new Column(); col.setCode("CODE"); col.setText("Code"); col.setTip(""); col.setLun("30"); col.setIO("O"); col.setDpy(""); col.setFill(""); col.setAut(""); col.setOgg("");
		table.getColumnsMap().put(col.getCode(), col);
		col = new Column(); col.setCode("VALUE"); col.setText("Value"); col.setTip(""); col.setLun("100"); col.setIO("O"); col.setDpy(""); col.setFill(""); col.setAut(""); col.setOgg("");
		table.getColumnsMap().put(col.getCode(), col);
		// ONLINE and READY use Ogg "J4ICO" and take the icon codes chosen from isActive and
		// isReady.
		col = new Column(); col.setCode("ONLINE"); col.setText("On-line"); col.setTip(""); col.setLun("10"); col.setIO(""); col.setDpy(""); col.setFill(""); col.setAut(""); col.setOgg("J4ICO");
		table.getColumnsMap().put(col.getCode(), col);
		col = new Column(); col.setCode("READY"); col.setText("Ready"); col.setTip(""); col.setLun("10"); col.setIO(""); col.setDpy(""); col.setFill(""); col.setAut(""); col.setOgg("J4ICO");
		table.getColumnsMap().put(col.getCode(), col);
		// A37 uses Ogg "V2SI/NO"; its rows hold "1" or nothing.
		col = new Column(); col.setCode("A37"); col.setText("A37 plugin"); col.setTip(""); col.setLun("10"); col.setIO(""); col.setDpy(""); col.setFill(""); col.setAut(""); col.setOgg("V2SI/NO");
		table.getColumnsMap().put(col.getCode(), col);

		VelocityEngine ve = new VelocityEngine();

		// Templates are read from the classpath, which is why the name passed to getTemplate is a
		// resource path.
		ve.setProperty("resource.loader", "classpath");
		ve.setProperty("classpath.resource.loader.class", ClasspathResourceLoader.class.getName());

		ve.init();

		// Read as UTF8 once here, then merged again on every call.
		template = ve.getTemplate("/xmlDefaultGrid.vm", "UTF8");
	}

	public String getXmlDashboardProviderGrid(Map<String, String> mapOav, Map<String, IotMicroserviceDef> services, Map<String, IotMicroserviceDef> mapA37Sez) {
		Map<String, TelbetixObject> row = null;
		table.getRows().clear();

		// The TreeMap copy sorts attributes by the natural order of their keys, for example
		// "provider" before "server"; a null key would throw there.
		for (Map.Entry<String, String> oav : new TreeMap<String, String>(mapOav).entrySet()) {
			row = new LinkedHashMap<String, TelbetixObject>();
			row.put(table.getColumn(0).getCode(), new TelbetixObject(";;" + oav.getKey()));
			// A null value becomes an empty cell rather than the text "null".
			row.put(table.getColumn(1).getCode(), new TelbetixObject(";;" + (oav.getValue() == null ? "" : oav.getValue())));
			// Attribute rows leave the ONLINE, READY and A37 cells with only the ";;" prefix.
			row.put(table.getColumn(2).getCode(), new TelbetixObject(";;"));
			row.put(table.getColumn(3).getCode(), new TelbetixObject(";;"));
			row.put(table.getColumn(4).getCode(), new TelbetixObject(";;"));
			table.getRows().add(row);
		}

		for (Map.Entry<String, IotMicroserviceDef> service : new TreeMap<String, IotMicroserviceDef>(services).entrySet()) {
			IotMicroserviceDef def = service.getValue();
			row = new LinkedHashMap<String, TelbetixObject>();
			row.put(table.getColumn(0).getCode(), new TelbetixObject(";;" + service.getKey()));
			row.put(table.getColumn(1).getCode(), new TelbetixObject(";;" + (def.getUrl() == null ? "" : def.getUrl())));
			// isActive picks one of two fixed codes, and the same pair is used for READY below.
			row.put(table.getColumn(2).getCode(), new TelbetixObject(";;" + (def.isActive() ? "VO;COD_AGG;000012" : "VO;COD_AGG;000011")));
			row.put(table.getColumn(3).getCode(), new TelbetixObject(";;" + (def.isReady() ? "VO;COD_AGG;000012" : "VO;COD_AGG;000011")));
			// Marked only when the service's key is also a key of mapA37Sez; the values of that
			// map are never read.
			row.put(table.getColumn(4).getCode(), new TelbetixObject(";;" + (mapA37Sez.containsKey(service.getKey()) ? "1" : "")));
			table.getRows().add(row);
		}

		TelbetixTableVelocityContext context = TelbetixTableVelocityContext.createTelbetixTableVelocityContext(table);
		// The three template names are always given empty strings here.
		context.put("providername", "");
		context.put("loa37", "");
		context.put("loa37sez", "");
		StringWriter writer = new StringWriter();
		template.merge(context, writer);
		return writer.toString();
	}
}
