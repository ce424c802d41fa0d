/*
 * Holds a table of string-map rows; getMetTable returns exactly the list passed to setMetTable, or
 * null before that call.
 */
package com.telbetix.iot.models.wscspi;

import Telbetix.smeui.wscspi.datastructure.interfaces.SubMetInterface;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class WscspiSubMetImpl implements SubMetInterface {

	private ArrayList<LinkedHashMap<String, String>> metTable;

	@Override
	public ArrayList<LinkedHashMap<String, String>> getMetTable() {
		return metTable;
	}

	public void setMetTable(ArrayList<LinkedHashMap<String, String>> metTable) {
		this.metTable = metTable;
	}

}
