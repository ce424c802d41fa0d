/*
 * Copies the same sixteen properties one by one between Column and TelbetixColumnDTO, once in each
 * direction and in matching order, so a property added to one method must be added to the other to
 * survive a round trip.
 */
package com.telbetix.service.dto.converter;

import com.telbetix.service.dto.table.TelbetixColumnDTO;

import it.zenviro.transformer.table.Column;

public class TelbetixColumn2DTOConverter {
	/**
	 * Expects a non-null column; the code it copies becomes the column's key in
	 * TelbetixTable2DTOConverter.
	 */
	public TelbetixColumnDTO convert(Column column) {

		TelbetixColumnDTO columnDTO = new TelbetixColumnDTO();
		columnDTO.setCode(column.getCode());
		columnDTO.setText(column.getText());
		columnDTO.setLun(column.getLun());
		columnDTO.setFill(column.getFill());
		columnDTO.setDpy(column.getDpy());
		columnDTO.setTip(column.getTip());
		columnDTO.setAut(column.getAut());
		// The DTO's accessors are spelled seteTxt and geteTxt while Column uses setETxt and
		// getETxt.
		columnDTO.seteTxt(column.getETxt());
		columnDTO.setGrp(column.getGrp());
		columnDTO.setOgg(column.getOgg());
		columnDTO.setIO(column.getIO());
		columnDTO.setExtension(column.getExtension());
		columnDTO.setFormula(column.getFormula());
		columnDTO.setTfk(column.getTfk());
		columnDTO.setPfk(column.getPfk());
		columnDTO.setSfk(column.getSfk());

		return columnDTO;
	}

	public Column convertBack(TelbetixColumnDTO columnDTO) {
		Column column = new Column();
		column.setCode(columnDTO.getCode());
		column.setText(columnDTO.getText());
		column.setLun(columnDTO.getLun());
		column.setFill(columnDTO.getFill());
		column.setDpy(columnDTO.getDpy());
		column.setTip(columnDTO.getTip());
		column.setAut(columnDTO.getAut());
		column.setETxt(columnDTO.geteTxt());
		column.setGrp(columnDTO.getGrp());
		column.setOgg(columnDTO.getOgg());
		column.setIO(columnDTO.getIO());
		column.setExtension(columnDTO.getExtension());
		column.setFormula(columnDTO.getFormula());
		column.setTfk(columnDTO.getTfk());
		column.setPfk(columnDTO.getPfk());
		column.setSfk(columnDTO.getSfk());

		return column;
	}
}
