package it.zenviro.transformer.smeupobj;

import java.io.Serializable;
import java.util.Objects;

/**
 * Oggetto: classe (Tipo e Parametro), Codice e Testo. Forma canonica "Tipo;Parametro;Codice"
 */
public class TelbetixObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private TelbetixClass telbetixClass = new TelbetixClass();
	private String codice = "";
	private String testo = "";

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
