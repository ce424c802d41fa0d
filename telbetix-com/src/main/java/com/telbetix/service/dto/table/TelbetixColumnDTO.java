/*
 * Serializable, XML-bindable description of one table column; it holds only string attributes with
 * plain getters and setters, and a toString that prints every one of them.
 */
package com.telbetix.service.dto.table;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class TelbetixColumnDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Every attribute except ogg starts as null; nothing here validates or converts values, and
	 * each setter stores its argument as given.
	 */
	private String code;
	private String fieldNameForDecode;
	private String text;
	private String tip;
	private String dpy;
	private String aut;
	/**
	 * The accessors are getIO and setIO; under JavaBeans naming they form a property called IO,
	 * because decapitalization leaves unchanged any name whose first two letters are capitals.
	 */
	private String IO;
	private String lun;
	private String lunNum;
	private String fill;
	/**
	 * Starts as an empty string rather than null, so getOgg returns an empty string until it is
	 * set; setOgg can still store null.
	 */
	private String ogg = "";
	private String obb;
	/**
	 * The accessors are geteTxt and seteTxt; JavaBeans naming maps them to a property called eTxt.
	 */
	private String eTxt;
	private String grp;
	private String extension;
	private String formula;
	private String tfk;
	private String pfk;
	private String sfk;
	
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getFieldNameForDecode() {
		return fieldNameForDecode;
	}
	public void setFieldNameForDecode(String fieldNameForDecode) {
		this.fieldNameForDecode = fieldNameForDecode;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getTip() {
		return tip;
	}
	public void setTip(String tip) {
		this.tip = tip;
	}
	public String getDpy() {
		return dpy;
	}
	public void setDpy(String dpy) {
		this.dpy = dpy;
	}
	public String getAut() {
		return aut;
	}
	public void setAut(String aut) {
		this.aut = aut;
	}
	public String getIO() {
		return IO;
	}
	public void setIO(String io) {
		this.IO = io;
	}
	public String getLun() {
		return lun;
	}
	public void setLun(String lun) {
		this.lun = lun;
	}
	public String getLunNum() {
		return lunNum;
	}
	public void setLunNum(String lunNum) {
		this.lunNum = lunNum;
	}
	public String getFill() {
		return fill;
	}
	public void setFill(String fill) {
		this.fill = fill;
	}
	public String getOgg() {
		return ogg;
	}
	public void setOgg(String ogg) {
		this.ogg = ogg;
	}
	public String getObb() {
		return obb;
	}
	public void setObb(String obb) {
		this.obb = obb;
	}
	public String geteTxt() {
		return eTxt;
	}
	public void seteTxt(String eTxt) {
		this.eTxt = eTxt;
	}
	public String getGrp() {
		return grp;
	}
	public void setGrp(String grp) {
		this.grp = grp;
	}
	public String getExtension() {
		return extension;
	}
	public void setExtension(String extension) {
		this.extension = extension;
	}
	public String getFormula() {
		return formula;
	}
	public void setFormula(String formula) {
		this.formula = formula;
	}

	public String getTfk() {
		return tfk;
	}

	public void setTfk(String tfk) {
		this.tfk = tfk;
	}

	public String getPfk() {
		return pfk;
	}

	public void setPfk(String pfk) {
		this.pfk = pfk;
	}

	public String getSfk() {
		return sfk;
	}

	public void setSfk(String sfk) {
		this.sfk = sfk;
	}
	
	/**
	 * The printed label is ColumnDTO, not the class name, and a field that is null prints as the
	 * word null.
	 */
	@Override
	public String toString() {
		return "ColumnDTO [code=" + code + ", fieldNameForDecode=" + fieldNameForDecode + ", text=" + text + ", tip="
				+ tip + ", dpy=" + dpy + ", aut=" + aut + ", IO=" + IO + ", lun=" + lun + ", lunNum=" + lunNum
				+ ", fill=" + fill + ", ogg=" + ogg + ", obb=" + obb + ", eTxt=" + eTxt + ", grp=" + grp
				+ ", extension=" + extension + ", formula=" + formula + ", tfk=" + tfk + ", pfk=" + pfk + ", sfk=" + sfk
				+ "]";
	}

	
}
