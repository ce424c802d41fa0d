/*
 * Presents a replaceable TelbetixTable behind a fixed reference. Every method forwards to the
 * wrapped table, so code holding the wrapper sees new data after setWrapped without receiving a
 * new object. The wrapper keeps no state besides that reference: writes such as addRow,
 * setMessages or setVariables land in the table wrapped at that moment. A null wrapped table makes
 * every forwarded call throw NullPointerException.
 */
package it.zenviro.transformer.table;

import it.zenviro.loocup.connector.reader.Action;
import it.zenviro.loocup.connector.reader.Setup;
import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.loocup.connector.reader.UIPopup;
import it.zenviro.setup.TelbetixVariables;
import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.util.List;
import java.util.Map;

/**
 * TelbetixTable che delega a una tabella avvolta, sostituibile (es. ricaricata da una nuova FUN)
 */
public class TelbetixTableWrapper implements TelbetixTable {

	private static final long serialVersionUID = 1L;

	/**
	 * The only state, which setWrapped can swap at any time.
	 */
	private TelbetixTable wrapped;

	public TelbetixTableWrapper(TelbetixTable wrapped) {
		this.wrapped = wrapped;
	}

	public TelbetixTable getWrapped() {
		return wrapped;
	}

	/**
	 * Replaces the delegate without copying anything from the previous one. Rows, messages or
	 * variables set through the wrapper before this call are not visible afterwards.
	 */
	public void setWrapped(TelbetixTable wrapped) {
		this.wrapped = wrapped;
	}

	@Override
	public Map<String, Column> getColumnsMap() {
		return wrapped.getColumnsMap();
	}

	@Override
	public List<Column> getColumns() {
		return wrapped.getColumns();
	}

	@Override
	public List<Column> getVisibleColumns() {
		return wrapped.getVisibleColumns();
	}

	@Override
	public List<String> getColumnNames() {
		return wrapped.getColumnNames();
	}

	@Override
	public int getColumnCount() {
		return wrapped.getColumnCount();
	}

	@Override
	public Column getColumn(int index) {
		return wrapped.getColumn(index);
	}

	@Override
	public Column getColumnByName(String code) {
		return wrapped.getColumnByName(code);
	}

	@Override
	public Column getPrevColumn(String code) {
		return wrapped.getPrevColumn(code);
	}

	@Override
	public Column getPrevMColumn(String code) {
		return wrapped.getPrevMColumn(code);
	}

	@Override
	public List<Map<String, TelbetixObject>> getRows() {
		return wrapped.getRows();
	}

	@Override
	public int getRowCount() {
		return wrapped.getRowCount();
	}

	@Override
	public void addRow(Map<String, TelbetixObject> row) {
		// Adds the row to the row list of the current delegate.
		wrapped.addRow(row);
	}

	@Override
	public List<TelbetixObject> getColumnValues(String code) {
		return wrapped.getColumnValues(code);
	}

	@Override
	public List<TelbeTixMessage> getMessages() {
		return wrapped.getMessages();
	}

	@Override
	public void setMessages(List<TelbeTixMessage> messages) {
		wrapped.setMessages(messages);
	}

	@Override
	public String getDebugInfo() {
		return wrapped.getDebugInfo();
	}

	@Override
	public void setDebugInfo(String debugInfo) {
		wrapped.setDebugInfo(debugInfo);
	}

	@Override
	public String getGrid() {
		return wrapped.getGrid();
	}

	/**
	 * The TelbetixDataStructure members are forwarded too, so the FUN text, setup, variables,
	 * popup and actions always reflect the current delegate.
	 */
	@Override
	public void setFun(String f) {
		wrapped.setFun(f);
	}

	@Override
	public String getFun() {
		return wrapped.getFun();
	}

	@Override
	public Setup getSetup() {
		return wrapped.getSetup();
	}

	@Override
	public void setSetup(Setup s) {
		wrapped.setSetup(s);
	}

	@Override
	public TelbetixVariables getVariables() {
		return wrapped.getVariables();
	}

	@Override
	public void setVariables(TelbetixVariables variables) {
		wrapped.setVariables(variables);
	}

	@Override
	public UIPopup getUIPopup() {
		return wrapped.getUIPopup();
	}

	@Override
	public void setUIPopup(UIPopup p) {
		wrapped.setUIPopup(p);
	}

	@Override
	public void setActions(List<Action> actions) {
		wrapped.setActions(actions);
	}

	@Override
	public List<Action> getActions() {
		return wrapped.getActions();
	}
}
