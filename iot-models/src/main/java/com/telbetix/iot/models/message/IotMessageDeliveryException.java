/*
 * A checked exception that carries the IotMessage that could not be delivered, so whoever catches
 * it can read that message back.
 */
package com.telbetix.iot.models.message;

public class IotMessageDeliveryException extends Exception {

	private static final long serialVersionUID = 1L;
	
	private IotMessage undeliverableMessage = null;
	
	public IotMessageDeliveryException(IotMessage undeliverableMessage) {
		// Uses "Undeliverable message" as the detail text when the caller gives none.
		this("Undeliverable message", undeliverableMessage);
	}
	
	public IotMessageDeliveryException(String message, IotMessage undeliverableMessage) {
		super(message);
		this.undeliverableMessage = undeliverableMessage;
	}

	public IotMessage getUndeliverableMessage() {
		return undeliverableMessage;
	}

	/**
	 * The carried message can be replaced after construction; any value, including null, is stored
	 * as given.
	 */
	public void setUndeliverableMessage(IotMessage undeliverableMessage) {
		this.undeliverableMessage = undeliverableMessage;
	}
	
}
