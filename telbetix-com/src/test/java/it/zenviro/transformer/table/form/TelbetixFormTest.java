/*
 * Builds TelbetixFormTable from inline XML tables and checks that fields read from and write
 * through to the underlying row. It covers hidden columns, the row id, upper-case formatting,
 * numbers with length and decimals, dates in D8 formats and form variables, and ends with the
 * plain setters of TelbetixFormImplDSPF.
 */
package it.zenviro.transformer.table.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.transformer.smeupobj.input.InputDataContext;
import it.zenviro.transformer.smeupobj.input.InputField;
import it.zenviro.transformer.smeupobj.input.InputFieldTelbetixTable;
import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.transformer.table.XMLToTelbetixTable;

import java.io.StringReader;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import javax.xml.stream.XMLInputFactory;

import org.junit.Test;

public class TelbetixFormTest {

	static final InputDataContext IDC = new InputDataContext() {
		@Override
		public String getKey() {
			return "ART";
		}

		@Override
		public boolean showOnlyVisibleColumns() {
			return true;
		}
	};

	static TelbetixTable table(String xml) throws Exception {
		return XMLToTelbetixTable.toTelbetixTable(XMLInputFactory.newInstance().createXMLEventReader(new StringReader(xml)));
	}

	@Test
	public void aFormIsFilledAndReadBack() throws Exception {
		// IO="H" marks ID as hidden, Lun="7,2" gives QTA its length and decimals, and Ogg D8*YYMD
		// makes DTA a date.
		TelbetixTable table = table("<UiTelbetix><Griglia>"
				+ "<Colonna Cod=\"COD\" Txt=\"Codice\" IO=\"I\" Lun=\"10\"/><Colonna Cod=\"QTA\" Txt=\"Quantita\" Ogg=\"NR\" IO=\"I\" Lun=\"7,2\"/>"
				+ "<Colonna Cod=\"DTA\" Txt=\"Data\" Ogg=\"D8*YYMD\" IO=\"I\"/><Colonna Cod=\"ID\" Ogg=\"NR\" IO=\"H\"/></Griglia>"
				+ "<Righe><Riga Fld=\"A01|3|20261201|42\"/></Righe></UiTelbetix>");
		TelbetixFormTable form = new TelbetixFormTable(table, 0, IDC);

		assertEquals(3, form.getInputFieldList().size()); // ID is hidden
		// 42 is the only value in the hidden numeric ID column.
		assertEquals(42, form.getDataRowId());
		InputFieldTelbetixTable cod = (InputFieldTelbetixTable) form.getInputFieldByName("COD");
		InputFieldTelbetixTable qta = (InputFieldTelbetixTable) form.getInputFieldByName("QTA");
		InputField dta = form.getInputFieldByName("DTA");

		// UC formatting turns a02 into A02, and the table row shows the new value, so setValue
		// writes through to the cell.
		cod.setFmt("UC");
		cod.setValue("a02");
		qta.setFieldAsNumber(new BigDecimal("7.50"));
		// D8*YYMD stores a date as yyyyMMdd, for example 20261231.
		dta.setFieldAsDate(new SimpleDateFormat("yyyyMMdd").parse("20261231"));

		assertEquals("A02", table.getRows().get(0).get("COD").getCodice());
		assertTrue(cod.isModified());
		assertEquals(new BigDecimal("7.50"), qta.getFieldAsNumber());
		assertEquals("99999.99", qta.getMaxValueAsString()); // Lun 7,2: 7 digits, 2 of them decimals
		assertEquals("20261231", dta.getValue());
		assertEquals(new SimpleDateFormat("yyyyMMdd").parse("20261231"), dta.getFieldAsDate());
		assertTrue(dta.isDate());
		// Form variables are keyed by column code and hold the formatted value.
		assertEquals("A02", cod.getFormVariables().get("COD"));

		TelbetixFormImplDSPF dspf = new TelbetixFormImplDSPF();
		TelbeTixMessage message = new TelbeTixMessage();
		message.setMessage("Salvato");
		dspf.setMessages(Collections.singletonList(message));
		dspf.setReadOnly(true);
		assertTrue(dspf.isReadOnly());
		assertEquals("Salvato", dspf.getMessages().get(0).getMessage());
		// A new DSPF form with only messages and read-only set reports one row.
		assertEquals(1, dspf.getRowCount());
	}

	@Test
	public void aDateWithoutParameterAndAFieldWithoutLengthAreRead() throws Exception {
		TelbetixFormTable form = new TelbetixFormTable(table("<UiTelbetix><Griglia><Colonna Cod=\"DTA\" Txt=\"Data\" Ogg=\"D8\" IO=\"I\"/>"
				+ "<Colonna Cod=\"DES\" Txt=\"Descrizione\" IO=\"I\"/></Griglia><Righe><Riga Fld=\"20260101|Vite\"/></Righe></UiTelbetix>"), 0, IDC);
		InputField dta = form.getInputFieldByName("DTA");
		Date day = new SimpleDateFormat("yyyyMMdd").parse("20261231");

		dta.setFieldAsDate(day); // D8 without parameter: *YYMD
		assertEquals("20261231", dta.getValue());
		assertEquals(day, dta.getFieldAsDate());
		assertFalse(form.getInputFieldByName("DES").isMemo()); // no Lun: the default length
	}
}
