/*
 * Static builders for REF-type error replies sent back to the sender of an original message. In
 * both builders the routing key is the original sender plus ".in", and the payload (type MSG) is
 * the whole original message serialized to JSON. The timestamp is the current time, the TTL is
 * DEFAULT_MSG_TTL, and the correlation id is copied when present. buildErrorMessage takes the
 * sender and text from its caller; buildUndeliverableErrorMessage uses the fixed sender "GATEWAY"
 * and a text naming the original routing key.
 */
package com.telbetix.iot.commons.message;

import com.google.gson.Gson;
import com.telbetix.iot.models.message.IotMessage;
import com.telbetix.iot.models.message.MessageType;
import com.telbetix.iot.models.message.PayloadObject;
import com.telbetix.iot.models.message.PayloadType;
import com.telbetix.iot.models.microservice.IotMicroserviceInterface;

public class MessageUtilities {

	public static IotMessage buildErrorMessage(String from, String message, IotMessage originalMessage) {
        Gson gson = new Gson(); 
        // The original message is serialized as it stands at this call, so later changes to it do
        // not reach the payload.
        String undeliveredAsJson = gson.toJson(originalMessage);
        IotMessage errorMessage  = new IotMessage();
        
        errorMessage.setMessageType(MessageType.REF);
        // A sender "SENSOR1" gives routing key "SENSOR1.in"; a null sender gives "null.in" through
        // string concatenation.
        errorMessage.setRoutingKey(originalMessage.getFrom() + ".in");
       
        errorMessage.setFrom(from);
        errorMessage.setMessage(message);
        errorMessage.setTimestamp(new Long(System.currentTimeMillis()));
        
        errorMessage.setTTL(new Long(IotMicroserviceInterface.DEFAULT_MSG_TTL));
        
			// payload
          PayloadObject payload = new PayloadObject();
          payload.setType(PayloadType.MSG);
          payload.setValue(undeliveredAsJson);
          errorMessage.setPayload(payload);
        
          // The id is copied only when set, so the reply can be matched to the original request.
          if (originalMessage.getCorrelationId() != null) {
        	  
        	  errorMessage.setCorrelationId(originalMessage.getCorrelationId());
         }
        
        return errorMessage;
       
	}
	
	public static IotMessage buildUndeliverableErrorMessage(IotMessage undeliveredMessage) {
        Gson gson = new Gson(); 
        String undeliveredAsJson = gson.toJson(undeliveredMessage);
        IotMessage errorMessage  = new IotMessage();
        
        errorMessage.setMessageType(MessageType.REF);
        errorMessage.setRoutingKey(undeliveredMessage.getFrom() + ".in");
       
        errorMessage.setFrom("GATEWAY");
        // An original routing key "LOGGER.in" gives "Cannot deliver request to LOGGER.in".
        errorMessage.setMessage("Cannot deliver request to " + undeliveredMessage.getRoutingKey());
        errorMessage.setTimestamp(new Long(System.currentTimeMillis()));
        
        errorMessage.setTTL(new Long(IotMicroserviceInterface.DEFAULT_MSG_TTL));
        
			// payload
          PayloadObject payload = new PayloadObject();
          payload.setType(PayloadType.MSG);
          payload.setValue(undeliveredAsJson);
          errorMessage.setPayload(payload);
        
          if (undeliveredMessage.getCorrelationId() != null) {
        	  
        	  errorMessage.setCorrelationId(undeliveredMessage.getCorrelationId());
         }
        
        return errorMessage;
       
	}

}
