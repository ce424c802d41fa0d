/*
 * Defines a base input field that answers every optional property query with a fixed default
 * (null, false or empty) and ignores every matching setter. Concrete fields extend it and override
 * only the properties they actually store, so the rest of the interface stays satisfied without
 * extra state.
 */
package it.zenviro.transformer.smeupobj.input;

import java.util.List;

/**
 * Holds no fields, so each instance behaves the same until a subclass overrides a member.
 */
public abstract class AbstractInputField implements InputField {

	private static final long serialVersionUID = 1L;

	@Override
	public String getFieldStyle() {
		return null;
	}

	@Override
	public String getLabelStyle() {
		return null;
	}

	@Override
	public String getRangeMax() {
		return null;
	}

	@Override
	public String getRangeMin() {
		return null;
	}

	@Override
	public boolean isInsertEnabled() {
		return false;
	}

	@Override
	public boolean isPopupEnabled() {
		return false;
	}

	@Override
	public boolean isSortInput() {
		return false;
	}

	/**
	 * Setters here discard their argument, so a later getter still returns the default unless a
	 * subclass overrides both.
	 */
	@Override
	public void setFieldStyle(String fieldStyle) {

	}

	@Override
	public void setInsertEnabled(boolean insertEnabled) {

	}

	@Override
	public void setLabelStyle(String labelStyle) {

	}

	@Override
	public void setPopupEnabled(boolean popupEnabled) {

	}

	@Override
	public void setRangeMax(String rangeMax) {

	}

	@Override
	public void setRangeMin(String rangeMin) {

	}

	@Override
	public boolean isHidden() {
		return false;
	}

	@Override
	public boolean isPlaceHolder() {
		return false;
	}

	@Override
	public List<UploadedFile> getUploadedFiles() {
		return null;
	}

	@Override
	public void setUploadedFiles(List<UploadedFile> uploadedFiles) {

	}

	@Override
	public Boolean getSwitchedDisable() {
		// Boxed false, not null, so callers that unbox the result get false.
		return false;
	}

	@Override
	public void setSwitchedDisable(Boolean switchedDisable) {

	}

	@Override
	public void setSfk(String sfk) {

	}

	@Override
	public String getSfk() {
		return null;
	}

	@Override
	public boolean isInError() {
		return false;
	}

	@Override
	public String getLabelIcon() {
		return null;
	}

	@Override
	public void setLabelIcon(String labelIcon) {

	}

	@Override
	public String getJLSeparator() {
		return null;
	}

	@Override
	public String getEscapedValue() {
		return null;
	}

}
