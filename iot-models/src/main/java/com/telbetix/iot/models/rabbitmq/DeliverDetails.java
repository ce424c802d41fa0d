/*
 * Holds one rate as a double; it is plain data only.
 */
package com.telbetix.iot.models.rabbitmq;

public class DeliverDetails
{
    public double rate;
}
