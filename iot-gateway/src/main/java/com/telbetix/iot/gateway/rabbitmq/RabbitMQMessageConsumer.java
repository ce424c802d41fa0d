/*
 * Receives deliveries for one microservice's queue and hands each to the executor as a
 * RabbitMQMessageConsumerTask. The HTTP call and the ack or nack therefore run on a pool thread
 * rather than the client's dispatch thread. The consumer itself never acknowledges; with autoAck
 * off and a prefetch of 100, up to 100 deliveries can be in flight per consumer.
 */
package com.telbetix.iot.gateway.rabbitmq;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;
import com.telbetix.iot.gateway.messageDispatcher.MessageHttpDispatcher;
import com.telbetix.iot.gateway.service.GatewayService;
import com.telbetix.iot.models.microservice.IotMicroserviceDef;

import java.io.IOException;
import java.util.concurrent.ExecutorService;

public class RabbitMQMessageConsumer extends DefaultConsumer {
	private IotMicroserviceDef iotMicroserviceDef=null;
	MessageHttpDispatcher messageDispatcher; 
	GatewayService gatewayService=null;
	/**
	 * Kept so that tasks ack and nack on the same channel the delivery came from, since delivery
	 * tags are valid only on that channel.
	 */
	private Channel channel;
	private ExecutorService executorService;
	
	public RabbitMQMessageConsumer(GatewayService gatewayService,IotMicroserviceDef iotMicroserviceDef,Channel channel, MessageHttpDispatcher messageDispatcher,ExecutorService executorService) {
		super(channel);
		this.gatewayService=gatewayService;
		this.iotMicroserviceDef=iotMicroserviceDef;
		this.messageDispatcher=messageDispatcher;
		this.channel=channel;
		this.executorService=executorService;

	}

	@Override
	public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body) throws IOException {
	    Runnable task = new RabbitMQMessageConsumerTask(envelope, channel, messageDispatcher, iotMicroserviceDef,body);
	    executorService.submit(task);
	}
	

	@Override
	public void handleCancel(String consumerTag) throws IOException {
		super.handleCancel(consumerTag);
	}
}
