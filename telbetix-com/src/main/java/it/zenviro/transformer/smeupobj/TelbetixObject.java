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
 * <p>
 * Classi di valore: NR numero (Parametro "P": solo positivi), D8 data (Parametro *YYMD, *DMYY, *YMD, *DMY),
 * TM ora (Parametro *HMS, *HM), J1 testi e file (J1PATHFILE, J1PATHDIR file; J1PWD password), J4 grafica
 * (J4ICO icona, J4IMG immagine, J4BTN bottone, J4COL colore, J4PGB barra di avanzamento), V2 valori fissi,
 * JL lista di oggetti (Parametro = Tipo e Parametro degli elementi). Le altre classi sono oggetti.
 */
public class TelbetixObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private TelbetixClass telbetixClass = new TelbetixClass();
	private String codice = "";
	private String testo = "";
	private String exec;
	private String i;

	public TelbetixObject() {
	}

	/**
	 * @param canonicalForm "Tipo;Parametro;Codice" (il codice puo' contenere ';')
	 */
	public TelbetixObject(String canonicalForm) {
		// The limit of 3 keeps later semicolons in the code: "XX;YY;A;B" has code "A;B". Missing
		// parts become empty strings, and null input gives an empty type.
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
		// telbetixClass can be set to null, in which case type and parameter read as empty.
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

	public String getExec() {
		return exec;
	}

	public void setExec(String exec) {
		this.exec = exec;
	}

	/** Icona dell'oggetto */
	public String getI() {
		return i;
	}

	public void setI(String i) {
		this.i = i;
	}

	private boolean is(String tipo, String... parametri) {
		// The type must match exactly after trimming, while parameters are compared ignoring case.
		// Giving no parameters means any parameter matches.
		if (!tipo.equals(getTipo().trim())) {
			return false;
		}
		for (String parametro : parametri) {
			if (parametro.equalsIgnoreCase(getParametro().trim())) {
				return true;
			}
		}
		return parametri.length == 0;
	}

	public boolean isNumber() {
		return is("NR");
	}

	public boolean isPositiveNumber() {
		return is("NR", "P");
	}

	public boolean isDate() {
		return is("D8");
	}

	public boolean isTime() {
		return is("TM");
	}

	public boolean isFile() {
		return is("J1", "PATHFILE", "PATHDIR");
	}

	public boolean isPassword() {
		return is("J1", "PWD");
	}

	public boolean isImage() {
		return is("J4", "IMG");
	}

	public boolean isButton() {
		return is("J4", "BTN");
	}

	public boolean isColor() {
		return is("J4", "COL");
	}

	public boolean isProgressBar() {
		return is("J4", "PGB");
	}

	public boolean isJLTelbetixObject() {
		return is("JL");
	}

	/** Oggetto di una classe (non un valore: numero, data, ora, testo, grafica, valori fissi, lista) */
	public boolean isObject() {
		String tipo = getTipo().trim();
		// The J and V prefixes exclude every J1, J4, JL and V2 class. Empty and "**" types are not
		// objects either.
		return !tipo.isEmpty() && !"**".equals(tipo) && !isNumber() && !isDate() && !isTime()
				&& !tipo.startsWith("J") && !tipo.startsWith("V");
	}

	/** Solo gli oggetti hanno una descrizione da decodificare */
	public boolean canBeDecoded() {
		return isObject();
	}

	public BigDecimal asNumber() {
		// An empty code reads as zero. Any other non-numeric code throws NumberFormatException.
		return codice.trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(codice.trim());
	}

	public BigDecimal asNumberOrNullIfEmptyCode() {
		// This separates an empty code, which gives null, from a code of zero.
		return codice.trim().isEmpty() ? null : asNumber();
	}

	public void setCodiceFromNumber(BigDecimal number) {
		setCodice(number == null ? "" : number.toPlainString());
	}

	/** Data dal codice secondo il Parametro (default *YYMD); null se vuota, a zero o non valida */
	public Date asDate() {
		String c = codice.trim();
		// All-zero codes such as 00000000 mean no date, not an error.
		if (c.isEmpty() || c.matches("0+")) {
			return null;
		}
		String pattern;
		// *YYMD and any unknown or empty parameter use yyyyMMdd. For two-digit years,
		// SimpleDateFormat picks the century relative to the current date.
		switch (getParametro().trim().toUpperCase()) {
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
			pattern = "yyyyMMdd";
		}
		try {
			// A new formatter is made on each call, since a SimpleDateFormat must not be shared
			// across threads.
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			// Strict parsing rejects impossible dates, such as a 31st of February, instead of
			// rolling them over.
			sdf.setLenient(false);
			return sdf.parse(c);
		} catch (ParseException e) {
			return null;
		}
	}

	/** Formato dell'ora secondo il Parametro: *HM "HHmm", altrimenti "HHmmss" */
	public String getTimePattern() {
		return "*HM".equalsIgnoreCase(getParametro().trim()) ? "HHmm" : "HHmmss";
	}

	/** Ora dal codice; null se vuota o non valida */
	public LocalTime asLocalTime() {
		String c = codice.trim();
		if (c.isEmpty()) {
			return null;
		}
		try {
			// The code must match the pattern's digit count. For example, 0930 parses with *HM,
			// but without it the same code gives null.
			return LocalTime.parse(c, DateTimeFormatter.ofPattern(getTimePattern()));
		} catch (DateTimeParseException e) {
			return null;
		}
	}

	public String getCanonicalForm() {
		// The getters are used so that a null class gives ";;" followed by the code.
		return getTipo() + ";" + getParametro() + ";" + codice;
	}

	@Override
	public int hashCode() {
		// The class hash already trims its fields. The code is hashed as it is, consistent with
		// equals.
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
		// The code is compared untrimmed and case-sensitively, unlike type and parameter.
		return Objects.equals(telbetixClass, other.telbetixClass) && codice.equals(other.codice);
	}

	@Override
	public String toString() {
		return getCanonicalForm();
	}
}
