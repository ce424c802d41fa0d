/*
 * Serializable DTO with three string properties, tipo, parametro and codice, exposed as bean
 * getters and setters and marked @XmlRootElement so JAXB can bind it as a root element.
 */
package com.telbetix.service.dto;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class TelbetixObjectDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String tipo;
	private String parametro;
	private String codice;

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public String getParametro() {
		return parametro;
	}

	public void setParametro(String parametro) {
		this.parametro = parametro;
	}

	public String getCodice() {
		return codice;
	}

	public void setCodice(String codice) {
		this.codice = codice;
	}

	@Override
	public String toString() {
		// Unset fields print as null.
		return "TelbetixObjectDTO [tipo=" + tipo + ", parametro=" + parametro + ", codice=" + codice + "]";
	}
}
