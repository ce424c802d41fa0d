/*
 * JAXB-annotated data object implementing SezInterface. Setters fill in identity, plugin class,
 * type, pgm and configuration fields, and the subtable and sezconf getters name the elements used
 * when it is marshalled. Sub entries live in a string-keyed map that starts empty but can be
 * replaced wholesale. Logging goes through an optional LogService tagged with the UUID and falls
 * back to standard output when none is set.
 */
package com.telbetix.iot.models.iotpsi;

import Telbetix.smeui.iotspi.datastructure.interfaces.SezConfInterface;
import Telbetix.smeui.iotspi.datastructure.interfaces.SezInterface;
import Telbetix.smeui.iotspi.datastructure.interfaces.SubInterface;
import Telbetix.smeui.iotspi.interfaces.SPIIoTFrameworkInterface;

import com.telbetix.iot.models.log.LogService;

import java.util.HashMap;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class IotspiSezImpl implements SezInterface {

	/**
	 * Initialized empty so callers can add entries at once; setSubTable stores the caller's map as
	 * is and can set it to null.
	 */
	private HashMap<String, SubInterface> subTable = new HashMap<String, SubInterface>();
	private String id;
	private String name;
	private String pluginClass;
	/**
	 * Defaults to 0 until setType is called.
	 */
	private int type;
	private String togg;
	private String pgm;
	private IotspiSezConfImpl sezConfImpl;
	private String UUID;
	private LogService logger;

	public IotspiSezImpl() {
	}

	public String getTogg() {
		return this.togg;
	}

	public void setTogg(String aTOgg) {
		this.togg = aTOgg;
	}

	public void setConf(IotspiSezConfImpl sezConf) {
		this.sezConfImpl = sezConf;
	}

	public void setSubTable(HashMap<String, SubInterface> aSubTable) {
		this.subTable = aSubTable;
	}

	public void setId(String aId) {
		this.id = aId;
	}

	public void setName(String aName) {
		this.name = aName;
	}

	public void setPluginClass(String aPluginClass) {
		this.pluginClass = aPluginClass;
	}

	public void setType(int aType) {
		this.type = aType;
	}

	public void setPgm(String aPgm) {
		this.pgm = aPgm;
	}

	public LogService getLogger() {
		return logger;
	}

	public void setLogger(LogService logger) {
		this.logger = logger;
	}

	public String getUUID() {
		return UUID;
	}

	public void setUUID(String uUID) {
		UUID = uUID;
	}

	public String getId() {
		return this.id;
	}

	@XmlElement(name = "subtable")
	public HashMap<String, SubInterface> getSubTable() {
		return subTable;
	}

	public String getName() {
		return this.name;
	}

	/**
	 * Ignores all its arguments and reports success without changing any state.
	 */
	public boolean init(SPIIoTFrameworkInterface framework, String uniqueId, String connectorInterfaceId) {
		return true;
	}

	public String getPluginClass() {
		return pluginClass;
	}

	public int getType() {
		return type;
	}

	/**
	 * Returns the same togg field as getTogg; only the capitalization of the name differs.
	 */
	public String getTOgg() {
		return this.togg;
	}

	public String getPgm() {
		return pgm;
	}

	@Override
	public String getOgg() {
		return "";
	}

	@XmlElement(name = "sezconf")
	public SezConfInterface getConf() {
		return this.sezConfImpl;
	}

	/**
	 * With a logger set, the UUID is passed as the first argument to logInfo and may still be
	 * null; without one, only the message is printed.
	 */
	public void log(String aMessage) {
		if (logger != null) {
			logger.logInfo(UUID, aMessage);
		} else {
			System.out.println(aMessage);
		}
	}

	/**
	 * Always reports true; no session state is checked.
	 */
	public boolean checkServerSession() {
		return true;
	}

}
