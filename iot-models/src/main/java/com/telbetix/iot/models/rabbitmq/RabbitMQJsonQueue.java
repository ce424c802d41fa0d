/*
 * Plain data record of one queue's figures: message counts with rate objects, byte totals, flags,
 * names and nested stats. It has no behaviour, and several fields typed Object accept any value
 * unchecked.
 */
package com.telbetix.iot.models.rabbitmq;

public class RabbitMQJsonQueue
{
    public MessagesDetails messages_details;
    /**
     * messages, messages_unacknowledged and messages_ready are int, while the byte and RAM totals
     * below are long.
     */
    public int messages;
    public MessagesUnacknowledgedDetails messages_unacknowledged_details;
    public int messages_unacknowledged;
    public MessagesReadyDetails messages_ready_details;
    public int messages_ready;
    public ReductionsDetails reductions_details;
    public long reductions;
    public MessageStats message_stats;
    public String node;
    public Arguments arguments;
    public boolean exclusive;
    public boolean auto_delete;
    public boolean durable;
    public String vhost;
    public String name;
    public long message_bytes_paged_out;
    public long messages_paged_out;
    public BackingQueueStatus backing_queue_status;
    /**
     * Typed Object rather than a number, so a reader must test its type before using it.
     */
    public Object head_message_timestamp;
    public long message_bytes_persistent;
    public long message_bytes_ram;
    public long message_bytes_unacknowledged;
    public long message_bytes_ready;
    public long message_bytes;
    public long messages_persistent;
    public long messages_unacknowledged_ram;
    public long messages_ready_ram;
    public long messages_ram;
    public GarbageCollection garbage_collection;
    public String state;
    public Object recoverable_slaves;
    public int consumers;
    public Object exclusive_consumer_tag;
    public Object policy;
    /**
     * A double fraction, unlike the integer counts around it.
     */
    public double consumer_utilisation;
    public String idle_since;
    public long memory;
}
