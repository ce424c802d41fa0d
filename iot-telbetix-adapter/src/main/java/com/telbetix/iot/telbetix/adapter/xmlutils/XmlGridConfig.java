/*
 * Renders a two-column NAME/VALUE grid through the classpath template /xmlDefaultGrid.vm.
 * postInit, run as @PostConstruct, builds the columns and loads the template;
 * getXmlConfigProviderGrid then clears the reused table and adds the rows of mapConfig, then those
 * of properties. Each map is sorted by key on its own, so a key found in both maps gives two rows.
 */
package com.telbetix.iot.telbetix.adapter.xmlutils;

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
 * Grid of a section configuration: its attributes (configSez, configName, ...) then the properties
 * of its connector, one row each (name, value).
 */
public class XmlGridConfig {

	TelbetixTable table;
	Template template;

	@PostConstruct
	public void postInit() {
		table = new TelbetixTableImpl();

		Column col = null;

		col = new Column(); col.setCode("NAME"); col.setText("Name"); col.setTip(""); col.setLun("30"); col.setIO("O"); col.setDpy(""); col.setFill(""); col.setAut(""); col.setOgg("");
		table.getColumnsMap().put(col.getCode(), col);
		col = new Column(); col.setCode("VALUE"); col.setText("Value"); col.setTip(""); col.setLun("100"); col.setIO("O"); col.setDpy(""); col.setFill(""); col.setAut(""); col.setOgg("");
		table.getColumnsMap().put(col.getCode(), col);

		VelocityEngine ve = new VelocityEngine();

		ve.setProperty("resource.loader", "classpath");
		ve.setProperty("classpath.resource.loader.class", ClasspathResourceLoader.class.getName());

		ve.init();

		template = ve.getTemplate("/xmlDefaultGrid.vm", "UTF8");
	}

	public String getXmlConfigProviderGrid(Map<String, String> mapConfig, Map<String, String> properties) {
		// The table is reused, so the rows of the previous call are cleared first.
		table.getRows().clear();

		// Sorted separately: the attribute rows always come before the property rows, whatever
		// their keys.
		addRows(new TreeMap<String, String>(mapConfig));
		addRows(new TreeMap<String, String>(properties));

		TelbetixTableVelocityContext context = TelbetixTableVelocityContext.createTelbetixTableVelocityContext(table);
		context.put("providername", "");
		context.put("loa37", "");
		context.put("loa37sez", "");
		StringWriter writer = new StringWriter();
		template.merge(context, writer);
		return writer.toString();
	}

	/**
	 * Each entry gives a NAME cell and a VALUE cell, each built as ";;" plus its text.
	 */
	private void addRows(Map<String, String> values) {
		Map<String, TelbetixObject> row = null;
		for (Map.Entry<String, String> value : values.entrySet()) {
			row = new LinkedHashMap<String, TelbetixObject>();
			row.put(table.getColumn(0).getCode(), new TelbetixObject(";;" + value.getKey()));
			// A null value gives an empty cell.
			row.put(table.getColumn(1).getCode(), new TelbetixObject(";;" + (value.getValue() == null ? "" : value.getValue())));
			table.getRows().add(row);
		}
	}
}
