/*
 * Turns the event stream of a FUN reply into a TelbetixTableImpl in one pass. Each Colonna start
 * tag adds a Column, each Riga builds a row from its Fld attribute using the columns known so far,
 * and each Messaggio adds a message. Any other element, including the enclosing Griglia, Righe and
 * Messaggi, is skipped, and parent elements are not checked, so a tag with one of these names is
 * handled the same way wherever it appears. toTelbeTixMessage is public and shared with the panel
 * update reader.
 */
package it.zenviro.transformer.table;

import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.smeupobj.input.GraphComp;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

/**
 * Legge la risposta XML di una FUN in una TelbetixTable:
 * Griglia/Colonna (Cod, Txt, ...), Righe/Riga (Fld: valori separati da '|' nell'ordine delle colonne), Messaggi/Messaggio
 */
public class XMLToTelbetixTable {

	private static final Logger LOGGER = Logger.getLogger(XMLToTelbetixTable.class.getName());
	private static final String COLUMN_TAG_NAME = "Colonna";
	private static final String ROW_TAG_NAME = "Riga";
	private static final String MESSAGE_TAG_NAME = "Messaggio";
	private static final String FIELDS_SEPARATOR = "|";

	private XMLToTelbetixTable() {
	}

	public static TelbetixTable toTelbetixTable(XMLEventReader xmlEventReader) throws XMLStreamException {

		TelbetixTableImpl table = new TelbetixTableImpl();

		// Reads until the stream is exhausted; closing the reader is left to the caller.
		while (xmlEventReader.hasNext()) {

			XMLEvent event = xmlEventReader.nextEvent();
			if (!event.isStartElement()) {
				continue;
			}
			StartElement element = event.asStartElement();
			String vLocalPart = element.getName().getLocalPart();
			LOGGER.log(Level.FINE, "OPEN_TAG: {0}", vLocalPart);

			switch (vLocalPart) {
			case COLUMN_TAG_NAME: {
				Column column = toColumn(element);
				// A second Colonna with the same code replaces the first one but keeps its
				// original position.
				table.getColumnsMap().put(column.getCode(), column);
				break;
			}
			case ROW_TAG_NAME: {
				// A row sees only the columns declared before it, so the Colonna elements must
				// come before the rows. A Riga read before any Colonna yields an empty map.
				table.addRow(toRow(table.getColumns(), attribute(element, "Fld")));
				break;
			}
			case MESSAGE_TAG_NAME: {
				table.getMessages().add(toTelbeTixMessage(element));
				break;
			}
			default:
				break;
			}
		}
		return table;
	}

	private static Column toColumn(StartElement element) {
		Column column = new Column();
		column.setCode(attribute(element, "Cod"));
		column.setText(attribute(element, "Txt"));
		column.setTip(attribute(element, "Tip"));
		column.setLun(attribute(element, "Lun"));
		column.setIO(attribute(element, "IO"));
		column.setOgg(attribute(element, "Ogg"));
		column.setDpy(attribute(element, "Dpy"));
		column.setFill(attribute(element, "Fill"));
		column.setAut(attribute(element, "Aut"));
		column.setObb(attribute(element, "Obb"));
		column.setGrp(attribute(element, "Grp"));
		column.setETxt(attribute(element, "ETxt"));
		column.setExtension(attribute(element, "Ext"));
		column.setFormula(attribute(element, "Formula"));
		// TfK, PfK and SfK are set only when the attribute is present, so Column keeps null for an
		// absent attribute and an empty string for one that is present but empty.
		if (element.getAttributeByName(new QName("TfK")) != null) {
			column.setTfk(attribute(element, "TfK"));
		}
		if (element.getAttributeByName(new QName("PfK")) != null) {
			column.setPfk(attribute(element, "PfK"));
		}
		if (element.getAttributeByName(new QName("SfK")) != null) {
			column.setSfk(attribute(element, "SfK"));
		}
		column.setGraphComp(GraphComp.fromString(attribute(element, "Cmp")));
		return column;
	}

	private static Map<String, TelbetixObject> toRow(List<Column> columns, String fld) {
		// Splits on the literal '|', which Pattern.quote protects from its regex meaning, with
		// limit -1 so trailing empty values are kept: "A||" gives "A", "", "". Values beyond the
		// column count are dropped, and missing values become empty codes.
		String[] values = fld.split(java.util.regex.Pattern.quote(FIELDS_SEPARATOR), -1);
		Map<String, TelbetixObject> row = new LinkedHashMap<>();
		for (int i = 0; i < columns.size(); i++) {
			Column column = columns.get(i);
			// The canonical form always contains ';', so index 1 exists. For example, Ogg "ABCD"
			// gives class "AB" and parameter "CD".
			String[] telbetixClass = column.getCanonicalForm().split(";", 2);
			// Every column gets an entry, so the row map has exactly one key per column, in column
			// order.
			row.put(column.getCode(), new TelbetixObject(telbetixClass[0], telbetixClass[1], i < values.length ? values[i] : ""));
		}
		return row;
	}

	/**
	 * Messaggio (Testo, TestoCompleto, Gravita, Modo, Tipo, Parametro, Codice)
	 */
	public static TelbeTixMessage toTelbeTixMessage(StartElement element) {
		TelbeTixMessage message = new TelbeTixMessage();
		message.setMessage(attribute(element, "Testo"));
		message.setFullMessage(attribute(element, "TestoCompleto"));
		message.setGravity(TelbeTixMessage.Gravity.fromCode(attribute(element, "Gravita")));
		message.setMode(TelbeTixMessage.Mode.fromString(attribute(element, "Modo")));
		// An object is attached only when Tipo or Codice is present; Parametro alone is not
		// enough. Any missing part becomes an empty string.
		if (element.getAttributeByName(new QName("Tipo")) != null || element.getAttributeByName(new QName("Codice")) != null) {
			message.setTelbetixObject(new TelbetixObject(attribute(element, "Tipo"), attribute(element, "Parametro"), attribute(element, "Codice")));
		}
		return message;
	}

	/**
	 * Returns the empty string for a missing attribute. It has package visibility, so other
	 * classes in this package can call it.
	 */
	static String attribute(StartElement element, String name) {
		Attribute attribute = element.getAttributeByName(new QName(name));
		return attribute == null ? "" : attribute.getValue();
	}
}
