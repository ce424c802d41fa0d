/*
 * Pairs each operation count, stored as a long, with a details object that holds that operation's
 * rate. For example, publish sits beside publish_details. Any details object left unset stays
 * null.
 */
package com.telbetix.iot.models.rabbitmq;

public class MessageStats
{
    public DeliverGetDetails deliver_get_details;
    public long deliver_get;
    public AckDetails ack_details;
    public long ack;
    public RedeliverDetails redeliver_details;
    public long redeliver;
    public DeliverNoAckDetails deliver_no_ack_details;
    public long deliver_no_ack;
    public DeliverDetails deliver_details;
    public long deliver;
    public GetNoAckDetails get_no_ack_details;
    public long get_no_ack;
    public GetDetails get_details;
    public long get;
    public PublishDetails publish_details;
    public long publish;
}
