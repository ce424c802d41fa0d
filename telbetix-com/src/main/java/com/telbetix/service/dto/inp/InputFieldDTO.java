/*
 * Serializable bean, marked @XmlRootElement for JAXB, holding an input field's name, its old
 * value, a TelbetixObjectDTO and a TelbeTixMessageDTO, all set and read through plain getters and
 * setters.
 */
package com.telbetix.service.dto.inp;

import com.telbetix.service.dto.TelbeTixMessageDTO;
import com.telbetix.service.dto.TelbetixObjectDTO;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class InputFieldDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String oldValue;
	private TelbetixObjectDTO telbetixObject;
	private TelbeTixMessageDTO message;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOldValue() {
		return oldValue;
	}

	public void setOldValue(String oldValue) {
		this.oldValue = oldValue;
	}

	public TelbetixObjectDTO getTelbetixObject() {
		return telbetixObject;
	}

	public void setTelbetixObject(TelbetixObjectDTO telbetixObject) {
		this.telbetixObject = telbetixObject;
	}

	public TelbeTixMessageDTO getMessage() {
		return message;
	}

	public void setMessage(TelbeTixMessageDTO message) {
		this.message = message;
	}

	@Override
	public String toString() {
		// The nested DTOs are printed through their own toString, and unset fields print as null.
		return "InputFieldDTO [name=" + name + ", oldValue=" + oldValue + ", telbetixObject=" + telbetixObject + ", message=" + message + "]";
	}
}
