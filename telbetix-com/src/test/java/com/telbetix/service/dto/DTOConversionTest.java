/*
 * Reads a table and a tree from inline XML answers, converts each to its DTO and back, and checks
 * that the data survives both directions. This covers columns, cells with their object type,
 * messages with their object and gravity, and nested tree nodes.
 */
package com.telbetix.service.dto;

import static org.junit.Assert.assertEquals;

import com.telbetix.service.dto.converter.TelbetixTable2DTOConverter;
import com.telbetix.service.dto.converter.TelbetixTreeNode2DTOConverter;
import com.telbetix.service.dto.table.TelbetixTableDTO;
import com.telbetix.service.dto.tree.TelbetixTreeNodeDTO;

import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.transformer.table.XMLToTelbetixTable;
import it.zenviro.transformer.tree.TelbetixTreeNode;
import it.zenviro.transformer.tree.XMLToTelbetixTreeNode;

import java.io.StringReader;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;

import org.junit.Test;

public class DTOConversionTest {

	private static XMLEventReader reader(String xml) throws Exception {
		return XMLInputFactory.newInstance().createXMLEventReader(new StringReader(xml));
	}

	@Test
	public void tableTreeAndMessagesBecomeDTOsAndBack() throws Exception {
		// Ogg="SE" on column Cod types that column's cells as SE, and the Messaggio's Tipo and
		// Codice become its object.
		TelbetixTable table = XMLToTelbetixTable.toTelbetixTable(reader("<UiTelbetix><Griglia>"
				+ "<Colonna Cod=\"Cod\" Txt=\"Codice\" Ogg=\"SE\"/><Colonna Cod=\"Txt\" Txt=\"Descrizione\"/></Griglia>"
				+ "<Righe><Riga Fld=\"SEZ01|Forno\"/></Righe>"
				+ "<Messaggi><Messaggio Testo=\"1 riga\" Gravita=\"10\" Modo=\"INFO\" Tipo=\"SE\" Codice=\"SEZ01\"/></Messaggi></UiTelbetix>"));

		TelbetixTableDTO dto = new TelbetixTable2DTOConverter().convert(table);
		assertEquals("Codice", dto.getColumnsMap().get("Cod").getText());
		assertEquals("SEZ01", dto.getRows().get(0).getRowMap().get("Cod").getCodice());
		assertEquals("SE", dto.getRows().get(0).getRowMap().get("Cod").getTipo());
		assertEquals("1 riga", dto.getMessages().get(0).getMessage());
		assertEquals("SEZ01", dto.getMessages().get(0).getTelbetixObject().getCodice());

		TelbetixTable back = new TelbetixTable2DTOConverter().convertBack(dto);
		// Fld is split on '|': SEZ01 goes to Cod and Forno to Txt, in column order.
		assertEquals("Forno", back.getRows().get(0).get("Txt").getCodice());
		// The message's Modo INFO comes back as Gravity.INFO.
		assertEquals(TelbeTixMessage.Gravity.INFO, back.getMessages().get(0).getGravity());

		// The root has no content of its own; complete adds the NET01 node under it and SEZ01
		// under NET01.
		TelbetixTreeNode root = new TelbetixTreeNode();
		XMLToTelbetixTreeNode.complete(root, reader("<UiTelbetix><Oggetto Tipo=\"V3\" Parametro=\"LSE\" Codice=\"NET01\" Testo=\"Rete\">"
				+ "<Oggetto Tipo=\"SE\" Parametro=\"\" Codice=\"SEZ01\" Testo=\"Sezione\"/></Oggetto></UiTelbetix>"));
		TelbetixTreeNodeDTO tree = new TelbetixTreeNode2DTOConverter().convert(root);
		assertEquals("NET01", tree.getChildren().get(0).getContent().getCodice());
		assertEquals("SEZ01", tree.getChildren().get(0).getChildren().get(0).getContent().getCodice());
		TelbetixTreeNode treeBack = new TelbetixTreeNode2DTOConverter().convertBack(tree);
		// The canonical form joins Tipo, Parametro and Codice with ';', so the empty Parametro
		// leaves ";;".
		assertEquals("SE;;SEZ01", treeBack.getChildren().get(0).getChildren().get(0).getContent().getCanonicalForm());
	}
}
