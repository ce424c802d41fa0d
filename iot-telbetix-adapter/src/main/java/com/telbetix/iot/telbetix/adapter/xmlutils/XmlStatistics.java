/*
 * Renders a seven-column grid of StatisticBean counters through the classpath template
 * /xmlDefaultGrid.vm. postInit, run as @PostConstruct, defines the columns and loads the template
 * once; getXml clears the reused table, sets the heading of the first column, and adds one row per
 * entry sorted by key. Each row shows the key, then incoming, consumed, outgoing, error, AS400
 * time and queue counter.
 */
package com.telbetix.iot.telbetix.adapter.xmlutils;

import com.telbetix.iot.commons.statistics.StatisticBean;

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
 * Grid of the gateway statistics, one row for each period (by its start time, oldest first).
 * The current counters (now) are headed by the time they are counted since.
 */
public class XmlStatistics {

	TelbetixTable table;
	Template template;

	@PostConstruct
	public void postInit() {
		table = new TelbetixTableImpl();

		Column col = null;

		// getXml fills cells by getColumn(0) to getColumn(6), so keep these puts in that order;
		// TIME is the one column with no "NR" Ogg.
		col = new Column(); col.setCode("TIME"); col.setText("Time"); col.setTip(""); col.setLun("30"); col.setIO("O"); col.setDpy(""); col.setFill(""); col.setAut(""); col.setOgg("");
		table.getColumnsMap().put(col.getCode(), col);
		col = new Column(); col.setCode("INCOMING"); col.setText("Incoming"); col.setTip(""); col.setLun("10"); col.setIO("O"); col.setDpy(""); col.setFill(""); col.setAut(""); col.setOgg("NR");
		table.getColumnsMap().put(col.getCode(), col);
		col = new Column(); col.setCode("CONSUMED"); col.setText("Consumed"); col.setTip(""); col.setLun("10"); col.setIO("O"); col.setDpy(""); col.setFill(""); col.setAut(""); col.setOgg("NR");
		table.getColumnsMap().put(col.getCode(), col);
		col = new Column(); col.setCode("OUTGOING"); col.setText("Outgoing"); col.setTip(""); col.setLun("10"); col.setIO("O"); col.setDpy(""); col.setFill(""); col.setAut(""); col.setOgg("NR");
		table.getColumnsMap().put(col.getCode(), col);
		col = new Column(); col.setCode("ERROR"); col.setText("Error"); col.setTip(""); col.setLun("10"); col.setIO("O"); col.setDpy(""); col.setFill(""); col.setAut(""); col.setOgg("NR");
		table.getColumnsMap().put(col.getCode(), col);
		col = new Column(); col.setCode("AS400TIME"); col.setText("AS400 time"); col.setTip(""); col.setLun("10"); col.setIO("O"); col.setDpy(""); col.setFill(""); col.setAut(""); col.setOgg("NR");
		table.getColumnsMap().put(col.getCode(), col);
		col = new Column(); col.setCode("QUEUE"); col.setText("Queue"); col.setTip(""); col.setLun("10"); col.setIO("O"); col.setDpy(""); col.setFill(""); col.setAut(""); col.setOgg("NR");
		table.getColumnsMap().put(col.getCode(), col);

		VelocityEngine ve = new VelocityEngine();

		ve.setProperty("resource.loader", "classpath");
		ve.setProperty("classpath.resource.loader.class", ClasspathResourceLoader.class.getName());

		ve.init();

		template = ve.getTemplate("/xmlDefaultGrid.vm", "UTF8");
	}

	public String getXml(Map<String, StatisticBean> statistics, boolean now) {
		Map<String, TelbetixObject> row = null;
		table.getRows().clear();
		// Set on every call because the column object persists: after a call with now true, the
		// heading would stay "Since" unless it is reset here.
		table.getColumn(0).setText(now ? "Since" : "Time");
		// Rows follow the String order of the keys, which is time order only if the keys are
		// formatted for it. For example, "10:00" sorts before "9:05" because '1' is less than '9'.
		Map<String, StatisticBean> treeMap = new TreeMap<String, StatisticBean>(statistics);

		for (Map.Entry<String, StatisticBean> statistic : treeMap.entrySet()) {
			StatisticBean bean = statistic.getValue();
			row = new LinkedHashMap<String, TelbetixObject>();
			// The key itself is shown in the first column, headed "Since" or "Time".
			row.put(table.getColumn(0).getCode(), new TelbetixObject(";;" + statistic.getKey()));
			row.put(table.getColumn(1).getCode(), new TelbetixObject(";;" + bean.getIncoming()));
			row.put(table.getColumn(2).getCode(), new TelbetixObject(";;" + bean.getConsumed()));
			row.put(table.getColumn(3).getCode(), new TelbetixObject(";;" + bean.getOutgoing()));
			row.put(table.getColumn(4).getCode(), new TelbetixObject(";;" + bean.getError()));
			row.put(table.getColumn(5).getCode(), new TelbetixObject(";;" + bean.getAs400Time()));
			row.put(table.getColumn(6).getCode(), new TelbetixObject(";;" + bean.getQueueCounter()));
			table.getRows().add(row);
		}

		TelbetixTableVelocityContext context = TelbetixTableVelocityContext.createTelbetixTableVelocityContext(table);
		context.put("providername", "");
		// As in XmlQueueRabbit, only providername is put into the context before the merge.
		StringWriter writer = new StringWriter();
		template.merge(context, writer);
		return writer.toString();
	}
}
