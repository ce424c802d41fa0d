/*
 * Converts a table row, a map from string keys to TelbetixObject, to and from TelbetixRowDTO one
 * entry at a time. Both directions build a LinkedHashMap, so entries keep the source map's
 * iteration order; for example keys A, B, C come out as A, B, C.
 */
package com.telbetix.service.dto.converter;

import com.telbetix.service.dto.TelbetixObjectDTO;
import com.telbetix.service.dto.table.TelbetixRowDTO;

import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class TelbetixRow2DTOConverter {

	public TelbetixRowDTO convert(Map<String, TelbetixObject> row) {
		
		TelbetixRowDTO rowDTO = new TelbetixRowDTO();
		
		TelbetixObject2DTOConverter telbetixObject2DTOConverter = new TelbetixObject2DTOConverter();
		
		Map<String, TelbetixObjectDTO> rowMapDTO = new LinkedHashMap<>();
		for (Map.Entry<String, TelbetixObject> entry : row.entrySet()) {
			rowMapDTO.put(entry.getKey(), telbetixObject2DTOConverter.convert(entry.getValue()));
		}
		rowDTO.setRowMap(rowMapDTO);
		
		return rowDTO;
	}

	public Map<String, TelbetixObject> convertBack(TelbetixRowDTO rowDTO) {
		Map<String, TelbetixObject> row = new LinkedHashMap<>();
		TelbetixObject2DTOConverter telbetixObject2DTOConverter = new TelbetixObject2DTOConverter();
		// Each value must be non-null, since the object converter reads it without a check.
		for (Map.Entry<String, TelbetixObjectDTO> entry : rowDTO.getRowMap().entrySet()) {
			row.put(entry.getKey(), telbetixObject2DTOConverter.convertBack(entry.getValue()));
		}
		return row;
	}
}
