/*
 * Posts an IotMessage as JSON to a microservice's HTTP endpoint and reports success as a boolean.
 * invokeMicroservice targets the invoke path and destroyMicroservice the destroy path, both
 * through one JAX-RS client held per instance. Success means exactly status 200, and the response
 * is closed in either case.
 */
package com.telbetix.iot.gateway.messageDispatcher;

import com.telbetix.iot.models.log.LogService;
import com.telbetix.iot.models.message.IotMessage;
import com.telbetix.iot.models.message.PayloadType;
import com.telbetix.iot.models.microservice.IotMicroserviceDef;

import javax.inject.Inject;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

/**
 * @todo Send messages in try/catch
 * @todo HTTPS
 */
public class MessageHttpDispatcher{

	/**
	 * Created once and shared by both methods; consumer tasks call it from pool threads.
	 */
	private Client client=ClientBuilder.newClient();
	
	@Inject
	protected LogService logService;
	
	
	public boolean invokeMicroservice(IotMicroserviceDef destination, IotMessage iotMessage){
		boolean result=false;
		String url=destination.getUrl()+"/api/invoke";
		// LOG payloads are not logged here, so log traffic produces no extra log entries.
		if (!iotMessage.getPayload().getType().equals(PayloadType.LOG)) logService.logInfo(destination.getUuid(), "Invoke url: "+url+" with message From: "+iotMessage.getFrom()+" Routing: "+iotMessage.getRoutingKey());
		WebTarget myResource = client.target(url);
		Response response=myResource.request(MediaType.APPLICATION_JSON).post(Entity.json(iotMessage));
	    try {
	        // Only 200 counts: a 201 or 204 returns false, and the consumer task then requeues the
	        // delivery.
	        if (Status.OK.getStatusCode()==response.getStatus()){
	        	result=true;
	        }
	    } finally {
	        response.close();
	    }		
		return result;
	}
	
	
	public boolean destroyMicroservice(IotMicroserviceDef destination, IotMessage iotMessage){
		boolean result=false;
		// A null destination returns false before any request is made; invokeMicroservice has no
		// such check.
		if (destination==null){
			return false;
		}
		String url=destination.getUrl()+"/api/destroy";
		if (!iotMessage.getPayload().getType().equals(PayloadType.LOG)) logService.logInfo(destination.getUuid(), "Invoke "+url+" with message From: "+iotMessage.getFrom()+" Routing: "+iotMessage.getRoutingKey());
		WebTarget myResource = client.target(url);
		Response response=myResource.request(MediaType.APPLICATION_JSON).post(Entity.json(iotMessage));
	    try {
	        if (Status.OK.getStatusCode()==response.getStatus()){
	        	result=true;
	        }
	    } finally {
	        response.close();
	    }		
		return result;
	}	
}
