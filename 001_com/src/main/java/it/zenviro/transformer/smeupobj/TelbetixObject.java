package it.zenviro.transformer.smeupobj;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;
import java.util.Objects;

/**
 * Oggetto: classe (Tipo e Parametro), Codice e Testo. Forma canonica "Tipo;Parametro;Codice"
 */
public class TelbetixObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private TelbetixClass telbetixClass = new TelbetixClass();
	private String codice = "";
	private String testo = "";
	private String i = "";
	private String exec = "";

	public TelbetixObject() {
	}

	/**
	 * @param canonicalForm "Tipo;Parametro;Codice" (il codice puo' contenere ';')
	 */
	public TelbetixObject(String canonicalForm) {
		String[] parts = (canonicalForm == null ? "" : canonicalForm).split(";", 3);
		telbetixClass = new TelbetixClass(parts[0], parts.length > 1 ? parts[1] : "");
		setCodice(parts.length > 2 ? parts[2] : "");
	}

	public TelbetixObject(String tipo, String parametro, String codice) {
		telbetixClass = new TelbetixClass(tipo, parametro);
		setCodice(codice);
	}

	public TelbetixClass getTelbetixClass() {
		return telbetixClass;
	}

	public void setTelbetixClass(TelbetixClass telbetixClass) {
		this.telbetixClass = telbetixClass;
	}

	public String getTipo() {
		return telbetixClass == null ? "" : telbetixClass.getTipo();
	}

	public String getParametro() {
		return telbetixClass == null ? "" : telbetixClass.getParametro();
	}

	public String getCodice() {
		return codice;
	}

	public void setCodice(String codice) {
		this.codice = codice == null ? "" : codice;
	}

	public String getTesto() {
		return testo;
	}

	public void setTesto(String testo) {
		this.testo = testo == null ? "" : testo;
	}

	public String getCanonicalForm() {
		return getTipo() + ";" + getParametro() + ";" + codice;
	}

	/** Icona (attributo I) */
	public String getI() {
		return i;
	}

	public void setI(String i) {
		this.i = i == null ? "" : i;
	}

	public String getExec() {
		return exec;
	}

	public void setExec(String exec) {
		this.exec = exec == null ? "" : exec;
	}

	// Classi con un significato proprio: NR numero (Parametro "+" solo positivi), D8 data (Parametro *YYMD, *DMYY,
	// *YMD, *DMY), I1 ora (Parametro *HM ore e minuti, altrimenti ore minuti secondi), JL lista di oggetti della classe
	// scritta nel Parametro, J1 PATHFILE file, J1 PWD password, J1 COLOR colore, J4 IMG immagine, J4 BTN bottone,
	// J4 PGB barra di avanzamento

	public boolean isNumber() {
		return "NR".equals(getTipo().trim());
	}

	public boolean isPositiveNumber() {
		return isNumber() && "+".equals(getParametro().trim());
	}

	public boolean isDate() {
		return "D8".equals(getTipo().trim());
	}

	public boolean isTime() {
		return "I1".equals(getTipo().trim());
	}

	public boolean isJLTelbetixObject() {
		return "JL".equals(getTipo().trim());
	}

	public boolean isFile() {
		return is("J1", "PATHFILE");
	}

	public boolean isPassword() {
		return is("J1", "PWD");
	}

	public boolean isColor() {
		return is("J1", "COLOR");
	}

	public boolean isImage() {
		return is("J4", "IMG");
	}

	public boolean isButton() {
		return is("J4", "BTN");
	}

	public boolean isProgressBar() {
		return is("J4", "PGB");
	}

	/** Oggetto con una classe (non testo libero) */
	public boolean isObject() {
		return !getTipo().trim().isEmpty();
	}

	/** Oggetto il cui codice ha una descrizione da decodificare */
	public boolean canBeDecoded() {
		return isObject() && !"**".equals(getTipo().trim()) && !isNumber() && !isDate() && !isTime();
	}

	private boolean is(String tipo, String parametro) {
		return tipo.equals(getTipo().trim()) && parametro.equalsIgnoreCase(getParametro().trim());
	}

	/** Numero del codice (0 se vuoto) */
	public BigDecimal asNumber() {
		BigDecimal number = asNumberOrNullIfEmptyCode();
		return number == null ? BigDecimal.ZERO : number;
	}

	public BigDecimal asNumberOrNullIfEmptyCode() {
		if (codice.trim().isEmpty()) {
			return null;
		}
		return new BigDecimal(codice.trim().replace(',', '.'));
	}

	public void setCodiceFromNumber(BigDecimal number) {
		setCodice(number == null ? "" : number.toPlainString());
	}

	/** Data del codice secondo il Parametro; null se vuota, zero o non leggibile */
	public Date asDate() {
		String pattern = null;
		switch (getParametro().trim().toUpperCase()) {
		case "*YYMD":
			pattern = "yyyyMMdd";
			break;
		case "*DMYY":
			pattern = "ddMMyyyy";
			break;
		case "*YMD":
			pattern = "yyMMdd";
			break;
		case "*DMY":
			pattern = "ddMMyy";
			break;
		default:
			break;
		}
		String code = codice.trim();
		if (pattern == null || code.isEmpty() || code.matches("0+")) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern).parse(code);
		} catch (ParseException e) {
			return null;
		}
	}

	public String getTimePattern() {
		return "*HM".equalsIgnoreCase(getParametro().trim()) ? "HHmm" : "HHmmss";
	}

	/** Ora del codice; null se vuota o non leggibile */
	public LocalTime asLocalTime() {
		if (codice.trim().isEmpty()) {
			return null;
		}
		try {
			return LocalTime.parse(codice.trim(), DateTimeFormatter.ofPattern(getTimePattern()));
		} catch (DateTimeParseException e) {
			return null;
		}
	}

	@Override
	public int hashCode() {
		return Objects.hash(telbetixClass, codice);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TelbetixObject)) {
			return false;
		}
		TelbetixObject other = (TelbetixObject) obj;
		return Objects.equals(telbetixClass, other.telbetixClass) && codice.equals(other.codice);
	}

	@Override
	public String toString() {
		return getCanonicalForm();
	}
}
