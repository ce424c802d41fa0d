package com.telbetix.iot.models.iotpsi;

import Telbetix.smeui.iotspi.datastructure.interfaces.SubInterface;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class IotspiSubImpl implements SubInterface {

	private String id;
	private IotspiSubConfImpl subConf;
	private String name;
	private IotspiSubMessageImpl subMessage;

	@XmlElement(name="subconf")
	public IotspiSubConfImpl getSubConf() {
		return subConf;
	}
	
	public void setSubConf(IotspiSubConfImpl subConf) {
		this.subConf = subConf;
	}
	
	@XmlElement(name="submessage")
	public IotspiSubMessageImpl getSubMessage() {
		return subMessage;
	}
	
	public void setSubMessage(IotspiSubMessageImpl subMessage) {
		this.subMessage = subMessage;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @see SubInterface#getId()
	 */
	@Override
	public String getId() {
		return id;
	}

	/**
	 * @see SubInterface#getConf()
	 */
	@Override
	public IotspiSubConfImpl getConf() {
		return subConf;
	}

	/**
	 * @see SubInterface#getName()
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * @see SubInterface#getMessage()
	 */
	@Override
	public IotspiSubMessageImpl getMessage() {
		return subMessage;
	}

}
