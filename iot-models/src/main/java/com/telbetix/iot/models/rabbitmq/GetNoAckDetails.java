/*
 * Plain data holding one double rate and nothing else.
 */
package com.telbetix.iot.models.rabbitmq;

public class GetNoAckDetails
{
    public double rate;
}
