/*
 * JAXB-serializable bean holding the settings of one SPI component: identity, plugin class, type,
 * HTTP endpoint and authentication, a table of sub elements keyed by string, and its string
 * configuration. Values arrive only through the setters, while init does no work and returns true,
 * so the object has to be filled before use. The log method sends each message to the attached
 * LogService tagged with the UUID field, or prints it to standard output when no logger was set.
 */
package com.telbetix.iot.models.wscspi;

import Telbetix.smeui.wscspi.datastructure.interfaces.SezConfInterface;
import Telbetix.smeui.wscspi.datastructure.interfaces.SezInterface;
import Telbetix.smeui.wscspi.datastructure.interfaces.SubInterface;
import Telbetix.smeui.wscspi.interfaces.SPIWsCFrameworkInterface;

import com.telbetix.iot.models.log.LogService;

import java.util.HashMap;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class WscspiSezImpl implements SezInterface {

	/**
	 * Starts as an empty map, but setSubTable replaces it with the caller's own map, so later
	 * changes to that map show through getSubTable.
	 */
	private HashMap<String, SubInterface> subTable = new HashMap<String, SubInterface>();
	private String id;
	private String name;
	private String pluginClass;
	private int type;
	private String togg;
	private String pgm;
	private WscspiSezConfImpl sezConfImpl;
	private String UUID;
	private LogService logger;
	private String url;
	
	private String httpMode;
	private String httpAuthMode;
	private String httpAuthUser;
	private String httpAuthPassword;

	/**
	 * Ignores all three arguments and always returns true; the fields are populated through the
	 * setters instead.
	 */
	@Override
	public boolean init(SPIWsCFrameworkInterface framework, String id, String name) {
		return true;
	}

	@Override
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String getHttpMode() {
		return httpMode;
	}

	public void setHttpMode(String httpMode) {
		this.httpMode = httpMode;
	}

	@Override
	public String getHttpAuthMode() {
		return httpAuthMode;
	}

	public void setHttpAuthMode(String httpAuthMode) {
		this.httpAuthMode = httpAuthMode;
	}

	@Override
	public String getHttpAuthUser() {
		return httpAuthUser;
	}

	public void setHttpAuthUser(String httpAuthUser) {
		this.httpAuthUser = httpAuthUser;
	}

	@Override
	public String getHttpAuthPassword() {
		return httpAuthPassword;
	}

	public void setHttpAuthPassword(String httpAuthPassword) {
		this.httpAuthPassword = httpAuthPassword;
	}

	public String getTogg() {
		return togg;
	}

	public void setTogg(String togg) {
		this.togg = togg;
	}

	public void setConf(WscspiSezConfImpl sezConfImpl) {
		this.sezConfImpl = sezConfImpl;

	}

	public void setSubTable(HashMap<String, SubInterface> table) {
		this.subTable = table;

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

	@Override
	public String getId() {

		return id;
	}

	@Override
	@XmlElement(name="subtable")
	public HashMap<String, SubInterface> getSubTable() {

		return subTable;
	}

	@Override
	public String getName() {

		return name;
	}

	@Override
	public String getPluginClass() {

		return pluginClass;
	}

	@Override
	public int getType() {

		return type;
	}

	/**
	 * Interface accessor returning the same togg field as getTogg, so both names always agree.
	 */
	@Override
	public String getTOgg() {
		return togg;
	}

	@Override
	public String getPgm() {

		return pgm;
	}

	/**
	 * Always returns an empty string; no field backs this value.
	 */
	@Override
	public String getOgg() {
		return "";
	}

	@Override
	@XmlElement(name="sezconf")
	public SezConfInterface getConf() {

		return sezConfImpl;
	}

	/**
	 * With a logger set, the message goes to logInfo keyed by UUID, which stays null until setUUID
	 * is called; without one it is printed to standard output.
	 */
	@Override
	public void log(String message) {
		if (logger != null) {
			logger.logInfo(UUID, message);
		} else {
			System.out.println(message);
		}

	}

}
