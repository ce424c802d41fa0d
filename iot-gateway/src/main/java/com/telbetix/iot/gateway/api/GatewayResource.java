/*
 * Exposes the gateway's JSON REST endpoints under the api path and hands each call to one injected
 * collaborator. GatewayService handles invocation, logging, statistics, time and queue inspection.
 * MicroserviceManager handles registration and config lookup. QueueManager handles message writes
 * and queue purge or delete. Failures become HTTP 500 responses, most of them carrying only the
 * exception message built by buildErrorResponse.
 */
package com.telbetix.iot.gateway.api;

import com.telbetix.iot.commons.queue.HttpQueueInterface;
import com.telbetix.iot.commons.queue.QueueManager;
import com.telbetix.iot.gateway.manager.MicroserviceManager;
import com.telbetix.iot.gateway.service.GatewayService;
import com.telbetix.iot.models.message.IotMessage;
import com.telbetix.iot.models.message.IotMessageDeliveryException;
import com.telbetix.iot.models.message.PayloadType;
import com.telbetix.iot.models.microservice.InvokeException;
import com.telbetix.iot.models.microservice.IotMicroserviceDef;
import com.telbetix.iot.models.rabbitmq.RabbitMQJsonQueue;

import java.io.IOException;
import java.sql.Timestamp;

import javax.inject.Inject;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("api")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class GatewayResource {

	@Inject
	QueueManager queueManager;

	@Inject
	HttpQueueInterface httpQueue;

	@Inject
	MicroserviceManager microservicesManager;

	@Inject
	GatewayService service;

	@POST
	@Path("/invoke")
	public Response invoke(IotMessage invokeInput) {
		// Success gives 200 with no body. An InvokeException gives 500 with the exception object
		// itself as entity rather than its message, and any other exception propagates.
		Response response = null;
		try {
			service.invoke(invokeInput);
			response = Response.ok().build();
		} catch (InvokeException e) {
			response = Response.serverError().entity(e).build();
		}
		return response;
	}

	@POST
	@Path("/registerservice/")
	public Response register(IotMicroserviceDef microservice) {
		// The UUID is logged before registration, so a request that fails still leaves a log line.
		service.logInfo("Gateway receive service registration request from " + microservice.getUuid());

		Response response = null;
		try {
			// Any exception is logged and mapped to a 500 with its message. response stays null
			// only on success, and the null check below turns that into 200.
			microservicesManager.registerMicroservice(microservice);
		} catch (Exception e) {
			service.logError(e);
			response = buildErrorResponse(e);
		}
		if (response == null) {
			response = Response.ok().build();
		}
		return response;
	}

	@POST
	@Path("/unregisterservice/")
	public Response unregister(IotMicroserviceDef microservice) {
		Response response = null;
		service.logInfo("Gateway receive service unregistration request from " + microservice.getUuid());
		try {
			// An unknown UUID is not an error here: removeMicroservice returns null without
			// throwing, so the caller still gets 200.
			microservicesManager.removeMicroservice(microservice.getUuid());
		} catch (Exception e) {
			service.logError(e);
			response = buildErrorResponse(e);
		}
		if (response == null) {
			response = Response.ok().build();
		}
		return response;
	}

	@POST
	@Path("/sendmessage/")
	public Response sendMessage(IotMessage iotMessage) {
		Response response = null;
		// A null body skips all work and still answers 200.
		if (iotMessage != null) {
			try {
				// Event payloads are counted as incoming, and the queue count is set, before the
				// write. A failed write therefore leaves the event counted both as incoming and,
				// in the catch, as an error.
				if (iotMessage.getPayload().getType().equals(PayloadType.EVT)) {
					service.addIncomingEvent();
					service.setQueueCount();
				}
				queueManager.writeMessage(iotMessage);
			} catch (IOException | IotMessageDeliveryException e) {
				if (iotMessage.getPayload().getType().equals(PayloadType.EVT)) {
					service.addErrorEvent();
				}
				service.logError(e);
				response = buildErrorResponse(e);
			}
		}
		if (response == null) {
			response = Response.ok().build();
		}
		return response;
	}

	@GET
	@Path("/providername")
	public String getname() {
		return service.getProviderName();
	}

	@GET
	@Path("/clearstatistics")
	public void clearStatistics() {
		// A void resource method is answered with 204 No Content.
		service.clearStatisticsMap();
	}

	@GET
	@Path("/newtime")
	public Timestamp getNewTime() {
		return service.getNewTime();
	}

	@GET
	@Path("/time")
	public Timestamp getTime() {
		return service.getTime();
	}

	/**
	 * Used by the endpoints to send a 500 whose body is only the exception message.
	 */
	private Response buildErrorResponse(Exception e) {
		return Response.serverError().entity(e.getMessage()).build();
	}

	@GET
	@Path("/queueslist")
	public String queuesList() {
		return service.queuesList();
	}

	@GET
	@Path("/queueinfo/{id}")
	public RabbitMQJsonQueue queueInfo(@PathParam("id") String id) {
		return service.queueInfo(id);
	}

	@GET
	@Path("/queuepurge/{id}")
	public void queuePurge(@PathParam("id") String id) {
		// Being void, this endpoint and queueDelete report an IOException by throwing a
		// WebApplicationException that carries the 500 response, and JAX-RS sends that response.
		try {
			queueManager.purgeQueue(id);
		} catch (IOException e) {
			service.logError(e);
			throw new WebApplicationException(buildErrorResponse(e));
		}
	}

	@GET
	@Path("/queuedelete/{id}")
	public void queueDelete(@PathParam("id") String id) {
		try {
			queueManager.removeQueue(id);
		} catch (IOException e) {
			service.logError(e);
			throw new WebApplicationException(buildErrorResponse(e));
		}
	}

	@GET
	@Path("/getConfig/{id}")
	public IotMicroserviceDef getConfig(@PathParam("id") String id) {
		// An unregistered id yields null, which JAX-RS answers with 204 No Content rather than
		// 404.
		return microservicesManager.getMicroservice(id);
	}
}
