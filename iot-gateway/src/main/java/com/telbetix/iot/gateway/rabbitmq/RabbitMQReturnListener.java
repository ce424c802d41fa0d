package com.telbetix.iot.gateway.rabbitmq;

import com.google.gson.Gson;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.ReturnListener;
import com.telbetix.iot.commons.message.MessageUtilities;
import com.telbetix.iot.commons.queue.QueueManager;
import com.telbetix.iot.gateway.service.GatewayService;
import com.telbetix.iot.models.log.LogService;
import com.telbetix.iot.models.message.IotMessage;
import com.telbetix.iot.models.message.IotMessageDeliveryException;
import com.telbetix.iot.models.message.PayloadType;

import java.io.IOException;

/**
 * Listener to unroutable messages that were not accepted by the broker.
 */
public class RabbitMQReturnListener implements ReturnListener {
	
	private QueueManager queueManager;
	private LogService logService;
	private GatewayService gatewayService;

	public RabbitMQReturnListener(QueueManager queueManager,LogService logService, GatewayService gatewayService) {
		this.queueManager=queueManager;
		this.logService=logService;
		this.gatewayService=gatewayService;
	}


	/**
	 * A message was returned from the broker.
	 * This method is invoked by the client when a basic.return is received. This indicates that a mandatory message was published but it could not be routed to any queues.
	 * Parameters:
	 * @param replyCode
	 * The AMQP reply code
	 * @param replyText
	 * A human-readable reply text
	 * @param exchange
	 * The name of the exchange that the message was originally published to
	 * @param routingKey
	 * The routing key used when the message was originally published
	 * @param properties
	 * The properties of the message
	 * @param body
	 * The content of the message
	 * @throws IOException
	 */
    public void handleReturn(int replyCode, String replyText, String exchange, String routingKey, AMQP.BasicProperties properties, byte[] body) throws IOException {
        // The returned body is read as UTF-8 JSON holding an IotMessage.
        String message = new String(body, "UTF-8");
        Gson gson=new Gson();
        IotMessage undeliveredMessage=gson.fromJson(message, IotMessage.class);
        
        // Built before the type check, though only the non-LOG branch uses it.
        IotMessage errorMessage=MessageUtilities.buildUndeliverableErrorMessage(undeliveredMessage);

        try {
        	// Returned LOG messages are only printed. They are never written back to a queue and
        	// never counted as error events.
        	if (undeliveredMessage.getPayload().getType().equals(PayloadType.LOG)){
        		
        		// substring(3) drops the first three characters of the payload value. A value
        		// shorter than three characters throws StringIndexOutOfBoundsException, which the
        		// catch below does not handle.
        		logService.sysOut(undeliveredMessage.getFrom(), "Undelivered message from "+undeliveredMessage.getFrom()+" with routingKey "+undeliveredMessage.getRoutingKey()+" *** Original message: "+undeliveredMessage.getPayload().getValue().substring(3));
        	}else{
	        	// Other payload types count one error event, and the undeliverable-error message
	        	// is written through the queue manager.
	        	gatewayService.addErrorEvent();
	  			queueManager.writeMessage(errorMessage);
        	}
		} catch (IotMessageDeliveryException e) {
			logService.logError(undeliveredMessage.getFrom(), e);
		} 			        
    }

}
