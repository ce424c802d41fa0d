/*
 * Checks that WscspiSubConfImpl, given a one-row table, finds the row by its Name and returns its
 * DftVal, not its Value.
 */
package com.telbetix.iot.models.wscspi;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.junit.Test;

public class WscspiSubConfImplTest {

	@Test
	public void defaultValueIsReadFromTheVariableNamed() {
		LinkedHashMap<String, String> row = new LinkedHashMap<>();
		row.put("Name", "Targa");
		row.put("Value", "AB123CD");
		row.put("DftVal", "*BLANKS");
		ArrayList<LinkedHashMap<String, String>> table = new ArrayList<>();
		table.add(row);
		WscspiSubConfImpl conf = new WscspiSubConfImpl();
		conf.setConfTable(table);
		// The row's Value "AB123CD" must not come back, only "*BLANKS".
		assertEquals("*BLANKS", conf.getDefaultValue("Targa"));
	}
}
