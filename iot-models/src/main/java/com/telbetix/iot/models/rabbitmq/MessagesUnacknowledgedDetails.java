/*
 * Just a public double rate, with no methods or checks.
 */
package com.telbetix.iot.models.rabbitmq;

public class MessagesUnacknowledgedDetails
{
    public double rate;
}
