/*
 * Configuration of a sub element, kept as a list of rows where each row is a string map with
 * columns such as Name, Value, DftVal and Ptr. Every lookup scans the rows in order and matches
 * the Name column ignoring case, so the first matching row wins when names repeat. The table
 * starts null and has to be supplied through setConfTable before any lookup, or iterating it
 * throws NullPointerException.
 */
package com.telbetix.iot.models.wscspi;

import Telbetix.smeui.wscspi.datastructure.interfaces.SubConfInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class WscspiSubConfImpl implements SubConfInterface {

	ArrayList<LinkedHashMap<String, String>> confTable = null;

	/**
	 * Updates only the first row whose Name matches, since the loop stops once ret is true; for
	 * example setValue("port", "80") on a table without a port row returns false and adds no row.
	 */
	@Override
	public boolean setValue(String key, String value) {
		boolean ret = false;
		ArrayList<LinkedHashMap<String, String>> vConfTable = getConfTable();
		Iterator<LinkedHashMap<String, String>> vIterator = vConfTable.iterator();
		while (vIterator.hasNext() && !ret) {
			LinkedHashMap<String, String> vHashtable = vIterator.next();
			String vName = vHashtable.get("Name");
			if (vName != null && vName.equalsIgnoreCase(key)) {
				vHashtable.put("Value", value);
				ret = true;
			}
		}
		return ret;
	}

	@Override
	public String getValue(String key) {
		String vRet = null;
		ArrayList<LinkedHashMap<String, String>> vConfTable = getConfTable();
		Iterator<LinkedHashMap<String, String>> vIterator = vConfTable.iterator();
		while (vIterator.hasNext()) {
			LinkedHashMap<String, String> vHashtable = vIterator.next();
			String vName = vHashtable.get("Name");
			if (vName != null && vName.equalsIgnoreCase(key)) {
				vRet = vHashtable.get("Value");
				break;
			}
		}
		return vRet;
	}

	@Override
	public boolean isPointerValue(String confKey) {
		boolean ret = false;
		ArrayList<HashMap<String, String>> rowArr = getRowFromKeyValue("Name", confKey);
		if (rowArr != null && rowArr.size() > 0 && rowArr.get(0) != null) {
			ret = "1".equalsIgnoreCase(rowArr.get(0).get("Ptr"));

		}
		return ret;
	}

	@Override
	public String[] getVarNames() {

		ArrayList<String> ret = new ArrayList<String>();
		ArrayList<LinkedHashMap<String, String>> confTable = getConfTable();
		Iterator<LinkedHashMap<String, String>> iterator = confTable.iterator();
		while (iterator.hasNext()) {
			LinkedHashMap<String, String> hashtable = iterator.next();
			String name = hashtable.get("Name");
			ret.add(name);
		}
		return ret.toArray(new String[ret.size()]);
	}

	/**
	 * Returns null both when no row matches and when the matching row has no DftVal column.
	 */
	@Override
	public String getDefaultValue(String confKey) {
		String ret = null;
		ArrayList<LinkedHashMap<String, String>> confTable = getConfTable();
		Iterator<LinkedHashMap<String, String>> iterator = confTable.iterator();
		while (iterator.hasNext()) {
			LinkedHashMap<String, String> hashtable = iterator.next();
			String name = hashtable.get("Name");
			if (name != null && name.equalsIgnoreCase(confKey)) {
				ret = hashtable.get("DftVal");
				break;
			}
		}
		return ret;
	}

	@Override
	public ArrayList<LinkedHashMap<String, String>> getConfTable() {
		return confTable;
	}

	public void setConfTable(ArrayList<LinkedHashMap<String, String>> confTable) {
		this.confTable = confTable;
	}

	/**
	 * Collects every row whose given column equals value ignoring case; the rows are the table's
	 * own maps, so editing them changes this configuration, and an empty list comes back when
	 * nothing matches.
	 */
	public ArrayList<HashMap<String, String>> getRowFromKeyValue(String key, String value) {

		ArrayList<LinkedHashMap<String, String>> confTable = getConfTable();
		ArrayList<HashMap<String, String>> ret = new ArrayList<HashMap<String, String>>();
		Iterator<LinkedHashMap<String, String>> iterator = confTable.iterator();
		while (iterator.hasNext()) {
			HashMap<String, String> row = iterator.next();
			String name = row.get(key);
			if (name != null && name.equalsIgnoreCase(value)) {
				ret.add(row);
			}
		}
		return ret;
	}

}
