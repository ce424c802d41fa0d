/*
 * Exposes REST endpoints under /api that hand IoT messages to one of two injected microservices,
 * run raw function strings through the connector, and read the event service's static counters.
 * invoke routes by payload type: EVT messages go to the event service and every other type to the
 * main service, each only when that service's definition reports ready, otherwise 503.
 */
package com.telbetix.iot.a37.dispatcher.api;

import com.telbetix.iot.a37.dispatcher.connector.A37Connector;
import com.telbetix.iot.a37.dispatcher.service.IotA37DispatcherEventService;
import com.telbetix.iot.a37.dispatcher.service.IotA37DispatcherService;
import com.telbetix.iot.models.message.IotMessage;
import com.telbetix.iot.models.message.PayloadType;
import com.telbetix.iot.models.microservice.InvokeException;

import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Response;

@Path("/api")
public class IotA37Resource {
	
	@Inject 
	A37Connector as400;
	
	@Inject
	IotA37DispatcherService service;
	
	@Inject
	IotA37DispatcherEventService evtService;
	
	@Path("/invoke")
	@POST
	public Response invoke(IotMessage invokeInput) {
		Response response = null;
		try {			
			if (invokeInput.getPayload().getType() == PayloadType.EVT) {
				if (evtService.getMicroserviceDefinition().isReady()) {					
					evtService.invoke(invokeInput);
					response = Response.ok().build();
				} else {
					response = Response.status(Response.Status.SERVICE_UNAVAILABLE).build();					
				}
			} else {
				if (service.getMicroserviceDefinition().isReady()) {					
					service.invoke(invokeInput);
					response = Response.ok().build();
				} else {
					response = Response.status(Response.Status.SERVICE_UNAVAILABLE).build();					
				}
			}
		} catch (InvokeException e) {
			// An InvokeException from either service becomes a 500 whose entity is the exception
			// itself.
			response = Response.serverError().entity(e).build(); 
		}

		return response;
	} 
	
	@Path("/pingservice")
	@POST
	public Response ping(String serviceUUID) {
	
		boolean pngResponse = false;
		
		long start = System.currentTimeMillis();
		
		// The ping runs four times and only the last result is returned; the logged time covers
		// all four calls.
		for (int i=0; i<4; i++){
			pngResponse = service.pingService(serviceUUID);
		}
		
		long stop = System.currentTimeMillis();
		
		service.logDebug("Time: " + (stop-start));
		
		return Response.ok(pngResponse).build();
	}
		
	@Path("/fun")
	@POST
	public String funExecutor(String inputFun) {
		service.logDebug("Execute fun " + inputFun);
		// The string goes to the connector unchanged, and a failed call comes back as an empty
		// string with a 200 status.
		return as400.invoke(inputFun);
	}
	
	@Path("/getcounter/{clear}")
	@GET
	public long getCounter(@PathParam("clear") String clear) {
		
		// The count is read before the optional clear, so a call with clear "1" returns the total
		// so far and restarts it from zero; any other path value leaves it untouched.
		long consumed = evtService.getConsumed();
		if( clear.equals("1") ) {
			evtService.clearConsumed();
		}
		return consumed;
	}
	
	@Path("/getcounteras/{clear}")
	@GET
	public long getCounterAS(@PathParam("clear") String clear) {
		
		long as400Time = evtService.getAs400Time();
		if( clear.equals("1") ) {
			evtService.clearAs400Time();
		}
		return as400Time;
	}

}
