/*
 * Contract for running a function string and returning the result as XML text.
 */
package com.telbetix.iot.as400.adapter.connector;

public interface AS400Connector {

	String invoke(String fun);

}
