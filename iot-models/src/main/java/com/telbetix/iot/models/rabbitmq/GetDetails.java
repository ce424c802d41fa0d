/*
 * Holds just a rate value as a double, with no methods.
 */
package com.telbetix.iot.models.rabbitmq;

public class GetDetails
{
    public double rate;
}
