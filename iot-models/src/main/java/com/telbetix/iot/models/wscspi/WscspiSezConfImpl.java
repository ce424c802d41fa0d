/*
 * Holds string configuration entries: addValue stores them, getValue reads one back, and getKeys
 * copies the keys into a new list in no defined order.
 */
package com.telbetix.iot.models.wscspi;

import Telbetix.smeui.wscspi.datastructure.interfaces.SezConfInterface;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class WscspiSezConfImpl implements SezConfInterface {

	Hashtable<String, String> values = new Hashtable<String, String>();

	@Override
	public ArrayList<String> getKeys() {
		ArrayList<String> keys = new ArrayList<String>();

		Iterator<String> itr = values.keySet().iterator();
		while (itr.hasNext()) {
			keys.add(itr.next());
		}

		return keys;

	}

	@Override
	public String getValue(String key) {

		return values.get(key);
	}

	/**
	 * Hashtable rejects null keys and values, so either throws NullPointerException; a repeated
	 * key replaces the earlier value.
	 */
	public void addValue(String key, String value) {
		values.put(key, value);

	}
	


}
