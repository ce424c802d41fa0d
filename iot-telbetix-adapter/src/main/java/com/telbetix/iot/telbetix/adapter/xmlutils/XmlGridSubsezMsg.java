/*
 * Renders a list of message descriptions as grid XML. postInit defines three columns and loads the
 * grid template from the classpath, and it must run first because both fields start null.
 * getXmlSubsezProviderGrid refills the shared table with one row per map in the given list, then
 * merges the table into the template.
 */
package com.telbetix.iot.telbetix.adapter.xmlutils;

import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.transformer.table.TelbetixTableImpl;
import it.zenviro.transformer.table.TelbetixTableVelocityContext;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.apache.velocity.Template;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

public class XmlGridSubsezMsg {
	
	TelbetixTable table;
	Template template;

	/**
	 * Each column uses its name as code, text and tip, and the grid method reads the columns back
	 * by positions 0 to 2 in this order.
	 */
	@PostConstruct
	public void postInit() {
		
		table = new TelbetixTableImpl();
		
		Column col = null;
		String name = "";
		
		col = new Column(); 
		name = "IO"; 
		col.setCode(name); col.setText(name); col.setTip(name); col.setLun("30"); col.setIO(""); col.setDpy(""); col.setFill(""); col.setAut(""); col.setOgg("O");
		table.getColumnsMap().put(col.getCode(), col);
		
		
		col = new Column(); 
		name = "Name"; 
		col.setCode(name); col.setText(name); col.setTip(name); col.setLun("30"); col.setIO(""); col.setDpy(""); col.setFill(""); col.setAut(""); col.setOgg("O");
		table.getColumnsMap().put(col.getCode(), col);
		
		col = new Column(); 
		name = "Ogg"; 
		col.setCode(name); col.setText(name); col.setTip(name); col.setLun("30"); col.setIO(""); col.setDpy(""); col.setFill(""); col.setAut(""); col.setOgg("O");
		table.getColumnsMap().put(col.getCode(), col);

		VelocityEngine ve = new VelocityEngine();
		
		ve.setProperty("resource.loader", "classpath");
		ve.setProperty("classpath.resource.loader.class", ClasspathResourceLoader.class.getName()); 
		ve.init();

		template = ve.getTemplate("/xmlDefaultGrid.vm", "UTF8");
	}
	
	
	public String getXmlSubsezProviderGrid(ArrayList<Hashtable<String, String>> tableMsg) {
		Map<String, TelbetixObject> row = null;
		// Clearing first keeps earlier rows out of this output; an empty list renders zero rows,
		// and a null list throws at the iterator call.
		table.getRows().clear();
	
		for (Iterator<Hashtable<String, String>> i = tableMsg.iterator(); i.hasNext();) {
			 Hashtable<String, String> message = i.next();
			row = new LinkedHashMap<String, TelbetixObject>();
			// Values are looked up under the column names. A missing key gives null, which
			// concatenation turns into the text "null", so a map without "Ogg" yields ";;null" in
			// that cell.
			row.put(table.getColumn(0).getCode(), new TelbetixObject(";;"+message.get("IO")));
			row.put(table.getColumn(1).getCode(), new TelbetixObject(";;"+message.get("Name")));
			row.put(table.getColumn(2).getCode(), new TelbetixObject(";;"+message.get("Ogg")));
			table.getRows().add(row);
		}
		TelbetixTableVelocityContext context = TelbetixTableVelocityContext.createTelbetixTableVelocityContext(table);
		context.put("providername", "");
		context.put("loa37", "");
		context.put("loa37sez", "");
		context.put("loa37subsez", "");
		StringWriter writer = new StringWriter();
		template.merge(context, writer);
		return writer.toString();
	}

}
