/*
 * Mutable holder of string properties kept in a HashMap and exposed through a getter and setter.
 */
package com.telbetix.iot.models.config;

import java.util.HashMap;

public class SezConf {
	/**
	 * Starts as an empty map, but setPropertyTable stores the given map as is, so it becomes null
	 * if null is passed; the getter returns the live map.
	 */
	HashMap<String, String> propertyTable;

	public SezConf() {
		propertyTable = new HashMap<String, String>();
	}

	public void setPropertyTable(HashMap<String, String> aPropertyTable) {
		this.propertyTable = aPropertyTable;
	}

	public HashMap<String, String> getPropertyTable() {
		return propertyTable;
	}
}
