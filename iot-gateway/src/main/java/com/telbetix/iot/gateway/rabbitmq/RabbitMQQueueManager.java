/*
 * Owns the single AMQP channel the gateway uses, opened on a self-recovering Lyra connection. init
 * declares a topic exchange for gateway traffic and a direct dead-letter exchange with its queue,
 * then starts the error consumer and the return listener. createQueue declares a microservice's
 * queue with dead-letter arguments. registerConsumer binds that queue to the topic exchange,
 * attaches a consumer with its own thread pool and records the consumer tag by uuid for
 * unregisterConsumer. init must run first because the channel is null until then, and createQueue
 * must come before registerConsumer so the queue exists to bind.
 */
package com.telbetix.iot.gateway.rabbitmq;

import com.google.gson.Gson;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.telbetix.iot.commons.queue.QueueManager;
import com.telbetix.iot.gateway.messageDispatcher.MessageHttpDispatcher;
import com.telbetix.iot.gateway.service.GatewayService;
import com.telbetix.iot.models.log.LogService;
import com.telbetix.iot.models.message.IotMessage;
import com.telbetix.iot.models.message.IotMessageDeliveryException;
import com.telbetix.iot.models.microservice.IotMicroserviceDef;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeoutException;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

import net.jodah.lyra.ConnectionOptions;
import net.jodah.lyra.Connections;
import net.jodah.lyra.config.Config;
import net.jodah.lyra.config.RecoveryPolicies;
import net.jodah.lyra.config.RetryPolicy;
import net.jodah.lyra.util.Duration;

@ApplicationScoped
public class RabbitMQQueueManager implements QueueManager {
    /**
     * Prefetch per consumer, since global is false: each consumer has at most 100 unacknowledged
     * deliveries, which also bounds the tasks pending in its thread pool.
     */
    private static final int DEFAULT_QOS = 100;
	private static final String DEAD_LETTER_QUEUE="DEAD_LETTER_QUEUE";
	/**
	 * Used both for the dead-letter queue binding and as each queue's x-dead-letter-routing-key;
	 * the two must match or dead letters reach no queue.
	 */
	private static final String DEAD_LETTER_ROUTING="DL.in";	
	private static final String GTW_EXCHANGE_NAME="iot_gateway_exchange";
	private static final String DEAD_LETTER_EXCHANGE_NAME="iot_dead_letter_exchange";

	/**
	 * Null until init reaches createChannel; createQueue and writeMessage check for this, and the
	 * other operations assume init has run.
	 */
	private Channel currentChannel;  
	private Gson gson=new Gson();
	
	@Inject
	private MessageHttpDispatcher messageDispatcher;

	@Inject
	private LogService logService;
	
	@Inject
	private GatewayService gatewayService;	

	
	private Map<String,List<String>> consumerRegistry=new ConcurrentHashMap<String,List<String>>();
	
	public RabbitMQQueueManager() {
	}
	

	
	@Override
	public boolean init() {
		boolean result=false;
		try {	
			
			// Lyra stops retrying at 20 attempts or 5 minutes, whichever comes first; at 1-second
			// intervals, 20 attempts end after about 20 seconds.
			Config config = new Config()
					.withRecoveryPolicy(RecoveryPolicies.recoverAlways())
			        .withRetryPolicy(new RetryPolicy()
			          .withMaxAttempts(20)
			          .withInterval(Duration.seconds(1))
			          .withMaxDuration(Duration.minutes(5)));
			ConnectionOptions options = new ConnectionOptions().withHost("rabbitmq"); //TODO: host configuration
			Connection connection=Connections.create(options, config);

			currentChannel=connection.createChannel(1);
			currentChannel.basicQos(DEFAULT_QOS,false);
			currentChannel.exchangeDeclare(GTW_EXCHANGE_NAME, "topic");
			currentChannel.exchangeDeclare(DEAD_LETTER_EXCHANGE_NAME, "direct");
			currentChannel.queueDeclare(DEAD_LETTER_QUEUE, false, false, false, null);
			currentChannel.queueBind(DEAD_LETTER_QUEUE, DEAD_LETTER_EXCHANGE_NAME, DEAD_LETTER_ROUTING);		
			RabbitMQErrorConsumer errorConsumer=new RabbitMQErrorConsumer(getChannel(), this);
		    // Auto-ack removes each dead letter as it is delivered, whether or not the error
		    // consumer manages to publish its reply.
		    getChannel().basicConsume(DEAD_LETTER_QUEUE, true, errorConsumer);
		    
		    // Receives mandatory messages from writeMessage that no binding on the topic exchange
		    // matched.
		    currentChannel.addReturnListener(new RabbitMQReturnListener(this,logService,gatewayService));
			result=true;
		} catch (Exception  exc) {
			gatewayService.logError(exc);
			result=false;
		} 
		return result;
	}
	
	@Override
	public void dispose(){
		try {
			// Deleting the exchanges also removes every queue binding to them; the queues
			// themselves are not deleted.
			currentChannel.exchangeDelete(DEAD_LETTER_EXCHANGE_NAME);
			currentChannel.exchangeDelete(GTW_EXCHANGE_NAME);
			currentChannel.close();
		} catch (IOException e) {
			gatewayService.logError(e);
		} catch (TimeoutException e) {
			gatewayService.logError(e);
		}
	}
	
	public Channel getChannel(){
		return currentChannel;
	}


	@Override
	public void registerConsumer(IotMicroserviceDef microserviceDef) throws IOException {
		boolean autoAck=false;
		LinkedList<String> bindingKeys=microserviceDef.getBindingKeys();
		// Without binding keys, no queue binding, consumer or registry entry is created, which
		// unregisterConsumer allows for.
		if (bindingKeys.size()>0){
			Iterator<String> iterator=bindingKeys.iterator();
			while (iterator.hasNext()){
				getChannel().queueBind(microserviceDef.getUuid(), GTW_EXCHANGE_NAME, iterator.next());
			}					

			// Each registration gets its own cached pool, so a slow microservice does not hold
			// threads belonging to another microservice's consumer.
			ExecutorService executor=Executors.newCachedThreadPool();
			RabbitMQMessageConsumer consumer=new RabbitMQMessageConsumer(gatewayService, microserviceDef, getChannel(), messageDispatcher,executor);
			String consumerTag=getChannel().basicConsume(microserviceDef.getUuid(), autoAck, consumer);
						
			List<String> consumerList=null;
			// Registering the same microservice again adds a second consumer tag to its list, and
			// both consumers then share the queue.
			if (consumerRegistry.containsKey(microserviceDef.getUuid())){
				consumerList=consumerRegistry.get(microserviceDef.getUuid());
				consumerList.add(consumerTag);
			}else{
				consumerList=new ArrayList<String>();
				consumerList.add(consumerTag);
				consumerRegistry.put(microserviceDef.getUuid(), consumerList);
			}
		}
	}

 
	
	@Override
	public void unregisterConsumer(IotMicroserviceDef microserviceDef) throws IOException {
		LinkedList<String> bindingKeys=microserviceDef.getBindingKeys();
		Iterator<String> iterator=bindingKeys.iterator();
		while (iterator.hasNext()){
			// Bindings are removed before consumers are cancelled, so no new messages are routed
			// to the queue while it is being shut down.
			getChannel().queueUnbind(microserviceDef.getUuid(), GTW_EXCHANGE_NAME, iterator.next());
		}					
		List<String> consumerList=consumerRegistry.remove(microserviceDef.getUuid());
		// no consumer is registered for a microservice without binding keys
		if (consumerList==null){
			return;
		}
		for (String consumerTag:consumerList){
			getChannel().basicCancel(consumerTag);
		}
	}

	
	@Override
	public void createQueue(IotMicroserviceDef microservice) throws IOException {
    	Map<String, Object> args = new HashMap<String, Object>();
  	  	// A message on this queue that is nacked without requeue, or that expires, is republished
  	  	// to the dead-letter exchange with key DL.in. It then reaches DEAD_LETTER_QUEUE and the
  	  	// error consumer.
  	  	args.put("x-dead-letter-exchange", DEAD_LETTER_EXCHANGE_NAME);
  	  	args.put("x-dead-letter-routing-key", DEAD_LETTER_ROUTING);    	
    	if (getChannel()!=null)
        	  /*
             *  Make queue durable (true) or non-durable (false)
             *  Make queue exclusive (true) or non-exclusive (false)
             *  Delete when server stops using (true) or not (false)           	  	         	  
             */
    		getChannel().queueDeclare(microservice.getUuid(), false, false, false, args);

	}


	@Override
	public void removeQueue(String queue) throws IOException{
		getChannel().queueDelete(queue);
	}


	@Override
	public void purgeQueue(String queue) throws IOException {
		getChannel().queuePurge(queue);
	}


	@Override
	public void writeMessage(IotMessage iotMessage) throws IOException, IotMessageDeliveryException {
		AMQP.BasicProperties.Builder basicProperties;
		
		if (iotMessage!=null){
			basicProperties=new AMQP.BasicProperties.Builder();
			// RabbitMQ reads expiration as milliseconds: a TTL of 5000 gives "5000", which expires
			// 5 seconds after queueing.
			basicProperties.expiration(iotMessage.getTTL().toString());
			if (getChannel()==null){
				throw new IotMessageDeliveryException(iotMessage);
			}else{
				// The routing key is matched against the binding keys from registerConsumer; with
				// mandatory set, an unmatched message returns to the return listener.
				getChannel().basicPublish(GTW_EXCHANGE_NAME, iotMessage.getRoutingKey(),iotMessage.isMandatory(), false, basicProperties.build(), gson.toJson(iotMessage).getBytes(StandardCharsets.UTF_8));
			}
		}
	}
}
