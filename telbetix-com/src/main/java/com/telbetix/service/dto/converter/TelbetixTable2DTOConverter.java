/*
 * Converts a whole table to and from TelbetixTableDTO: columns through
 * TelbetixColumn2DTOConverter, rows through TelbetixRow2DTOConverter and messages through the base
 * class. Columns are stored in a map keyed by their code in both directions, and rows are appended
 * in source order.
 */
package com.telbetix.service.dto.converter;

import com.telbetix.service.dto.table.TelbetixColumnDTO;
import com.telbetix.service.dto.table.TelbetixRowDTO;
import com.telbetix.service.dto.table.TelbetixTableDTO;

import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.transformer.table.TelbetixTableImpl;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class TelbetixTable2DTOConverter extends Telbetix2DTOConverter {
	
	public TelbetixTableDTO convert(TelbetixTable telbetixTable) {
		
		TelbetixTableDTO telbetixTableDTO = new TelbetixTableDTO();
		
		TelbetixColumn2DTOConverter telbetixColumn2DTOConverter = new TelbetixColumn2DTOConverter();
		Collection<Column> columns = telbetixTable.getColumns();
		for (Column column : columns) {
			TelbetixColumnDTO columnDTO = telbetixColumn2DTOConverter.convert(column);
			// Filling happens through the DTO's own map and list getters, so those must return the
			// DTO's live collections. Two columns with the same code keep only the later one, e.g.
			// codes X, Y, X leave two entries.
			telbetixTableDTO.getColumnsMap().put(columnDTO.getCode(), columnDTO);
		}

		TelbetixRow2DTOConverter telbetixRow2DTOConverter = new TelbetixRow2DTOConverter();
		List<Map<String, TelbetixObject>> rows = telbetixTable.getRows();
		for (Map<String, TelbetixObject> row : rows) {
			TelbetixRowDTO rowDTO = telbetixRow2DTOConverter.convert(row);
			telbetixTableDTO.getRows().add(rowDTO);
		}

		telbetixTableDTO.setMessages(convertMessages(telbetixTable.getMessages()));

		return telbetixTableDTO;
	}

	public TelbetixTable convertBack(TelbetixTableDTO telbetixTableDTO) {
		
		TelbetixTableImpl telbetixTable = new TelbetixTableImpl();
		
		TelbetixColumn2DTOConverter telbetixColumn2DTOConverter = new TelbetixColumn2DTOConverter();
		// Columns come back in the iteration order of the DTO's column map.
		Collection<TelbetixColumnDTO> columnsDTO = telbetixTableDTO.getColumnsMap().values();
		for (TelbetixColumnDTO columnDTO : columnsDTO) {
			Column column = telbetixColumn2DTOConverter.convertBack(columnDTO);
			telbetixTable.getColumnsMap().put(column.getCode(), column);
		}

		TelbetixRow2DTOConverter telbetixRow2DTOConverter = new TelbetixRow2DTOConverter();
		List<TelbetixRowDTO> rowsDTO = telbetixTableDTO.getRows();
		for (TelbetixRowDTO rowDTO : rowsDTO) {
			// Rows are added through addRow in the DTO's list order.
			telbetixTable.addRow(telbetixRow2DTOConverter.convertBack(rowDTO));
		}

		telbetixTable.setMessages(convertMessagesBack(telbetixTableDTO.getMessages()));

		return telbetixTable;
	}

}
