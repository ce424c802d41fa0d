/*
 * Holds one configured entry as a mutable bean: identity and naming fields, plugin class and
 * coordinates, logging and HTTP endpoint settings, a SezConf, and a map of Sub entries keyed by
 * string. Each field is read and written through a plain getter and setter with no validation or
 * copying, so callers share the objects they pass in or get back.
 */
package com.telbetix.iot.models.config;

import java.util.HashMap;

public class Sez {
	/**
	 * Fields have package access, so classes in this package can bypass the setters.
	 */
	String id;

	/**
	 * The constructor starts this empty, but setSubTable can replace it with any map, including
	 * null.
	 */
	HashMap<String, Sub> subTable;

	String name;
	String pluginClass;
	/**
	 * Primitive int, so it reads 0 until setType runs, while the String fields start null.
	 */
	int type;
	String tOgg;
	String pgm;
	String ogg;
	/**
	 * Reached through setConf and getConf rather than accessors named after the field.
	 */
	SezConf sezConf;

	String pluginGroup;
	String pluginArtifact;
	String pluginVersion;

	String log;

	String url;

	String httpMode;
	String httpAuth;
	String httpUsPw;

	public Sez() {
		this.subTable = new HashMap<>();
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setSubTable(HashMap<String, Sub> subTable) {
		this.subTable = subTable;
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

	public void setTOgg(String tOgg) {
		this.tOgg = tOgg;
	}

	public void setPgm(String pgm) {
		this.pgm = pgm;
	}

	public void setOgg(String ogg) {
		this.ogg = ogg;
	}

	public void setConf(SezConf sezConf) {
		this.sezConf = sezConf;
	}

	public String getId() {
		return id;
	}

	/**
	 * Returns the live map, so a caller's changes alter this object's contents.
	 */
	public HashMap<String, Sub> getSubTable() {
		return subTable;
	}

	public String getName() {
		return name;
	}

	public String getPluginClass() {
		return pluginClass;
	}

	public int getType() {
		return type;
	}

	public String getTOgg() {
		return tOgg;
	}

	public String getPgm() {
		return pgm;
	}

	public String getOgg() {
		return ogg;
	}

	public SezConf getConf() {
		return sezConf;
	}

	public String getPluginGroup() {
		return pluginGroup;
	}

	public void setPluginGroup(String pluginGroup) {
		this.pluginGroup = pluginGroup;
	}

	public String getPluginArtifact() {
		return pluginArtifact;
	}

	public void setPluginArtifact(String pluginArtifact) {
		this.pluginArtifact = pluginArtifact;
	}

	public String getPluginVersion() {
		return pluginVersion;
	}

	public void setPluginVersion(String pluginVersion) {
		this.pluginVersion = pluginVersion;
	}

	public String getLog() {
		return log;
	}

	public void setLog(String log) {
		this.log = log;
	}
	
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getHttpMode() {
		return httpMode;
	}

	public void setHttpMode(String httpMode) {
		this.httpMode = httpMode;
	}

	public String getHttpAuth() {
		return httpAuth;
	}

	public void setHttpAuth(String httpAuth) {
		this.httpAuth = httpAuth;
	}

	public String getHttpUsPw() {
		return httpUsPw;
	}

	public void setHttpUsPw(String httpUsPw) {
		this.httpUsPw = httpUsPw;
	}

}
