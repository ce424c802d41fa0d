/*
 * Holds the definition of one grid column as it was read from its XML attributes, keeping every
 * value as a raw string except the graphic component. Besides plain accessors, it derives several
 * values: the object class from Ogg; the integer part, the decimal part and a numeric length from
 * Lun; and flags for hidden, multi-value, M and P columns.
 */
package it.zenviro.transformer.table;

import it.zenviro.transformer.smeupobj.input.GraphComp;

import java.io.Serializable;

/**
 * Colonna di una TelbetixTable: elemento Colonna della Griglia
 * (Cod, Txt, Tip, Lun, IO, Ogg, Dpy, Fill, Aut, Obb, Grp, ETxt, Ext, Formula, TfK, PfK, SfK, Cmp)
 */
public class Column implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Lun: "interi" oppure "interi,decimali" */
	private static final String LUN_SEPARATOR = ",";

	private String code = "";
	private String text = "";
	private String tip = "";
	private String lun = "";
	private String IO = "";
	private String ogg = "";
	private String dpy = "";
	private String fill = "";
	private String aut = "";
	private String obb = "";
	private String grp = "";
	private String eTxt = "";
	private String extension = "";
	private String formula = "";
	/**
	 * tfk, pfk, sfk and graphComp start as null, unlike the other strings, so a null here means
	 * the value was never set, as distinct from an empty one.
	 */
	private String tfk;
	private String pfk;
	private String sfk;
	private GraphComp graphComp;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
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

	public String getLun() {
		return lun;
	}

	public void setLun(String lun) {
		this.lun = lun;
	}

	public String getIO() {
		return IO;
	}

	public void setIO(String IO) {
		this.IO = IO;
	}

	public String getOgg() {
		return ogg;
	}

	public void setOgg(String ogg) {
		this.ogg = ogg;
	}

	public String getDpy() {
		return dpy;
	}

	public void setDpy(String dpy) {
		this.dpy = dpy;
	}

	public String getFill() {
		return fill;
	}

	public void setFill(String fill) {
		this.fill = fill;
	}

	public String getAut() {
		return aut;
	}

	public void setAut(String aut) {
		this.aut = aut;
	}

	public String getObb() {
		return obb;
	}

	public void setObb(String obb) {
		this.obb = obb;
	}

	public String getGrp() {
		return grp;
	}

	public void setGrp(String grp) {
		this.grp = grp;
	}

	public String getETxt() {
		return eTxt;
	}

	public void setETxt(String eTxt) {
		this.eTxt = eTxt;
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

	public GraphComp getGraphComp() {
		return graphComp;
	}

	public void setGraphComp(GraphComp graphComp) {
		this.graphComp = graphComp;
	}

	/**
	 * Classe degli oggetti della colonna, "Tipo;Parametro" da Ogg (Tipo = primi 2 caratteri)
	 */
	public String getCanonicalForm() {
		// A null Ogg counts as empty. Two characters or fewer give the type followed by ';', e.g.
		// "AB" gives "AB;". Longer values are split after the second character, e.g. "ABCD" gives
		// "AB;CD". The result always contains ';', so splitting on it in two parts always yields
		// two parts.
		String o = ogg == null ? "" : ogg;
		if (o.length() <= 2) {
			return o + ";";
		}
		return o.substring(0, 2) + ";" + o.substring(2);
	}

	/**
	 * Returns the text before the first comma, trimmed, or the whole trimmed Lun when there is no
	 * comma: " 7,2" gives "7" and "10" gives "10". It returns null only when lun is null.
	 */
	public String getIntegerPrecision() {
		if (lun == null) {
			return null;
		}
		int i = lun.indexOf(LUN_SEPARATOR);
		return (i < 0 ? lun : lun.substring(0, i)).trim();
	}

	/**
	 * Returns the text after the first comma, trimmed, e.g. "7, 2" gives "2". It is empty when lun
	 * is null or contains no comma.
	 */
	public String getDecimalPrecision() {
		if (lun == null || lun.indexOf(LUN_SEPARATOR) < 0) {
			return "";
		}
		return lun.substring(lun.indexOf(LUN_SEPARATOR) + 1).trim();
	}

	/**
	 * Parses the integer part only when it consists entirely of digits: "7,2" gives 7, while "",
	 * "-3" or "7a" give null. A digit string too large for an int makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	public Integer getLunNum() {
		String integers = getIntegerPrecision();
		if (integers == null || !integers.matches("\\d+")) {
			return null;
		}
		return Integer.valueOf(integers);
	}

	/** IO="H": colonna nascosta */
	public boolean isHidden() {
		// The comparison ignores case, so "h" also hides the column; a null IO gives false.
		return "H".equalsIgnoreCase(IO);
	}

	/** Colonna di valori multipli (componente Mlv) */
	public boolean isMultiValues() {
		// Compares by identity with the enum constant; a null graphComp gives false.
		return GraphComp.MLV == graphComp;
	}

	/** Tip="M": colonna di abilitazione dei campi che la seguono */
	public boolean isMColumn() {
		return "M".equalsIgnoreCase(tip);
	}

	/** Tip="P": colonna segnaposto */
	public boolean isPColumn() {
		return "P".equalsIgnoreCase(tip);
	}

	@Override
	public String toString() {
		return "Column [code=" + code + ", text=" + text + ", ogg=" + ogg + "]";
	}
}
