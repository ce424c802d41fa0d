/*
 * Key/value configuration backed by a Hashtable, with key listing, single lookups and additions.
 */
package com.telbetix.iot.models.iotpsi;

import Telbetix.smeui.iotspi.datastructure.interfaces.SezConfInterface;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class IotspiSezConfImpl implements SezConfInterface {
	Hashtable<String, String> values;

	public IotspiSezConfImpl() {
		values = new Hashtable<String, String>();
	}

	/**
	 * Builds a new list on each call, so changing the result does not touch the table; order
	 * follows Hashtable iteration, which is unspecified.
	 */
	public ArrayList<String> getKeys() {
		ArrayList<String> res = new ArrayList<String>();
		Iterator<String> itr =  values.keySet().iterator();
		while (itr.hasNext()) {
			res.add(itr.next());
		}
		return res;
	}

	/**
	 * Returns null for an absent key.
	 */
	public String getValue(String aKey) {
		return values.get(aKey);
	}

	/**
	 * A repeated key overwrites the earlier value; Hashtable throws NullPointerException on a null
	 * key or value.
	 */
	public void addValue(String key, String value) {
		this.values.put(key, value);
	}
}
