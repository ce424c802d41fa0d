/*
 * Supplies the connector library's Configuration by reading values from the adapter service's
 * microservice definition under iotMicroservice keys. Pool sizes and the CCSID are parsed to
 * integers, while names and credentials are returned as strings. The service is captured from
 * As400ConfigHelper when an instance is built, so the helper must already hold it.
 */
package com.telbetix.iot.as400.adapter.conf;

import com.telbetix.as400.telbetix.connector.Configuration;
import com.telbetix.as400.telbetix.connector.Logger;
import com.telbetix.iot.as400.adapter.service.IotAs400AdapterService;

import javax.ejb.Singleton;

@Singleton
public class As400ConfigurationImpl implements Configuration {

	private static final long serialVersionUID = 1L;

	/**
	 * The field is static, so every instance shares the service captured by the most recent
	 * constructor call.
	 */
	private static IotAs400AdapterService service;

	public As400ConfigurationImpl() {
		service = As400ConfigHelper.getService();
	}

	@Override
	public Integer getCCSID() {
		// A value of "37" gives 37. A missing key makes parseInt receive null and throw
		// NumberFormatException, and a non-String value fails the cast with ClassCastException.
		return Integer
				.parseInt((String) service.getMicroserviceDefinition().getOtherValues().get("iotMicroservice.ccsid"));
	}

	@Override
	public String getEnvironment() {
		return (String) service.getMicroserviceDefinition().getOtherValues().get("iotMicroservice.env");
	}

	@Override
	public Logger getLogger() {
		// No logger is supplied, so the library receives null.
		return null;
	}

	@Override
	public Integer getMaxIdle() {
		// This parses the same way as getCCSID, so the same failures occur when the maxidle key is
		// absent or not numeric.
		return Integer
				.parseInt((String) service.getMicroserviceDefinition().getOtherValues().get("iotMicroservice.maxidle"));
	}

	@Override
	public Integer getMaxTotal() {
		return Integer
				.parseInt((String) service.getMicroserviceDefinition().getOtherValues().get("iotMicroservice.maxtotal"));
	}

	@Override
	public Integer getMinIdle() {
		return Integer
				.parseInt((String) service.getMicroserviceDefinition().getOtherValues().get("iotMicroservice.minidle"));
	}

	@Override
	public String getPassword() {
		return (String) service.getMicroserviceDefinition().getOtherValues().get("iotMicroservice.pwd");
	}

	@Override
	public String getServerName() {
		return (String) service.getMicroserviceDefinition().getOtherValues().get("iotMicroservice.system");
	}

	@Override
	public String getUserName() {
		return (String) service.getMicroserviceDefinition().getOtherValues().get("iotMicroservice.user");
	}
}
