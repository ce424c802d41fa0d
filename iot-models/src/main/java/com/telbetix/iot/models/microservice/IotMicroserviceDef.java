/*
 * A mutable bean describing one microservice: three identifying strings, the name in a37Plugin, a
 * list of binding keys, a free map of other values, and three flags. The getters return the stored
 * list and map themselves, so a caller that adds to them changes this definition. XmlDashboard
 * reads isActive and isReady to choose its on-line and ready icons.
 */
package com.telbetix.iot.models.microservice;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Definizione di un microservizio registrato presso il gateway
 */
public class IotMicroserviceDef {

	private String uuid;
	private String url;
	private String routingKey;
	private String a37Plugin;
	/**
	 * Starts empty, so getBindingKeys returns a list until setBindingKeys replaces it, possibly
	 * with null.
	 */
	private LinkedList<String> bindingKeys = new LinkedList<>();
	/**
	 * Starts as an empty HashMap; setOtherValues swaps in the caller's map as given.
	 */
	private Map<String, Object> otherValues = new HashMap<>();
	private boolean ready;
	private boolean external;
	/**
	 * The only flag that starts true; ready and external start false.
	 */
	private boolean active = true;

	public IotMicroserviceDef() {
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getRoutingKey() {
		return routingKey;
	}

	public void setRoutingKey(String routingKey) {
		this.routingKey = routingKey;
	}

	public String getA37Plugin() {
		return a37Plugin;
	}

	public void setA37Plugin(String a37Plugin) {
		this.a37Plugin = a37Plugin;
	}

	public LinkedList<String> getBindingKeys() {
		return bindingKeys;
	}

	public void setBindingKeys(LinkedList<String> bindingKeys) {
		this.bindingKeys = bindingKeys;
	}

	public Map<String, Object> getOtherValues() {
		return otherValues;
	}

	public void setOtherValues(Map<String, Object> otherValues) {
		this.otherValues = otherValues;
	}

	public boolean isReady() {
		return ready;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public boolean isExternal() {
		return external;
	}

	public void setExternal(boolean external) {
		this.external = external;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
