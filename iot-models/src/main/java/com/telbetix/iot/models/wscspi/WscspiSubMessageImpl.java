/*
 * Describes the fields of a message as rows of string maps, looked up by their Name column. The
 * table is created empty in the constructor and has no setter, so rows are added through the list
 * that getConfTable returns. Lookups by Name ignore case, except hasFieldName.
 */
package com.telbetix.iot.models.wscspi;

import Telbetix.smeui.wscspi.datastructure.interfaces.SubMessageInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.xml.bind.annotation.XmlRootElement;


@XmlRootElement
public class WscspiSubMessageImpl implements SubMessageInterface {

	private ArrayList<LinkedHashMap<String, String>> confTable;

	public WscspiSubMessageImpl() {
		confTable = new ArrayList<LinkedHashMap<String, String>>();
	}

	@Override
	public boolean hasFieldName(String name) {

		// This check is case-sensitive, because List.contains compares with equals, while the
		// other lookups use equalsIgnoreCase.
		return getMessageFieldNames().contains(name);

	}

	@Override
	public boolean isPointerValue(String name) {
		// Only the first row with a matching Name is consulted, and its Ptr column must equal "1",
		// ignoring case.
		boolean ret = false;
		ArrayList<LinkedHashMap<String, String>> rowArr = getRowFromKeyValue("Name", name);
		if (rowArr != null && rowArr.size() > 0 && rowArr.get(0) != null) {
			ret = "1".equalsIgnoreCase(rowArr.get(0).get("Ptr").toString());

		}
		return ret;
	}

	@Override
	public LinkedHashMap<String, String> getDataRow(String name) {
		LinkedHashMap<String, String> ret = null;
		ArrayList<LinkedHashMap<String, String>> rows = getRowFromKeyValue("Name", name);
		if (rows != null && rows.size() > 0) {
			ret = rows.get(0);
		}
		return ret;
	}

	@Override
	public ArrayList<LinkedHashMap<String, String>> getConfTable() {
		return confTable;
	}

	public ArrayList<String> getMessageFieldNames() {

		ArrayList<String> ret = new ArrayList<String>();
		ArrayList<LinkedHashMap<String, String>> conf = getConfTable();
		Iterator<LinkedHashMap<String, String>> iterator = conf.iterator();
		while (iterator.hasNext()) {
			LinkedHashMap<String, String> hashtable = iterator.next();
			String name = hashtable.get("Name");
			if (name != null) {
				ret.add(name);
			}
		}
		return ret;
	}

	/**
	 * Never returns null: rows whose key column matches value ignoring case are gathered into a
	 * new list, which is empty when none match.
	 */
	public ArrayList<LinkedHashMap<String, String>> getRowFromKeyValue(String key, String value) {

		ArrayList<LinkedHashMap<String, String>> confTable = getConfTable();
		ArrayList<LinkedHashMap<String, String>> ret = new ArrayList<LinkedHashMap<String, String>>();
		Iterator<LinkedHashMap<String, String>> iterator = confTable.iterator();
		while (iterator.hasNext()) {
			LinkedHashMap<String, String> row = iterator.next();
			String vName = row.get(key);
			if (vName != null && vName.equalsIgnoreCase(value)) {
				ret.add(row);
			}
		}
		return ret;
	}
}
