package com.telbetix.iot.models.iotpsi;

import Telbetix.smeui.iotspi.datastructure.interfaces.SubConfInterface;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class IotspiSubConfImpl implements SubConfInterface {
	
	private ArrayList<Hashtable<String, String>> confTable;

	public void setConfTable(ArrayList<Hashtable<String, String>> confTable) {
		this.confTable = confTable;
	};

	@XmlElement(name="conftable")
	@Override
	public ArrayList<Hashtable<String, String>> getConfTable() {
		return confTable;
	}

	@Override
	public boolean setValue(String key, String value) {
		boolean ret = false;
		// ciclare sulla confTable e impostare il value della chiave se sulla tabella della configurazione trovo il conftable che abbia la chiave coincidente
		ArrayList<Hashtable<String, String>> vConfTable = getConfTable();
		Iterator<Hashtable<String, String>> vIterator = vConfTable.iterator();
		while (vIterator.hasNext() && !ret) {
			Hashtable<String, String> vHashtable = vIterator.next();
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
		String ret = null;
		ArrayList<Hashtable<String, String>> vConfTable = getConfTable();
		Iterator<Hashtable<String, String>> vIterator = vConfTable.iterator();
		while (vIterator.hasNext()) {
			Hashtable<String, String> vHashtable = vIterator.next();
			String vName = vHashtable.get("Name");
			if (vName != null && vName.equalsIgnoreCase(key)) {
				ret = vHashtable.get("Value");
				break;
			}
		}
		return ret;
	}
	
	

}
