/*
 * Fetches the queue list from the RabbitMQ management API on the rabbitmq host, port 15672, with
 * HTTP Basic authentication, and returns the raw JSON body as a string. A new JAX-RS client is
 * built and closed on every call.
 */
package com.telbetix.iot.gateway.rabbitmq;

import com.telbetix.iot.commons.queue.HttpQueueInterface;

import java.util.Base64;

import javax.inject.Singleton;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Singleton
public class RabbitMQHttpApiManager implements HttpQueueInterface{

	@Override
	public String httpListQueue() {
	      String user = "guest";
	      String password = "guest"; 

	      String usernameAndPassword = user + ":" + password;
	      String authorizationHeaderValue = "Basic " + Base64.getEncoder().encodeToString(usernameAndPassword.getBytes());
	      
		  Client client=ClientBuilder.newClient();
		  WebTarget webTarget=null;
		  webTarget = client.target("http://rabbitmq:15672/api/queues");
		  String bean=null;
		  Response response=null;
		 
		  try {
			  response=webTarget.request(MediaType.APPLICATION_JSON).header( HttpHeaders.AUTHORIZATION, authorizationHeaderValue).get();
			  // The body is read whatever the status, so an error response's body is returned as
			  // if it were the list.
			  bean=response.readEntity(String.class);
		  } finally {
		        // Null when the request threw before a response was assigned; the client is closed
		        // in both cases.
		        if (response!=null) {
		        	response.close();
		        }
		        client.close();
		  }
		  
		  return bean;
	}
}
