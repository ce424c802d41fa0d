package com.telbetix.iot.models.message;

/**
 * Contenuto di un IotMessage: tipo (TXT, FUN, MAP, EVT, PNG, LOG, MSG) e valore testuale
 */
public class PayloadObject {

	private PayloadType type;
	private String value;

	public PayloadObject() {
	}

	public PayloadObject(PayloadType type, String value) {
		this.type = type;
		this.value = value;
	}

	public PayloadType getType() {
		return type;
	}

	public void setType(PayloadType type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		// Prints as "TYPE:value", for example "EVT:{...}". A null type or value prints as "null".
		return type + ":" + value;
	}
}
