/*
 * One double rate field, with no behaviour or validation.
 */
package com.telbetix.iot.models.rabbitmq;

public class RedeliverDetails
{
    public double rate;
}
