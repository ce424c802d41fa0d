/*
 * Single public double rate, with no logic, defaults or validation.
 */
package com.telbetix.iot.models.rabbitmq;

public class DeliverGetDetails
{
    public double rate;
}
