/*
 * XML-bindable table made of an ordered list of TelbetixRowDTO rows and a string-keyed map of
 * TelbetixColumnDTO columns kept in insertion order; rows and columns are stored independently of
 * each other.
 */
package com.telbetix.service.dto.table;

import com.telbetix.service.dto.TelbetixDataStructureDTO;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(name="TelbetixTable")
public class TelbetixTableDTO extends TelbetixDataStructureDTO{

	private static final long serialVersionUID = 1L;

	/**
	 * Both collections start empty, so the getters return live, non-null collections until a
	 * setter puts something else in their place.
	 */
	private List<TelbetixRowDTO> rows = new LinkedList<>();
	private Map<String, TelbetixColumnDTO> columnsMap = new LinkedHashMap<>();

	public Map<String, TelbetixColumnDTO> getColumnsMap() {
		return columnsMap;
	}

	public void setColumnsMap(Map<String, TelbetixColumnDTO> columnsMap) {
		this.columnsMap = columnsMap;
	}
	
	public List<TelbetixRowDTO> getRows() {
		return rows;
	}
	
	public void setRows(List<TelbetixRowDTO> rows) {
		this.rows = rows;
	}
	
	@Override
	public String toString() {
		return "TelbetixTableDTO [rows=" + rows + ", columnsMap=" + columnsMap + "]";
	}
	

}
