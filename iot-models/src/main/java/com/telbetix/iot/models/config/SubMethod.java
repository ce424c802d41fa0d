/*
 * Wraps a list of string-to-string Hashtables; the setter and getter pass the same list reference
 * through.
 */
package com.telbetix.iot.models.config;

import java.util.ArrayList;
import java.util.Hashtable;

public class SubMethod {
	/**
	 * Starts null until setConfTable is called.
	 */
	ArrayList<Hashtable<String, String>> confTable;

	public void setConfTable(ArrayList<Hashtable<String, String>> confTable) {
		this.confTable = confTable;
	}
	
	public ArrayList<Hashtable<String, String>> getConfTable() {
		return confTable;
	}

}
