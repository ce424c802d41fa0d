/*
 * Lists the graphical component kinds an input field can take. Each kind is tied to the short code
 * used as an XML attribute value, a view identifier and a decode flag. fromString turns an
 * attribute string back into its constant.
 */
package it.zenviro.transformer.smeupobj.input;

import java.util.Arrays;

public enum GraphComp {

	/**
	 * Only ACP, AML and CMB have the decode flag set; every other constant has it false.
	 */
	ACP("Acp", "autocomplete", true),
	AML("Aml", "multiComplete", true),
	ASD("Asd", "sortInput", false),
	BCD("Bcd", "barcode", false),
	BLB("Blb", "selectBooleanButton", false),
	BTM("Btm", "selectManyButton", false),
	BTN("Btn", "button", false),
	BTO("Bto", "selectOneButton", false),
	CAL("Cal", "calendar_date", false),
	CFG("Cfg", "configuration", false),
	CFM("Cfm", "selectManyConfig", false),
	CHI("Chi", "chips", false),
	CHK("Chk", "selectBooleanCheckbox", false),
	CHL("Chl", "selectManyCheckbox", false),
	CHM("Chm", "selectCheckboxMenu", false),
	CLP("Clp", "color", false),
	CMB("Cmb", "selectOneMenu", true),
	DEC("Dec", "decDe", false),
	EDT("Edt", "editor", false),
	FRE("Fre", "fileReader", false),
	FUP("Fup", "fileUpload", false),
	GRA("Gra", "graph", false),
	/**
	 * ICO is the only constant with a null view id, so callers of getViewId must handle null.
	 */
	ICO("Ico", null, false),
	IMG("Img", "graphicImage", false),
	INR("Inr", "inputNumber", false),
	ITX("Itx", "inputText", false),
	KEY("Key", "keyboard", false),
	KNB("Knb", "knob", false),
	LBL("Lbl", "useAsDec", false),
	LST("Lst", "selectManyMenu", false),
	MDF("Mdf", "markDown", false),
	MEM("Mem", "inputTextarea", false),
	MLV("Mlv", "multiValues", false ),
	PCK("Pck", "pickList", false),
	PGB("Pgb", "progressBar", false),
	PWD("Pwd", "password", false),
	RAD("Rad", "selectOneRadio", false),
	RNG("Rng", "range", false),
	RTG("Rtg", "rating", false),
	SIG("Sig", "signature", false),
	SLD("Sld", "slider", false),
	SPN("Spn", "spinner", false),
	SRC("Src", "commandLink_sch",  false),
	SWT("Swt", "inputSwitch", false),
	TBL("Tbl", "table", false),
	TIM("Tim", "calendar_time", false),
	TPK("Tpk", "timePicker", false),
	TSC("Tsc", "triStateCheckbox", false);
	
	private final String xmlAttributeValue;
	private final String viewId;
	private final boolean decodeEnabled;
	
	public static final GraphComp fromString(String graphComp) {
		// Compares the argument against each constant's code, ignoring case, so "cmb" yields CMB.
		// The codes are distinct even ignoring case, so findAny can only pick one match. A null or
		// unknown string matches nothing and gives null. Each call scans all 48 constants.
		return Arrays.stream(values()).filter(s -> s.getXmlAttributeValue().equalsIgnoreCase(graphComp)).findAny().orElse(null);
	}

	private GraphComp(String xmlAttributeValue, String viewId, boolean decodeEnabled) {
		this.xmlAttributeValue = xmlAttributeValue;
		this.viewId = viewId;
		this.decodeEnabled = decodeEnabled;
	}

	public String getXmlAttributeValue() {
		return xmlAttributeValue;
	}

	public String getViewId() {
		return viewId;
	}

	public boolean isDecodeEnabled() {
		return decodeEnabled;
	}

	
}
