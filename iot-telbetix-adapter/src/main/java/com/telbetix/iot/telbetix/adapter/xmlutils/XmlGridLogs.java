/*
 * Produces two XML views of a log folder through Velocity templates: a grid listing its files, and
 * a text document holding one file's content. postInit must run before either public method,
 * because it defines six columns on a reusable table and loads both templates. getXmlList rebuilds
 * the rows from the folder listing and the host address chosen by getIp. getXmlFile wraps the text
 * returned by getContent in the second template. Reading and interface-probing errors go to the
 * given service's logError and are not rethrown.
 */
package com.telbetix.iot.telbetix.adapter.xmlutils;

import com.telbetix.iot.commons.microservice.impl.IotMicroserviceImpl;

import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.transformer.table.TelbetixTableImpl;
import it.zenviro.transformer.table.TelbetixTableVelocityContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

public class XmlGridLogs {
	
	TelbetixTable table;
	Template template_list;
	Template template_file;
	
	@PostConstruct
	public void postInit() {
		table = new TelbetixTableImpl();
		
		Column col = null;
		
		col = new Column(); col.setCode("NAME"); col.setText("Name"); col.setTip(""); col.setLun("30"); col.setIO("O"); col.setDpy(""); col.setFill(""); col.setAut(""); col.setOgg("");
		table.getColumnsMap().put(col.getCode(), col);
		col = new Column(); col.setCode("DATE"); col.setText("Date"); col.setTip(""); col.setLun("10"); col.setIO("O"); col.setDpy(""); col.setFill(""); col.setAut(""); col.setOgg("D8*YYMD");
		table.getColumnsMap().put(col.getCode(), col);
		col = new Column(); col.setCode("TYPE"); col.setText("Type"); col.setTip(""); col.setLun("10"); col.setIO("O"); col.setDpy(""); col.setFill(""); col.setAut(""); col.setOgg("");
		table.getColumnsMap().put(col.getCode(), col);
		col = new Column(); col.setCode("SIZE"); col.setText("Size"); col.setTip(""); col.setLun("10"); col.setIO("O"); col.setDpy(""); col.setFill(""); col.setAut(""); col.setOgg("NR");
		table.getColumnsMap().put(col.getCode(), col);
		col = new Column(); col.setCode("LINK"); col.setText("Link"); col.setTip(""); col.setLun("100"); col.setIO("O"); col.setDpy(""); col.setFill(""); col.setAut(""); col.setOgg("J1URL");
		table.getColumnsMap().put(col.getCode(), col);
		col = new Column(); col.setCode("PATH"); col.setText("Path file"); col.setTip(""); col.setLun("100"); col.setIO("H"); col.setDpy(""); col.setFill(""); col.setAut(""); col.setOgg("J1PATHFILE");
		table.getColumnsMap().put(col.getCode(), col);
		
		VelocityEngine ve = new VelocityEngine();
		
		ve.setProperty("resource.loader", "classpath");
		ve.setProperty("classpath.resource.loader.class", ClasspathResourceLoader.class.getName()); 
		
		ve.init();

		template_list = ve.getTemplate("/xmlDefaultGrid.vm", "UTF8");
		template_file = ve.getTemplate("/xmlDefaultTxt.vm", "UTF8");
	}
	
	
	public String getXmlList(IotMicroserviceImpl service, String path) {
		Map<String, TelbetixObject> row = null;
		table.getRows().clear();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		
		String ip = getIp(service);
		
		// The listing is not recursive and subdirectories are skipped; an unreadable or missing
		// folder gives no rows.
		for(File file : getFiles(path)) {
			if(!file.isDirectory()){
				row = new LinkedHashMap<String, TelbetixObject>();
				row.put(table.getColumn(0).getCode(), new TelbetixObject(";;"+file.getName()));
				// yyyyMMdd yields eight digits, year then month then day, taken from the
				// last-modified time.
				row.put(table.getColumn(1).getCode(), new TelbetixObject(";;"+ sdf.format(file.lastModified())));
				// The extension is the text after the last dot, so "app.log" gives "log" and a
				// name without a dot gives an empty cell.
				row.put(table.getColumn(2).getCode(), new TelbetixObject(";;"+FilenameUtils.getExtension(file.getName())));
				// Integer division gives whole kilobytes, so 1023 bytes shows 0 and 1500 bytes
				// shows 1.
				row.put(table.getColumn(3).getCode(), new TelbetixObject(";;"+file.length()/FileUtils.ONE_KB));
				// The link combines the address from getIp, the fixed port 8080 and the file name.
				row.put(table.getColumn(4).getCode(), new TelbetixObject(";;http://"+ip+":8080/iot-logger/api/getlog/"+file.getName()));
				row.put(table.getColumn(5).getCode(), new TelbetixObject(";;"+file.getAbsolutePath()));
				table.getRows().add(row);
			}
		}
		
		TelbetixTableVelocityContext context = TelbetixTableVelocityContext.createTelbetixTableVelocityContext(table);
		StringWriter writer = new StringWriter();
		template_list.merge(context, writer);
		return writer.toString();
	}
	
	public String getXmlFile(IotMicroserviceImpl service, String pathFile) {
		VelocityContext context =  new VelocityContext();
		StringWriter writer = new StringWriter();
		context.put("content", getContent(service, pathFile));
		template_file.merge(context, writer);
		return writer.toString();
	}
	
	private String getContent(IotMicroserviceImpl service, String pathFile) {
		String content = "";
		try {
			// The CDATA opening is added only after the file opens, so a missing file yields an
			// empty string. A failure midway returns the lines read so far without the closing
			// part.
			FileInputStream in = new FileInputStream(new File(pathFile));
			content = "<![CDATA[<html><body><pre>";
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
			String line = "";
			while((line = bufferedReader.readLine()) != null) {
				// A "]]>" inside a line would end the CDATA section early, so it is split across
				// two sections: "a]]>b" becomes "a]]]]><![CDATA[>b", which an XML parser reads
				// back as "a]]>b".
				line = line.replace("]]>", "]]]]><![CDATA[>");
				content += line+"</br>";
			}
			content += "</pre></body></html>]]>";
			in.close();
			bufferedReader.close();
		}
		catch (Exception e) {
			service.logError(e);
		}
		
		return content;
	}
	
	private File[] getFiles(String path){
		File folder = new File(path);
		File[] files = folder.listFiles();
		
		// listFiles returns null when the path is not a directory or cannot be read; an empty
		// array lets callers loop without a null check.
		return files != null ? files : new File[0];
	}
	
	private String getIp(IotMicroserviceImpl service) {
		String ip = "";
		try {
			String thisIp = InetAddress.getLocalHost().getHostAddress();
		
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
	
			while (interfaces.hasMoreElements()) {
			    NetworkInterface current = interfaces.nextElement();
			
			    if(current.isLoopback())
			    	continue;
			    
			    for(InterfaceAddress address : current.getInterfaceAddresses()) {
			    	InetAddress broadcast = address.getBroadcast();
			    	// getBroadcast is null for addresses without a broadcast, such as IPv6 ones,
			    	// so only broadcast-capable addresses become candidates.
			    	if(broadcast != null) {
			    		// The first candidate is always taken, and any later one replaces it
			    		// unless it equals the local host address. With local host address A,
			    		// candidates A then B give B, B then A give B, and A alone gives A.
			    		if(ip.isEmpty() || !address.getAddress().getHostAddress().equals(thisIp))
			    			ip = address.getAddress().getHostAddress();
			    	}
			    }
	       
			}
		}
		catch (Exception ex) {
			service.logError(ex);
		}
		
		// With no candidate, or an exception before one was found, the fallback is "localhost".
		if(ip.isEmpty())
			ip = "localhost";
		
		return ip.trim();
	}
}
