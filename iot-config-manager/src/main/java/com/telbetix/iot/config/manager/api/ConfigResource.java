/*
 * Exposes the configuration service over JAX-RS under /api: one POST passes a message to
 * ConfigService, and two GETs return configurations as JSON. Gson builds that JSON from what
 * ConfigManager returns.
 */
package com.telbetix.iot.config.manager.api;

import com.google.gson.Gson;
import com.telbetix.iot.config.manager.service.ConfigManager;
import com.telbetix.iot.config.manager.service.ConfigService;
import com.telbetix.iot.models.config.IotMicroserviceConfig;
import com.telbetix.iot.models.message.IotMessage;
import com.telbetix.iot.models.microservice.InvokeException;

import java.util.List;

import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Response;

@Path("/api")
public class ConfigResource {

	@Inject
	ConfigManager configManager;

	@Inject
	ConfigService service;

	@Path("/invoke")
	@POST
	public Response invoke(IotMessage invokeInput) {
		Response response = null;
		try {
			service.invoke(invokeInput);
			response = Response.ok().build();
		} catch (InvokeException e) {
			// Any InvokeException becomes an HTTP 500 with the exception itself as the entity;
			// success returns 200 with no body.
			response = Response.serverError().entity(e).build();
		}
		return response;
	}

	@Path("/configs/{id}")
	@GET
	public String getConfig(@PathParam("id") String id) {
		// Passing false lets a stored YAML configuration answer first; the backend is queried only
		// when none is found.
		IotMicroserviceConfig config = configManager.getConfig(id, false);
		Gson gson = new Gson();
		return gson.toJson(config);
	}

	@Path("/configs")
	@GET
	public String getConfigs() {
		List<IotMicroserviceConfig> configs = configManager.getConfigsList();
		Gson gson = new Gson();
		return gson.toJson(configs);
	}
	
}
