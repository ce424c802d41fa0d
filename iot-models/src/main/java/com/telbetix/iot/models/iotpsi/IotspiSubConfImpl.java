/*
 * Configuration for a sub entry stored as a list of rows, each a string table expected to hold
 * Name and Value keys. setValue and getValue scan the rows in list order and match Name
 * case-insensitively.
 */
package com.telbetix.iot.models.iotpsi;

import Telbetix.smeui.iotspi.datastructure.interfaces.SubConfInterface;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class IotspiSubConfImpl implements SubConfInterface {

	/**
	 * Has no initializer, so setValue and getValue throw NullPointerException until setConfTable
	 * supplies a list.
	 */
	private ArrayList<Hashtable<String, String>> confTable;

	public void setConfTable(ArrayList<Hashtable<String, String>> aConfTable) {
		confTable = aConfTable;
	}

	@XmlElement(name = "conftable")
	public ArrayList<Hashtable<String, String>> getConfTable() {
		return confTable;
	}

	@Override
	public boolean setValue(String key, String value) {
		boolean ret = false;
		ArrayList<Hashtable<String, String>> vConfTable = getConfTable();
		Iterator<Hashtable<String, String>> vIterator = vConfTable.iterator();

		// Stops at the first matching row; rows without a Name are skipped. Example: rows named
		// port and Port with key PORT change only the first row's Value.
		while (vIterator.hasNext() && ret == false) {
			Hashtable<String, String> vHashtable = vIterator.next();
			String vName = vHashtable.get("Name");

			if (vName != null) {
				if (vName.equalsIgnoreCase(key)) {
					// Hashtable rejects nulls, so a null value throws NullPointerException here.
					vHashtable.put("Value", value);
					ret = true;
				}
			}
		}

		// False means no row matched; no new row is added.
		return ret;
	}

	@Override
	public String getValue(String key) {
		String ret = null;
		ArrayList<Hashtable<String, String>> vConfTable = getConfTable();
		Iterator<Hashtable<String, String>> vIterator = vConfTable.iterator();

		while (vIterator.hasNext()) {
			Hashtable<String, String> vHashtable = vIterator.next();
			String vName = vHashtable.get("Name");

			if (vName != null) {
				if (vName.equalsIgnoreCase(key)) {
					// This can be null when the matching row has no Value, which looks the same to
					// the caller as no match.
					ret = vHashtable.get("Value");
					break;
				}
			}
		}

		return ret;
	}
}
