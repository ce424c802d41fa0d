/*
 * Exposes the A37 wrapper through JSON REST endpoints. One endpoint fires a simulated event, one
 * forwards an invoke message, and one pushes a posted event straight into the wrapper's event
 * path.
 */
package com.telbetix.iot.service.a37.api;

import Telbetix.smeui.iotspi.interaction.interfaces.SPIIoTEventInterface;

import com.telbetix.iot.models.message.IotMessage;
import com.telbetix.iot.models.microservice.InvokeException;
import com.telbetix.iot.service.a37.plugin.A37PluginWrapper;

import javax.inject.Inject;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/api")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class ServiceA37Resource {
	
	@Inject
	A37PluginWrapper pluginWrapper;
	
	@GET
	@Path("/simulatefire")
	public Response fireEvent() {
		pluginWrapper.simulateFire();
		return Response.ok().build();
	}	

	@POST
	@Path("/invoke")
	public Response invoke(IotMessage invokeInput) {
		Response response = null;
		try {
			pluginWrapper.invoke(invokeInput);
			response = Response.ok().build();
		} catch (InvokeException e) {
			// An InvokeException becomes a 500 response with the exception itself as the entity.
			// On success only the status is returned, never a body.
			response = Response.serverError().entity(e).build();
		}		
		return response;
	}	
	
	@POST
	@Path("/sendevt")
	public Response sendevt(SPIIoTEventInterface event) {
		// The posted event follows the same path as events fired by the plugin, so it is sent or
		// queued like them.
		pluginWrapper.fieldEventPerformed(event);
		return Response.ok().build();
	}
	
}
