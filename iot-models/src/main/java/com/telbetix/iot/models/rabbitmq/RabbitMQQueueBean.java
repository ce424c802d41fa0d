/*
 * Wraps a list of queue records; the list stays null until assigned.
 */
package com.telbetix.iot.models.rabbitmq;

import java.util.List;

public class RabbitMQQueueBean {

	public List<RabbitMQJsonQueue> queues;

}
