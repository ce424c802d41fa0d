/*
 * Presents one row of a wrapped TelbetixTable as a form. The constructor records the row index and
 * builds one InputField per table column, either all columns or only the visible ones depending on
 * the InputDataContext, each created against this form. Name lookups, previous-field lookups and
 * the visible-field filter all walk that list in column order. Permission and mode flags,
 * commands, layouts and the string properties live only in this wrapper. Debug info falls back to
 * the wrapped table, while getXml and getDataRowId read through to it, and reloadTelbetixTable
 * swaps the wrapped table and rebuilds the fields only on request.
 */
package it.zenviro.transformer.table.form;

import it.zenviro.transformer.layout.NodeLayout;
import it.zenviro.transformer.smeupobj.input.InputButton;
import it.zenviro.transformer.smeupobj.input.InputDataContext;
import it.zenviro.transformer.smeupobj.input.InputField;
import it.zenviro.transformer.smeupobj.input.InputFieldGroup;
import it.zenviro.transformer.smeupobj.input.InputFieldTelbetixTable;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.transformer.table.TelbetixTableWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

public class TelbetixFormTable extends TelbetixTableWrapper implements TelbetixForm { //NOSONAR

    private static final long serialVersionUID = 1L;

    /**
     * Replaced as a whole by initInputFieldList, so a list obtained earlier from getInputFieldList
     * no longer reflects the form after a layout reload.
     */
    List<InputField> inputFields = null;
    private List<InputButton> commands = new LinkedList<>();
    private boolean insertEnabled = false;
    private boolean updateEnabled = false;
    private boolean deleteEnabled = false;
    private boolean initRow = false;
    private boolean insertMode = false;
    private boolean deleteMode = false;
    /**
     * Defaults to true, unlike every other flag here, which starts false.
     */
    private boolean alwaysUpdate = true;
    private boolean autoInsert = false;
    private boolean readOnly = false;
    private String debugInfo;
    private List<NodeLayout<InputFieldGroup>> layouts;
    /**
     * Row of the wrapped table this form edits; set by the constructor and setIndexKey, and read
     * by getDataRowId.
     */
    private int indexKey;
    private String mdvStr;
    private String mdvCon;
    private String mdvId;
    private String mdvDesc;

    @Override
    public int getIndexKey() {
        return indexKey;
    }

    public void setIndexKey(int indexKey) {
        this.indexKey = indexKey;
    }

    public TelbetixFormTable(TelbetixTable telbetixTable, int index, InputDataContext idc) {
        super(telbetixTable);
        // Stored before the fields are built; the same index is also given to each field.
        this.indexKey = index;
        initInputFieldList(index, idc);
    }

    @Override
    public Boolean deleteEnabled() {
        return deleteEnabled;
    }

    @Override
    public List<InputButton> getCommands() {
        return commands;
    }

    @Override
    public String getDebugInfo() {
        // A locally set value overrides the wrapped table's, and setting null restores the
        // fallback.
        if (debugInfo == null) {
            return getWrapped().getDebugInfo();
        } else {
            return debugInfo;
        }
    }

    @Override
    public Boolean getInitRow() {
        return this.initRow;
    }

    @Override
    public InputField getInputFieldByName(String inputFieldName) {
        InputField inputField = null;
        // Linear scan that returns the first field whose name matches exactly, or null when none
        // does; the name must not be null, since equals is called on it.
        Iterator<InputField> iterator = getInputFieldList().iterator();

        while (iterator.hasNext()) {
            inputField = iterator.next();
            if (inputFieldName.equals(inputField.getName())) {
                break;
            } else {
                inputField = null;
            }
        }

        return inputField;
    }

    @Override
    public List<InputField> getInputFieldList() {
        return inputFields;
    }

    @Override
    public List<NodeLayout<InputFieldGroup>> getLayouts() {
        return layouts;
    }

    @Override
    public InputField getPreviousField(InputField field) {
        // Walks the fields in order, keeping the last one seen: for fields A, B, C, asking for B
        // gives A, asking for A gives null, a name not in the list gives C, and a null field gives
        // null.
        InputField prevField = null;

        if (null != field) {
            Iterator<InputField> iterator = getInputFieldList().stream().iterator();

            while (iterator.hasNext()) {
                InputField actualField = iterator.next();
                if (field.getName().equals(actualField.getName())) {
                    return prevField;
                } else {
                    prevField = actualField;
                }
            }
        }

        return prevField;
    }

    @Override
    public List<InputField> getVisibleInputFields() {
        // Builds a new list on each call, so changing it does not change the form's field list.
        return getInputFieldList().stream().filter(f -> !f.isHidden()).collect(Collectors.toList());
    }

    private void initInputFieldList(int index, InputDataContext idc) {
        inputFields = new ArrayList<>();
        Iterator<Column> iterator = null;
        // Picks the column source once; when the context asks for visible columns only, hidden
        // columns get no field at all.
        if (idc.showOnlyVisibleColumns()) {
            iterator = getVisibleColumns().iterator();
        } else {
            iterator = getColumns().iterator();
        }
        while (iterator.hasNext()) {
            Column column = iterator.next();
            InputField inputField = new InputFieldTelbetixTable(this);
            inputField.setIndex(index);
            inputField.setName(column.getCode());
            // Once the field's index and name are set, the value it reports is recorded as its old
            // value.
            inputField.setOldValue(inputField.getValue());
            inputField.setInputDataContext(idc);
            inputFields.add(inputField);
        }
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
        return this.deleteMode;
    }

    @Override
    public Boolean isInInsertMode() {
        return this.insertMode;
    }

    @Override
    public Boolean isInUpdateMode() {
        // Not stored: true exactly when neither insert nor delete mode is set, so clearing both
        // flags puts the form back in update mode.
        return !isInInsertMode() && !isInDeleteMode();
    }

    @Override
    public boolean isMultiFormat() {
        // Null or a single layout counts as single format.
        return getLayouts() != null && getLayouts().size() > 1;
    }

    @Override
    public boolean isReadOnly() {
        return readOnly;
    }

    public void reloadTelbetixTable(TelbetixTable telbetixTable, int index, InputDataContext idc, boolean reloadLayout) {
        // The index argument is used only to rebuild the fields; indexKey keeps its earlier value,
        // and without reloadLayout the existing fields stay as they are.
        setWrapped(telbetixTable);
        if (reloadLayout) {
            initInputFieldList(index, idc);
        }

    }

    @Override
    public Boolean isAutoInsert() {
        return autoInsert;
    }

    @Override
    public void setAutoInsert(boolean autoInsert) {
        this.autoInsert = autoInsert;
    }

    @Override
    public void setAlwaysUpdate(boolean alwaysUpdate) {
        this.alwaysUpdate = alwaysUpdate;
    }

    @Override
    public void setCommands(List<InputButton> commands) {
        this.commands = commands;
    }

    @Override
    public void setDebugInfo(String debugInfo) {
        this.debugInfo = debugInfo;
    }

    @Override
    public void setDeleteEnabled(boolean deleteEnabled) {
        this.deleteEnabled = deleteEnabled;
    }

    @Override
    public void setInDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    @Override
    public void setInInsertMode(boolean insertMode) {
        this.insertMode = insertMode;
    }

    @Override
    public void setInitRow(boolean initRow) {
        this.initRow = initRow;
    }

    @Override
    public void setInsertEnabled(boolean insertEnabled) {
        this.insertEnabled = insertEnabled;
    }

    @Override
    public void setLayouts(List<NodeLayout<InputFieldGroup>> layouts) {
        this.layouts = layouts;
    }

    @Override
    public void setUpdateEnabled(boolean updateEnabled) {
        this.updateEnabled = updateEnabled;
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    @Override
    public String toString() {
        return "TelbetixFormImplTable{"
                + "inputFields=" + inputFields
                + ", insertEnabled=" + insertEnabled
                + ", updateEnabled=" + updateEnabled
                + ", deleteEnabled=" + deleteEnabled
                + ", autoInit=" + initRow
                + ", insertMode=" + insertMode
                + ", debugInfo=" + debugInfo
                + '}';
    }

    @Override
    public Boolean updateEnabled() {
        return updateEnabled;
    }

    // Grid definition of the wrapped table
    @Override
    public String getXml() {

        // Read through to the wrapped table on each call, so it follows a table swapped in by
        // reloadTelbetixTable.
        return getWrapped().getGrid();
    }

    @Override
    public int getDataRowId() {

        // Returns -1 when there are no rows, the row at indexKey is null, it has no ID entry, or
        // the ID is not numeric; otherwise the number is truncated to an int, so an ID of 42.0
        // gives 42.
        if (null == this.getRows() || null == this.getRows().get(this.getIndexKey()) || null == this.getRows().get(this.getIndexKey()).get("ID") || !this.getRows().get(this.getIndexKey()).get("ID").isNumber()) {
            return -1;
        }
        return this.getRows().get(this.getIndexKey()).get("ID").asNumber().intValue();
    }

    @Override
    public String getMdvStr() {
        return mdvStr;
    }

    @Override
    public void setMdvStr(String mdvStr) {
        this.mdvStr = mdvStr;
    }

    @Override
    public String getMdvCon() {
        return mdvCon;
    }

    @Override
    public void setMdvCon(String mdvCon) {
        this.mdvCon = mdvCon;
    }

    @Override
    public String getMdvId() {
        return mdvId;
    }
    
    @Override
    public void setMdvId(String mdvId) {
        this.mdvId = mdvId;
    }
    
    @Override
    public String getMdvDesc() {
        return mdvDesc;
    }

    @Override
    public void setMdvDesc(String mdvDesc) {
        this.mdvDesc = mdvDesc;
    }

}
