/*
 * Holds the rate as a double; it is a plain data object.
 */
package com.telbetix.iot.models.rabbitmq;

public class PublishDetails
{
    public double rate;
}
