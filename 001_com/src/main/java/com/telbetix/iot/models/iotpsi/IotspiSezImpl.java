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

	private HashMap<String, SubInterface> subTable = new HashMap<String, SubInterface>();
	private String id;
	private String name;
	private String pluginClass;
	private int type;
	private String togg;
	private String pgm;
	
	private IotspiSezConfImpl sezConfImpl;
	
	private String UUID;

	private LogService logger;
	
	public String getTogg() {
		return togg;
	}

	public void setTogg(String togg) {
		this.togg = togg;
	}

	public void setConf(IotspiSezConfImpl sezConfImpl) {
		this.sezConfImpl = sezConfImpl;
	}

	public void setSubTable(HashMap<String, SubInterface> subTable) {
		this.subTable = subTable;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPluginClass(String pluginClass) {
		this.pluginClass = pluginClass;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setPgm(String pgm) {
		this.pgm = pgm;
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

	/**
	 * @see SezInterface#getId()
	 */
	@Override
	public String getId() {
		return id;
	}

	/**
	 * @see SezInterface#getSubTable()
	 */
	@XmlElement(name="subtable")
	@Override
	public HashMap<String, SubInterface> getSubTable() {
		return subTable;
	}

	/**
	 * @see SezInterface#getName()
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * @see SezInterface#init(SPIIoTFrameworkInterface, String, String)
	 */
	@Override
	public boolean init(SPIIoTFrameworkInterface aFramework, String aId, String aName) {
		return true;
	}

	/**
	 * @see SezInterface#getPluginClass()
	 */
	@Override
	public String getPluginClass() {
		return pluginClass;
	}

	/**
	 * @see SezInterface#getType()
	 */
	@Override
	public int getType() {
		return type;
	}

	/**
	 * @see SezInterface#getTOgg()
	 */
	@Override
	public String getTOgg() {
		return togg;
	}

	/**
	 * @see SezInterface#getPgm()
	 */
	@Override
	public String getPgm() {
		return pgm;
	}

	/**
	 * @see SezInterface#getOgg()
	 */
	@Override
	public String getOgg() {
		return "";
	}

	/**
	 * @see SezInterface#getConf()
	 */
	@XmlElement(name="sezconf")
	@Override
	public SezConfInterface getConf() {
		return sezConfImpl;
	}

	/**
	 * @see SezInterface#log(String)
	 */
	@Override
	public void log(String aMessage) {
		if (logger != null) {
			logger.logInfo(UUID, aMessage);
		} else {
			System.out.println(aMessage);
		}
	}
	
	@Override
	/**
	 * @see SezInterface#checkServerSession()
	 */
	public boolean checkServerSession() {
		return true;
	}

}
