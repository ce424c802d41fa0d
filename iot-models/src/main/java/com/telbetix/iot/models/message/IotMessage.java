/*
 * Carries one message between microservices: sender and routingKey for addressing, a type and
 * correlationId that pair a response with its request, timing fields, text and a typed
 * PayloadObject. Its no-argument constructor and setters let Gson build it from JSON, as the HTTP
 * handlers do.
 */
package com.telbetix.iot.models.message;

/**
 * Messaggio scambiato tra i microservizi attraverso il gateway
 */
public class IotMessage {

	private String from;
	private String routingKey;
	private MessageType messageType;
	private String correlationId;
	private Long timestamp;
	private Long TTL;
	private String message;
	private PayloadObject payload;
	/**
	 * Gson uses the no-argument constructor, so a parsed message without this field keeps the
	 * value true.
	 */
	private boolean mandatory = true;

	public IotMessage() {
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getRoutingKey() {
		return routingKey;
	}

	public void setRoutingKey(String routingKey) {
		this.routingKey = routingKey;
	}

	public MessageType getMessageType() {
		return messageType;
	}

	public void setMessageType(MessageType messageType) {
		this.messageType = messageType;
	}

	public String getCorrelationId() {
		return correlationId;
	}

	public void setCorrelationId(String correlationId) {
		this.correlationId = correlationId;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	public Long getTTL() {
		return TTL;
	}

	public void setTTL(Long TTL) {
		this.TTL = TTL;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public PayloadObject getPayload() {
		return payload;
	}

	public void setPayload(PayloadObject payload) {
		this.payload = payload;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	@Override
	public String toString() {
		// timestamp, TTL, message and mandatory are left out of the text.
		return "IotMessage [from=" + from + ", routingKey=" + routingKey + ", messageType=" + messageType
				+ ", correlationId=" + correlationId + ", payload=" + payload + "]";
	}
}
