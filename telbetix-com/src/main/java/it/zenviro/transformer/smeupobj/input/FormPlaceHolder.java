/*
 * Implements TelbetixForm as a form that only stores what it is given: flags, messages, setup,
 * layouts, commands and an XML string. Row-related answers are constants: one row, index key 0, no
 * function, popup, actions, previous field or visible fields. The field list starts empty and is
 * handed out directly, so whatever a caller adds through getInputFieldList is what
 * getInputFieldByName later searches. Variables, update mode, multi-format, debug info and all the
 * Mdv accessors throw UnsupportedOperationException, so callers must not reach them with a
 * placeholder.
 */
package it.zenviro.transformer.smeupobj.input;

import it.zenviro.loocup.connector.reader.Action;
import it.zenviro.loocup.connector.reader.Setup;
import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.loocup.connector.reader.UIPopup;
import it.zenviro.setup.TelbetixVariables;
import it.zenviro.transformer.layout.NodeLayout;
import it.zenviro.transformer.table.form.TelbetixForm;

import java.util.LinkedList;
import java.util.List;

/**
 * Placeholder per un TelbetixForm senza input fields, con solo eventuali messaggi
 */
public class FormPlaceHolder implements TelbetixForm {

	private static final long serialVersionUID = 1L;
	/**
	 * Package-private, mutable and initially empty; getInputFieldList exposes this same list
	 * rather than a copy.
	 */
	List<InputField> fieldList = new LinkedList<>();
	private List<TelbeTixMessage> messages;
	private Setup setup;
	/**
	 * The Boolean flags stay null until their setter runs, so on a fresh placeholder their getters
	 * return null rather than false. The primitive autoInsert and readOnly start as false.
	 */
	private Boolean insertEnabled;
	private Boolean updateEnabled;
	private Boolean deleteEnabled;
	private Boolean inInsertMode;
	private Boolean inDeleteMode;
	private Boolean initRow;
	private Boolean alwaysUpdate;
	private boolean autoInsert;
	private boolean readOnly;
	private List<InputButton> commands = new LinkedList<>();
	private List<NodeLayout<InputFieldGroup>> layouts;
	private String xml;

	public Boolean deleteEnabled() {
		return deleteEnabled;
	}

	public List<InputButton> getCommands() {
		return commands;
	}

	@Override
	public int getRowCount() {
		// Fixed at one row whatever the field list holds.
		return 1;
	}

	@Override
	public String getDebugInfo() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public String getFun() {
		return null;
	}

	@Override
	public Boolean getInitRow() {
		return initRow;
	}

	@Override
	public InputField getInputFieldByName(String inputFieldName) {
		// Linear case-insensitive scan where the first match wins. If fields named "CODE" and
		// "code" both exist, the earlier one in the list is returned. A field whose name is null
		// throws a NullPointerException. A null or unmatched search name returns null.
		for (InputField inputField : getInputFieldList()) {
			if (inputField.getName().equalsIgnoreCase(inputFieldName)) {
				return inputField;
			}
		}

		return null;
	}

	@Override
	public List<InputField> getInputFieldList() {
		return fieldList;
	}

	@Override
	public List<NodeLayout<InputFieldGroup>> getLayouts() {
		return layouts;
	}

	@Override
	public List<TelbeTixMessage> getMessages() {
		return messages;
	}

	@Override
	public InputField getPreviousField(InputField field) {
		return null;
	}

	@Override
	public Setup getSetup() {
		return setup;
	}

	@Override
	public UIPopup getUIPopup() {
		return null;
	}

	@Override
	public TelbetixVariables getVariables() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public List<InputField> getVisibleInputFields() {
		// Returns null, not an empty list, even when fields have been added.
		return null;
	}

	@Override
	public Boolean insertEnabled() {
		return insertEnabled;
	}

	@Override
	public Boolean isAlwaysUpdate() {
		return alwaysUpdate;
	}

	@Override
	public Boolean isInDeleteMode() {
		return inDeleteMode;
	}

	@Override
	public Boolean isInInsertMode() {
		return inInsertMode;
	}

	@Override
	public Boolean isInUpdateMode() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public boolean isReadOnly() {
		return readOnly;
	}

	@Override
	public void setAlwaysUpdate(boolean alwaysUpdate) {
		this.alwaysUpdate = alwaysUpdate;
	}

	@Override
	public Boolean isAutoInsert() {
		// Boxes the primitive flag, so unlike the other Boolean getters this one never returns
		// null.
		return autoInsert;
	}

	@Override
	public void setAutoInsert(boolean autoInsert) {
		this.autoInsert = autoInsert;
	}

	@Override
	public void setCommands(List<InputButton> commands) {
		// Replaces the list wholesale; a null argument is kept, and getCommands then returns null.
		this.commands = commands;
	}

	@Override
	public void setDeleteEnabled(boolean deleteEnabled) {
		this.deleteEnabled = deleteEnabled;
	}

	@Override
	public void setFun(String fun) {
	}

	@Override
	public void setInDeleteMode(boolean inDeleteMode) {
		this.inDeleteMode = inDeleteMode;
	}

	@Override
	public void setInInsertMode(boolean inInsertMode) {
		this.inInsertMode = inInsertMode;
	}

	@Override
	public void setInitRow(boolean autoInit) {
		initRow = autoInit;
	}

	@Override
	public void setInsertEnabled(boolean insertEnabled) {
		this.insertEnabled = insertEnabled;
	}

	@Override
	public void setLayouts(List<NodeLayout<InputFieldGroup>> layouts) {
		this.layouts = layouts;
	}

	public void setMessages(List<TelbeTixMessage> messages) {
		this.messages = messages;
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	@Override
	public void setSetup(Setup setup) {
		this.setup = setup;
	}

	@Override
	public void setUIPopup(UIPopup uiPopup) {
	}

	@Override
	public void setUpdateEnabled(boolean updateEnabled) {
		this.updateEnabled = updateEnabled;
	}

	@Override
	public void setVariables(TelbetixVariables variables) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public String toString() {
		// Only the field list is printed; the flags and messages are left out.
		return "FormPlaceHolder{" + "fieldList=" + fieldList + '}';
	}

	@Override
	public Boolean updateEnabled() {
		return updateEnabled;
	}

	@Override
	public boolean isMultiFormat() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void setActions(List<Action> actions) {

	}

	@Override
	public List<Action> getActions() {
		return null;
	}

	@Override
	public int getIndexKey() {
		return 0;
	}

	public String getXml() {
		return xml;
	}

	public void setXml(String xml) {
		this.xml = xml;
	}

	@Override
	public int getDataRowId() {
		// Reuses the index key, so the row id is always 0.
		return this.getIndexKey();
	}

	@Override
	public String getMdvStr() {
		// Every Mdv getter and setter throws, so none of these values can be stored on a
		// placeholder.
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void setMdvStr(String mdvStr) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public String getMdvCon() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void setMdvCon(String mdvCon) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public String getMdvId() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void setMdvId(String mdvId) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public String getMdvDesc() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void setMdvDesc(String mdvDesc) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

}
