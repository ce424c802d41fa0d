/*
 * Keeps a table in memory. Columns sit in a LinkedHashMap keyed by code, so iteration follows
 * insertion order, and rows are a list of maps from code to object. The column list views are
 * rebuilt from the map on each call, while getColumnsMap, getRows and getMessages return the live
 * collections that readers fill directly. getGrid writes the column definitions back out as a
 * Griglia XML fragment with escaped attribute values.
 */
package it.zenviro.transformer.table;

import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.transformer.AbstractTelbetixDataStructure;
import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class TelbetixTableImpl extends AbstractTelbetixDataStructure implements TelbetixTable {

	private static final long serialVersionUID = 1L;

	/**
	 * Putting a column under an existing code replaces it but keeps the position where that code
	 * was first inserted.
	 */
	private final Map<String, Column> columnsMap = new LinkedHashMap<>();
	private final List<Map<String, TelbetixObject>> rows = new ArrayList<>();
	private List<TelbeTixMessage> messages = new ArrayList<>();
	private String debugInfo;

	@Override
	public Map<String, Column> getColumnsMap() {
		return columnsMap;
	}

	@Override
	public List<Column> getColumns() {
		// Returns a fresh copy on each call, so changing the list does not change the table.
		return new ArrayList<>(columnsMap.values());
	}

	@Override
	public List<Column> getVisibleColumns() {
		// Leaves out every column whose IO is "H", in either case.
		return columnsMap.values().stream().filter(c -> !c.isHidden()).collect(Collectors.toList());
	}

	@Override
	public List<String> getColumnNames() {
		return new ArrayList<>(columnsMap.keySet());
	}

	@Override
	public int getColumnCount() {
		return columnsMap.size();
	}

	@Override
	public Column getColumn(int index) {
		// Copies all the columns to reach a single index, so looping over indexes costs quadratic
		// time. An index out of range throws IndexOutOfBoundsException.
		return getColumns().get(index);
	}

	@Override
	public Column getColumnByName(String code) {
		return columnsMap.get(code);
	}

	@Override
	public Column getPrevColumn(String code) {
		// Returns the column immediately before the matching code. It returns null both for the
		// first column and for an unknown code.
		Column prev = null;
		for (Column column : columnsMap.values()) {
			if (column.getCode().equals(code)) {
				return prev;
			}
			prev = column;
		}
		return null;
	}

	@Override
	public Column getPrevMColumn(String code) {
		// Remembers the last M column seen before reaching the code. With columns A (M), B, C,
		// asking for C returns A and asking for A returns null; an unknown code also returns null.
		Column prevM = null;
		for (Column column : columnsMap.values()) {
			if (column.getCode().equals(code)) {
				return prevM;
			}
			if (column.isMColumn()) {
				prevM = column;
			}
		}
		return null;
	}

	@Override
	public List<Map<String, TelbetixObject>> getRows() {
		return rows;
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public void addRow(Map<String, TelbetixObject> row) {
		rows.add(row);
	}

	@Override
	public List<TelbetixObject> getColumnValues(String code) {
		// Yields one entry per row, in row order, with null where a row has no value for that
		// code.
		return rows.stream().map(row -> row.get(code)).collect(Collectors.toList());
	}

	@Override
	public List<TelbeTixMessage> getMessages() {
		return messages;
	}

	@Override
	public void setMessages(List<TelbeTixMessage> messages) {
		// Replaces the list reference, so later additions made through getMessages go into the new
		// list.
		this.messages = messages;
	}

	@Override
	public String getDebugInfo() {
		return debugInfo;
	}

	@Override
	public void setDebugInfo(String debugInfo) {
		this.debugInfo = debugInfo;
	}

	/**
	 * Definizione della griglia (colonne) in XML
	 */
	@Override
	public String getGrid() {
		// Attributes that are null or empty are omitted, so a column with only a code renders as
		// <Colonna Cod="X"/>. Columns appear in map order.
		StringBuilder grid = new StringBuilder("<Griglia>");
		for (Column c : columnsMap.values()) {
			grid.append("<Colonna");
			attribute(grid, "Cod", c.getCode());
			attribute(grid, "Txt", c.getText());
			attribute(grid, "Tip", c.getTip());
			attribute(grid, "Lun", c.getLun());
			attribute(grid, "IO", c.getIO());
			attribute(grid, "Ogg", c.getOgg());
			attribute(grid, "Dpy", c.getDpy());
			attribute(grid, "Fill", c.getFill());
			attribute(grid, "Aut", c.getAut());
			attribute(grid, "Obb", c.getObb());
			attribute(grid, "Grp", c.getGrp());
			attribute(grid, "ETxt", c.getETxt());
			attribute(grid, "Ext", c.getExtension());
			attribute(grid, "Formula", c.getFormula());
			attribute(grid, "TfK", c.getTfk());
			attribute(grid, "PfK", c.getPfk());
			attribute(grid, "SfK", c.getSfk());
			attribute(grid, "Cmp", c.getGraphComp() == null ? null : c.getGraphComp().getXmlAttributeValue());
			grid.append("/>");
		}
		return grid.append("</Griglia>").toString();
	}

	private static void attribute(StringBuilder xml, String name, String value) {
		if (value != null && !value.isEmpty()) {
			xml.append(' ').append(name).append("=\"").append(escape(value)).append('"');
		}
	}

	static String escape(String value) {
		// The ampersand is replaced first so the entities added by the later replacements are not
		// escaped twice. For example a<b&c becomes a&lt;b&amp;c.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	@Override
	public String toString() {
		return "TelbetixTableImpl [columns=" + columnsMap.keySet() + ", rows=" + rows.size() + "]";
	}
}
