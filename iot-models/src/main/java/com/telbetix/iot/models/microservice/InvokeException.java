package com.telbetix.iot.models.microservice;

/**
 * Eccezione lanciata in ricezione di una chiamata / evento
 */
public class InvokeException extends Exception {

	/**
	 * No message or cause constructor exists; only the type signals the failure.
	 */
	private static final long serialVersionUID = 1L;
}
