/*
 * Carries the result of an input panel request: the update mode, a layout-reload flag, variables,
 * debug text, input fields, messages, actions and field-group layouts, all set and read through
 * plain accessors. The update mode is a string that isUpdate and isRefreshUpdate test against the
 * Yes and Refresh constants. getLayoutDebug cuts the layout markup out of the debug text. Setup,
 * fun and popup are not kept: their getters return null and their setters discard the argument.
 */
package it.zenviro.transformer.table.form;

import it.zenviro.loocup.connector.reader.Action;
import it.zenviro.loocup.connector.reader.Setup;
import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.loocup.connector.reader.UIPopup;
import it.zenviro.setup.TelbetixVariables;
import it.zenviro.transformer.TelbetixDataStructure;
import it.zenviro.transformer.layout.NodeLayout;
import it.zenviro.transformer.smeupobj.input.InputField;
import it.zenviro.transformer.smeupobj.input.InputFieldGroup;

import java.util.LinkedList;
import java.util.List;

public class InputPanelResponse implements TelbetixDataStructure {

    private static final long serialVersionUID = 1L;
    /**
     * isUpdate and isRefreshUpdate recognise only these exact, case-sensitive strings, so any
     * other value passed to setUpdate makes both return false.
     */
    public static final String YES_ATTR_VALUE = "Yes";
    public static final String NO_ATTR_VALUE = "No";
    public static final String REFRESH_ATTR_VALUE = "Refresh";
    
    private int id;
    /**
     * Starts as No, so a fresh response reports neither an update nor a refresh.
     */
    String  update  = NO_ATTR_VALUE;
    boolean reloadlayout = false;
    TelbetixVariables variables;
    String debuginfo;
    private List<InputField> fields;

    private List<TelbeTixMessage> messages = new LinkedList<>();

    /**
     * Final and never replaced, because setActions ignores its argument; callers add actions to
     * the list returned by getActions.
     */
    private final List<Action> actions = new LinkedList<>();

    private List<NodeLayout<InputFieldGroup>> layouts;

    @Override
    public List<Action> getActions() {
        return actions;
    }

    public String getDebugInfo() {
        return debuginfo;
    }

    // Extracts the Layout nodes from the debug info and wraps them in an XML document
    public String getLayoutDebug() {
        if (getDebugInfo() != null) {
            // Spans from the first opening Layout tag to the end of the last closing one; for
            // example "a<Layout x/><Layout y></Layout>b" yields "<Layout x/><Layout y></Layout>"
            // inside the wrapper element, which gives sibling Layout nodes a single root.
            int start = getDebugInfo().indexOf("<Layout");
            int end = getDebugInfo().lastIndexOf("</Layout>");
            if (start > -1 && end > -1 && end >= start) {
                return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><wrapper>" + getDebugInfo().substring(start, end + "</Layout>".length()) + "</wrapper>";
            }
        }
        // Reached when there is no debug text, no Layout tags, or the last closing tag comes
        // before the first opening one; the raw debug text, possibly null, is returned unchanged.
        return getDebugInfo();
    }

    public List<NodeLayout<InputFieldGroup>> getLayouts() {
        return layouts;
    }

    @Override
    public List<TelbeTixMessage> getMessages() {
        return messages;
    }

    @Override
    public TelbetixVariables getVariables() {
        return variables;
    }

    public boolean isRefreshUpdate() {
          return update.equals(REFRESH_ATTR_VALUE);
    }

    public boolean isReloadLayout() {
        return reloadlayout;
    }

    public boolean isUpdate() {
        return update.equals(YES_ATTR_VALUE);
    }

    public void setDebugInfo(String debuginfo) {
        this.debuginfo = debuginfo;
    }

    public void setLayouts(List<NodeLayout<InputFieldGroup>> layouts) {
        this.layouts = layouts;
    }

    public void setMessages(List<TelbeTixMessage> messages) {
        this.messages = messages;
    }

    public void setReloadLayout(boolean reload) {
        this.reloadlayout = reload;
    }

    public void setUpdate(String update) {
        this.update = update;
    }

    @Override
    public void setVariables(TelbetixVariables variables) {
        this.variables = variables;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "InputPanelResponse{" + "update=" + update + ", variables=" + variables + '}';
    }

    public List<InputField> getFields() { return fields; }

    public void setFields(List<InputField> fields) { this.fields = fields; }

    // Methods that are not necessary
    @Override
    public void setFun(String f) {}

    @Override
    public String getFun() {return null;}

    @Override
    public Setup getSetup() {return null;}

    @Override
    public void setSetup(Setup s) {}

    @Override
    public UIPopup getUIPopup() { return null; }

    @Override
    public void setUIPopup(UIPopup popup) { }

    @Override
    public void setActions(List<Action> actions) { }
}
