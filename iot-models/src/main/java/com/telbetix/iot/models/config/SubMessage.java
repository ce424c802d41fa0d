/*
 * Holds message rows as a list of string tables, in the same shape as SubConf.
 */
package com.telbetix.iot.models.config;

import java.util.ArrayList;
import java.util.Hashtable;

public class SubMessage {
	/**
	 * Package-private and null until setConfTable is called; the setter stores the caller's list
	 * as is.
	 */
	ArrayList<Hashtable<String, String>> confTable;

	public SubMessage() {
	}

	public void setConfTable(ArrayList<Hashtable<String, String>> aConfTable) {
		this.confTable = aConfTable;
	}

	public ArrayList<Hashtable<String, String>> getConfTable() {
		return confTable;
	}

}
