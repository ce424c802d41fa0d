/*
 * Handles one delivery off the consumer thread: it decodes the JSON body, posts it to the
 * microservice and settles the delivery according to the outcome.
 */
package com.telbetix.iot.gateway.rabbitmq;

import com.google.gson.Gson;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Envelope;
import com.telbetix.iot.gateway.messageDispatcher.MessageHttpDispatcher;
import com.telbetix.iot.models.message.IotMessage;
import com.telbetix.iot.models.microservice.IotMicroserviceDef;

import java.io.IOException;

public class RabbitMQMessageConsumerTask implements Runnable {

	private Envelope envelope;
	private Channel channel;
	private MessageHttpDispatcher messageDispatcher;
	private IotMicroserviceDef iotMicroserviceDef;
	private byte[] body;

	public RabbitMQMessageConsumerTask(Envelope envelope, Channel channel, MessageHttpDispatcher messageDispatcher,IotMicroserviceDef iotMicroserviceDef,byte[] body){
		this.envelope=envelope;
		this.channel=channel;
		this.messageDispatcher=messageDispatcher;
		this.iotMicroserviceDef=iotMicroserviceDef;
		this.body=body;
	}
	@Override
	public void run() {
		try {
				String message = new String(body, "UTF-8");
	            Gson gson=new Gson();
	            IotMessage iotMessage=gson.fromJson(message, IotMessage.class);
	            boolean result=messageDispatcher.invokeMicroservice(iotMicroserviceDef, iotMessage);
	            if (result){
	                // multiple is false, so only this tag is acknowledged; tasks finish out of
	                // order on different threads, and acking multiple would settle deliveries
	                // still in progress.
	                channel.basicAck(envelope.getDeliveryTag(), false);
	            }else{
	                // A non-200 reply requeues the delivery, so it is retried until it succeeds or
	                // its expiration passes and the queue dead-letters it.
	                channel.basicNack(envelope.getDeliveryTag(), false,true);
	            }
		} catch (Exception e) {
			// a delivery that cannot be posted goes once to the dead-letter exchange, which sends its REF
			try {
				channel.basicNack(envelope.getDeliveryTag(), false, false);
			} catch (IOException ex) {
			}
		}
	}

}
