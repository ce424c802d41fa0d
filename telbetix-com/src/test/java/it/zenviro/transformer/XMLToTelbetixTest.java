/*
 * Reads table and tree answers from UTF-8 byte streams through XMLToTelbetixTable and
 * XMLToTelbetixTreeNode. It checks column values, canonical forms, empty cells, message gravity
 * and the shape of the tree, and checks that malformed XML raises XMLStreamException.
 */
package it.zenviro.transformer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.transformer.table.XMLToTelbetixTable;
import it.zenviro.transformer.tree.TelbetixTreeNode;
import it.zenviro.transformer.tree.XMLToTelbetixTreeNode;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

import org.junit.Test;

/**
 * FUN answers read as iot-config-manager's ConfigManager reads them (createTable / createTree)
 */
public class XMLToTelbetixTest {

	private static XMLEventReader reader(String xml) throws XMLStreamException {
		XMLInputFactory inputFactory = XMLInputFactory.newInstance();
		// External entities are switched off, so only entities defined inside the document are
		// resolved; built-in ones such as &amp; are still decoded.
		inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		// The bytes are encoded as UTF-8 to match the encoding in the XML declaration.
		return inputFactory.createXMLEventReader(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void tableColumnValuesByCodeAndRows() throws XMLStreamException {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><UiTelbetix Testo=\"SUB\">"
				+ "<Griglia><Colonna Cod=\"Cod\" Txt=\"Codice\" Lun=\"15\" IO=\"O\" Ogg=\"\"/>"
				+ "<Colonna Cod=\"Txt\" Txt=\"Descrizione\" Ogg=\"SESEZ.A37\"/></Griglia>"
				+ "<Righe><Riga Fld=\"SUB01 |Forno &amp; cella\"/><Riga Fld=\"SUB02\"/></Righe>"
				+ "<Messaggi><Messaggio Testo=\"2 righe\" Gravita=\"10\" Modo=\"INFO\"/></Messaggi></UiTelbetix>";

		TelbetixTable table = XMLToTelbetixTable.toTelbetixTable(reader(xml));

		assertEquals(2, table.getRowCount());
		// The cell keeps the space before the '|', hence the trim.
		assertEquals("SUB01", table.getColumnValues("Cod").get(0).getCodice().trim());
		// &amp; in Fld arrives decoded as &.
		assertEquals("Forno & cella", table.getColumnValues("Txt").get(0).getCodice());
		// Ogg SESEZ.A37 gives Tipo SE and Parametro SEZ.A37, as the canonical form shows.
		assertEquals("SE;SEZ.A37;Forno & cella", table.getColumnValues("Txt").get(0).getCanonicalForm());
		// a missing cell is an empty code, never null (ConfigManager puts codes in a Hashtable)
		Map<String, TelbetixObject> row = table.getRows().get(1);
		// Row 2 has only the SUB02 cell, so its Txt cell, the second column, holds an empty code.
		assertEquals("", row.get(table.getColumnNames().get(1)).getCodice());
		assertEquals(TelbeTixMessage.Gravity.INFO, table.getMessages().get(0).getGravity());
	}

	@Test
	public void treeChildrenAndUserObjects() throws XMLStreamException {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><UiTelbetix>"
				+ "<Oggetto Tipo=\"V3\" Parametro=\"LSE\" Codice=\"NET01\" Testo=\"Rete uno\">"
				+ "<Oggetto Tipo=\"SE\" Codice=\"SEZ01\"/></Oggetto>"
				+ "<Oggetto Tipo=\"V3\" Parametro=\"LSE\" Codice=\"NET02\"/></UiTelbetix>";
		TelbetixTreeNode root = new TelbetixTreeNode();

		XMLToTelbetixTreeNode.complete(root, reader(xml));

		// The root keeps its null user object; only its children are filled.
		assertNull(root.getUserObject());
		assertEquals(2, root.getChildren().size());
		assertEquals("NET01", root.getChildren().get(0).getUserObject().getCodice());
		assertEquals("Rete uno", root.getChildren().get(0).getUserObject().getTesto());
		assertEquals("NET02", root.getChildren().get(1).getUserObject().getCodice());
		// The inner Oggetto has no Parametro attribute, so the middle part of the canonical form
		// is empty.
		assertEquals("SE;;SEZ01", root.getChildren().get(0).getChildren().get(0).getUserObject().getCanonicalForm());
	}

	@Test(expected = XMLStreamException.class)
	public void malformedAnswerFails() throws XMLStreamException {
		// Colonna is never closed before </Griglia>, so the XML is not well-formed.
		XMLToTelbetixTable.toTelbetixTable(reader("<UiTelbetix><Griglia><Colonna Cod=\"Cod\"></Griglia>"));
	}
}
