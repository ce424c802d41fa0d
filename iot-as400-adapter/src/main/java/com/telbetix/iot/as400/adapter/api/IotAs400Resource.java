/*
 * Exposes three POST endpoints under /api. The first passes an IotMessage to the adapter service's
 * invoke and turns an InvokeException into a server error that carries the exception. The second
 * pings a service four times and logs the elapsed milliseconds. The third sends a raw function
 * string straight to the AS400 connector and returns its text.
 */
package com.telbetix.iot.as400.adapter.api;

import com.telbetix.iot.as400.adapter.connector.AS400Connector;
import com.telbetix.iot.as400.adapter.service.IotAs400AdapterService;
import com.telbetix.iot.models.message.IotMessage;
import com.telbetix.iot.models.microservice.InvokeException;

import javax.inject.Inject;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Response;

@Path("/api")
public class IotAs400Resource {

	@Inject
	AS400Connector as400;

	@Inject
	IotAs400AdapterService service;

	@Path("/invoke")
	@POST
	public Response invoke(IotMessage invokeInput) {

		Response response = null;
		try {

			service.invoke(invokeInput);
			response = Response.ok().build();

		} catch (InvokeException e) {
			response = Response.serverError().entity(e).build();
		}

		return response;

	}

	@Path("/pingservice")
	@POST
	public Response ping(String serviceUUID) {
		boolean pingResponse = false;

		long start = System.currentTimeMillis();

		// Each pass overwrites pingResponse, so only the fourth result is returned, while the
		// timing covers all four calls.
		for (int i = 0; i < 4; i++) {
			pingResponse = service.pingService(serviceUUID);
		}

		long stop = System.currentTimeMillis();
		service.logDebug("Time: " + (stop - start));

		return Response.ok(pingResponse).build();

	}

	@Path("/fun")
	@POST
	public String funExecutor(String inputFun) {

		service.logDebug("Execute fun " + inputFun);
		
		// The connector logs and swallows its own errors, so a failed call comes back here as an
		// empty string rather than an exception.
		String xml = as400.invoke(inputFun);

		return xml;
	}

}
