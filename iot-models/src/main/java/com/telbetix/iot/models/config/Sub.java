/*
 * Groups one Sub's id and name with its SubConf, SubMessage and SubMethod parts in a mutable bean
 * with plain accessors.
 */
package com.telbetix.iot.models.config;

public class Sub {
	/**
	 * No constructor is declared, so all five fields start null until their setters run.
	 */
	String id;
	SubConf conf;
	String name;
	SubMessage message;
	SubMethod method;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setConf(SubConf conf) {
		this.conf = conf;
	}

	public void setMessage(SubMessage message) {
		this.message = message;
	}

	public void setMethod(SubMethod method) {
		this.method = method;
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

	public SubMethod getMethod() {
		return method;
	}

}
