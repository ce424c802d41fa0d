/*
 * Holds a rate as a double in a single public field.
 */
package com.telbetix.iot.models.rabbitmq;

public class ReductionsDetails
{
    public double rate;
}
