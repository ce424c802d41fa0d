/*
 * Holds a class key of type and parameter, whose setters turn null into an empty string so neither
 * field is ever null. The canonical form joins the raw values with a semicolon, while equals
 * compares trimmed values, so "NR " and "NR" are equal even though their canonical forms differ.
 */
package it.zenviro.transformer.smeupobj;

import java.io.Serializable;
import java.util.Objects;

/**
 * Classe di un oggetto: Tipo (2 caratteri) e Parametro. Forma canonica "Tipo;Parametro"
 */
public class TelbetixClass implements Serializable {

	private static final long serialVersionUID = 1L;

	private String tipo = "";
	private String parametro = "";

	public TelbetixClass() {
	}

	public TelbetixClass(String tipo, String parametro) {
		setTipo(tipo);
		setParametro(parametro);
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo == null ? "" : tipo;
	}

	public String getParametro() {
		return parametro;
	}

	public void setParametro(String parametro) {
		this.parametro = parametro == null ? "" : parametro;
	}

	public String getCanonicalForm() {
		return tipo + ";" + parametro;
	}

	@Override
	public int hashCode() {
		// Hashes the trimmed values so that hashCode agrees with equals.
		return Objects.hash(tipo.trim(), parametro.trim());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TelbetixClass)) {
			return false;
		}
		TelbetixClass other = (TelbetixClass) obj;
		return tipo.trim().equals(other.tipo.trim()) && parametro.trim().equals(other.parametro.trim());
	}

	@Override
	public String toString() {
		return getCanonicalForm();
	}
}
