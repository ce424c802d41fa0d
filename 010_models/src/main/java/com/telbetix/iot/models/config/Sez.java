package com.telbetix.iot.models.config;

import java.util.HashMap;

public class Sez {

	String id;
	HashMap<String, Sub> subTable;
	String name;
	String pluginClass;
	int type;
	String tOgg;
	String pgm;
	String ogg;
	SezConf sezConf;
	String pluginGroup;
	String pluginArtifact;
	String pluginVersion;

	public Sez() {
		subTable = new HashMap<String, Sub>();
	}

	public void setId(String aID) {
		this.id = aID;
	}

	public void setSubTable(HashMap<String, Sub> aSubTable) {
		this.subTable = aSubTable;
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

	public void setTOgg(String aTOgg) {
		this.tOgg = aTOgg;
	}

	public void setPgm(String aPgm) {
		this.pgm = aPgm;
	}

	public void setOgg(String aOgg) {
		this.ogg = aOgg;
	}

	public void setConf(SezConf aSezConf) {
		this.sezConf = aSezConf;
	}

	public String getId() {
		return id;
	}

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

}
