/*
 * Binds one form input to one cell of a table: the column named by the field's name, in the row at
 * the field's index, of the table that the form wraps. Getters read either that column's metadata
 * or the cell's TelbetixObject. The many is* predicates pick a widget kind, letting an explicit
 * graph component decide first and otherwise inferring it from the object's type, its parameter
 * and the IO code. Writes go through setValue into the cell object, and extension attributes such
 * as Len, Min, Max, Size, Sep and DependsOn override built-in defaults. Name and index must be set
 * before most calls, because nearly every method resolves the column or the cell through them.
 */
package it.zenviro.transformer.smeupobj.input;

import com.telbetix.interpreter.RowVariableContext;
import com.telbetix.interpreter.VariableContext;

import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.transformer.smeupobj.TelbetixClass;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.smeupobj.util.TelbetixObjectUtil;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.transformer.table.form.TelbetixForm;
import it.zenviro.transformer.table.form.TelbetixFormTable;
import it.zenviro.util.TelbetixID;
import it.zenviro.util.StringReplacer;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;

@SuppressWarnings("serial")
public class InputFieldTelbetixTable implements InputField {

    private static final Logger LOGGER = Logger.getLogger(InputFieldTelbetixTable.class.getName());

    private static final long serialVersionUID = 1L;

    /**
     * getFieldAsDate reads this code as "no date", and setFieldAsDate writes it for a null date or
     * for a field that is not a date.
     */
    public static final String ZERO_DATE = "00000000";

    /**
     * Extension attribute that names another field. dependesOn reports that link, and isDisabled
     * enables a graph component only while the named field holds "Yes".
     */
    public static final String DEPENDS_ON = "DependsOn";

    public boolean loadComboValues;

    private boolean autoEnter;

    private String comboFun;

    private String fieldText;

    private List<TelbetixObject> comboValues;

    private String ctl;

    private ExtensionsManager extManager;

    /**
     * Row position in the wrapped table; getTelbetixObject and isDisabled read the row at this
     * index.
     */
    private int index;

    private TelbeTixMessage message;

    /**
     * Column name of the cell, and the only key used by equals and hashCode.
     */
    private String name;

    private String obb;

    private String nonEsi;

    /**
     * Returns the longest value a plain field of this type holds before isMemo treats it as a
     * memo, or null when no limit applies. A missing class, a blank type or J5 gives 256. J1 gives
     * 100 for STR, 512 for PATHFILE or PATHDIR, 256 for any other parameter and null for a null
     * parameter. J6 and J7 give 512, and every other type gives null, so such fields are never
     * memos by length.
     */
    private static Integer memoLengthLimit(TelbetixObject telbetixObject) {
        String type = telbetixObject.getTelbetixClass() == null ? null : telbetixObject.getTelbetixClass().getTipo();
        String param = telbetixObject.getTelbetixClass() == null ? null : telbetixObject.getTelbetixClass().getParametro();
        Integer length = null;

        //TODO: insert here other memo lengths.
        if (type==null || type.trim().isEmpty()|| "J5".equals(type))
            length = 256;
        else {
            if ("J1".equals(type)) {
                if (param!=null) {
                    switch (param) {
                        case "STR":  length = 100; break;
                        case "PATHFILE":
                        case "PATHDIR": length = 512; break;
                        default: length = 256;
                    }
                }
            } else {
                if ("J6".equals(type) || "J7".equals(type)) {
                    length = 512;
                }
            }
        }
        return length;
    }

    /**
     * Baseline code that isModified compares against the current cell; it stays null until
     * setOldValue is called.
     */
    private String oldValue = null;

    private String style;

    private Object uploadedFile;

    private List<UploadedFile> uploadedFiles;

    private String useAs;

    private String dynamicSearch;

    /**
     * When this equals "UC" ignoring case, setValue uppercases every value written.
     */
    private String fmt;

    final TelbetixFormTable form;

    /**
     * Computed by getSecureID on its first call and never recomputed.
     */
    private String secureID;

    private InputDataContext inputDataContext;

    private TelbetixForm configform;

    /**
     * Filled lazily by getTelbetixObjectList and replaced only by setTelbetixObjectList; setValue
     * does not clear it.
     */
    private List<TelbetixObject> telbetixObjectList;

    private boolean insertEnabled;

    private boolean popupEnabled;

    private String labelStyle;

    private String fieldStyle;

    /**
     * Tri-state override for isDisabled: null leaves the computed rules in force, true forces the
     * field enabled and false forces it disabled.
     */
    private Boolean switchedDisable;

    private String labelIcon;

    /**
     * The form is cast here, so passing any TelbetixForm that is not a TelbetixFormTable fails at
     * construction with a ClassCastException.
     */
    public InputFieldTelbetixTable(TelbetixForm telbetixForm){
        this.form = (TelbetixFormTable)telbetixForm;
    }

    public Date asDate() {
        return getTelbetixObject().asDate();
    }

    public BigDecimal asNumber() {
        return getTelbetixObject().asNumber();
    }

    /**
     * Reports whether this field's lookup refers to fieldName. That holds when the object
     * definition contains "[fieldName]", when Tfk or Pfk contains the name as a plain substring,
     * or when the DependsOn attribute equals it. Because of the substring match, a field named "A"
     * also matches a Tfk that mentions "AB".
     */
    @Override
    public boolean dependesOn(String fieldName) {
        String fTfk = getTfk();
        String fPfk = getPfk();
        String dependsOn = getExtAttributeByName(DEPENDS_ON);

        return getOggetto().contains("[" + fieldName + "]") ||
                (fTfk != null && getTfk().contains(fieldName)) ||
                (fPfk != null && getPfk().contains(fieldName)) ||
                (dependsOn != null && fieldName.equals(dependsOn));
    }

    /**
     * Compares only the class and the name, so fields for the same column on different rows
     * compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        InputFieldTelbetixTable other = (InputFieldTelbetixTable) obj;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        return true;
    }

    @Override
    public boolean isAutoEnter() {

        return this.autoEnter;
    }

    public String getCanonicalForm() {
        return getTelbetixObject().getCanonicalForm();
    }

    public String getCodice() {
        return getTelbetixObject().getCodice();
    }

    /**
     * Looks the column up by name in the wrapped table on every call, without caching, so renaming
     * the field redirects every column-backed getter.
     */
    public Column getColumn() {
        return getData().getColumnByName(getName());
    }

    @Override
    public String getComboFun() {
        return comboFun;
    }

    @Override
    public List<TelbetixObject> getComboValues() {
        return comboValues;
    }

    public TelbetixForm getConfigform() {
        return configform;
    }

    @Override
    public String getCtl() {
        return ctl;
    }

    private TelbetixTable getData() {
        return form.getWrapped();
    }

    @Override
    public String getDec() {
        return null;
    }

    public String getDecimalPrecision() {
        return getColumn().getDecimalPrecision();
    }

    /**
     * Created on first use and then kept for the life of the field.
     */
    public ExtensionsManager getExtManager() {
        if (extManager == null) {
            extManager = new ExtensionsManager();
        }
        return extManager;
    }

    @Override
    public String getDynamicSearch() {
        return dynamicSearch;
    }

    public String getExec() {
        return getTelbetixObject().getExec();
    }

    @Override
    public String getExtAttributeByName(String attribute) {
        return ExtensionsManager.getExtAttributeByName(getExtension(),attribute);
    }

    /**
     * Passes the input data context as the variable context only when it implements
     * VariableContext; otherwise null is passed to the manager.
     */
    @Override
    public String getExtAttributeByName(String comp, String attribute) {

        VariableContext ctx = null;
        if (this.inputDataContext instanceof VariableContext) {
            ctx = (VariableContext) this.inputDataContext;
        }
        return getExtManager().getExtAttributeByName(ctx, getExtension(), comp, attribute);
    }

    @Override
    public String getExtension() {
        return getColumn().getExtension();
    }

    /**
     * Only a code of exactly "1" is true; "", "0", " 1" and anything else read as false.
     * setFieldAsBoolean writes the matching pair.
     */
    @Override
    public boolean getFieldAsBoolean() {
        return "1".equals(getTelbetixObject().getCodice());
    }

    /**
     * Returns null for a field that is not a date, a blank code, "0" or ZERO_DATE. The object's
     * parameter, compared ignoring case, picks the pattern: *DMYY gives ddMMyyyy, *YMD gives
     * yyMMdd, *DMY gives ddMMyy, and *YYMD or any other value gives yyyyMMdd.
     */
    @Override
    public Date getFieldAsDate() {
        Date date = null;
        if (isDate()) {
            // Per *YYMD il campo deve essere del tipo SimpleDateFormat('yyyyMMdd')
            if (null != getTelbetixObject() && null != getTelbetixObject().getCodice() && !"".equals(getTelbetixObject().getCodice().trim())) {
                try {
                    String sDate = getTelbetixObject().getCodice().trim();
                    // After trimming, the code is checked against both zero markers; either one
                    // means an unset date and yields null rather than a parse attempt.
                    if(!"".equals(sDate) &&!ZERO_DATE.equals(sDate) && !"0".equals(sDate)) {
                        if ("*YYMD".equalsIgnoreCase(getTelbetixObject().getParametro())) {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                            date = sdf.parse(sDate);
                        }
                        // Se invece il parametro è *DMYY, il SimpleDatePattern deve essere 'ddMMyyyy'
                        else if ("*DMYY".equalsIgnoreCase(getTelbetixObject().getParametro())) {
                            SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
                            date = sdf.parse(sDate);
                        }
                        // Se il parametro è *YMD, usare 'yyMMdd'
                        else if ("*YMD".equalsIgnoreCase(getTelbetixObject().getParametro())) {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
                            date = sdf.parse(sDate);
                        }
                        // Se è *DMY, 'ddMMyy'
                        else if ("*DMY".equalsIgnoreCase(getTelbetixObject().getParametro())) {
                            SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy");
                            date = sdf.parse(sDate);
                        }
                        // Di default come *YYMD
                        else {
                            date = new SimpleDateFormat("yyyyMMdd").parse(sDate);
                        }
                    }
                } catch (ParseException e) {
                    // A code that does not fit the chosen pattern is only printed, and the method
                    // then returns null as if the date were unset.
                    e.printStackTrace();
                }
            }
        }
        return date;
    }

    /**
     * intValueExact throws ArithmeticException when the number has a nonzero fraction or lies
     * outside int range; an empty code gives null.
     */
    public Integer getFieldAsInt(){
        BigDecimal bd = getFieldAsNumber();
        return bd!=null?Integer.valueOf(bd.intValueExact()):null;
    }

    /**
     * For JL objects the number is read through the derived object, whose type and parameter come
     * from the JL parameter. An empty code gives null in both branches.
     */
    public BigDecimal getFieldAsNumber(){
        return isJLTelbetixObject()?getTelbetixObjectFromJL().asNumberOrNullIfEmptyCode():getTelbetixObject().asNumberOrNullIfEmptyCode();
    }

    /**
     * Attaches the stored time to today's date in the system default zone, so the date part of the
     * result carries no meaning. Returns null when the object yields no time.
     */
    public Date getFieldAsTime() {
        LocalTime time = getTelbetixObject().asLocalTime();
        if(time != null) {
            return Date.from(LocalDate.now().atTime(time)
                    .atZone(ZoneId.systemDefault()).toInstant());
        }
        return null;
    }

    @Override
    public String getFmt() {
        return fmt;
    }

    @Override
    public GraphComp getGraphComp() {
        return null == getColumn() ? null:getColumn().getGraphComp();
    }

    @Override
    public String getGroup() {
        return null == getColumn() ? "" : getColumn().getETxt();
    }

    public String getIcon() {
        return getTelbetixObject().getCanonicalForm();
    }

    public int getIndex() {
        return index;
    }

    @Override
    public String getIO() {
        return getColumn().getIO();
    }

    /**
     * Precedence is the column's integer precision when non-empty, then the graph component's Len
     * attribute, then "15". getMaxValueAsString, getMinValueAsString and isMemo parse the result
     * as an int, so a non-numeric value fails there with NumberFormatException.
     */
    public String getLength() {
        if(getColumn().getIntegerPrecision()!=null && !"".equals(getColumn().getIntegerPrecision())) {
            return getColumn().getIntegerPrecision();
        }
        if (isGraphComp()) {
            String extLength = getExtAttributeByName(getGraphComp().getXmlAttributeValue(),"Len");
            if (extLength != null) {
                return extLength;
            }
        }
        return "15";
    }

    public String getLun() {
        return getColumn().getIntegerPrecision();
    }

    /**
     * Returns "" for non-numbers, and the Max attribute when it is set. Otherwise it builds nines,
     * where the length counts every digit including decimals. Length 7 with 2 decimals gives five
     * nines, a point and two nines: "99999.99". A non-numeric decimal precision counts as zero
     * decimals.
     */
    public String getMaxValueAsString() {
        if (!getTelbetixObject().isNumber()) {
            return "";
        }
        if (isGraphComp()) { //Priority to EXT value
            String max = getExtAttributeByName(getGraphComp().getXmlAttributeValue(),"Max");
            if (max!=null && !max.trim().isEmpty()) {
                return max;
            }
        }

        int dec = 0;
        if(getDecimalPrecision()!=null && !"".equals(getDecimalPrecision())) {
            if (org.apache.commons.lang.StringUtils.isNumeric(getDecimalPrecision()))
                dec = Integer.parseInt(getDecimalPrecision());
        }
        return StringUtils.repeat("9", Integer.parseInt(getLength()) - dec) + (dec>0?"."+StringUtils.repeat("9", dec):"");
    }

    @Override
    public TelbeTixMessage getMessage() {
        return message;
    }

    /**
     * Zero for positive-only numbers; otherwise the most negative finite double.
     */
    public double getMinValue() {
        return isPositiveNumber() ? 0 : -Double.MAX_VALUE;
    }

    /**
     * Mirrors getMaxValueAsString, with a leading minus and the Min attribute as override. Length
     * 7 with 2 decimals gives "-99999.99".
     */
    public String getMinValueAsString() {
        if (!getTelbetixObject().isNumber()) {
            return "";
        }

        if (isGraphComp()) { //Priority to EXT value
            String min = getExtAttributeByName(getGraphComp().getXmlAttributeValue(),"Min");
            if (min!=null && !min.trim().isEmpty()) {
                return min;
            }
        }

        int dec = 0;
        if(getDecimalPrecision()!=null && !"".equals(getDecimalPrecision())) {
            if (org.apache.commons.lang.StringUtils.isNumeric(getDecimalPrecision()))
                dec = Integer.parseInt(getDecimalPrecision());
        }
        return "-" + StringUtils.repeat("9", Integer.parseInt(getLength()) - dec) + (dec > 0 ? "." + StringUtils.repeat("9", dec) : "");
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getNonEsi() {
        return nonEsi;
    }

    @Override
    public String getObb() {

        return obb;
    }

    @Override
    public String getOggetto() {
        return getColumn().getOgg();
    }

    @Override
    public String getOldValue() {
        return oldValue;
    }

    @Override
    public String getPfk() {
        return getColumn().getPfk();
    }

    /**
     * Precedence is the Size attribute, then the column's numeric length, then "15". Unlike
     * getLength, this ignores the integer precision.
     */
    public String getSize() {
        if (isGraphComp()) {
            String size = getExtAttributeByName(getGraphComp().getXmlAttributeValue(),"Size");
            if (size!=null && !size.trim().isEmpty()) {
                return size;
            }
        }
        String l = "15";
        if (null!=getColumn().getLunNum() && !"".equals(getColumn().getLunNum())) {
            l = getColumn().getLunNum().toString();
        }
        return l;
    }

    /**
     * Returns the live object stored in the row at index under the field name, so changes to it
     * change the table. When the table has no rows, or the index is past the end, it returns a new
     * object built from the column's canonical form plus ";", and that object is not stored in the
     * table.
     */
    @Override
    public TelbetixObject getTelbetixObject() {
        if (null!=getData().getRows() && getData().getRows().size() > 0 && getData().getRows().size() > getIndex()) {
            return getData().getRows().get(getIndex()).get(getName());
        }
        return new TelbetixObject(getData().getColumnByName(getName()).getCanonicalForm()+";");
    }

    /**
     * Splits the code of the JL-derived object (for JL fields) or of the cell on the separator,
     * taken literally through Pattern.quote. Empty pieces are dropped and each remaining piece
     * becomes an object with the same type and parameter: "A;;B" with ";" gives two objects, A and
     * B. The result is computed once and cached.
     */
    @Override
    public List<TelbetixObject> getTelbetixObjectList() {
        if (telbetixObjectList == null) {
            TelbetixObject multicode = isJLTelbetixObject() ? getTelbetixObjectFromJL() : getTelbetixObject();
            String[] codes = multicode.getCodice().split(Pattern.quote(getJLSeparator()));
            telbetixObjectList = Arrays.stream(codes).filter(code -> !code.isEmpty()).map(code -> new TelbetixObject(multicode.getTipo(), multicode.getParametro(), code)).collect(Collectors.toList());
        }
        return telbetixObjectList;
    }

    @Override
    public String getStyle() {
        return style;
    }

    /**
     * Text set through setFieldText wins when it is non-empty; null or "" falls back to the column
     * text.
     */
    @Override
    public String getTesto() {
        if (null != this.fieldText && !fieldText.isEmpty()) {
            return getFieldText();
        }
        return getColumn().getText();
    }

    @Override
    public String getFieldText() {

        return this.fieldText;
    }

    @Override
    public void setFieldText(String fieldText) {
        this.fieldText = fieldText;
    }

    @Override
    public String getTfk() {

        return getColumn().getTfk();
    }

    @Override
    public Object getUploadedFile() {
        return uploadedFile;
    }

    @Override
    public String getUseAs() {
        return useAs;
    }

    /**
     * Returns the cell code, or "" when no object is available.
     */
    @Override
    public String getValue() {
        TelbetixObject telbetixObject = getTelbetixObject();
        if (null!= telbetixObject) {
            return getTelbetixObject().getCodice();
        }
        return "";
    }

    /**
     * True only when the column has an extension and its DescrMode attribute is non-blank.
     */
    @Override
    public boolean hasDescrMode() {

        if(getExtension()!=null) {
            return !getExtAttributeByName("DescrMode").trim().isEmpty();
        }
        return false;
    }

    /**
     * Hashes the name alone, consistent with equals.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    /**
     * Without a graph component, a field autocompletes only when IO is "E" and it is none of the
     * specialised kinds; with one, only ACP counts.
     */
    @Override
    public boolean isAutocomplete() {
        if (!isGraphComp()) {
            return getIO().equals("E") && !isNumber() && !isRadio() && !isCheckbox() && !isDate() && !isTime() && !isOggettoGenerico() &&
                    !isText() && !isColor() && !isFile() && !isPassword();
        }
        return GraphComp.ACP.equals(getGraphComp());
    }

    @Override
    public boolean isBarcode() {
        return GraphComp.BCD.equals(getGraphComp());
    }

    /**
     * As in most predicates here, an explicit graph component decides alone, and the object's own
     * flags are consulted only when there is none.
     */
    @Override
    public boolean isButton() {
        if (!isGraphComp()) {
            return getTelbetixObject().isButton();
        }
        return GraphComp.BTN.equals(getGraphComp());
    }

    /**
     * Type and parameter are trimmed and joined, so type "V2" with parameter "SI/NO" matches.
     */
    @Override
    public boolean isCheckbox() {
        if (!isGraphComp()) {
            String tp = getTelbetixObject().getTipo().trim();
            String pa = getTelbetixObject().getParametro().trim();
            return "V2SI/NO".equals(tp+pa);
        }
        return GraphComp.CHK.equals(getGraphComp());
    }

    @Override
    public boolean isColor() {
        if (!isGraphComp()) {
            return getTelbetixObject().isColor();
        }
        return GraphComp.CLP.equals(getGraphComp());
    }

    /**
     * IO "C" or "D" marks a combo unless the object is one of the more specific kinds.
     */
    @Override
    public boolean isCombo() {
        if (!isGraphComp()) {
            return (getIO().equals("C") || getIO().equals("D")) && !isCheckbox() && !isRadio() && !isNumber()
                    && !isDate() && !isTime() && !isOggettoGenerico() && !isFile() && !isColor() && !isText() && !isPassword();
        }
        return GraphComp.CMB.equals(getGraphComp());
    }

    @Override
    public boolean isDecde() {
        return isGraphComp() && GraphComp.DEC.equals(getGraphComp());
    }

    /**
     * Without a graph component, a type of J5 or CF, ignoring case, counts as configuration.
     */
    @Override
    public boolean isConfiguration() { //E di settori

        if (!isGraphComp()) {
            return getTelbetixObject().getTipo().equalsIgnoreCase("J5") || getTelbetixObject().getTipo().equalsIgnoreCase("CF");
        }
        return GraphComp.CFG.equals(getGraphComp());
    }

    @Override
    public boolean isDate() {
        if (!isGraphComp()) {
            return getTelbetixObject().isDate();
        }
        return GraphComp.CAL.equals(getGraphComp());
    }

    /**
     * Without a graph component, only a useAs of "Dec", ignoring case, qualifies; with one, LBL
     * does.
     */
    @Override
    public boolean isDec() {
        if (!isGraphComp()) {
            return "Dec".equalsIgnoreCase(getUseAs());
        }
        return GraphComp.LBL.equals(getGraphComp());
    }

    /**
     * Rules in priority order: switchedDisable, when set, decides alone. An M column directly
     * before this column disables the field when its code starts with "1"; otherwise the nearest
     * earlier M column disables it only when its code starts with "11". A graph component whose
     * DependsOn names an existing field is enabled only while that field holds "Yes", and later
     * rules are then skipped. Otherwise the field is disabled when it is output-only, a key
     * outside insert mode, a configuration on an empty table without insert, in update mode with
     * updates barred, M-flagged, or on a read-only form.
     */
    @Override
    public boolean isDisabled() {
        if(getSwitchedDisable()!=null) {
            return !getSwitchedDisable();
        }

        Column mCol = getData().getPrevColumn(this.name);
        boolean mDisabled = false;
        if(mCol!=null && mCol.isMColumn()) {
            // Reads the row at index directly, so this path needs that row to exist.
            String mValue = getData().getRows().get(this.index).get(mCol.getCode()).getCodice();
            mDisabled = !mValue.isEmpty() && "1".equals(mValue.substring(0,1));
        } else {
            mCol = getData().getPrevMColumn(this.name);
            if(mCol!=null) {
                String mValue = getData().getRows().get(this.index).get(mCol.getCode()).getCodice();
                // The length check guards substring(1, 2), so a one-character code such as "1"
                // does not disable the field here.
                mDisabled = mValue.length() > 1 && "1".equals(mValue.substring(0, 1)) && "1".equals(mValue.substring(1, 2));
            }
        }
        if (isGraphComp()) {
            String dependsOn = getExtAttributeByName(DEPENDS_ON);
            if (dependsOn!=null && !dependsOn.trim().isEmpty()) {
                InputField f = getForm().getInputFieldByName(dependsOn);
                if (f!=null) {
                    return !"Yes".equalsIgnoreCase(f.getValue());
                }
            }

        }
        return getColumn().getIO().equals("O") || (("Key".equalsIgnoreCase(useAs) && !form.isInInsertMode())) ||
                ((getData().getRows().size() <= 0) && !form.insertEnabled() && isConfiguration())
                || (!form.updateEnabled() && form.isInUpdateMode())||mDisabled ||form.isReadOnly();

    }

    /**
     * A combo counts as dynamic when its object definition contains both brackets, as in the
     * "[field]" references that dependesOn matches, or when both Tfk and Pfk are set.
     */
    @Override
    public boolean isDynamicCombo() {
        return isCombo() && ((getOggetto().indexOf('[') >= 0 && getOggetto().indexOf(']') >= 0) || (getTfk() != null && getPfk() != null));
    }

    @Override
    public boolean isEditor() {
        if (!isGraphComp()) return false;
        return GraphComp.EDT.equals(getGraphComp());
    }

    /**
     * Hidden fields never decode, and graph components use their own flag. Otherwise decoding
     * applies only to plain object fields, excluding every specialised kind and the generic types
     * "" and "**".
     */
    @Override
    public boolean isFieldDecodeSupported() {
        if (isHidden())
            return false;

        if(isGraphComp()) {
            return getGraphComp().isDecodeEnabled();
        }

        return !isCheckbox() && !isRadio() && !isTime() && !isNumber() && !isSelectBooleanButton() && !isRange()
                && !isMemo() && !isColor() && !isFile() && !isFileReader() && !isDec() && !isPassword() && !isOggettoGenerico()
                && !isDate() && !isText() && !isSpinner() && !isDecde() && !"".equals(getTelbetixObject().getTipo())
                && !"**".equals(getTelbetixObject().getTipo());
    }

    @Override
    public boolean isFile() {
        if (!isGraphComp()) {
            return getTelbetixObject().isFile();
        }
        return GraphComp.FUP.equals(getGraphComp());
    }

    @Override
    public boolean isFileReader() {
        if (!isGraphComp()) return false;
        return GraphComp.FRE.equals(getGraphComp());
    }

    @Override
    public boolean isGraph() {
        return GraphComp.GRA.equals(getGraphComp());
    }

    @Override
    public boolean isGraphComp() {
        return getGraphComp() != null;
    }

    @Override
    public boolean isGraphicImage() {
        if (!isGraphComp()) {
            return getTelbetixObject().isImage();
        }
        return GraphComp.IMG.equals(getGraphComp());
    }

    @Override
    public boolean isHidden() {
        return getColumn().isHidden();
    }

    @Override
    public boolean isKeyboard() {
        return GraphComp.KEY.equals(getGraphComp());
    }

    @Override
    public boolean isLoadComboValues() {
        return loadComboValues;
    }

    /**
     * Mandatory only when the column's Obb is exactly the empty string; null or any other value,
     * blanks included, means optional. This reads the column, not the obb field set by setObb.
     */
    public boolean isMandatory() {
        return "".equals(getColumn().getObb());
    }

    /**
     * Without a graph component, getLength is compared with memoLengthLimit: J1 with STR and
     * length 150 exceeds 100 and is a memo, while a null limit never gives one.
     */
    @Override
    public boolean isMemo() {
        if (!isGraphComp()) {
            Integer lengthLimit = memoLengthLimit(getTelbetixObject());
            if (lengthLimit!=null)
                return Integer.parseInt(getLength()) > lengthLimit;
            else
                return false;
        } else {
            return GraphComp.MEM.equals(getGraphComp());
        }
    }

    /**
     * Builds a baseline with the current class and oldValue as its code, then compares it through
     * TelbetixObject.equals; while oldValue is unset, the baseline code is null.
     */
    @Override
    public boolean isModified() {
        TelbetixObject oldTelbetixObject = new TelbetixObject();
        oldTelbetixObject.setTelbetixClass(getTelbetixObject().getTelbetixClass());
        oldTelbetixObject.setCodice(getOldValue());
        return !getTelbetixObject().equals(oldTelbetixObject);
    }

    @Override
    public boolean isMultiComplete() {
        return GraphComp.AML.equals(getGraphComp());
    }

    @Override
    public boolean isMultiValues() {
        return getColumn().isMultiValues();
    }

    @Override
    public boolean isNumber() {
        if (!isGraphComp()) {
            return getTelbetixObject().isNumber();
        }
        return GraphComp.INR.equals(getGraphComp());
    }

    public boolean isObject() {
        return getTelbetixObject().isObject();
    }

    /**
     * A trimmed type of "**", "*" or empty counts as generic; any graph component is ignored here.
     */
    @Override
    public boolean isOggettoGenerico() {
        String tp = getTelbetixObject().getTipo().trim();
        return "**".equals(tp) || "".equals(tp) || "*".equals(tp);
    }

    @Override
    public boolean isPassword() {
        if (!isGraphComp()) {
            return getTelbetixObject().isPassword();
        }
        return GraphComp.PWD.equals(getGraphComp());
    }

    @Override
    public boolean isPickList() {
        return GraphComp.PCK.equals(getGraphComp());
    }

    @Override
    public boolean isPlaceHolder() {
        return getColumn().isPColumn();
    }

    public boolean isPositiveNumber() {
        return getTelbetixObject().isPositiveNumber();
    }

    /**
     * Without a graph component, the field is a radio when IO is "R" and the object is no
     * specialised kind, or when type plus parameter is "V2RADIO".
     */
    @Override
    public boolean isRadio() {
        String tp = getTelbetixObject().getTipo().trim();
        String pa = getTelbetixObject().getParametro().trim();
        if (!isGraphComp()) {
            return (getIO().equals("R") && !isNumber() && !isDate() && !isTime() && !isOggettoGenerico() && !isFile() && !isText() && !isPassword()) || "V2RADIO".equals(tp+pa);
        }
        return GraphComp.RAD.equals(getGraphComp());
    }

    @Override
    public boolean isRange() {
        if (!isGraphComp()) return false;
        return GraphComp.RNG.equals(getGraphComp());
    }


    @Override
    public boolean isRating() {
        return GraphComp.RTG.equals(getGraphComp());
    }


    /**
     * Without a graph component, search applies only to a searchable, enabled, non-JL object that
     * matches no other kind. Because isDisabled is called, the result also depends on form mode
     * and row flags.
     */
    @Override
    public boolean isSearch() {
        if (!isGraphComp()) {
            return !isJLTelbetixObject() && !isRadio() && isObject() && isSearchable() && !isCheckbox() && !isCombo() && !isDate() && !isTime() && !isNumber() &&
                    !isDisabled() && !isOggettoGenerico() && !isAutocomplete() && !isColor() && !isFile() && !isPassword() && !isDec() && !isConfiguration();
        }
        return GraphComp.SRC.equals(getGraphComp());
    }


    /**
     * Searchability is decided by TelbetixObjectUtil, and only for values that are objects.
     */
    public boolean isSearchable() {
        if (isObject()) {
            return TelbetixObjectUtil.isSearchable(getTelbetixObject());
        }
        return false;
    }

    @Override
    public boolean isSelectBooleanButton() {
        return isGraphComp() && GraphComp.BLB.equals(getGraphComp());
    }

    @Override
    public boolean isSelectManyButton() {
        return GraphComp.BTM.equals(getGraphComp());
    }

    @Override
    public boolean isSelectManyCheckbox() {
        return GraphComp.CHL.equals(getGraphComp());
    }

    /**
     * Without a graph component, this means a JL object whose inner type, the first two characters
     * of its parameter, is J5.
     */
    @Override
    public boolean isSelectManyConfig() {
        if (!isGraphComp()) {
            return isJLTelbetixObject() && "J5".equalsIgnoreCase(getTelbetixObjectFromJL().getTipo());
        }
        return GraphComp.CFM.equals(getGraphComp());
    }
    @Override
    public boolean isSelectManyMenu() {
        return GraphComp.LST.equals(getGraphComp());
    }

    @Override
    public boolean isSelectOneButton() {
        return GraphComp.BTO.equals(getGraphComp());
    }

    @Override
    public boolean isSignature() {
        return GraphComp.SIG.equals(getGraphComp());
    }

    @Override
    public boolean isSlider() {
        if (!isGraphComp()) return false;
        return GraphComp.SLD.equals(getGraphComp());
    }

    /**
     * Without a graph component, the type must be "V2" and the parameter "A/D"; unlike isCheckbox,
     * nothing is trimmed.
     */
    @Override
    public boolean isSortInput() {
        if(isGraphComp()) {
            return GraphComp.ASD.equals(getGraphComp());
        }
        String t = getTelbetixObject().getTipo(), p = getTelbetixObject().getParametro();
        return "V2".equals(t) && "A/D".equals(p);
    }

    @Override
    public boolean isSpinner() {
        if (!isGraphComp()) return false;
        return GraphComp.SPN.equals(getGraphComp());
    }

    @Override
    public boolean isSwitch() {
        return isGraphComp() && GraphComp.SWT.equals(getGraphComp());
    }

    @Override
    public boolean isTable() {
        return isGraphComp() && GraphComp.TBL.equals(getGraphComp());
    }

    @Override
    public boolean isProgressBar() {
        if(isGraphComp()) {
            return GraphComp.PGB.equals(getGraphComp());
        }
        return getTelbetixObject().isProgressBar();
    }

    /**
     * Only type J1 with parameter TXT or STR counts, both trimmed; graph components are not
     * consulted.
     */
    @Override
    public boolean isText() {
        String tp = getTelbetixObject().getTipo().trim();
        String pa = getTelbetixObject().getParametro().trim();
        //TODO verificare in base alla versione l'oggetto da decodificare
        return ("J1".equals(tp) && (pa.equals("TXT") || pa.equals("STR")));
    }

    /**
     * A disabled field is a text field when it matches no other widget kind. An enabled one must
     * also not be a search, and must be generic, text, or not searchable.
     */
    @Override
    public boolean isTextField() {
        if (!isGraphComp()) {
            if(isDisabled()) {
                return !isDate() && !isCheckbox() && !isHidden() && !isCombo() && !isRadio() && !isTime() && !isNumber()
                        && !isAutocomplete() && !isMemo() && !isColor() && !isFile() && !isDec() && !isPassword() && !isConfiguration() && !isProgressBar();
            } else {
                return !isDate() && !isCheckbox() && !isHidden() && !isCombo() && !isRadio() && !isTime() && !isNumber()
                        && !isProgressBar() && !isAutocomplete() && !isMemo() && !isColor() && !isFile() && !isDec() && !isPassword() && !isConfiguration()
                        && !isSearch() && (isOggettoGenerico() || isText() || !isSearchable());
            }
        }
        return GraphComp.ITX.equals(getGraphComp());
    }

    @Override
    public boolean isTime() {
        if (!isGraphComp()) {
            return getTelbetixObject().isTime();
        }
        return GraphComp.TIM.equals(getGraphComp());
    }

    @Override
    public boolean isTimePicker() {
        return GraphComp.TPK.equals(getGraphComp());
    }

    @Override
    public boolean isChips() { return GraphComp.CHI.equals(getGraphComp());}

    @Override
    public void setAutoEnter(boolean autoEnter) {
        this.autoEnter = autoEnter;
    }

    @Override
    public void setComboFun(String comboFun) {
        this.comboFun = comboFun;
    }

    /**
     * @param comboValues the comboValues to set
     */
    @Override
    public void setComboValues(List<TelbetixObject> comboValues) {
        this.comboValues = comboValues;
    }

    public void setConfigform(TelbetixForm configform) {
        this.configform = configform;
    }

    /**
     * @param ctl the ctl to set
     */
    @Override
    public void setCtl(String ctl) {
        this.ctl = ctl;
    }

    @Override
    public void setDynamicSearch(String dynamicSearch) {
        this.dynamicSearch = dynamicSearch;
    }

    /**
     * Written to the column, so every row's field for that column sees the new extension.
     */
    @Override
    public void setExtension(String extension) {
        getColumn().setExtension(extension);
    }

    /**
     * Writes "1" or "", so the value round-trips through getFieldAsBoolean.
     */
    @Override
    public void setFieldAsBoolean(boolean value) {
        if (value) {
            setValue("1");
        } else {
            setValue("");
        }
    }

    /**
     * Uses the same parameter-to-pattern mapping as getFieldAsDate, with yyyyMMdd as the default.
     * A null date or a field that is not a date stores ZERO_DATE.
     */
    @Override
    public void setFieldAsDate(Date date) {
        if (isDate() && null != date) {
            // Per *YYMD (e di default) il campo deve essere del tipo SimpleDateFormat('yyyyMMdd')
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            if ("*YYMD".equalsIgnoreCase(getTelbetixObject().getParametro())) {
                sdf = new SimpleDateFormat("yyyyMMdd");
            }
            // Se invece il parametro è *DMYY, il SimpleDatePattern deve essere 'ddMMyyyy'
            else if ("*DMYY".equalsIgnoreCase(getTelbetixObject().getParametro())) {
                sdf = new SimpleDateFormat("ddMMyyyy");
            }
            // Se il parametro è *YMD, usare 'yyMMdd'
            else if ("*YMD".equalsIgnoreCase(getTelbetixObject().getParametro())) {
                sdf = new SimpleDateFormat("yyMMdd");
            }
            // Se è *DMY, 'ddMMyy'
            else if ("*DMY".equalsIgnoreCase(getTelbetixObject().getParametro())) {
                sdf = new SimpleDateFormat("ddMMyy");
            }
            String sDate = sdf.format(date);
            setValue(sDate);
        } else {
            setValue(ZERO_DATE);
        }
    }

    public void setFieldAsInt(Integer value) {
        this.setValue(String.valueOf(value));
    }

    /**
     * Writes through the cell object's numeric setter, so setValue and its UC rule are bypassed.
     */
    public void setFieldAsNumber(BigDecimal bd) {
        getTelbetixObject().setCodiceFromNumber(bd);
    }

    /**
     * A non-null date is formatted with the object's time pattern only for time or time-picker
     * fields; for other fields it is ignored. A null date always clears the code to "".
     */
    public void setFieldAsTime(Date date) {
        if ((isTime() || isTimePicker()) && (null != date)) {
            SimpleDateFormat timeFormat = new SimpleDateFormat(getTelbetixObject().getTimePattern());
            String sDate = timeFormat.format(date);
            setValue(sDate);
        }
        if (date == null) {
            setValue("");
        }
    }

    /**
     * @param fmt the fmt to set
     */
    @Override
    public void setFmt(String fmt) {
        this.fmt = fmt;
    }

    /**
     * Stored on the column, so it changes every is* predicate for all fields on that column.
     */
    @Override
    public void setGraphComp(GraphComp graphComp) {
        getColumn().setGraphComp(graphComp);
    }

    @Override
    public void setGroup(String group) {
        getColumn().setETxt(group);
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * @param io the io to set
     */
    @Override
    public void setIO(String io) {
        getColumn().setIO(io);
    }

    @Override
    public void setLength(String length){
        getColumn().setLun(length);
    }



    @Override
    public void setLoadComboValues(boolean loadComboValues) {
        this.loadComboValues = loadComboValues;
    }

    /**
     * @param message the message to set
     */
    @Override
    public void setMessage(TelbeTixMessage message) {
        this.message = message;
    }

    /**
     * @param name the name to set
     */
    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setNonEsi(String nonEsi) {
        this.nonEsi = nonEsi;
    }

    /**
     * @param obb the obb to set
     */
    @Override
    public void setObb(String obb) {
        this.obb = obb;
    }

    /**
     * @param oldValue the oldValue to set
     */
    @Override
    public void setOldValue(String oldValue) {
        this.oldValue = oldValue;
    }

    @Override
    public void setPfk(String pfk) {
        getColumn().setPfk(pfk);
    }

    /**
     * @param o the telbetixObject to set
     */
    @Override
    public void setTelbetixObject(TelbetixObject o) {
        // The cell keeps its own class: a null argument becomes a blank object of that class, and
        // a differing class is logged as a warning and overwritten. Class and text are copied onto
        // the live cell only when the two objects differ. The code always goes through setValue,
        // so the UC format applies.
        TelbetixObject telbetixObject = o;

        if (telbetixObject == null) {
            telbetixObject = new TelbetixObject();
            telbetixObject.setTelbetixClass(getTelbetixObject().getTelbetixClass());
            telbetixObject.setCodice("");
            telbetixObject.setTesto("");
        } else if (!telbetixObject.getTelbetixClass().equals(getTelbetixObject().getTelbetixClass()) ) {
            LOGGER.log(Level.WARNING, "WORST CASE SCENARIO: TelbetixClass was expected to be {0} instead of {1} Solved forcing override of TelbetixClass to {2}", new Object[]{getTelbetixObject().getTelbetixClass(), o.getTelbetixClass(), getTelbetixObject().getTelbetixClass()});
            telbetixObject.setTelbetixClass(getTelbetixObject().getTelbetixClass());
        }

        TelbetixObject current = getTelbetixObject();

        if (!current.equals(telbetixObject)) {
            current.setTelbetixClass(telbetixObject.getTelbetixClass());
            current.setTesto(telbetixObject.getTesto());
        }
        setValue(telbetixObject.getCodice());
    }

    @Override
    public void setTelbetixObjectList(List<TelbetixObject> objects) {
        // Duplicates survive only when the graph component's attribute named by its XML value plus
        // "Dup" is "Yes". Otherwise distinct() removes them by TelbetixObject.equals, and the
        // cache keeps the deduplicated list: A, B, A with ";" stores "A;B". A null list stores an
        // empty code with the current type and parameter.
        telbetixObjectList = objects;
        TelbetixObject telbetixObjectMulticode = new TelbetixObject(getTelbetixObject().getTipo(),getTelbetixObject().getParametro(), "");
        if (null != objects) {
            String codes;
            boolean multipleValues = false;
            if(isGraphComp()) {
                String attrName = getGraphComp().getXmlAttributeValue()+"Dup";
                multipleValues = "Yes".equalsIgnoreCase(getExtAttributeByName(attrName));
            }
            if (multipleValues) {
                codes = objects.stream().map(TelbetixObject::getCodice)
                        .collect(Collectors.joining(getJLSeparator()));
            } else {
                telbetixObjectList = telbetixObjectList.stream().distinct().collect(Collectors.toList());
                codes = telbetixObjectList.stream().map(TelbetixObject::getCodice)
                        .collect(Collectors.joining(getJLSeparator()));
            }
            telbetixObjectMulticode.setCodice(codes);
            setTelbetixObject(telbetixObjectMulticode);
        } else {
            setTelbetixObject(telbetixObjectMulticode);
        }
    }

    @Override
    public void setStyle(String style) {
        this.style = style;
    }

    /**
     * @param tfk the tfk to set
     */
    @Override
    public void setTfk(String tfk) {

        getColumn().setTfk(tfk);
    }

    @Override
    public void setUploadedFile(Object uploadedFile) {
        this.uploadedFile = uploadedFile;
    }

    @Override
    public void setUseAs(String useAs) {
        this.useAs = useAs;
    }

    /**
     * @param value the value to set
     */
    @Override
    public void setValue(String value) {
        // With fmt "UC" the value is uppercased, and null is stored as "". The write goes to
        // getTelbetixObject, so it reaches the table only when the row at index exists.
        if (null != value) {
            if (null!= this.getFmt() && this.getFmt().equalsIgnoreCase("UC")) {
                value = value.toUpperCase();
            }
        }
        getTelbetixObject().setCodice(null != value ? value : "");
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName()+"{"+"name=" + this.name + ", comboFun=" + this.comboFun + ", " +
                " comboValues=" + this.getComboValues() + ", message=" + this.message
                + ", text=" + this.getTesto() + ", ogg=" + this.getCanonicalForm() + ", io=" + this.getIO()
                + ", useAs=" + this.getUseAs() + ", obb=" + this.getObb() + ", ctl=" + this.getCtl()
                + ", value=" + this.getValue() + ", autoEnter=" + this.autoEnter
                + ", length=" + getLength()  + ", size=" + getSize() + ", graphComp=" + getGraphComp() + ", Ext=" + getExtension() + ", nonEsi=" + getNonEsi() + ", fmt=" + getFmt()
                + ", TfK=" + getTfk() + ", PfK=" + getPfk() + ", SfK=" + getSfk() + '}';
    }


    /**
     * For JL objects whose parameter has at least two characters, the inner type is its first two
     * characters, and getTelbetixObjectJLParametro returns the rest: parameter "ABXYZ" gives type
     * "AB" and parameter "XYZ". Otherwise the object's own type is returned.
     */
    @Override
    public String getTelbetixObjectJLTipo() {
        return isJLTelbetixObject() && getTelbetixObject().getParametro().length() > 1? getTelbetixObject().getParametro().substring(0, 2) : getTelbetixObject().getTipo();
    }

    /**
     * A parameter of exactly two characters leaves an empty inner parameter.
     */
    @Override
    public String getTelbetixObjectJLParametro() {
        return isJLTelbetixObject() && getTelbetixObject().getParametro().length() >= 2 ? getTelbetixObject().getParametro().substring(2) : getTelbetixObject().getParametro();
    }

    @Override
    public boolean isJLTelbetixObject() {
        return getTelbetixObject().isJLTelbetixObject();
    }

    /**
     * Builds a detached copy with the inner class and the current code and text, so changes to it
     * do not reach the cell.
     */
    @Override
    public TelbetixObject getTelbetixObjectFromJL() {
        TelbetixObject telbetixObject = new TelbetixObject();
        TelbetixClass telbetixClass = new TelbetixClass();
        telbetixClass.setTipo(getTelbetixObjectJLTipo());
        telbetixClass.setParametro(getTelbetixObjectJLParametro());
        telbetixObject.setTelbetixClass(telbetixClass);
        telbetixObject.setCodice(getTelbetixObject().getCodice());
        telbetixObject.setTesto(getTelbetixObject().getTesto());
        return telbetixObject;
    }

    /**
     * Encodes the input data context key plus the field name, then appends the form's index key.
     * It is computed on the first call and cached, so later changes to the name or context do not
     * alter it; the input data context must be set before that first call.
     */
    @Override
    public String getSecureID() {
        if (secureID == null) {
            //TODO: change from article id to program name (instance id)?
            secureID = TelbetixID.encodeId(getInputDataContext().getKey() + getName()) + "_" + form.getIndexKey();
        }
        return secureID;
    }

    public InputDataContext getInputDataContext() {
        return inputDataContext;
    }

    @Override
    public void setInputDataContext(InputDataContext inputDataContext) {
        this.inputDataContext = inputDataContext;
    }

    /**
     * Builds a fresh snapshot of every form field's name mapped to its current value on each call.
     */
    @Override
    public RowVariableContext getFormVariables() {
        final RowVariableContext rc = new RowVariableContext();
        form.getInputFieldList().forEach(f -> rc.put(f.getName(), f.getValue()));
        return rc;
    }

    @Override
    public boolean isInsertEnabled() {
        return insertEnabled;
    }

    @Override
    public boolean isPopupEnabled() {
        return popupEnabled;
    }

    @Override
    public void setInsertEnabled(boolean insertEnabled) {
        this.insertEnabled = insertEnabled;
    }

    @Override
    public void setPopupEnabled(boolean popupEnabled) {
        this.popupEnabled = popupEnabled;
    }

    @Override
    public String getFieldStyle() {
        return fieldStyle;
    }

    @Override
    public String getLabelStyle() {
        return labelStyle;
    }

    @Override
    public void setFieldStyle(String fieldStyle) {
        this.fieldStyle = fieldStyle;
    }

    @Override
    public void setLabelStyle(String labelStyle) {
        this.labelStyle = labelStyle;
    }

    public TelbetixForm getForm() {
        return form;
    }

    /**
     * For a non-blank value, returns the first piece split by FieldHelper; otherwise FieldHelper's
     * default.
     */
    @Override
    public String getRangeMin() {
        String value = getValue();
        if (value != null && !value.trim().isEmpty()) {
            String[] split = FieldHelper.getSplitValue(this);
            if (split.length > 0) {
                return split[0];
            }
        }
        return FieldHelper.getRangeDefaultValue(this);
    }

    /**
     * Returns the second piece if present, else the first, so a single value serves as both ends;
     * a blank value gives the default.
     */
    @Override
    public String getRangeMax() {
        String value = getValue();
        if (value != null && !value.trim().isEmpty()) {
            String[] split = FieldHelper.getSplitValue(this);
            if (split.length > 1) {
                return split[1];
            } else if(split.length > 0) {
                return split[0];
            }
        }
        return FieldHelper.getRangeDefaultValue(this);
    }

    @Override
    public void setRangeMin(String rangeMin) {
        FieldHelper.setRangeMinValue(this, rangeMin);
    }

    @Override
    public void setRangeMax(String rangeMax) {
        FieldHelper.setRangeMaxValue(this, rangeMax);
    }

    /**
     * Creates an empty list on first use, so callers can add files without a null check.
     */
    @Override
    public List<UploadedFile> getUploadedFiles() {
        if (uploadedFiles == null) {
            uploadedFiles = new ArrayList<>();
        }
        return uploadedFiles;
    }

    @Override
    public void setUploadedFiles(List<UploadedFile> uploadedFiles) {
        this.uploadedFiles = uploadedFiles;
    }

    @Override
    public Boolean getSwitchedDisable() {
        return switchedDisable;
    }

    @Override
    public void setSwitchedDisable(Boolean switchedDisable) {
        this.switchedDisable = switchedDisable;
    }

    @Override
    public void setSfk(String sfk) {
        getColumn().setSfk(sfk);
    }

    @Override
    public String getSfk() {
        return getColumn().getSfk();
    }

    /**
     * Reads through asNumber rather than asNumberOrNullIfEmptyCode, which getFieldAsNumber uses,
     * and ignores the JL form.
     */
    public BigDecimal getFieldAsSpinner() {
        return getTelbetixObject().asNumber();
    }

    public void setFieldAsSpinner(BigDecimal value) {
        getTelbetixObject().setCodiceFromNumber(value);
    }

    /**
     * The error state is only whether a message is set, so setMessage(null) clears it.
     */
    @Override
    public boolean isInError() {
        return getMessage() != null;
    }

    @Override
    public String getLabelIcon() {
        return labelIcon;
    }

    @Override
    public void setLabelIcon(String labelIcon) {
        this.labelIcon = labelIcon;
    }

    /**
     * Returns the trimmed Sep attribute when it is non-blank, otherwise ";"; because of the trim,
     * a separator made only of spaces cannot be configured.
     */
    @Override
    public String getJLSeparator() {
        if (isGraphComp()) {
            String sep = getExtAttributeByName(getGraphComp().getXmlAttributeValue(),"Sep");
            if(sep!=null && !sep.trim().isEmpty()) {
                return sep.trim();

            }
        }
        return ";";
    }

    @Override
    public String getEscapedValue() {
        return StringReplacer.getEscapedString(getValue());
    }
}
