/*
 * Renders a list of variable descriptions as grid XML with thirteen columns. postInit registers
 * the columns in a fixed order and loads the grid template from the classpath; it must run before
 * the grid method, because both fields start null. getXmlSubsezProviderGrid clears the shared
 * table and turns each map in the given list into one row keyed by the column codes. It then
 * merges the table into the template. The two provider getters return constants and read neither
 * field.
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

public class XmlGridSubsezVar {
	
	/**
	 * Columns are built once; rows are replaced on every grid call.
	 */
	TelbetixTable table;
	Template template;

	/**
	 * The order in which columns are added here must match the indexes 0 to 12 used when building
	 * rows. Each row reads the column at a position and the map entry of the same name, so a new
	 * column needs both a definition here and a line there.
	 */
	@PostConstruct
	public void postInit() {
		
		table = new TelbetixTableImpl();
		
		Column col = null;
		String name = "";
		
		// TpDato
		col = new Column(); 
		name = "TpDato"; 
		// Here the tip is left empty, and only the code and text carry the name.
		col.setCode(name); col.setText(name); col.setTip(""); col.setLun("30"); col.setIO(""); col.setDpy(""); col.setFill(""); col.setAut(""); col.setOgg("O");
		table.getColumnsMap().put(col.getCode(), col);
		
		
		col = new Column(); 
		name = "Ind"; 
		col.setCode(name); col.setText(name); col.setTip(""); col.setLun("30"); col.setIO(""); col.setDpy(""); col.setFill(""); col.setAut(""); col.setOgg("O");
		table.getColumnsMap().put(col.getCode(), col);
		
		col = new Column(); 
		name = "Dir"; 
		col.setCode(name); col.setText(name); col.setTip(""); col.setLun("30"); col.setIO(""); col.setDpy(""); col.setFill(""); col.setAut(""); col.setOgg("O");
		table.getColumnsMap().put(col.getCode(), col);
		

		// HowRead
		col = new Column(); 
		name = "HowRead"; 
		col.setCode(name); col.setText(name); col.setTip(""); col.setLun("30"); col.setIO(""); col.setDpy(""); col.setFill(""); col.setAut(""); col.setOgg("O");
		table.getColumnsMap().put(col.getCode(), col);
		
		// Name
		col = new Column(); 
		name = "Name"; 
		col.setCode(name); col.setText(name); col.setTip(""); col.setLun("30"); col.setIO(""); col.setDpy(""); col.setFill(""); col.setAut(""); col.setOgg("O");
		table.getColumnsMap().put(col.getCode(), col);		
		// Txt
		col = new Column(); 
		name = "Txt"; 
		col.setCode(name); col.setText(name); col.setTip(""); col.setLun("30"); col.setIO(""); col.setDpy(""); col.setFill(""); col.setAut(""); col.setOgg("O");
		table.getColumnsMap().put(col.getCode(), col);

		
		col = new Column(); 
		name = "TpVar"; 
		col.setCode(name); col.setText(name); col.setTip(""); col.setLun("30"); col.setIO(""); col.setDpy(""); col.setFill(""); col.setAut(""); col.setOgg("O");
		table.getColumnsMap().put(col.getCode(), col);

		// WhenRead
		col = new Column(); 
		name = "WhenRead"; 
		col.setCode(name); col.setText(name); col.setTip(""); col.setLun("30"); col.setIO(""); col.setDpy(""); col.setFill(""); col.setAut(""); col.setOgg("O");
		table.getColumnsMap().put(col.getCode(), col);

		// Value
		col = new Column(); 
		name = "Value"; 
		col.setCode(name); col.setText(name); col.setTip(""); col.setLun("30"); col.setIO(""); col.setDpy(""); col.setFill(""); col.setAut(""); col.setOgg("O");
		table.getColumnsMap().put(col.getCode(), col);

		// Threshold
		col = new Column(); 
		name = "Threshold"; 
		col.setCode(name); col.setText(name); col.setTip(""); col.setLun("30"); col.setIO(""); col.setDpy(""); col.setFill(""); col.setAut(""); col.setOgg("O");
		table.getColumnsMap().put(col.getCode(), col);

		// Ret
		col = new Column(); 
		name = "Ret"; 
		col.setCode(name); col.setText(name); col.setTip(""); col.setLun("30"); col.setIO(""); col.setDpy(""); col.setFill(""); col.setAut(""); col.setOgg("O");
		table.getColumnsMap().put(col.getCode(), col);
		
		
		col = new Column(); 
		name = "DftVal"; 
		col.setCode(name); col.setText(name); col.setTip(""); col.setLun("30"); col.setIO(""); col.setDpy(""); col.setFill(""); col.setAut(""); col.setOgg("O");
		table.getColumnsMap().put(col.getCode(), col);

		// Mode
		col = new Column(); 
		name = "Mode"; 
		col.setCode(name); col.setText(name); col.setTip(""); col.setLun("30"); col.setIO(""); col.setDpy(""); col.setFill(""); col.setAut(""); col.setOgg("O");
		table.getColumnsMap().put(col.getCode(), col);

		// Templates are resolved through the classpath loader, so a missing /xmlDefaultGrid.vm
		// makes getTemplate throw and initialization fail.
		VelocityEngine ve = new VelocityEngine();
		
		ve.setProperty("resource.loader", "classpath");
		ve.setProperty("classpath.resource.loader.class", ClasspathResourceLoader.class.getName()); 
		ve.init();

		template = ve.getTemplate("/xmlDefaultGrid.vm", "UTF8");
	}
	
	
	public String getXmlSubsezProviderGrid(ArrayList<Hashtable<String, String>> tableVar) {
		Map<String, TelbetixObject> row = null;
		// Clearing first keeps rows from an earlier call out of this output. An empty list renders
		// a grid with zero rows, and a null list throws at the iterator call.
		table.getRows().clear();
	
		for (Iterator<Hashtable<String, String>> i = tableVar.iterator(); i.hasNext();) {
			 Hashtable<String, String> variable = i.next();
			row = new LinkedHashMap<String, TelbetixObject>();
			// Each cell is ";;" followed by the map value, and a key missing from the map yields
			// ";;null", since concatenation prints null as "null". Extra keys in a map add
			// nothing, because only these thirteen names are read.
			row.put(table.getColumn(0).getCode(), new TelbetixObject(";;"+variable.get("TpDato")));
			row.put(table.getColumn(1).getCode(), new TelbetixObject(";;"+variable.get("Ind")));
			row.put(table.getColumn(2).getCode(), new TelbetixObject(";;"+variable.get("Dir")));
			row.put(table.getColumn(3).getCode(), new TelbetixObject(";;"+variable.get("HowRead")));
			row.put(table.getColumn(4).getCode(), new TelbetixObject(";;"+variable.get("Name")));
			row.put(table.getColumn(5).getCode(), new TelbetixObject(";;"+variable.get("Txt")));
			row.put(table.getColumn(6).getCode(), new TelbetixObject(";;"+variable.get("TpVar")));
			row.put(table.getColumn(7).getCode(), new TelbetixObject(";;"+variable.get("WhenRead")));
			row.put(table.getColumn(8).getCode(), new TelbetixObject(";;"+variable.get("Value")));
			row.put(table.getColumn(9).getCode(), new TelbetixObject(";;"+variable.get("Threshold")));
			row.put(table.getColumn(10).getCode(), new TelbetixObject(";;"+variable.get("Ret")));
			row.put(table.getColumn(11).getCode(), new TelbetixObject(";;"+variable.get("DftVal")));
			row.put(table.getColumn(12).getCode(), new TelbetixObject(";;"+variable.get("Mode")));
						
			table.getRows().add(row);
		}
		TelbetixTableVelocityContext context = TelbetixTableVelocityContext.createTelbetixTableVelocityContext(table);
		// These names are set to empty strings so the template receives defined values instead of
		// unresolved references, which Velocity would otherwise print literally.
		context.put("providername", "");
		context.put("loa37", "");
		context.put("loa37sez", "");
		context.put("loa37subsez", "");
		StringWriter writer = new StringWriter();
		template.merge(context, writer);
		return writer.toString();
	}
	
	/**
	 * Returns a fixed string and reads no state.
	 */
	public String getProviderName() {
		return "pippo";
	}
	
	/**
	 * Always returns an empty string.
	 */
	public String getProviderUrl() {
		return "";
	}

}
