/*
 * Consumes the dead-letter queue and answers dead requests. Each delivery is decoded from JSON,
 * and a request that carries a correlation id gets an undeliverable-error message published back
 * through the queue manager.
 */
package com.telbetix.iot.gateway.rabbitmq;

import com.google.gson.Gson;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;
import com.telbetix.iot.commons.message.MessageUtilities;
import com.telbetix.iot.commons.queue.QueueManager;
import com.telbetix.iot.models.message.IotMessage;
import com.telbetix.iot.models.message.IotMessageDeliveryException;
import com.telbetix.iot.models.message.MessageType;

import java.io.IOException;

public class RabbitMQErrorConsumer extends DefaultConsumer {

    private QueueManager queueManager;

	public RabbitMQErrorConsumer(Channel channel, QueueManager queueManager) {
		super(channel);
		this.queueManager=queueManager;
	}

    @Override
    public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body) throws IOException {
        String message = new String(body, "UTF-8");
        Gson gson=new Gson();
        IotMessage deadMessage=gson.fromJson(message, IotMessage.class);

        // Messages that are not REQ, or that have no correlation id, are dropped; the queue is
        // consumed with auto-ack, so they are gone.
        if (deadMessage.getCorrelationId()!=null && deadMessage.getMessageType()==MessageType.REQ){
			try {
				queueManager.writeMessage(MessageUtilities.buildUndeliverableErrorMessage(deadMessage));
			} catch (IotMessageDeliveryException e) {} //TODO: Log
        }
      }
}
