/*
 * Wraps one InputField and forwards every call it implements straight to that field, returning
 * whatever the field returns. The wrapper keeps no state of its own beyond that single reference.
 * Reads and writes made through the wrapper and those made directly on the wrapped field therefore
 * act on the same data. The class is not final, so a subclass can override only the calls it needs
 * to change and inherit plain forwarding for the rest.
 */
package it.zenviro.transformer.smeupobj.input;

import com.telbetix.interpreter.RowVariableContext;

import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.util.Date;
import java.util.List;

/**
 * Wrapper Pattern per InputField: ogni metodo delega al campo incapsulato
 */
public class FieldWrapper implements InputField {

	/**
	 * Fixed version id for serialized wrappers; it only matters when the wrapper is serialized
	 * together with its wrapped field.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The single target of every forwarded call. Being final, a wrapper stays bound to the same
	 * field for its whole life. The setters below write into this object, never into the wrapper.
	 */
	private final InputField wrapped;

	/**
	 * Stores the reference as given, without copying or checking it. A null argument is accepted
	 * here and only fails with a NullPointerException on the first forwarded call.
	 */
	public FieldWrapper(InputField wrapped) {
		this.wrapped = wrapped;
	}

	/**
	 * The wrapped field alone decides the dependency answer; the wrapper adds no names of its own.
	 */
	public boolean dependesOn(String fieldName) {
		return wrapped.dependesOn(fieldName);
	}

	public boolean isAutoEnter() {
		return wrapped.isAutoEnter();
	}

	public String getComboFun() {
		return wrapped.getComboFun();
	}

	/**
	 * Passes through whatever list the wrapped field returns, without copying or filtering it, so
	 * changes to that list reach the wrapped field's data.
	 */
	public List<TelbetixObject> getComboValues() {
		return wrapped.getComboValues();
	}

	public String getCtl() {
		return wrapped.getCtl();
	}

	public String getDec() {
		return wrapped.getDec();
	}

	public String getDynamicSearch() {
		return wrapped.getDynamicSearch();
	}

	/**
	 * Each of the two lookup overloads forwards to its matching overload. How the one-argument
	 * form relates to the two-argument form is decided by the wrapped field, not here.
	 */
	public String getExtAttributeByName(String attribute) {
		return wrapped.getExtAttributeByName(attribute);
	}

	public String getExtAttributeByName(String comp, String attribute) {
		return wrapped.getExtAttributeByName(comp, attribute);
	}

	public String getExtension() {
		return wrapped.getExtension();
	}

	/**
	 * Typed accessors do no conversion here: turning the stored value into a boolean or a Date,
	 * and back in the matching setters, is left entirely to the wrapped field.
	 */
	public boolean getFieldAsBoolean() {
		return wrapped.getFieldAsBoolean();
	}

	public Date getFieldAsDate() {
		return wrapped.getFieldAsDate();
	}

	public String getFieldStyle() {
		return wrapped.getFieldStyle();
	}

	public String getFmt() {
		return wrapped.getFmt();
	}

	/**
	 * Hands back the wrapped field's variable context reference unchanged, so any variables set on
	 * it are seen by the wrapped field too.
	 */
	public RowVariableContext getFormVariables() {
		return wrapped.getFormVariables();
	}

	/**
	 * The component kind comes from the wrapped field. The is* predicates further down also just
	 * relay that field's answers, so a wrapper always reports the same kind of input as the field
	 * it holds.
	 */
	public GraphComp getGraphComp() {
		return wrapped.getGraphComp();
	}

	public String getGroup() {
		return wrapped.getGroup();
	}

	public String getIO() {
		return wrapped.getIO();
	}

	public String getLabelStyle() {
		return wrapped.getLabelStyle();
	}

	public TelbeTixMessage getMessage() {
		return wrapped.getMessage();
	}

	public String getName() {
		return wrapped.getName();
	}

	public String getNonEsi() {
		return wrapped.getNonEsi();
	}

	public String getObb() {
		return wrapped.getObb();
	}

	public String getOggetto() {
		return wrapped.getOggetto();
	}

	/**
	 * Old value and current value are both read from the wrapped field, so any comparison between
	 * them sees that field's own history.
	 */
	public String getOldValue() {
		return wrapped.getOldValue();
	}

	public String getPfk() {
		return wrapped.getPfk();
	}

	public String getRangeMax() {
		return wrapped.getRangeMax();
	}

	public String getRangeMin() {
		return wrapped.getRangeMin();
	}

	public String getSecureID() {
		return wrapped.getSecureID();
	}

	/**
	 * Both the object accessor and its JL variants are answered by the wrapped field; the wrapper
	 * builds no object of its own.
	 */
	public TelbetixObject getTelbetixObject() {
		return wrapped.getTelbetixObject();
	}

	public TelbetixObject getTelbetixObjectFromJL() {
		return wrapped.getTelbetixObjectFromJL();
	}

	public String getTelbetixObjectJLParametro() {
		return wrapped.getTelbetixObjectJLParametro();
	}

	public String getTelbetixObjectJLTipo() {
		return wrapped.getTelbetixObjectJLTipo();
	}

	public List<TelbetixObject> getTelbetixObjectList() {
		return wrapped.getTelbetixObjectList();
	}

	public String getStyle() {
		return wrapped.getStyle();
	}

	public String getTesto() {
		return wrapped.getTesto();
	}

	public String getTfk() {
		return wrapped.getTfk();
	}

	public Object getUploadedFile() {
		return wrapped.getUploadedFile();
	}

	public String getUseAs() {
		return wrapped.getUseAs();
	}

	public String getValue() {
		return wrapped.getValue();
	}

	/**
	 * From here the boolean predicates mirror the wrapped field one for one; none of them combines
	 * or overrides a flag.
	 */
	public boolean hasDescrMode() {
		return wrapped.hasDescrMode();
	}

	public boolean isAutocomplete() {
		return wrapped.isAutocomplete();
	}

	public boolean isBarcode() {
		return wrapped.isBarcode();
	}

	public boolean isButton() {
		return wrapped.isButton();
	}

	public boolean isOggettoGenerico() {
		return wrapped.isOggettoGenerico();
	}

	public boolean isText() {
		return wrapped.isText();
	}

	public boolean isCheckbox() {
		return wrapped.isCheckbox();
	}

	public boolean isChips() {
		return wrapped.isChips();
	}

	public boolean isColor() {
		return wrapped.isColor();
	}

	public boolean isCombo() {
		return wrapped.isCombo();
	}

	public boolean isConfiguration() {
		return wrapped.isConfiguration();
	}

	public boolean isDate() {
		return wrapped.isDate();
	}

	public boolean isDec() {
		return wrapped.isDec();
	}

	public boolean isDecde() {
		return wrapped.isDecde();
	}

	public boolean isDisabled() {
		return wrapped.isDisabled();
	}

	public boolean isDynamicCombo() {
		return wrapped.isDynamicCombo();
	}

	public boolean isEditor() {
		return wrapped.isEditor();
	}

	public boolean isFieldDecodeSupported() {
		return wrapped.isFieldDecodeSupported();
	}

	public boolean isFile() {
		return wrapped.isFile();
	}

	public boolean isFileReader() {
		return wrapped.isFileReader();
	}

	public boolean isGraph() {
		return wrapped.isGraph();
	}

	public boolean isGraphComp() {
		return wrapped.isGraphComp();
	}

	public boolean isGraphicImage() {
		return wrapped.isGraphicImage();
	}

	public boolean isHidden() {
		return wrapped.isHidden();
	}

	public boolean isInsertEnabled() {
		return wrapped.isInsertEnabled();
	}

	public boolean isJLTelbetixObject() {
		return wrapped.isJLTelbetixObject();
	}

	public boolean isKeyboard() {
		return wrapped.isKeyboard();
	}

	public boolean isLoadComboValues() {
		return wrapped.isLoadComboValues();
	}

	public boolean isMemo() {
		return wrapped.isMemo();
	}

	/**
	 * Any modification tracking belongs to the wrapped field; the wrapper keeps no flag, so this
	 * always matches what the wrapped field reports.
	 */
	public boolean isModified() {
		return wrapped.isModified();
	}

	public boolean isMultiComplete() {
		return wrapped.isMultiComplete();
	}

	public boolean isMultiValues() {
		return wrapped.isMultiValues();
	}

	public boolean isNumber() {
		return wrapped.isNumber();
	}

	public boolean isPassword() {
		return wrapped.isPassword();
	}

	public boolean isPickList() {
		return wrapped.isPickList();
	}

	public boolean isPlaceHolder() {
		return wrapped.isPlaceHolder();
	}

	public boolean isPopupEnabled() {
		return wrapped.isPopupEnabled();
	}

	public boolean isProgressBar() {
		return wrapped.isProgressBar();
	}

	public boolean isRadio() {
		return wrapped.isRadio();
	}

	public boolean isRange() {
		return wrapped.isRange();
	}

	public boolean isRating() {
		return wrapped.isRating();
	}

	public boolean isSearch() {
		return wrapped.isSearch();
	}

	public boolean isSelectBooleanButton() {
		return wrapped.isSelectBooleanButton();
	}

	public boolean isSelectManyButton() {
		return wrapped.isSelectManyButton();
	}

	public boolean isSelectManyCheckbox() {
		return wrapped.isSelectManyCheckbox();
	}

	public boolean isSelectManyConfig() {
		return wrapped.isSelectManyConfig();
	}

	public boolean isSelectManyMenu() {
		return wrapped.isSelectManyMenu();
	}

	public boolean isSelectOneButton() {
		return wrapped.isSelectOneButton();
	}

	public boolean isSignature() {
		return wrapped.isSignature();
	}

	public boolean isSlider() {
		return wrapped.isSlider();
	}

	public boolean isSortInput() {
		return wrapped.isSortInput();
	}

	public boolean isSpinner() {
		return wrapped.isSpinner();
	}

	public boolean isSwitch() {
		return wrapped.isSwitch();
	}

	public boolean isTable() {
		return wrapped.isTable();
	}

	public boolean isTextField() {
		return wrapped.isTextField();
	}

	public boolean isTime() {
		return wrapped.isTime();
	}

	public boolean isTimePicker() {
		return wrapped.isTimePicker();
	}

	/**
	 * Setters from here on write straight into the wrapped field, with nothing cached in the
	 * wrapper. A later getter, called through either the wrapper or the wrapped field, sees the
	 * new value.
	 */
	public void setAutoEnter(boolean autoEnter) {
		wrapped.setAutoEnter(autoEnter);
	}

	public void setComboFun(String combofun) {
		wrapped.setComboFun(combofun);
	}

	public void setComboValues(List<TelbetixObject> comboValues) {
		wrapped.setComboValues(comboValues);
	}

	public void setCtl(String ctl) {
		wrapped.setCtl(ctl);
	}

	public void setDynamicSearch(String dynamicSearch) {
		wrapped.setDynamicSearch(dynamicSearch);
	}

	public void setExtension(String extension) {
		wrapped.setExtension(extension);
	}

	public void setFieldAsBoolean(boolean value) {
		wrapped.setFieldAsBoolean(value);
	}

	public void setFieldAsDate(Date date) {
		wrapped.setFieldAsDate(date);
	}

	public void setFieldStyle(String fieldStyle) {
		wrapped.setFieldStyle(fieldStyle);
	}

	public void setFmt(String fmt) {
		wrapped.setFmt(fmt);
	}

	public void setGraphComp(GraphComp graphComp) {
		wrapped.setGraphComp(graphComp);
	}

	public void setGroup(String group) {
		wrapped.setGroup(group);
	}

	/**
	 * Index, input data context and length have only a setter in this class; each value is handed
	 * on to the wrapped field and cannot be read back through the wrapper.
	 */
	public void setIndex(int index) {
		wrapped.setIndex(index);
	}

	public void setInputDataContext(InputDataContext inputDataContext) {
		wrapped.setInputDataContext(inputDataContext);
	}

	public void setInsertEnabled(boolean insertEnabled) {
		wrapped.setInsertEnabled(insertEnabled);
	}

	public void setIO(String io) {
		wrapped.setIO(io);
	}

	public void setLabelStyle(String labelStyle) {
		wrapped.setLabelStyle(labelStyle);
	}

	public void setLength(String length) {
		wrapped.setLength(length);
	}

	public void setLoadComboValues(boolean loadComboValues) {
		wrapped.setLoadComboValues(loadComboValues);
	}

	public void setMessage(TelbeTixMessage message) {
		wrapped.setMessage(message);
	}

	public void setName(String name) {
		wrapped.setName(name);
	}

	public void setNonEsi(String nonEsi) {
		wrapped.setNonEsi(nonEsi);
	}

	public void setObb(String obb) {
		wrapped.setObb(obb);
	}

	public void setOldValue(String oldValue) {
		wrapped.setOldValue(oldValue);
	}

	public void setPfk(String pfk) {
		wrapped.setPfk(pfk);
	}

	public void setPopupEnabled(boolean popupEnabled) {
		wrapped.setPopupEnabled(popupEnabled);
	}

	public void setRangeMax(String rangeMax) {
		wrapped.setRangeMax(rangeMax);
	}

	public void setRangeMin(String rangeMin) {
		wrapped.setRangeMin(rangeMin);
	}

	public void setTelbetixObject(TelbetixObject telbetixObject) {
		wrapped.setTelbetixObject(telbetixObject);
	}

	public void setTelbetixObjectList(List<TelbetixObject> objects) {
		wrapped.setTelbetixObjectList(objects);
	}

	public void setStyle(String style) {
		wrapped.setStyle(style);
	}

	public void setTfk(String tfk) {
		wrapped.setTfk(tfk);
	}

	public void setUploadedFile(Object uploadedFile) {
		wrapped.setUploadedFile(uploadedFile);
	}

	public void setUseAs(String useAs) {
		wrapped.setUseAs(useAs);
	}

	/**
	 * Writes the value into the wrapped field. Whether old value or the modified state change as a
	 * result is up to that field.
	 */
	public void setValue(String value) {
		wrapped.setValue(value);
	}

	public String getFieldText() {
		return wrapped.getFieldText();
	}

	public void setFieldText(String fieldText) {
		wrapped.setFieldText(fieldText);
	}

	public List<UploadedFile> getUploadedFiles() {
		return wrapped.getUploadedFiles();
	}

	public void setUploadedFiles(List<UploadedFile> uploadedFiles) {
		wrapped.setUploadedFiles(uploadedFiles);
	}

	/**
	 * Passes the boxed Boolean through as is, so a null from the wrapped field reaches the caller
	 * as null.
	 */
	public Boolean getSwitchedDisable() {
		return wrapped.getSwitchedDisable();
	}

	public void setSwitchedDisable(Boolean switchedDisable) {
		wrapped.setSwitchedDisable(switchedDisable);
	}

	public void setSfk(String sfk) {
		wrapped.setSfk(sfk);
	}

	public String getSfk() {
		return wrapped.getSfk();
	}

	/**
	 * Error state is read-only through the wrapper; only the wrapped field can change it.
	 */
	public boolean isInError() {
		return wrapped.isInError();
	}

	public String getLabelIcon() {
		return wrapped.getLabelIcon();
	}

	public void setLabelIcon(String labelIcon) {
		wrapped.setLabelIcon(labelIcon);
	}

	public String getJLSeparator() {
		return wrapped.getJLSeparator();
	}

	/**
	 * Any escaping is done by the wrapped field; the wrapper returns its result untouched.
	 */
	public String getEscapedValue() {
		return wrapped.getEscapedValue();
	}
}
