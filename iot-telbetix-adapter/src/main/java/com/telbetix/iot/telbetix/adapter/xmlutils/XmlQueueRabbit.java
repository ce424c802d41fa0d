/*
 * Renders a six-column grid of RabbitMQ queues through the classpath template /xmlDefaultGrid.vm.
 * postInit, run as @PostConstruct, defines the columns and loads the template; getXml then clears
 * the reused table and adds one row per distinct queue name, in name order. The numeric columns
 * use Ogg "NR"; NAME and STATE use none.
 */
package com.telbetix.iot.telbetix.adapter.xmlutils;

import com.telbetix.iot.models.rabbitmq.RabbitMQJsonQueue;

import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.transformer.table.TelbetixTableImpl;
import it.zenviro.transformer.table.TelbetixTableVelocityContext;

import java.io.StringWriter;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.PostConstruct;

import org.apache.velocity.Template;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

/**
 * Grid of the RabbitMQ queues (as the management API lists them), one row for each queue.
 */
public class XmlQueueRabbit {

	TelbetixTable table;
	Template template;

	@PostConstruct
	public void postInit() {
		table = new TelbetixTableImpl();

		Column col = null;

		// getXml fills cells by getColumn(0) to getColumn(5), so keep these six puts in that
		// order.
		col = new Column(); col.setCode("NAME"); col.setText("Queue"); col.setTip(""); col.setLun("50"); col.setIO("O"); col.setDpy(""); col.setFill(""); col.setAut(""); col.setOgg("");
		table.getColumnsMap().put(col.getCode(), col);
		col = new Column(); col.setCode("MESSAGES"); col.setText("Messages"); col.setTip(""); col.setLun("10"); col.setIO("O"); col.setDpy(""); col.setFill(""); col.setAut(""); col.setOgg("NR");
		table.getColumnsMap().put(col.getCode(), col);
		col = new Column(); col.setCode("READY"); col.setText("Ready"); col.setTip(""); col.setLun("10"); col.setIO("O"); col.setDpy(""); col.setFill(""); col.setAut(""); col.setOgg("NR");
		table.getColumnsMap().put(col.getCode(), col);
		col = new Column(); col.setCode("UNACKED"); col.setText("Unacked"); col.setTip(""); col.setLun("10"); col.setIO("O"); col.setDpy(""); col.setFill(""); col.setAut(""); col.setOgg("NR");
		table.getColumnsMap().put(col.getCode(), col);
		col = new Column(); col.setCode("CONSUMERS"); col.setText("Consumers"); col.setTip(""); col.setLun("10"); col.setIO("O"); col.setDpy(""); col.setFill(""); col.setAut(""); col.setOgg("NR");
		table.getColumnsMap().put(col.getCode(), col);
		col = new Column(); col.setCode("STATE"); col.setText("State"); col.setTip(""); col.setLun("10"); col.setIO("O"); col.setDpy(""); col.setFill(""); col.setAut(""); col.setOgg("");
		table.getColumnsMap().put(col.getCode(), col);

		VelocityEngine ve = new VelocityEngine();

		ve.setProperty("resource.loader", "classpath");
		ve.setProperty("classpath.resource.loader.class", ClasspathResourceLoader.class.getName());

		ve.init();

		template = ve.getTemplate("/xmlDefaultGrid.vm", "UTF8");
	}

	public String getXml(Collection<RabbitMQJsonQueue> queues) {
		Map<String, TelbetixObject> row = null;
		table.getRows().clear();
		// Keying by name sorts the rows and keeps one row per name: when two queues share a name,
		// the later one in the collection wins.
		Map<String, RabbitMQJsonQueue> treeMap = new TreeMap<String, RabbitMQJsonQueue>();
		// A null collection gives a grid with columns and no rows.
		if (queues != null) {
			for (RabbitMQJsonQueue queue : queues) {
				treeMap.put(queue.name, queue);
			}
		}

		for (RabbitMQJsonQueue queue : treeMap.values()) {
			row = new LinkedHashMap<String, TelbetixObject>();
			row.put(table.getColumn(0).getCode(), new TelbetixObject(";;" + queue.name));
			row.put(table.getColumn(1).getCode(), new TelbetixObject(";;" + queue.messages));
			row.put(table.getColumn(2).getCode(), new TelbetixObject(";;" + queue.messages_ready));
			row.put(table.getColumn(3).getCode(), new TelbetixObject(";;" + queue.messages_unacknowledged));
			row.put(table.getColumn(4).getCode(), new TelbetixObject(";;" + queue.consumers));
			// A null state becomes an empty cell; the other fields are concatenated as they are.
			row.put(table.getColumn(5).getCode(), new TelbetixObject(";;" + (queue.state == null ? "" : queue.state)));
			table.getRows().add(row);
		}

		TelbetixTableVelocityContext context = TelbetixTableVelocityContext.createTelbetixTableVelocityContext(table);
		// Only providername is set here, unlike the dashboard and config grids, which also set
		// loa37 and loa37sez.
		context.put("providername", "");
		StringWriter writer = new StringWriter();
		template.merge(context, writer);
		return writer.toString();
	}
}
