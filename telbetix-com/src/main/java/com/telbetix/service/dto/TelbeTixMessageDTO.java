/*
 * Serializable message bean that JAXB can marshal as a root element through its getter and setter
 * pairs; TelbeTixMessage2DTOConverter fills it from a TelbeTixMessage and reads it back. Gravity
 * and mode reuse the nested types of TelbeTixMessage, so no mapping is needed for them.
 */
package com.telbetix.service.dto;

import it.zenviro.loocup.connector.reader.TelbeTixMessage;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class TelbeTixMessageDTO implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Left null when the source message had no object; both converter directions skip it then.
	 */
	private TelbetixObjectDTO telbetixObject;
    private String message;
    private String fullMessage;
    private TelbeTixMessage.Gravity gravity;
    private TelbeTixMessage.Mode mode;
    
    public TelbetixObjectDTO getTelbetixObject() {
		return telbetixObject;
	}
    public void setTelbetixObject(TelbetixObjectDTO telbetixObject) {
		this.telbetixObject = telbetixObject;
	}
	public String getMessage() {
        return message;
    }
	public void setMessage(String message) {
        this.message = message;
    }
	public String getFullMessage() {
        return fullMessage;
    }
	public void setFullMessage(String fullMessage) {
        this.fullMessage = fullMessage;
    }
	public TelbeTixMessage.Gravity getGravity() {
        return gravity;
    }
	public void setGravity(TelbeTixMessage.Gravity gravity) {
        this.gravity = gravity;
    }
	public TelbeTixMessage.Mode getMode() {
        return mode;
    }
	public void setMode(TelbeTixMessage.Mode mode) {
        this.mode = mode;
    }
	
	@Override
	public String toString() {
		// Relies on TelbetixObjectDTO.toString for the nested object.
		return "TelbeTixMessageDTO [message=" + getMessage() + ", fullMessage=" + getFullMessage() + ", telbetixObject=" + getTelbetixObject() + ", gravity="
				+ getGravity() + ", mode=" + getMode() + "]";
	}
}
