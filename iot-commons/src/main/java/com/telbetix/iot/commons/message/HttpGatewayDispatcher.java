/*
 * Sends microservice registration, unregistration and general messages to the gateway as JSON
 * POSTs, all through one JAX-RS client created in the constructor and shared within the
 * application scope. Each WebTarget is built from the injected URL config on first use, because
 * field injection has not happened yet when the constructor runs. Registration reports a non-200
 * status as false, whereas unregistration and sendMessage throw IOException, so their only normal
 * return is true. Every response is closed in a finally block once its status is read.
 */
package com.telbetix.iot.commons.message;

import com.telbetix.iot.commons.propertiesUtils.UrlPropertiesConfig;
import com.telbetix.iot.models.message.IotMessage;
import com.telbetix.iot.models.microservice.IotMicroserviceDef;
import com.telbetix.iot.models.microservice.IotMicroserviceOutputInterface;

import java.io.IOException;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

@ApplicationScoped
public class HttpGatewayDispatcher implements IotMicroserviceOutputInterface {
	
	
	@Inject 
	private  UrlPropertiesConfig	urlPropertiesConfig;
	
	/**
	 * Created once and reused by all three targets below.
	 */
	private Client  client;
	/**
	 * Each target stays null until the first call of its method, then is reused for later calls.
	 */
	private WebTarget webSendMessageTarget    = null;
	private WebTarget webUnregisterServiceTarget = null;
	private WebTarget webRegisterServiceTarget = null;

  HttpGatewayDispatcher() {
	  
	 this.client = ClientBuilder.newClient();

  }
  

	public boolean registerMicroservice(IotMicroserviceDef microservice) {
		
        boolean result = false;
            if (webRegisterServiceTarget == null) {
            	webRegisterServiceTarget = client.target(urlPropertiesConfig.getUrlProperties().getGateway() + "/api/registerservice");
            }
        
             // The content type here names UTF-8 explicitly, while the other two posts use
             // Entity.json.
             Response response = webRegisterServiceTarget.request(MediaType.APPLICATION_JSON).post(Entity.entity(microservice, "application/json; charset=UTF-8"));
    
             try {
            	 // Only status 200 counts as success, so a 201 or 204 still returns false.
            	 if (Status.OK.getStatusCode() == response.getStatus()) {
            		 result = true;
            	 }
             } finally {
            	 response.close();
             }

		return result;
	}

	public boolean unregisterMicroservice(IotMicroserviceDef microservice) throws IOException {
		 boolean result = false;
            if (webUnregisterServiceTarget == null) {
            	webUnregisterServiceTarget = client.target(urlPropertiesConfig.getUrlProperties().getGateway() + "/api/unregisterservice");
            }
        
             Response response = webUnregisterServiceTarget.request(MediaType.APPLICATION_JSON).post(Entity.json(microservice));
    
             try {
            	 if (Status.OK.getStatusCode() != response.getStatus()) {
            		 throw new IOException();
            	 } else {
            		 result=true;
            	 }
             } finally {
            	 response.close();
             }

           return result;

	}

	public boolean sendMessage(IotMessage message) throws IOException {

		boolean result = false;
	      if (webSendMessageTarget == null) {
		   
            	webSendMessageTarget = client.target(urlPropertiesConfig.getUrlProperties().getGateway() + "/api/sendmessage");
           }
        
             // Connection or processing failures surface as the JAX-RS client's runtime
             // exceptions, not as the declared IOException, which is thrown only for a non-200
             // status.
             Response response = webSendMessageTarget.request(MediaType.APPLICATION_JSON).post(Entity.json(message));
    
             try {
            	 if (Status.OK.getStatusCode() != response.getStatus()) {
            		 throw new IOException();
            	 } else {
            		 result=true;
            	 }
             } finally {
            	 response.close();
             }

           return result;

	}

}
