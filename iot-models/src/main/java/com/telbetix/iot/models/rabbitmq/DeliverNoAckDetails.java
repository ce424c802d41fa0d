/*
 * Only a rate field as a double, with no behaviour.
 */
package com.telbetix.iot.models.rabbitmq;

public class DeliverNoAckDetails
{
    public double rate;
}
