package com.telbetix.iot.models.config;

public class Sub {
	String      id;
	String      name;
	SubConf     conf;
	SubMessage  message;

	public Sub() {
	}

	public void setId(String aId) {
		this.id = aId;
	}

	public void setName(String aName) {
		this.name = aName;
	}

	public void setConf(SubConf aConf) {
		this.conf = aConf;
	}

	public void setMessage(SubMessage aMessage) {
		this.message = aMessage;
	}

	public String getId() {
		return id;
	}

	public SubConf getConf() {
		return conf;
	}

	public String getName() {
		return name;
	}

	public SubMessage getMessage() {
		return message;
	}
}
