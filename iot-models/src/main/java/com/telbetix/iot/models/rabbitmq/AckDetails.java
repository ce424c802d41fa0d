/*
 * Holds a single rate as a double, with no methods or checks.
 */
package com.telbetix.iot.models.rabbitmq;

public class AckDetails
{
    public double rate;
}
