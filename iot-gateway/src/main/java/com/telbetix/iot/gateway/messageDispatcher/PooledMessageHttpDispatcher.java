/*
 * Sends an IotMessage as a UTF-8 JSON POST to a microservice's invoke path over a pooled Apache
 * HttpClient, and signals failure by throwing IotMessageDeliveryException instead of returning a
 * flag. The constructor builds the pool and the Jackson mapper once, so one instance can serve
 * many calls.
 */
package com.telbetix.iot.gateway.messageDispatcher;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.telbetix.iot.commons.microservice.impl.IotMicroserviceImpl;
import com.telbetix.iot.models.message.IotMessage;
import com.telbetix.iot.models.message.IotMessageDeliveryException;
import com.telbetix.iot.models.microservice.IotMicroserviceDef;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

public class PooledMessageHttpDispatcher{
	private CloseableHttpClient client=null;
	private ObjectMapper mapper;
	
	public PooledMessageHttpDispatcher(){
		PoolingHttpClientConnectionManager pool = new PoolingHttpClientConnectionManager();
		// At most 2 connections per host and 10 in total; a third concurrent call to the same
		// service waits for a pooled connection to free up.
		pool.setDefaultMaxPerRoute(2);
		pool.setMaxTotal(10);
		client=HttpClients.custom().setConnectionManager(pool).build();	
		mapper = new ObjectMapper();
	}
	
	
	/**
	 * @throws IotMessageDeliveryException 
	 * 
	 */
	public void invokeMicroservice(IotMicroserviceImpl service,IotMicroserviceDef destination, IotMessage iotMessage) throws IotMessageDeliveryException{
		String url=destination.getUrl()+"/api/invoke";
		HttpPost postMethod = new HttpPost(url);
		try {
			// Jackson's serialization exceptions are IOExceptions, so a message that cannot be
			// serialized takes the same catch path as a network failure.
			String json = mapper.writeValueAsString(iotMessage);
	        StringEntity requestEntity = new StringEntity(json,"UTF-8");
	        requestEntity.setContentType("application/json");
	        postMethod.setEntity(requestEntity);
	        HttpResponse rawResponse = client.execute(postMethod);
	        // release the pooled connection
	        EntityUtils.consumeQuietly(rawResponse.getEntity());
	        int status=rawResponse.getStatusLine().getStatusCode();
	        // Any status other than 200, including 201 or 204, is treated as a failed delivery.
	        if (status!=HttpStatus.SC_OK) throw new IotMessageDeliveryException(iotMessage);
		} catch (IOException e) {
			// The error is logged through the calling microservice before it is replaced by the
			// delivery exception.
			service.logError(e);
			throw new IotMessageDeliveryException(iotMessage);
		}
	}
}
