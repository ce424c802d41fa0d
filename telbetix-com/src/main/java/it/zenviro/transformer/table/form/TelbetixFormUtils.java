/*
 * Copies the state of one source form onto several target forms. Each target receives the source's
 * insert, delete and update permissions, its insert and delete modes, and its init-row and
 * auto-insert flags. Then the attributes of every source field are copied onto the target field
 * with the same name. Read-only, always-update and the layouts are not copied, and update mode
 * follows from the two mode flags.
 */
package it.zenviro.transformer.table.form;

import it.zenviro.transformer.smeupobj.input.InputField;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TelbetixFormUtils {

    private static final Logger LOGGER = Logger.getLogger(TelbetixFormUtils.class.getName());
    
    // Copies the form flags and the field attributes of formFrom into each target form
    public static void mergeForms(TelbetixForm formFrom, List<TelbetixForm> telbetixFormsTo) {
        // Source and target must support these flag accessors, which TelbetixFormImplDSPF does
        // not; each Boolean result is unboxed into the matching setter.
        telbetixFormsTo.forEach(formTo -> {
            formTo.setInsertEnabled(formFrom.insertEnabled());
            formTo.setDeleteEnabled(formFrom.deleteEnabled());
            formTo.setUpdateEnabled(formFrom.updateEnabled());            
            formTo.setInInsertMode(formFrom.isInInsertMode());
            formTo.setInDeleteMode(formFrom.isInDeleteMode());
            formTo.setInitRow(formFrom.getInitRow());
            formTo.setAutoInsert(formFrom.isAutoInsert());
            // A null or empty source field list leaves every target's fields untouched.
            if (formFrom.getInputFieldList() != null && !formFrom.getInputFieldList().isEmpty()) {
                formFrom.getInputFieldList().forEach(fieldFrom -> {
                    InputField fieldTo = formTo.getInputFieldByName(fieldFrom.getName());
                    if (fieldTo == null) {
                        // A source field with no same-named target field is logged and skipped,
                        // and the remaining fields are still copied.
                        LOGGER.log(Level.SEVERE, "Field {0} not found in original form", fieldFrom.getName());
                    } else {
                        // Null attributes are skipped, so the source can set a target value but
                        // never clear it.
                        if (null != fieldFrom.getComboFun()) {
                            fieldTo.setComboFun(fieldFrom.getComboFun());
                        }
                        if (null != fieldFrom.getMessage()) {
                            fieldTo.setMessage(fieldFrom.getMessage());
                        }
                        if (null != fieldFrom.getIO()) {
                            fieldTo.setIO(fieldFrom.getIO());
                        }
                        if (null != fieldFrom.getUseAs()) {
                            fieldTo.setUseAs(fieldFrom.getUseAs());
                        }
                        if (null != fieldFrom.getObb()) {
                            fieldTo.setObb(fieldFrom.getObb());
                        }
                        if (null != fieldFrom.getCtl()) {
                            fieldTo.setCtl(fieldFrom.getCtl());
                        }
                        if (null != fieldFrom.getComboValues()) {
                            fieldTo.setComboValues(fieldFrom.getComboValues());
                        }
                        // Only a true flag is copied, so a target that is already auto-enter stays
                        // that way.
                        if (fieldFrom.isAutoEnter()) {
                            fieldTo.setAutoEnter(fieldFrom.isAutoEnter());
                        }
                        // Copied unconditionally, so a null format on the source clears the
                        // target's format.
                        fieldTo.setFmt(fieldFrom.getFmt());
                    }
                });
            }
        });
    }
}
