/*
 * Serializable, XML-bindable table row that maps string keys to TelbetixObjectDTO values in a
 * LinkedHashMap, so iteration and toString follow insertion order.
 */
package com.telbetix.service.dto.table;

import com.telbetix.service.dto.TelbetixObjectDTO;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class TelbetixRowDTO implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private Map<String, TelbetixObjectDTO> rowMap = new LinkedHashMap<>();

	public TelbetixRowDTO() {
	}

	public Map<String, TelbetixObjectDTO> getRowMap() {
		return rowMap;
	}

	/**
	 * Replaces the whole map, so the insertion-order guarantee then depends on the map passed in.
	 */
	public void setRowMap(Map<String, TelbetixObjectDTO> rowMap) {
		this.rowMap = rowMap;
	}

	@Override
	public String toString() {
		return "RowDTO [rowMap=" + rowMap + "]";
	}
	
	
	
}
