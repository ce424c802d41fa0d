/*
 * Defines the table read from a FUN reply: columns keyed by code in declaration order, rows as
 * maps from column code to object, messages, debug info, and an XML rendering of the column
 * definitions. Accessors for the FUN text, setup, variables, popup, actions and messages come from
 * the parent TelbetixDataStructure.
 */
package it.zenviro.transformer.table;

import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.transformer.TelbetixDataStructure;
import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.util.List;
import java.util.Map;

/**
 * Tabella della risposta di una FUN: colonne (per codice, in ordine) e righe (codice colonna -> oggetto)
 */
public interface TelbetixTable extends TelbetixDataStructure {

	Map<String, Column> getColumnsMap();

	List<Column> getColumns();

	List<Column> getVisibleColumns();

	List<String> getColumnNames();

	int getColumnCount();

	Column getColumn(int index);

	Column getColumnByName(String code);

	Column getPrevColumn(String code);

	Column getPrevMColumn(String code);

	List<Map<String, TelbetixObject>> getRows();

	int getRowCount();

	void addRow(Map<String, TelbetixObject> row);

	List<TelbetixObject> getColumnValues(String code);

	void setMessages(List<TelbeTixMessage> messages);

	String getDebugInfo();

	void setDebugInfo(String debugInfo);

	String getGrid();
}
