/*
 * Carries two public String fields and nothing else, with no behaviour.
 */
package com.telbetix.iot.models.rabbitmq;

public class Arguments
{
    public String a;
    public String b;
}
