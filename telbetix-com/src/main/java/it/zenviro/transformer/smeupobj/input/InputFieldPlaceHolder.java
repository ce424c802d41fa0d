/*
 * Provides a minimal input field that stores a few settings (name, I/O mode, use, mandatory and
 * control strings, combo function and values, style, extension, message, text) and answers false
 * to the widget-kind checks it overrides, such as isText, isCombo or isDate. Its value is tied to
 * an optional linked object: getValue, getFieldAsBoolean and getEscapedValue read the object's
 * code when one is set, and setValue writes both the local value and that code. Several setters
 * discard their argument while the matching getters return null, and a few members throw
 * UnsupportedOperationException, so callers may use it only where those members are not reached.
 */
package it.zenviro.transformer.smeupobj.input;

import com.telbetix.interpreter.RowVariableContext;

import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.util.StringReplacer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class InputFieldPlaceHolder extends AbstractInputField {

  private static final long serialVersionUID = 1L;

  /**
   * These fields have package access, so other classes in this package can change them directly,
   * and such writes skip the syncing that setValue does with the linked object.
   */
  String io;
  String useAs;
  String obb;
  String ctl;
  String name;
  String combofun;
  TelbeTixMessage message;
  String value;
  String id;
  boolean autoEnter;
  boolean loadComboValues;
  /**
   * Starts as an empty list so getComboValues gives a non-null list until setComboValues passes
   * null.
   */
  private List<TelbetixObject> comboValues = new ArrayList<>();
  String style;
  String checkFun;
  String extension;
  GraphComp graphComp;
  String dynamicSearch;
  String testo;
  TelbetixObject telbetixObject;

  public InputFieldPlaceHolder() {
  }

  /**
   * The id given here is what getSecureID returns.
   */
  public InputFieldPlaceHolder(String id) {
    this.id = id;
  }

  @Override
  public boolean dependesOn(String fieldName) {
    // Always reports no dependency, whatever field name is given.
    return false;
  }

  @Override
  public boolean isAutoEnter() {
    return autoEnter;
  }

  @Override
  public String getComboFun() {
    return combofun;
  }

  @Override
  public List<TelbetixObject> getComboValues() {
    return comboValues;
  }

  @Override
  public String getCtl() {
    return ctl;
  }

  @Override
  public String getDec() {
    return null;
  }

  @Override
  public String getDynamicSearch() {
    return dynamicSearch;
  }

  @Override
  public String getExtAttributeByName(String attribute) {
    String v = "";
    // A null extension yields no tokens, so the method returns the empty string.
    String[] attributes = null == extension ? new String[0] : extension.split(" ");
    List<String> list = Arrays.asList(attributes);
    // Matching is by substring, and collecting an ordered stream keeps the split order even when
    // run in parallel, so get(0) is the leftmost token that contains the name.
    List<String> results = list.parallelStream().filter(s -> s.contains(attribute)).collect(Collectors.toList());
    if (!results.isEmpty()) {
      v = results.get(0);
      // For extension "Color(red) Size(10)" and attribute "Size", the token "Size(10)" splits on
      // the parentheses into "Size" and "10", and "10" is returned.
      v = v.split("[\\(\\)]")[1];
    }
    return v;
  }

  @Override
  public String getExtAttributeByName(String comp, String attribute) {
    // For example comp "G" and attribute "Color" look up the single name "GColor".
    return getExtAttributeByName(comp + attribute);
  }

  @Override
  public String getExtension() {
    return extension;
  }

  @Override
  public boolean getFieldAsBoolean() {
    // The linked object's code takes precedence over the local value, so a value set before the
    // object was linked is ignored here.
    if (telbetixObject != null) {
      return "1".equals(getTelbetixObject().getCodice());
    }
    return "1".equals(value);
  }

  @Override
  public GraphComp getGraphComp() {
    return graphComp;
  }

  @Override
  public String getGroup() {
    // Group is not kept by this class, so getGroup and setGroup both throw, and callers must avoid
    // them.
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public String getIO() {
    return io;
  }

  @Override
  public TelbeTixMessage getMessage() {
    return message;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getNonEsi() {
    return null;
  }

  @Override
  public String getObb() {
    return obb;
  }

  @Override
  public String getOggetto() {
    return null;
  }

  @Override
  public String getOldValue() {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public String getPfk() {
    return null;
  }

  @Override
  public TelbetixObject getTelbetixObject() {
    return telbetixObject;
  }

  @Override
  public List<TelbetixObject> getTelbetixObjectList() {
    return null;
  }

  @Override
  public String getStyle() {
    return style;
  }

  @Override
  public String getTesto() {
    return testo;
  }

  @Override
  public String getTfk() {
    return null;
  }

  @Override
  public Object getUploadedFile() {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public String getUseAs() {
    return useAs;
  }

  @Override
  public String getValue() {
    // Once an object is linked, its code is returned even if the value field holds something
    // older.
    if (telbetixObject != null) {
      return telbetixObject.getCodice();
    }
    return value;
  }

  @Override
  public boolean hasDescrMode() {
    return false;
  }

  @Override
  public boolean isAutocomplete() {
    return false;
  }

  @Override
  public boolean isBarcode() {
    return false;
  }

  @Override
  public boolean isButton() {
    return false;
  }

  @Override
  public boolean isOggettoGenerico() {
    return false;
  }

  @Override
  public boolean isText() {
    return false;
  }

  @Override
  public boolean isCheckbox() {
    return false;
  }

  @Override
  public boolean isColor() {
    return false;
  }

  @Override
  public boolean isCombo() {
    return false;
  }

  @Override
  public boolean isDecde() {
    return false;
  }

  @Override
  public boolean isConfiguration() {
    return false;
  }

  @Override
  public boolean isDate() {
    return false;
  }

  @Override
  public boolean isDec() {
    return false;
  }

  @Override
  public boolean isDisabled() {
    return false;
  }

  @Override
  public boolean isDynamicCombo() {
    return false;
  }

  @Override
  public boolean isEditor() {
    return false;
  }

  @Override
  public boolean isFieldDecodeSupported() {
    // Delegates to the linked object and gives false when no object is set.
    return getTelbetixObject() != null ? getTelbetixObject().canBeDecoded() : false;
  }

  @Override
  public boolean isFile() {
    return false;
  }

  @Override
  public boolean isGraph() {
    return false;
  }

  @Override
  public boolean isGraphComp() {
    return false;
  }

  @Override
  public boolean isGraphicImage() {
    return false;
  }

  @Override
  public boolean isKeyboard() {
    return false;
  }

  @Override
  public boolean isLoadComboValues() {
    return loadComboValues;
  }

  @Override
  public boolean isMemo() {
    return false;
  }

  @Override
  public boolean isModified() {
    // Throws, so modification tracking must not be asked of this class.
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public boolean isMultiComplete() {
    return false;
  }

  @Override
  public boolean isMultiValues() {
    return false;
  }

  @Override
  public boolean isNumber() {
    return false;
  }

  @Override
  public boolean isPassword() {
    return false;
  }

  @Override
  public boolean isPickList() {
    return false;
  }

  @Override
  public boolean isRadio() {
    return false;
  }

  @Override
  public boolean isRange() {
    return false;
  }

  @Override
  public boolean isRating() {
    return false;
  }

  @Override
  public boolean isSearch() {
    return false;
  }

  @Override
  public boolean isSelectBooleanButton() {
    return false;
  }

  @Override
  public boolean isSelectManyButton() {
    return false;
  }

  @Override
  public boolean isSelectManyCheckbox() {
    return false;
  }

  @Override
  public boolean isSelectManyConfig() {
    return false;
  }

  @Override
  public boolean isSelectManyMenu() {
    return false;
  }

  @Override
  public boolean isSelectOneButton() {
    return false;
  }

  @Override
  public boolean isSignature() {
    return false;
  }

  @Override
  public boolean isSlider() {
    return false;
  }

  @Override
  public boolean isSpinner() {
    return false;
  }

  @Override
  public boolean isSwitch() {
    return false;
  }

  @Override
  public boolean isTable() {
    return false;
  }

  @Override
  public boolean isProgressBar() {
    return false;
  }

  @Override
  public boolean isTextField() {
    return false;
  }

  @Override
  public boolean isTime() {
    return false;
  }

  @Override
  public boolean isTimePicker() {
    return false;
  }

  @Override
  public boolean isChips() {
    return false;
  }

  @Override
  public void setAutoEnter(boolean autoEnter) {
    this.autoEnter = autoEnter;
  }

  @Override
  public void setComboFun(String combofun) {
    this.combofun = combofun;
  }

  @Override
  public void setComboValues(List<TelbetixObject> comboValues) {
    this.comboValues = comboValues;
  }

  @Override
  public void setCtl(String ctl) {
    this.ctl = ctl;
  }

  @Override
  public void setDynamicSearch(String dynamicSearch) {
    this.dynamicSearch = dynamicSearch;
  }

  @Override
  public void setExtension(String extension) {
    this.extension = extension;
  }

  @Override
  public void setFieldAsBoolean(boolean value) {
    // Going through setValue keeps the linked object's code in step, so getFieldAsBoolean reads
    // true back only after true was set.
    if (value) {
      setValue("1");
    } else {
      setValue("");
    }
  }

  @Override
  public void setGraphComp(GraphComp graphComp) {
    this.graphComp = graphComp;
  }

  @Override
  public void setGroup(String group) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public void setIO(String io) {
    this.io = io;
  }

  /**
   * This setter and the other empty setters discard their argument; the matching getters here
   * return null or a fixed value.
   */
  @Override
  public void setIndex(int index) {
  }

  @Override
  public void setLength(String length) {
  }

  @Override
  public void setLoadComboValues(boolean loadComboValues) {
    this.loadComboValues = loadComboValues;
  }

  @Override
  public void setMessage(TelbeTixMessage message) {
    this.message = message;
  }

  @Override
  public void setName(String name) {
    this.name = name;
  }

  @Override
  public void setNonEsi(String nonEsi) {
  }

  @Override
  public void setObb(String obb) {
    this.obb = obb;
  }

  @Override
  public void setOldValue(String oldValue) {
  }

  @Override
  public void setPfk(String pfk) {
  }

  @Override
  public void setTelbetixObject(TelbetixObject telbetixObject) {
    // Linking an object does not copy the current value into it, so getValue then returns whatever
    // code the object already holds.
    this.telbetixObject = telbetixObject;
  }

  @Override
  public void setTelbetixObjectList(List<TelbetixObject> objects) {
  }

  @Override
  public void setStyle(String style) {
    this.style = style;
  }

  @Override
  public void setTfk(String tfk) {
  }

  @Override
  public void setUploadedFile(Object uploadedFile) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public void setUseAs(String useAs) {
    this.useAs = useAs;
  }

  @Override
  public void setValue(String value) {
    this.value = value;
    // Without a linked object only the local value changes.
    if (telbetixObject != null) {
      telbetixObject.setCodice(value);
    }
  }

  @Override
  public String toString() {
    // Only I/O mode, name, combo function, message and value appear; the linked object and the
    // other settings are left out.
    return "InputFieldPlaceHolder{" + "io=" + io + ", name=" + name + ", combofun=" + combofun + ", message=" + message + ", value=" + value + '}';
  }

  public void setTesto(String testo) {
    this.testo = testo;
  }

  @Override
  public boolean isJLTelbetixObject() {
    return false;
  }

  @Override
  public TelbetixObject getTelbetixObjectFromJL() {
    return null;
  }

  @Override
  public String getTelbetixObjectJLParametro() {
    return null;
  }

  @Override
  public String getTelbetixObjectJLTipo() {
    return null;
  }

  @Override
  public Date getFieldAsDate() {
    return null;
  }

  @Override
  public void setFieldAsDate(Date date) {
  }

  @Override
  public String getSecureID() {
    // Null when the instance came from the no-argument constructor.
    return id;
  }

  @Override
  public void setInputDataContext(InputDataContext inputDataContext) {
  }

  @Override
  public RowVariableContext getFormVariables() {
    // A new empty context is built on every call, so changes made to a returned context are lost.
    return new RowVariableContext();
  }

  @Override
  public boolean isFileReader() {
    return false;
  }

  @Override
  public String getFmt() {
    return null;
  }

  @Override
  public void setFmt(String fmt) {
  }

  @Override
  public String getFieldText() {
    return null;
  }

  @Override
  public void setFieldText(String fieldText) {
  }

  @Override
  public String getEscapedValue() {
    // Uses getValue, so the linked object's code is escaped when one is set.
    return StringReplacer.getEscapedString(getValue());
  }
}
