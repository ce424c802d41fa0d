/*
 * JAXB-annotated holder of message rows, each a string table, marshalled under the conftable
 * element.
 */
package com.telbetix.iot.models.iotpsi;

import Telbetix.smeui.iotspi.datastructure.interfaces.SubMessageInterface;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class IotspiSubMessageImpl implements SubMessageInterface {

	/**
	 * Starts as an empty list so getConfTable returns a usable list until setConfTable replaces
	 * it, possibly with null.
	 */
	private ArrayList<Hashtable<String, String>> confTable = new ArrayList<Hashtable<String, String>>();

	public void setConfTable(ArrayList<Hashtable<String, String>> aConfTable) {
		confTable = aConfTable;
	}

	@XmlElement(name = "conftable")
	public ArrayList<Hashtable<String, String>> getConfTable() {
		return confTable;
	}
}
