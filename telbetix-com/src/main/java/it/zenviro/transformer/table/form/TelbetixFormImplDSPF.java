/*
 * Implements the form contract while keeping only three pieces of state: the message list, the
 * setup and a read-only flag, each with a working getter and setter. Every other member returns a
 * fixed value (null, zero, or a row count of one), ignores its argument, or throws
 * UnsupportedOperationException. Callers that need fields, layouts, permissions, modes or
 * variables must use another implementation such as TelbetixFormTable.
 * TelbetixFormUtils.mergeForms calls flag getters and setters that throw here, so this class
 * cannot be its source, nor a target in a non-empty list.
 */
package it.zenviro.transformer.table.form;

import it.zenviro.loocup.connector.reader.Action;
import it.zenviro.loocup.connector.reader.Setup;
import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.loocup.connector.reader.UIPopup;
import it.zenviro.setup.TelbetixVariables;
import it.zenviro.transformer.layout.NodeLayout;
import it.zenviro.transformer.smeupobj.input.InputButton;
import it.zenviro.transformer.smeupobj.input.InputField;
import it.zenviro.transformer.smeupobj.input.InputFieldGroup;

import java.util.List;

public class TelbetixFormImplDSPF implements TelbetixForm { //NOSONAR

    private static final long serialVersionUID = 1L;

    /**
     * Null until setMessages is called; getMessages returns whatever list was last set.
     */
    private List<TelbeTixMessage> messages;
    private Setup setup;
    /**
     * Boxed so it can stay unset; it remains null until setReadOnly is called.
     */
    private Boolean readOnly;

    @Override
    public Boolean deleteEnabled() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List<InputButton> getCommands() {
        // Returns null rather than an empty list, as do getInputFieldList, getVisibleInputFields
        // and getActions, so callers iterating them must check for null first.
        return null;
    }

    @Override
    public String getDebugInfo() {
        return null;
    }

    @Override
    public String getFun() {
        return null;
    }

    @Override
    public Boolean getInitRow() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public InputField getInputFieldByName(String inputFieldName) {
        // Always null whatever the name, since this class holds no fields; getPreviousField
        // likewise returns null.
        return null;
    }

    @Override
    public List<InputField> getInputFieldList() {
        return null;
    }

    @Override
    public List<NodeLayout<InputFieldGroup>> getLayouts() {
        // Throws rather than returning null, so code that reads layouts, for example to test for
        // multiple formats, cannot be given this class.
        throw new UnsupportedOperationException("Not supported yet.");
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
    public int getRowCount() {
        // Fixed at one row regardless of setup or messages.
        return 1;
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
        // Throws, as setVariables does too, so panel variables cannot be stored on or read from
        // this class.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List<InputField> getVisibleInputFields() {
        return null;
    }

    @Override
    public Boolean insertEnabled() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Boolean isAlwaysUpdate() {
        // Returns a null Boolean rather than false, so callers must not unbox the result directly.
        return null;
    }

    @Override
    public Boolean isInDeleteMode() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Boolean isInInsertMode() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Boolean isInUpdateMode() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean isReadOnly() {
        // Treats an unset flag as false, so the result is true only after setReadOnly(true).
        return readOnly != null && readOnly;
    }

    @Override
    public Boolean isAutoInsert() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setAutoInsert(boolean autoInsert) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setAlwaysUpdate(boolean alwaysUpdate) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setCommands(List<InputButton> commands) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setDeleteEnabled(boolean deleteEnabled) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setFun(String f) {

    }

    @Override
    public void setInDeleteMode(boolean deleteMode) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setInInsertMode(boolean insertMode) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setInitRow(boolean autoInit) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setInsertEnabled(boolean insertEnabled) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setLayouts(List<NodeLayout<InputFieldGroup>> layouts) {
        throw new UnsupportedOperationException("Not supported yet.");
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
    public void setUIPopup(UIPopup popup) {

    }

    @Override
    public void setUpdateEnabled(boolean updateEnabled) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setVariables(TelbetixVariables variables) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Boolean updateEnabled() {
        throw new UnsupportedOperationException("Not supported yet.");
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
        // Fixed at zero; this class has no way to change it.
        return 0;
    }

    @Override
    public String getXml() {
        // No grid markup is kept, so this is always null.
        return null;
    }

    @Override
    public int getDataRowId() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getMdvStr() {
        // Each of the four string-property getters and setters throws, so none of these values can
        // be stored on this class.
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
