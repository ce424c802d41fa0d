/*
 * Serializable settings for a host connection: server, user, password, environment, CCSID, logger
 * and pool sizes.
 */
package com.telbetix.as400.telbetix.connector;

import java.io.Serializable;

public interface Configuration extends Serializable {

	String getEnvironment();

	String getPassword();

	String getServerName();

	String getUserName();

	Logger getLogger();
	Integer getCCSID();
	
	Integer getMinIdle();
	Integer getMaxIdle();
	Integer getMaxTotal();

}
