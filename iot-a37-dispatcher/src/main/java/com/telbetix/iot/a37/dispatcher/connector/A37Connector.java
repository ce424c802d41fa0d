/*
 * Runs one function string against the backend and returns its XML result as text.
 */
package com.telbetix.iot.a37.dispatcher.connector;

public interface A37Connector {
	
	String invoke(String fun);

}
