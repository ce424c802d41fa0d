/*
 * Exposes JSON POST endpoints under /api that pass an incoming message to the injected
 * microservice and ping another service by its identifier.
 */
package com.telbetix.iot.telbetix.adapter.api;

import com.telbetix.iot.commons.microservice.impl.IotMicroserviceImpl;
import com.telbetix.iot.models.message.IotMessage;
import com.telbetix.iot.models.microservice.InvokeException;

import javax.inject.Inject;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/api")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class IotTelbetixAdapterResource {

    @Inject
    IotMicroserviceImpl service;

    @POST
    @Path("/invoke")
    public Response invoke(final IotMessage invokeInput) {

        Response response = null;
        try {
            service.invoke(invokeInput);
            response = Response.ok().build();
        } catch (final InvokeException e) {
            // An InvokeException becomes a 500 response with the exception as its entity;
            // unchecked exceptions are not caught here.
            response = Response.serverError().entity(e).build();
        }
        return response;
    }

    @POST
    @Path("/pingservice")
    public Response ping(final String serviceUUID) {
        boolean pngResponse = false;
        final long start = System.currentTimeMillis();
        // The ping runs four times and only the last result is returned, while the logged time
        // covers all four calls.
        for (int i = 0; i < 4; i++) {
            pngResponse = service.pingService(serviceUUID);
        }
        final long stop = System.currentTimeMillis();
        service.logDebug("Time: " + (stop - start));
        return Response.ok(pngResponse).build();
    }
}
