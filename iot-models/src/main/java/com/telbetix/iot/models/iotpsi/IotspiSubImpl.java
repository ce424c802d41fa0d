/*
 * JAXB-annotated sub entry holding an id, a name, a configuration and a message. getConf and
 * getMessage return the same objects as getSubConf and getSubMessage, but only the latter two
 * carry element names.
 */
package com.telbetix.iot.models.iotpsi;

import Telbetix.smeui.iotspi.datastructure.interfaces.SubInterface;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class IotspiSubImpl implements SubInterface {
	private String id;
	/**
	 * Both subConf and subMessage stay null until set, since no default instances are created.
	 */
	private IotspiSubConfImpl subConf;
	private String name;
	private IotspiSubMessageImpl subMessage;

	@XmlElement(name = "subconf")
	public IotspiSubConfImpl getSubConf() {
		return subConf;
	}

	public void setSubConf(IotspiSubConfImpl subConf) {
		this.subConf = subConf;
	}

	@XmlElement(name = "submessage")
	public IotspiSubMessageImpl getSubMessage() {
		return subMessage;
	}

	public void setSubMessage(IotspiSubMessageImpl aSubMessage) {
		this.subMessage = aSubMessage;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return this.id;
	}

	public IotspiSubConfImpl getConf() {
		return this.subConf;
	}

	public String getName() {
		return this.name;
	}

	public IotspiSubMessageImpl getMessage() {
		return this.subMessage;
	}
}
