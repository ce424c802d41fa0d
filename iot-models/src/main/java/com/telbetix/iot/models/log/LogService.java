/*
 * Declares a logging contract in which info, debug, warning and error each take their source
 * either as a String or as an IotMicroserviceDef, while sysOut takes only a String source.
 */
package com.telbetix.iot.models.log;

import com.telbetix.iot.models.microservice.IotMicroserviceDef;

public interface LogService {

	public void sysOut(String from, String message);

	public void logInfo(String from, String message);
	
	public void logInfo(IotMicroserviceDef iotService, String message);

	public void logDebug(String from, String message);

	public void logDebug(IotMicroserviceDef iotService, String message);

	public void logWarning(String from, String message);
	
	public void logWarning(IotMicroserviceDef iotService, String message);

	public void logError(String from, String message);

	public void logError(IotMicroserviceDef iotService, String message);

	/**
	 * Error overloads can also pass a Throwable in place of text.
	 */
	public void logError(String from, Throwable excp);

	public void logError(IotMicroserviceDef iotService, Throwable excp);

}
