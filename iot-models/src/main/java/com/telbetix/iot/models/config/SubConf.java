/*
 * Holds configuration rows as a list of string tables.
 */
package com.telbetix.iot.models.config;

import java.util.ArrayList;
import java.util.Hashtable;

public class SubConf {
	/**
	 * The constructor leaves this null, so getConfTable returns null until setConfTable runs; the
	 * given list is stored as is.
	 */
	private ArrayList<Hashtable<String, String>> confTable;

	public SubConf() { 
    }
	

	public void setConfTable(ArrayList<Hashtable<String, String>> aConfTable) {
		confTable = aConfTable;
	}
	
	public ArrayList<Hashtable<String, String>> getConfTable() {
		return confTable;
	}
	
}
