/*
 * Declares what every input field of a form exposes: its value and previous value, typed views of
 * that value as boolean or date, configuration strings, combo and object lists, messages, upload
 * data, and a long set of is-predicates that say which kind of widget the field is. Because it
 * extends Serializable, the state an implementation keeps in non-transient fields must itself be
 * serializable for a field to be written out.
 */
package it.zenviro.transformer.smeupobj.input;

import com.telbetix.interpreter.RowVariableContext;

import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public interface InputField extends Serializable {

  boolean dependesOn(String fieldName);

  boolean isAutoEnter();

  String getComboFun();

  List<TelbetixObject> getComboValues();

  String getCtl();

  String getDec();

  String getDynamicSearch();

  /**
   * In the placeholder implementation this scans the space-separated extension string and returns
   * the text inside the parentheses of the first token containing the name, or an empty string.
   */
  String getExtAttributeByName(String attribute);

  /**
   * The placeholder implementation joins comp and attribute into one name and delegates to the
   * single-argument form.
   */
  String getExtAttributeByName(String comp, String attribute);

  String getExtension();

  /**
   * In the placeholder, true means the value, or the linked object's code when an object is set,
   * equals "1".
   */
  boolean getFieldAsBoolean();

  Date getFieldAsDate();

  String getFieldStyle();

  String getFmt();

  /**
   * The placeholder returns a fresh empty context on each call, so nothing written into it is
   * kept.
   */
  RowVariableContext getFormVariables();

  GraphComp getGraphComp();

  String getGroup();

  String getIO();

  String getLabelStyle();

  TelbeTixMessage getMessage();

  String getName();

  String getNonEsi();

  String getObb();

  String getOggetto();

  String getOldValue();

  String getPfk();

  String getRangeMax();

  String getRangeMin();

  /**
   * The placeholder returns the id given to its constructor, which is null when the no-argument
   * constructor was used.
   */
  String getSecureID();

  TelbetixObject getTelbetixObject();

  TelbetixObject getTelbetixObjectFromJL();

  String getTelbetixObjectJLParametro();

  String getTelbetixObjectJLTipo();

  List<TelbetixObject> getTelbetixObjectList();

  String getStyle();

  String getFieldText();

  String getTesto();

  String getTfk();

  Object getUploadedFile();

  String getUseAs();

  /**
   * The placeholder returns the linked object's code when an object is set, otherwise its own
   * stored value.
   */
  String getValue();

  boolean hasDescrMode();

  boolean isAutocomplete();

  boolean isBarcode();

  boolean isButton();

  boolean isCheckbox();

  boolean isChips();

  boolean isColor();

  boolean isCombo();

  boolean isConfiguration();

  boolean isDate();

  boolean isDec();

  boolean isDecde();

  boolean isDisabled();

  boolean isDynamicCombo();

  boolean isEditor();

  boolean isFieldDecodeSupported();

  boolean isFile();

  boolean isFileReader();

  boolean isGraph();

  boolean isGraphComp();

  boolean isGraphicImage();

  boolean isHidden();

  boolean isInError();

  boolean isInsertEnabled();

  boolean isJLTelbetixObject();

  boolean isKeyboard();

  boolean isLoadComboValues();

  boolean isMemo();

  boolean isModified();

  boolean isMultiComplete();

  boolean isMultiValues();

  boolean isNumber();

  boolean isOggettoGenerico();

  boolean isPassword();

  boolean isPickList();

  boolean isPlaceHolder();

  boolean isPopupEnabled();

  boolean isProgressBar();

  boolean isRadio();

  boolean isRange();

  boolean isRating();

  boolean isSearch();

  boolean isSelectBooleanButton();

  boolean isSelectManyButton();

  boolean isSelectManyCheckbox();

  boolean isSelectManyConfig();

  boolean isSelectManyMenu();

  boolean isSelectOneButton();

  boolean isSignature();

  boolean isSlider();

  boolean isSortInput();

  boolean isSpinner();

  boolean isSwitch();

  boolean isTable();

  boolean isText();

  boolean isTextField();

  boolean isTime();

  boolean isTimePicker();

  void setAutoEnter(boolean autoEnter);

  void setComboFun(String combofun);

  void setComboValues(List<TelbetixObject> comboValues);

  void setCtl(String ctl);

  void setDynamicSearch(String dynamicSearch);

  void setExtension(String extension);

  /**
   * The placeholder stores true as "1" and false as an empty string through setValue.
   */
  void setFieldAsBoolean(boolean value);

  void setFieldAsDate(Date date);

  void setFieldStyle(String fieldStyle);

  void setFmt(String fmt);

  void setGraphComp(GraphComp graphComp);

  void setGroup(String group);

  void setIndex(int index);

  void setInputDataContext(InputDataContext inputDataContext);

  void setInsertEnabled(boolean insertEnabled);

  void setIO(String io);

  void setLabelStyle(String labelStyle);

  void setLength(String length);

  void setLoadComboValues(boolean loadComboValues);

  void setMessage(TelbeTixMessage message);

  void setName(String name);

  void setFieldText(String fieldText);

  void setNonEsi(String nonEsi);

  void setObb(String obb);

  void setOldValue(String oldValue);

  void setPfk(String pfk);

  void setPopupEnabled(boolean popupEnabled);

  void setRangeMax(String rangeMax);

  void setRangeMin(String rangeMin);

  void setTelbetixObject(TelbetixObject telbetixObject);

  void setTelbetixObjectList(List<TelbetixObject> telbetixObjects);

  void setStyle(String style);

  void setTfk(String tfk);

  void setUploadedFile(Object uploadedFile);

  void setUseAs(String useAs);

  /**
   * The placeholder writes the value both into its own field and into the linked object's code.
   */
  void setValue(String value);

  List<UploadedFile> getUploadedFiles();

  void setUploadedFiles(List<UploadedFile> uploadedFiles);

  Boolean getSwitchedDisable();

  void setSwitchedDisable(Boolean switchedDisable);

  void setSfk(String sfk);

  String getSfk();

  public String getLabelIcon();

  public void setLabelIcon(String labelIcon);

  public String getJLSeparator();

  /**
   * The placeholder passes getValue through StringReplacer, so the escaped text follows the same
   * object-first rule as getValue.
   */
  String getEscapedValue();
}
