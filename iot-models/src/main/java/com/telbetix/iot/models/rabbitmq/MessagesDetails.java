/*
 * Single double rate held as a public field, with no logic.
 */
package com.telbetix.iot.models.rabbitmq;

public class MessagesDetails
{
    public double rate;
}
