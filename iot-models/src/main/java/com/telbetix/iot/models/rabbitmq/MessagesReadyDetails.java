/*
 * Carries one rate as a double, with no behaviour attached.
 */
package com.telbetix.iot.models.rabbitmq;

public class MessagesReadyDetails
{
    public double rate;
}
