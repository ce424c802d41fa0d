/*
 * Defines a form view over tabular data: its input fields and lookups by name, command buttons,
 * field-group layouts, insert, update and delete permissions and modes, the row it edits, and a
 * set of string properties with getters and setters. TelbetixFormUtils.mergeForms copies the
 * permission and mode flags and the field attributes between implementations of this contract.
 */
package it.zenviro.transformer.table.form;

import it.zenviro.transformer.TelbetixDataStructure;
import it.zenviro.transformer.layout.NodeLayout;
import it.zenviro.transformer.smeupobj.input.InputButton;
import it.zenviro.transformer.smeupobj.input.InputField;
import it.zenviro.transformer.smeupobj.input.InputFieldGroup;

import java.util.List;

public interface TelbetixForm extends TelbetixDataStructure {

    List<InputField> getInputFieldList();

    InputField getInputFieldByName(String inputFieldName);

    String getDebugInfo();

    Boolean insertEnabled();

    Boolean updateEnabled();

    Boolean deleteEnabled();

    int getDataRowId();

    Boolean getInitRow();

    int getRowCount();

    Boolean isInInsertMode();

    Boolean isInDeleteMode();

    /**
     * There is no matching setter; TelbetixFormTable derives update mode as being in neither
     * insert nor delete mode.
     */
    Boolean isInUpdateMode();

    List<InputField> getVisibleInputFields();

    List<InputButton> getCommands();

    List<NodeLayout<InputFieldGroup>> getLayouts();

    InputField getPreviousField(InputField field);

    boolean isMultiFormat();

    boolean isReadOnly();

    Boolean isAlwaysUpdate();

    Boolean isAutoInsert();

    void setAlwaysUpdate(boolean alwaysUpdate);

    void setAutoInsert(boolean autoInsert);

    void setInitRow(boolean initRow);

    void setCommands(List<InputButton> commands);

    void setInDeleteMode(boolean deleteMode);

    void setInInsertMode(boolean insertMode);

    void setInsertEnabled(boolean insertEnabled);

    void setLayouts(List<NodeLayout<InputFieldGroup>> layouts);

    void setUpdateEnabled(boolean updateEnabled);

    void setDeleteEnabled(boolean deleteEnabled);

    void setReadOnly(boolean readOnly);

    /**
     * In TelbetixFormTable this is the row of the wrapped table that the form reads, which
     * getDataRowId uses.
     */
    int getIndexKey();

    String getXml();

    String getMdvStr();

    void setMdvStr(String mdvStr);

    String getMdvCon();

    void setMdvCon(String mdvCon);

    String getMdvId();
    
    void setMdvId(String mdvId);

    String getMdvDesc();

    void setMdvDesc(String mdvDesc);
}
